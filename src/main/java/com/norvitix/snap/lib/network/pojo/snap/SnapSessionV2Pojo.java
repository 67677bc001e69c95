/*
 * Plain public-field session record; its long and int ids read 0 until assigned.
 */
package com.norvitix.snap.lib.network.pojo.snap;

public class SnapSessionV2Pojo {
    public String authToken;
    public String username;
    public String oAuthToken;
    public String ssoUserId;
    public long orUserId;
    public long snapUserId;
    public int registerCountryId;
    public String registerCountry;
}
