/*
 * Status codes for network failures (-1) and HTTP timeouts (408).
 */
package com.norvitix.mpsdk.reactmodule

object RNConstants {
  object ErrorCode {
    const val HttpNetworkError = -1
    const val HttpTimeout = 408
  }
}
