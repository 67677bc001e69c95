/*
 * Parses a user-search reply in two formats. fromRootJsonObject reads the status, then takes
 * total, count and the User list from Root.Data[0].Users[0]. It also gathers follow flags from the
 * optional CurrentUser[0].User into currentUsers, kept as a separate list. parseV3 reads a flat
 * response array through UserModel.parseV3Api and sets no status, totals or flags.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindUsersApiModel extends ApiModel {
    public ArrayList<UserModel> users = new ArrayList<>();
    public ArrayList<CurrentUserStatus> currentUsers = new ArrayList<>();
    public int total;
    public int count;

    public static FindUsersApiModel fromRootJsonObject(JSONObject jo) {
        FindUsersApiModel model = new FindUsersApiModel();
        model.parseStatus(jo);

        // An exception from a missing Users level is printed. Fields set before it keep their
        // values, so total, count and both lists can stay at their defaults.
        try {
            JSONObject dataObejctUsers = jo.optJSONObject("Root").optJSONArray("Data").optJSONObject(0);
            JSONObject userObject = dataObejctUsers.optJSONArray("Users").optJSONObject(0);
            // total and count arrive as strings. A missing or non-numeric value is read as 0.
            model.total = userObject.optInt("total");
            model.count = userObject.optInt("count");

            JSONArray currentUserList = dataObejctUsers.optJSONArray("CurrentUser");
            // Each CurrentUser level is null-checked, so a reply without it leaves currentUsers
            // empty while the users are still read.
            JSONObject currentUserBlock = currentUserList == null ? null : currentUserList.optJSONObject(0);
            JSONArray currentUserArray = currentUserBlock == null ? null : currentUserBlock.optJSONArray("User");
            for (int i = 0; currentUserArray != null && i < currentUserArray.length(); i++) {
                JSONObject currentUserObject = currentUserArray.optJSONObject(i);
                CurrentUserStatus userStatus = new CurrentUserStatus();
                // IsFollowed is numeric. Any non-zero value, such as 1 or 2, counts as followed,
                // and a missing value reads as 0, which gives false.
                userStatus.isFollowed = currentUserObject.optInt("IsFollowed") != 0;
                userStatus.snapUserId = currentUserObject.optString("SnapUserId");
                model.currentUsers.add(userStatus);
            }

            JSONArray array = userObject.optJSONArray("User");

            // Unlike the follower and following parsers, this loop does not copy flags from
            // currentUsers onto each UserModel.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                UserModel followingModel = UserModel.parse(jsonObject);
                model.users.add(followingModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    public static FindUsersApiModel parseV3(JSONObject jo) {
        FindUsersApiModel model = new FindUsersApiModel();

        JSONArray array = jo.optJSONArray("response");
        // A missing or empty response array yields a model with an empty users list.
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

    /**
     * Holds one follow flag for each SnapUserId listed under CurrentUser.
     */
    public static class CurrentUserStatus {
        public String snapUserId;
        public boolean isFollowed;
    }
}
