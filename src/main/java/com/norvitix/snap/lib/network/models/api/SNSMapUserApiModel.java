/*
 * Builds the result of a social-network account mapping call from a JSON response. parse reads the
 * status first. Only when a Data array exists and apiStatus is 200 does it walk Root.Data[0] to
 * fill the login token, the existing user, the social-network credentials with their connected
 * user, and two failure messages.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ORUserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNSMapUserApiModel extends ApiModel {

    public boolean Succeed;
    public String AuthToken;
    public ORUserModel ExistedUser;

    public String SNSAccessToken;
    public String SNSId;
    public ORUserModel ConnectedUser;

    public String ConnectFailMsgLang1;
    public String ConnectFailMsgLang2;

    public static SNSMapUserApiModel parse(JSONObject o) {
        SNSMapUserApiModel sm = new SNSMapUserApiModel();
        // apiStatus is checked right after this call, so this call must run before the Data
        // section is read.
        sm.parseStatus(o);

        o = o.optJSONObject("Root");
        JSONArray j = o.optJSONArray("Data");
        if (j != null && sm.apiStatus == 200) {
            o = j.optJSONObject(0);
            // Only the string "1" counts as success; "0", "true" or a missing key (optString gives
            // "") all yield false.
            sm.Succeed = o.optString("Succeed").equals("1");

            // Each nested section is an array whose first element holds the values.
            JSONObject auth = o.optJSONArray("Auth").optJSONObject(0);
            sm.AuthToken = auth.optString("Token");
            sm.ExistedUser = ORUserModel.parse(auth.optJSONArray("User").optJSONObject(0));

            JSONObject connected = o.optJSONArray("SNSConnectedUser").optJSONObject(0);
            JSONObject s = connected.optJSONArray("SNS").optJSONObject(0);
            sm.SNSAccessToken = s.optString("SNSAccessToken");
            sm.SNSId = s.optString("SNSId");
            sm.ConnectedUser = ORUserModel.parse(connected.optJSONArray("User").optJSONObject(0));

            sm.ConnectFailMsgLang1 = o.optString("ConnectFailMsgLang1");
            sm.ConnectFailMsgLang2 = o.optString("ConnectFailMsgLang2");
        }

        return sm;
    }
}
