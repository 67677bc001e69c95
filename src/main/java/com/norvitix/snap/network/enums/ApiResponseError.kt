/*
 * Enumerates API response error outcomes, each tied to a fixed integer code from 0 to 8.
 */
package com.norvitix.snap.network.enums

enum class ApiResponseError(val code: Int) {
    Normal(0),
    GeneralError(1),
    LoginEmailORPhoneInvalid(2),
    UseORConnectLogin(3),
    EmailInvalid(4),
    PhoneInvalid(5),
    RegisterEmailExists(6),
    RegisterPhoneExists(7),
    InvalidCaptcha(8)
}
