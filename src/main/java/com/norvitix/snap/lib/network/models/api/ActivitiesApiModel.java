/*
 * Parses an activity feed response into a total count and a list of user activities, after reading
 * the API status through the inherited parseStatus. Both values sit under Root, Data[0],
 * Activities[0]. Any failure is caught and printed, and the partly filled model is still returned.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserActivityModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesApiModel extends ApiModel {
    public int total;
    public ArrayList<UserActivityModel> items = new ArrayList<>();

    public static ActivitiesApiModel fromRootJsonObject(JSONObject rootObj) {
        ActivitiesApiModel model = new ActivitiesApiModel();
        model.parseStatus(rootObj);
        try {
            // total arrives as a string. A missing key yields an empty string, parseInt throws,
            // and the catch then skips the item loop, leaving items empty.
            model.total = Integer.parseInt(rootObj.optJSONObject("Root")
                    .optJSONArray("Data")
                    .optJSONObject(0)
                    .optJSONArray("Activities")
                    .optJSONObject(0)
                    .optString("total"));

            JSONArray itemsArrayJson = rootObj.optJSONObject("Root")
                    .optJSONArray("Data")
                    .optJSONObject(0)
                    .optJSONArray("Activities")
                    .optJSONObject(0)
                    .optJSONArray("Activity");

            // Items parsed before a failing entry stay in the list.
            for (int i = 0; i < itemsArrayJson.length(); i++) {
                JSONObject itemJson = itemsArrayJson.optJSONObject(i);
                UserActivityModel ua = UserActivityModel.parse(itemJson);
                model.items.add(ua);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }

    private boolean isJSONArray(JSONObject jsonObject, String key) {
        try {
            jsonObject.getJSONArray(key);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

}
