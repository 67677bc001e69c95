/*
 * Parses incremental follow changes: newly followed users, ids of users no longer followed, and a
 * timestamp. There is no try block, so any exception from UserModel.parseV3Api reaches the caller.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFollowingApiModel {

    public ArrayList<UserModel> users = new ArrayList<>();
    public long timestamp;
    /**
     * Stays null rather than empty when the response has no "unFollowed" array.
     */
    public int[] unfollowIds;

    public static NewFollowingApiModel parse(JSONObject respObj) {
        NewFollowingApiModel ret = new NewFollowingApiModel();

        JSONArray newFollowingList = respObj.optJSONArray("newFollowings");
        if(newFollowingList != null) {
            for (int i = 0; i < newFollowingList.length(); i++) {
                JSONObject userObj = newFollowingList.optJSONObject(i);
                UserModel user = UserModel.parseV3Api(userObj);
                ret.users.add(user);
            }
        }

        JSONArray unfollowIds = respObj.optJSONArray("unFollowed");
        if(unfollowIds != null) {
            ret.unfollowIds = new int[unfollowIds.length()];
            for(int i = 0; i < unfollowIds.length(); i++) {
                // optInt yields 0 for an entry that is not a number and cannot be converted to
                // one.
                int userId = unfollowIds.optInt(i);
                ret.unfollowIds[i] = userId;
            }
        }

        // 0 when "timeStamp" is absent.
        ret.timestamp = respObj.optLong("timeStamp");

        return ret;
    }

}
