/*
 * Turns a Facebook registration reply into this model. After parseStatus, a status of 200 makes
 * the first Data entry supply the success flag, the auth token and existing user, and the linked
 * Facebook token, id and connected user. It also supplies a field for an email-already-used
 * notice.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ORUserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookRegisterApiModel extends ApiModel {
    // -- Success --
    public boolean Succeed; // ("Succeed");
    public String AuthToken; // ("Auth/Token");
    public ORUserModel ExistedUser;

    public String FacebookAccessToken; // ("FacebookAccessToken");
    public String FacebookId; // ("FacebookId");
    public ORUserModel ConnectedUser;
    public String FacebookEmailAlreadyUsed; // ("FacebookEmailAlreadyUsed");

    public static FacebookRegisterApiModel parse(JSONObject jo) {
        FacebookRegisterApiModel model = new FacebookRegisterApiModel();
        model.parseStatus(jo);

        JSONObject root = jo.optJSONObject("Root");
        JSONArray array = root.optJSONArray("Data");
        if (array == null) return model;

        // Any status other than 200 leaves every body field at its default, even when Data is
        // present.
        if (model.apiStatus == 200) {
            JSONObject login = array.optJSONObject(0);
            // Succeed is true only for the string "1". A missing key is read as an empty string
            // and gives false.
            model.Succeed = login.optString("Succeed").equals("1") ? true : false;

            JSONObject auth = login.optJSONArray("Auth").optJSONObject(0);
            model.AuthToken = auth.optString("Token");
            model.ExistedUser = ORUserModel.parse(auth.optJSONArray("User").optJSONObject(0));

            JSONObject fbUser = login.optJSONArray("FacebookConnectedUser").optJSONObject(0);
            JSONObject facebook = fbUser.optJSONArray("Facebook").optJSONObject(0);
            model.FacebookAccessToken = facebook.optString("FacebookAccessToken");
            model.FacebookId = facebook.optString("FacebookId");
            model.ConnectedUser = ORUserModel.parse(fbUser.optJSONArray("User").optJSONObject(0));

            // This value is read from the top level of the first Data entry, not from the nested
            // Auth or Facebook blocks. A missing key gives an empty string.
            model.FacebookEmailAlreadyUsed = login.optString("FacebookEmailAlreadyUsed");
        }

        return model;
    }
}
