package com.norvitix.snap.network.models

import java.util.HashMap

/**
 * Filled by OrderType's init as each constant is created, keyed by code.
 */
internal val ORDER_TYPE_MAP = HashMap<Int, OrderType>()
