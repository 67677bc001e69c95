/*
 * Unchecked exception built from a message, with or without an underlying cause.
 */
package com.norvitix.mpsdk.exceptions

class MPSDKUnknownException : RuntimeException {
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(message: String) : super(message)
}
