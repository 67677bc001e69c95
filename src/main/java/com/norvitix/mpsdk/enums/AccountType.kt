package com.norvitix.mpsdk.enums

/** How AccountManager asks for an OAuth token: user name and password, guest, or refresh token. */
enum class AccountType {
    Normal,
    Guest,
    RefreshToken
}
