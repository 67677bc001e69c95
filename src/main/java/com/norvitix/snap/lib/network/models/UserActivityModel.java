/*
 * Builds one user activity entry from a JSON object. It converts the action id and timestamp,
 * copies the text fields, and fills the photo, user and followed-user lists by passing each
 * element to PhotoModel.parse or UserModel.parse. Only date parse errors are caught here; other
 * failures propagate to the caller.
 */
package com.norvitix.snap.lib.network.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActivityModel {
    public int actionId;
    public long activityTime;
    public String activityTimeText;
    public String snapUserActivityId;
    public String taggingApprovalStatus;
    public String mediumPhotoUrl;

    /**
     * The lists start empty, so callers see empty rather than null lists when the JSON omits them.
     */
    public List<UserModel> users = new ArrayList<>();
    public List<UserModel> userFollowed = new ArrayList<>();
    public ArrayList<PhotoModel> photos = new ArrayList<>();

    public static UserActivityModel parse(JSONObject json) {
        UserActivityModel userActivityModel = new UserActivityModel();

        // optString turns a JSON number into text, so ActionId may be a number or a numeric
        // string. A missing key gives "", which makes parseInt throw NumberFormatException.
        userActivityModel.actionId = Integer.parseInt(json.optString("ActionId"));
        // The pattern keeps minute precision and parses in the default time zone. An unparsable
        // value leaves activityTime at 0 after the stack trace is printed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            userActivityModel.activityTime = dateFormat.parse(json.optString("ActivityTime")).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        userActivityModel.activityTimeText = json.optString("ActivityTimeText");
        userActivityModel.snapUserActivityId = json.optString("SnapUserActivityId");
        userActivityModel.taggingApprovalStatus = json.optString("TaggingApprovalStatus");
        JSONArray jsonArrayPhoto = json.optJSONArray("Photo");
        if (jsonArrayPhoto != null) {
            for (int index = 0; index < jsonArrayPhoto.length(); index++) {
                PhotoModel photo = PhotoModel.parse(jsonArrayPhoto.optJSONObject(index));
                userActivityModel.photos.add(photo);
            }
        }

        //"Users": [
        //          {"User": [{}]},
        //          {"User": [{}]}
        //           ]
        JSONArray jsonArray = json.optJSONArray("Users");
        if (jsonArray != null) {
            for (int index = 0; index < jsonArray.length(); index++) {
                // Each entry must be an object holding a non-empty "User" array, and only its
                // first user is taken. A missing level here throws NullPointerException.
                UserModel userModel = UserModel.parse(jsonArray.optJSONObject(index).optJSONArray("User").optJSONObject(0));
                userActivityModel.users.add(userModel);
            }
        }

        JSONArray jsonArrayUserFollow = json.optJSONArray("UserFollowed");
        //"UserFollowed": [{}]
        if (jsonArrayUserFollow != null) {
            for (int index = 0; index < jsonArrayUserFollow.length(); index++) {
                // Unlike Users, UserFollowed holds the user objects directly, with no wrapping
                // array.
                UserModel userModel = UserModel.parse(jsonArrayUserFollow.optJSONObject(index));
                userActivityModel.userFollowed.add(userModel);
            }
        }

        return userActivityModel;
    }
}
