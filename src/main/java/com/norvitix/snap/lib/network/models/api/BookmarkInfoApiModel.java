/*
 * Reads four bookmark counts from a flat JSON object. The coupon count fills offerCount.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

public class BookmarkInfoApiModel {
    public int photoCount;
    public int poiCount;
    public int topicCount;
    public int offerCount;

    public static BookmarkInfoApiModel parse(JSONObject jsonObject) {
        BookmarkInfoApiModel model = new BookmarkInfoApiModel();
        // optInt gives 0 for a missing key, so absent counts read as zero.
        model.photoCount = jsonObject.optInt("bookmarkedPhotoCount");
        model.poiCount = jsonObject.optInt("bookmarkedPoiCount");
        model.topicCount = jsonObject.optInt("bookmarkedTopicCount");
        model.offerCount = jsonObject.optInt("bookmarkedCouponCount");
        return model;
    }
}
