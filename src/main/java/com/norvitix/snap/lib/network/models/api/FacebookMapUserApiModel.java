/*
 * Turns a Facebook account-mapping reply into this model. The inherited parseStatus sets the
 * status first. Then, only when apiStatus is 200, the first Data entry supplies the success flag,
 * an auth token with its existing user, the linked Facebook token, id and connected user, and two
 * failure messages.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ORUserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookMapUserApiModel extends ApiModel {
    // -- Success --
    public boolean Succeed; // ("Succeed");
    public String AuthToken; // ("Auth/Token");
    public ORUserModel ExistedUser;

    public String FacebookAccessToken; // ("FacebookAccessToken");
    public String FacebookId; // ("FacebookId");
    public ORUserModel ConnectedUser;
    public String ConnectFailMsgLang1; // ("ConnectFailMsgLang1");
    public String ConnectFailMsgLang2; // ("ConnectFailMsgLang2");

    public static FacebookMapUserApiModel parse(JSONObject jo) {
        FacebookMapUserApiModel model = new FacebookMapUserApiModel();
        // Status is read before the body because the apiStatus check below depends on it.
        model.parseStatus(jo);

        JSONObject root = jo.optJSONObject("Root");
        JSONArray array = root.optJSONArray("Data");
        // With no Data array, only the status fields are set and every body field keeps its
        // default of null or false.
        if (array == null) return model;

        if (model.apiStatus == 200) {
            JSONObject login = array.optJSONObject(0);
            // Only the exact string "1" sets Succeed. Values such as "0" or "true", or a missing
            // key read as an empty string, all give false.
            model.Succeed = login.optString("Succeed").equals("1") ? true : false;

            // Each nested block arrives as a one-element array, so index 0 is taken at every
            // level: Auth[0].Token and Auth[0].User[0].
            JSONObject auth = login.optJSONArray("Auth").optJSONObject(0);
            model.AuthToken = auth.optString("Token");
            model.ExistedUser = ORUserModel.parse(auth.optJSONArray("User").optJSONObject(0));

            // The Facebook side has two levels. FacebookConnectedUser[0].Facebook[0] holds the
            // token and id, and FacebookConnectedUser[0].User[0] holds the connected user.
            JSONObject fbUser = login.optJSONArray("FacebookConnectedUser").optJSONObject(0);
            JSONObject facebook = fbUser.optJSONArray("Facebook").optJSONObject(0);
            model.FacebookAccessToken = facebook.optString("FacebookAccessToken");
            model.FacebookId = facebook.optString("FacebookId");
            model.ConnectedUser = ORUserModel.parse(fbUser.optJSONArray("User").optJSONObject(0));

            model.ConnectFailMsgLang1 = login.optString("ConnectFailMsgLang1");
            model.ConnectFailMsgLang2 = login.optString("ConnectFailMsgLang2");
        }

        return model;
    }
}
