/*
 * Parses an activity feed in two stages. First, every entry of "objects" becomes a photo, user or
 * POI according to its objectType, and each kind goes into its own list. Then every entry of
 * "items" is passed to ActivityModel.parse together with those three lists, which it resolves the
 * activity from. The objects must therefore be read before the items, and the activities keep the
 * order of "items".
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActivityListModel {

    public ArrayList<ActivityModel> activities = new ArrayList<>();

    /**
     * These are the objectType values the switch below handles; any other value is skipped.
     */
    public static final String TYPE_POI = "poi";
    public static final String TYPE_PERSON = "person";
    public static final String TYPE_PHOTO = "photo";

    public static UserActivityListModel parse(JSONObject jsonObject) {
        UserActivityListModel model = new UserActivityListModel();

        //objects
        ArrayList<PhotoModel> photos = new ArrayList<>();
        ArrayList<UserModel> users = new ArrayList<>();
        ArrayList<PoiModel> pois = new ArrayList<>();

        JSONArray objectsArray = jsonObject.optJSONArray("objects");
        // The loop runs only when isArrayEmpty reports false; otherwise all three lists stay empty
        // and the items are resolved against empty lists.
        if (!ActivityModel.isArrayEmpty(objectsArray)) {
            for (int i = 0; i < objectsArray.length(); i++) {
                JSONObject obj = objectsArray.optJSONObject(i);
                String type = obj.optString("objectType");
                // A String switch compares with equals; optString gives an empty string when
                // objectType is missing, which falls to default.
                switch (type) {
                    case TYPE_PHOTO:
                        PhotoModel photo = new PhotoModel();
                        photo.SnapPhotoId = obj.optString("id");
                        photo.PhotoUrl = obj.optString("url");
                        JSONObject urlsObject = obj.optJSONObject("urls");
                        if (urlsObject != null) {
                            photo.PhotoUrls = new PhotoModel.PhotoUrl();
                            photo.PhotoUrls.full = urlsObject.optString("full");
                            photo.PhotoUrls.standard = urlsObject.optString("standard");
                            photo.PhotoUrls.thumbnail = urlsObject.optString("thumbnail");
                            photo.PhotoUrls.icon = urlsObject.optString("icon");
                        }
                        photo.Caption = obj.optString("caption");
                        // likes is kept as text in likeCountText, while comments is read as a
                        // number.
                        photo.likeCountText = obj.optString("likes");
                        photo.IsLikedPhoto = obj.optBoolean("liked");
                        photo.CommentCount = obj.optInt("comments");
                        // Only the POI id is known here, so the photo gets a bare PoiModel that
                        // carries just SnapPoiId.
                        photo.Poi = new PoiModel();
                        photo.Poi.SnapPoiId = obj.optInt("poiId");
                        photo.cityId = obj.optInt("cityId");
                        photo.countryId = obj.optInt("countryId");
                        photo.Rating = obj.optInt("rating");
                        // optDouble gives NaN when price is absent, whereas the optInt fields
                        // above give 0.
                        photo.Price = obj.optDouble("price");
                        photo.seoUrl = obj.optString("seoUrl");
                        photos.add(photo);
                        break;
                    case TYPE_PERSON:
                        UserModel user = new UserModel();
                        user.SnapUserId = obj.optString("id");
                        user.Username = obj.optString("displayName");
                        user.RegisterCountryId = obj.optInt("registerCountryId");
                        user.ORUserId= obj.optString("orUserId");
                        user.SSOUserId = obj.optString("ssoUserId");
                        JSONObject icon = obj.optJSONObject("image");
                        if (icon != null) {
                            user.AvatarPhoto = icon.optString("url");
                        }
                        user.isHomeCookingVip = obj.optBoolean("isHomeCookingVip");
                        user.IsCelebrity = obj.optBoolean("isCelebrity");
                        user.IsRestaurant = obj.optBoolean("isRestaurant");
                        // Only the raw userType string is kept; type is not derived from it here.
                        user.SnapUserType = obj.optString("userType");
                        users.add(user);
                        break;
                    case TYPE_POI:
                        PoiModel poi = new PoiModel();
                        // The POI id is read as an int, while orRegionId and districtId are kept
                        // as strings.
                        poi.SnapPoiId = obj.optInt("id");
                        poi.OrPoiId = obj.optInt("orPoiId");
                        poi.Name = obj.optString("displayName");
                        poi.OrRegionId = obj.optString("orRegionId");
                        // A District is always created, so district is non-null even without
                        // districtId, and Id is then an empty string.
                        poi.district = new PoiModel.District();
                        poi.district.Id = obj.optString("districtId");
                        pois.add(poi);
                        break;
                default:
                    break;
                }
            }
        }

        JSONArray items = jsonObject.optJSONArray("items");
        if (!ActivityModel.isArrayEmpty(items)) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                ActivityModel activityModel = ActivityModel.parse(item, users, photos, pois);
                model.activities.add(activityModel);
            }
        }

        return model;
    }
}
