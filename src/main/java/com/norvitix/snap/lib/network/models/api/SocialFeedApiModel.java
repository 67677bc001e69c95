/*
 * Turns a JSON string into a SocialFeedModel with Gson, returning null for a null or empty string,
 * or when Gson throws, after printing the stack trace.
 */
package com.norvitix.snap.lib.network.models.api;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.models.SocialFeedModel;

public class SocialFeedApiModel {
    public static SocialFeedModel parse(String json) {

        if (json == null || json.length() == 0) {
            return null;
        }

        SocialFeedModel model = null;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(json, SocialFeedModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
