package com.norvitix.snap.network.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the OAuth token endpoint (compare the SDK's OAuthLightModel): the tokens, the SSO user
 * id, and on failure the server's error message.
 */
public class OAuthModel {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("ssouserid")
    public String ssoUserId;
    @SerializedName("eats365_token")
    public String eats365_token;
    @SerializedName("username")
    public String userName;
    @SerializedName("isNewUser")
    public boolean isNewUser;
    @SerializedName("errorMessage")
    public String errorMessage;
}
