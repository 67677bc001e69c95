/*
 * Reads a POI's follow and bookmark flags and its photo, bookmark and follow counts from a
 * response, and also parses the same JSON object into a PoiModel.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PoiModel;

import org.json.JSONObject;

public class PoiStatusApiModel {
    public boolean isFollowed;
    public boolean isBookmarked;
    public int totalPhotoCount;
    public int bookmarkCount;
    public int followCount;
    public PoiModel poiModel;

    public static PoiStatusApiModel parse(JSONObject json) {
        PoiStatusApiModel model = new PoiStatusApiModel();
        model.isBookmarked = json.optBoolean("bookmarked");
        model.isFollowed = json.optBoolean("followed");
        model.totalPhotoCount = json.optInt("totalPhotoCount");
        model.bookmarkCount = json.optInt("bookmarkCount");
        model.followCount = json.optInt("followCount");
        model.poiModel = PoiModel.parse(json);
        // The flags parsed above overwrite the POI's own so the two agree; a missing key gives
        // false. With no try block here, anything PoiModel.parse throws reaches the caller.
        model.poiModel.isBookmarked = model.isBookmarked;
        model.poiModel.isFollowed = model.isFollowed;
        return model;
    }
}
