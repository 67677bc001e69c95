/*
 * Converts a v3 comments array into photo comment models. count and total are not assigned by
 * parseV3Api and stay 0.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoCommentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentApiModel {
    public int count;
    public int total;

    public List<PhotoCommentModel> commentModel = new ArrayList<>();

    public static CommentApiModel parseV3Api(JSONObject rootJsonObject) {
        CommentApiModel commentApiModel = new CommentApiModel();
        List<PhotoCommentModel> commentModels = new ArrayList<>();
        try {
            JSONArray comments = rootJsonObject.optJSONArray("comments");
            if (null != comments) {
                for (int i = 0; i < comments.length(); i++) {
                    PhotoCommentModel commentModel = PhotoCommentModel.parseV3Api(comments.getJSONObject(i));
                    commentModels.add(commentModel);
                }
                // Assigned only after every comment parses. A failure midway leaves the initial
                // empty list in place, and a missing array does the same.
                commentApiModel.commentModel = commentModels;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return commentApiModel;
    }

}
