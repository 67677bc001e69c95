/*
 * Reads a success flag from Root, Data[0] of a response and, when that entry has a User array,
 * builds a UserModel from the array's first entry with its cover photo, SSO id and icon.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAvatarCoverApiModel extends ApiModel {

    public boolean isSuccess;
    public UserModel user;

    public static UpdateAvatarCoverApiModel parse(JSONObject jsonObject) {
        UpdateAvatarCoverApiModel model = new UpdateAvatarCoverApiModel();
        model.parseStatus(jsonObject);

        // Unlike the Root parsers that wrap their body in a catch, this one lets a missing Root or
        // Data throw a NullPointerException to the caller.
        JSONObject root = jsonObject.optJSONObject("Root");

        JSONArray data = root.optJSONArray("Data");
        JSONObject data_0 = data.optJSONObject(0);

        model.isSuccess = data_0.optBoolean("Succeed");

        JSONArray USer = data_0.optJSONArray("User");
        if (USer != null) {
            JSONObject User_0 = USer.optJSONObject(0);
            model.user = new UserModel();
            model.user.CoverPhoto = User_0.optString("CoverPhoto");
            model.user.SSOUserId = User_0.optString("SSOUserId");
            model.user.PhotoIcon = User_0.optString("PhotoIcon");
            // The same PhotoIcon value fills both PhotoIcon and AvatarPhoto.
            model.user.AvatarPhoto = User_0.optString("PhotoIcon");
        }

        return model;
    }
}
