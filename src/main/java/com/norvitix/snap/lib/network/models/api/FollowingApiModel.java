/*
 * Parses a following-list reply in two formats. fromRootJsonObject reads the status, then total,
 * count and users from Root.Data[0].Users[0], and follow flags from
 * Root.Data[0].CurrentUser[0].User. It sets each user's isFollowed from the flag with the same
 * SnapUserId. parseV3 reads a flat followings array and sets no status, totals or flags.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingApiModel extends ApiModel {

    public List<UserModel> users = new ArrayList<>();
    public List<CurrentUserStatus> currentUsers = new ArrayList<>();
    public int total;
    public int count;

    public static FollowingApiModel fromRootJsonObject(JSONObject jo) {
        FollowingApiModel model = new FollowingApiModel();
        model.parseStatus(jo);

        try {
            JSONObject userObject = jo.optJSONObject("Root").optJSONArray("Data").optJSONObject(0).optJSONArray("Users").optJSONObject(0);
            // Both values must be numeric strings. A missing key becomes an empty string,
            // Integer.parseInt throws, and the catch stops parsing with everything else at its
            // defaults.
            model.total = Integer.parseInt(userObject.optString("total"));
            model.count = Integer.parseInt(userObject.optString("count"));

            // The flags are collected first so that the user loop below can match against them.
            // Without CurrentUser, parsing ends in the catch before any user is added.
            JSONArray currentUserArray = jo.optJSONObject("Root").optJSONArray("Data").optJSONObject(0).optJSONArray("CurrentUser").optJSONObject(0).optJSONArray("User");
            for (int i = 0; i < currentUserArray.length(); i++) {
                JSONObject currentUserObject = currentUserArray.optJSONObject(i);
                CurrentUserStatus userStatus = new CurrentUserStatus();
                userStatus.isFollowed = currentUserObject.optInt("IsFollowed") != 0;
                userStatus.snapUserId = currentUserObject.optString("SnapUserId");
                model.currentUsers.add(userStatus);
            }

            JSONArray array = userObject.optJSONArray("User");

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                UserModel followingModel = UserModel.parse(jsonObject);
                // The scan covers every flag, so a later duplicate SnapUserId overrides an earlier
                // one. For example, (9, false) followed by (9, true) marks user 9 as followed. A
                // user with no match keeps whatever isFollowed UserModel.parse set.
                for (CurrentUserStatus userStatus : model.currentUsers) {
                    if (followingModel.SnapUserId.equals(userStatus.snapUserId)) {
                        followingModel.isFollowed = userStatus.isFollowed;
                    }
                }
                model.users.add(followingModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    public static FollowingApiModel parseV3(JSONObject jo) {
        FollowingApiModel model = new FollowingApiModel();

        // A missing or empty followings array leaves users empty.
        JSONArray array = jo.optJSONArray("followings");
        if (array != null) {
            int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject user = array.optJSONObject(i);
                    model.users.add(UserModel.parseV3Api(user));
                }
            }
        }

        return model;
    }

    public static class CurrentUserStatus {
        public String snapUserId;
        public boolean isFollowed;
    }
}
