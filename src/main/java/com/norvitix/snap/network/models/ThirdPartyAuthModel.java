package com.norvitix.snap.network.models;

/** Answer of the SDK connect and AML binding calls: the token handed to the third party, or why not. */
public class ThirdPartyAuthModel {
    public String token;
    public String refreshToken;
    public String errorMessage;
    public int reasonCode;
}
