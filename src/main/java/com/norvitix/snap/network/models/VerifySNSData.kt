package com.norvitix.snap.network.models

/**
 * Body of the SNS forgot-password calls: the Facebook or Google token, the phone number and its
 * area code id, and for setting the new password the workflow id and the password.
 */
data class VerifySNSData(
    val thirdPartyToken: String? = null,
    val phoneNum: String? = null,
    val phoneAreaCodeId: Int? = null,
    val workFlowId: Int? = null,
    val password: String? = null
)
