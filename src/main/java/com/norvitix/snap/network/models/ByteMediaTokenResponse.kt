/*
 * Wraps a status code with an optional media token model.
 */
package com.norvitix.snap.network.models

data class ByteMediaTokenResponse (
    val status: Int = 0,
    val response: ByteMediaTokenModel? = null
)
