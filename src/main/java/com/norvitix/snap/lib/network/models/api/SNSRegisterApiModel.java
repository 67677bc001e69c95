/*
 * Builds the result of a social-network registration call from a JSON response, in the same order
 * as the mapping parser. parse reads the status, then fills the token, existing user,
 * social-network credentials and connected user from Root.Data[0], and reads the
 * SNSEmailAlreadyUsed text. That happens only when Data exists and apiStatus is 200.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ORUserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNSRegisterApiModel extends ApiModel {

    public boolean Succeed;
    public String AuthToken;
    public ORUserModel ExistedUser;

    public String SNSAccessToken;
    public String SNSId;
    public ORUserModel ConnectedUser;

    public String SNSEmailAlreadyUsed;

    public static SNSRegisterApiModel parse(JSONObject o) {
        SNSRegisterApiModel sm = new SNSRegisterApiModel();
        sm.parseStatus(o);

        o = o.optJSONObject("Root");
        JSONArray j = o.optJSONArray("Data");
        if (j != null && sm.apiStatus == 200) {
            o = j.optJSONObject(0);
            // Only "1" sets Succeed; any other value, including a missing key read as "", leaves
            // it false.
            sm.Succeed = o.optString("Succeed").equals("1");

            JSONObject auth = o.optJSONArray("Auth").optJSONObject(0);
            sm.AuthToken = auth.optString("Token");
            sm.ExistedUser = ORUserModel.parse(auth.optJSONArray("User").optJSONObject(0));

            JSONObject connected = o.optJSONArray("SNSConnectedUser").optJSONObject(0);
            JSONObject s = connected.optJSONArray("SNS").optJSONObject(0);
            sm.SNSAccessToken = s.optString("SNSAccessToken");
            sm.SNSId = s.optString("SNSId");
            sm.ConnectedUser = ORUserModel.parse(connected.optJSONArray("User").optJSONObject(0));

            // Kept as the raw string; a missing key gives "".
            sm.SNSEmailAlreadyUsed = o.optString("SNSEmailAlreadyUsed");
        }

        return sm;
    }
}
