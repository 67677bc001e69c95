/*
 * Reads the "success" flag of a comment post response; a missing or non-boolean value yields
 * false.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

public class PostCommentApiModel {
    public boolean success;

    public static PostCommentApiModel parse(JSONObject json) {
        PostCommentApiModel model = new PostCommentApiModel();
        try {
            model.success = json.optBoolean("success");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }
}
