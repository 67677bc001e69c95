/*
 * Holds the fields of an open-job user response as a plain data class that is not Parcelable.
 */
package com.norvitix.snap.network.models

data class OpenJobUserResponseModel(
    val ssoUserId: String?,
    val captchaUrl: String?,
    val errorMessage: String?,
    val reasonCode: Int,
    val phone: String?,
    val email: String?
)
