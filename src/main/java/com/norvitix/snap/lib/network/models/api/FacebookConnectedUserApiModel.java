/*
 * Reads the result of a Facebook login into tokens, flags and two user records: the existing
 * account and the Facebook-connected one. Fields are filled only when the status is 200 and Root
 * holds a Data array; otherwise only the status and checksum are set. Nothing here is caught, so
 * exceptions reach the caller.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ORUserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookConnectedUserApiModel extends ApiModel {
    public String AccountNotReadyForMapping;
    public String DefaultFBEmail;
    public String SuggestedUsername;
    public String FacebookEmailAlreadyUsed;
    public String AuthToken;
    public String FacebookAccessToken;
    public String FacebookId;

    public ORUserModel ExistedUser;
    public ORUserModel ConnectedUser;

    public static FacebookConnectedUserApiModel parse(JSONObject jsonObject) {
        FacebookConnectedUserApiModel model = new FacebookConnectedUserApiModel();
        // Must run before the check below, which reads apiStatus.
        model.parseStatus(jsonObject);
        JSONArray allObjs = jsonObject.optJSONObject("Root")
                .optJSONArray("Data");
        if (null != allObjs && model.apiStatus == 200) {
            JSONObject allObj = allObjs.optJSONObject(0);
            model.AccountNotReadyForMapping = allObj.optString("AccountNotReadyForMapping");
            // Auth[0] supplies the token and the existing user, taken from its User[0].
            JSONObject authObj = allObj.optJSONArray("Auth").optJSONObject(0);
            model.AuthToken = authObj.optString("Token");
            // ExistUser
            model.ExistedUser = ORUserModel.parse(authObj.optJSONArray("User").optJSONObject(0));

            // Facebook
            JSONObject connectedUserObj = allObj.optJSONArray("FacebookConnectedUser").optJSONObject(0);
            // FacebookConnectedUser[0] supplies both the Facebook credentials from Facebook[0] and
            // the connected user from its User[0].
            JSONObject FacebookObj = connectedUserObj.optJSONArray("Facebook").optJSONObject(0);
            model.FacebookAccessToken = FacebookObj.optString("FacebookAccessToken");
            model.FacebookId = FacebookObj.optString("FacebookId");
            // ConnectedUser
            model.ConnectedUser = ORUserModel.parse(connectedUserObj.optJSONArray("User").optJSONObject(0));
            model.DefaultFBEmail = allObj.optString("DefaultFBEmail");
            model.FacebookEmailAlreadyUsed = allObj.optString("FacebookEmailAlreadyUsed");
            model.SuggestedUsername = allObj.optString("SuggestedUsername");
        }
        return model;
    }
}
