package com.norvitix.mpsdk.callback

import java.util.concurrent.ConcurrentHashMap

/**
 * Filled only by NorviTixErrorCode's init block and read by fromCode.
 */
internal val ErrorCodeMap = ConcurrentHashMap<Int, NorviTixErrorCode>()
