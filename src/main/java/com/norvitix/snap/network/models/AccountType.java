package com.norvitix.snap.network.models;

/**
 * How AccountManager asks for an OAuth token: user name and password, guest, refresh token, a
 * verification code for a known SSO user, or a phone number through NorviTix Connect.
 */
public enum AccountType {
    Normal,
    Guest,
    RefreshToken,
    AuthCode,
    NorvitixConnect
}
