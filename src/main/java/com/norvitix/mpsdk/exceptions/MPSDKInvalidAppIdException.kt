/*
 * Unchecked exception that carries only a message string.
 */
package com.norvitix.mpsdk.exceptions

class MPSDKInvalidAppIdException(message: String): RuntimeException(message)
