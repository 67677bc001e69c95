/*
 * Holds social feed posts with their media and actions.
 */
package com.norvitix.snap.lib.network.models;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;

public class SocialFeedModel {
    public ArrayList<Feed> data;

    /**
     * Action, Media and Feed are inner, non-static classes, so each instance can only be created
     * through an enclosing SocialFeedModel.
     */
    public class Action {
        public String name;
        public String link;
    }

    public class Media {
        public String type;
        public String url;
        public String link;
        public String thumbnail;
    }

    public class Feed {
        public String type;
        public String id;
        public String link;
        public String message;
        public String author;
        public String createdTime;
        public String updatedTime;
        public long likeCount;
        public long commentCount;
        public long shareCount;
        /**
         * Styled text for showing the post; it is kept alongside the raw message rather than
         * derived from it here.
         */
        public SpannableStringBuilder displaySpannable;
        public ArrayList<Action> actions;
        public ArrayList<Media> media;
    }

}
