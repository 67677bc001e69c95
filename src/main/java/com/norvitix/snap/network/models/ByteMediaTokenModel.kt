package com.norvitix.snap.network.models

/**
 * {
    "accessKeyID": "access_key_id",
    "secretAccessKey": "secret_access_key",
    "sessionToken": "session_token",
    "expiredTime": "expiredTime",         time of expired
    "currentTime": "currentTime",         time of response
    "spaceName": "space_name"
    }
 */
data class ByteMediaTokenModel(
    val accessKeyID: String? = null,
    val secretAccessKey: String? = null,
    val sessionToken: String? = null,
    val expiredTime: String? = null,
    val currentTime: String? = null,
    val spaceName: String? = null
)
