/*
 * Builds a plain in-memory view of a user from an answer in a newer layout. It holds per-category
 * counters from the nested statistics object, plus the user parsed by UserModel.parseV3Api from
 * the same top-level object. Unlike the neighbouring models, it has no status fields and cannot be
 * written to a Parcel.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import org.json.JSONObject;

public class UserInfoApiModel
{
    public UserModel user;
    public Statistic statistic;

    public static UserInfoApiModel parse(JSONObject jsonObject)
    {
        UserInfoApiModel model = new UserInfoApiModel();

        // statistic
        JSONObject statistics = jsonObject.optJSONObject("statistics");
        // statistic stays null when statistics is missing. When it is present, each missing group
        // or key leaves its counter at 0, because optInt falls back to 0.
        if (statistics != null) {
            model.statistic = new Statistic();

            // album
            JSONObject album = statistics.optJSONObject("album");
            if (album != null) {
                model.statistic.albumRestaurantCount = album.optInt("restaurantCount");
                model.statistic.albumHomeCookingCount = album.optInt("homeCookingCount");
                model.statistic.albumSelfieCount = album.optInt("selfieCount");
                // The latest-album counter is taken from allPhotoCount.
                model.statistic.albumLatestCount = album.optInt("allPhotoCount");
            }

            // bookmark
            JSONObject bookmark = statistics.optJSONObject("bookmark");
            if (bookmark != null) {
                model.statistic.bookmarkTopicCount = bookmark.optInt("topicCount");
                model.statistic.bookmarkOfferCount = bookmark.optInt("offerCount");
                model.statistic.bookmarkRestaurantCount = bookmark.optInt("restaurantCount");
                model.statistic.bookmarkPhotoCount = bookmark.optInt("photoCount");
            }

            // follow
            JSONObject follow = statistics.optJSONObject("follow");
            if (follow != null) {
                model.statistic.followRestaurantCount = follow.optInt("restaurantCount");
                model.statistic.followerCount = follow.optInt("followerCount");
                model.statistic.followingCount = follow.optInt("followingCount");
            }
        }

        // parseV3Api receives the whole top-level object, not a sub-object, and runs whether or
        // not statistics was present.
        model.user = UserModel.parseV3Api(jsonObject);

        return model;
    }


    /**
     * Plain counters grouped by album, bookmark and follow, all starting at 0.
     */
    public static class Statistic {
        public int albumRestaurantCount;
        public int albumHomeCookingCount;
        public int albumSelfieCount;
        public int albumLatestCount;

        public int bookmarkTopicCount;
        public int bookmarkOfferCount;
        public int bookmarkRestaurantCount;
        public int bookmarkPhotoCount;

        public int followRestaurantCount;
        public int followerCount;
        public int followingCount;
    }
}
