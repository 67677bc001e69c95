/*
 * Parses the response's "users" array into UserModel entries through UserModel.parseV3Api, in
 * response order.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikedUserApiModel {

    /**
     * Starts empty and is replaced only after the whole array parses, so a failure midway leaves
     * it empty rather than partial.
     */
    public List<UserModel> users = new ArrayList<>();

    public static LikedUserApiModel parse(JSONObject respObj) {
        LikedUserApiModel ret = new LikedUserApiModel();

        try {
            // A missing "users" array makes length() throw, caught below.
            JSONArray users     = respObj.optJSONArray("users");
            ArrayList<UserModel> usersList = new ArrayList<>();
            for(int i = 0; i < users.length(); i++) {
                JSONObject userObj = users.optJSONObject(i);
                UserModel user = new UserModel();
                user = UserModel.parseV3Api(userObj);
                usersList.add(user);
            }
            ret.users = usersList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
