/*
 * Parses a restaurant search response into POI models, each carrying its photos and foodies. parse
 * first builds every top-level "objects" entry as a photo and every "foodies" entry as a user. For
 * each "items" entry it then builds the POI with parsePoi and formats its latest photo time. It
 * also attaches the photos and users whose ids appear in that item's own "objects" and "foodies"
 * lists. parsePoi maps the fields of a single POI object and depends only on its argument.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRestaurantApiModel {

    public ArrayList<PoiModel> poiModels;

    public static SearchRestaurantApiModel parse(JSONObject object) {

        SearchRestaurantApiModel apiModel = new SearchRestaurantApiModel();
        // Created before the try, so the result always has a list, which is empty when parsing
        // fails before the first POI is added.
        apiModel.poiModels = new ArrayList<PoiModel>();

        try {

            JSONArray objects = object.optJSONArray("objects");

            ArrayList<PhotoModel> photoModels = new ArrayList<PhotoModel>();
            if (objects != null) {
                for (int j = 0; j < objects.length(); j++) {
                    // Every entry here is built as a photo, whatever its objectType.
                    JSONObject photoJson = objects.optJSONObject(j);

                    PhotoModel pm = new PhotoModel();

                    // The numeric id becomes a string so it can be compared with the string ids in
                    // each item's objects: id 123 becomes "123", and a missing id becomes "0".
                    pm.SnapPhotoId = photoJson.optInt("id") + "";
                    pm.PhotoUrl = photoJson.optString("url");

                    if (photoJson.has("urls")) {
                        // has("urls") alone is not enough: a non-object value makes optJSONObject
                        // return null, and the next check skips it.
                        JSONObject photoUrlsJson = photoJson.optJSONObject("urls");
                        if (photoUrlsJson != null) {

                            PhotoModel.PhotoUrl photoUrl = new PhotoModel.PhotoUrl();
                            photoUrl.full = photoUrlsJson.optString("full");
                            photoUrl.standard = photoUrlsJson.optString("standard");
                            photoUrl.thumbnail = photoUrlsJson.optString("thumbnail");
                            photoUrl.icon = photoUrlsJson.optString("icon");
                            pm.PhotoUrls = photoUrl;

                        }
                    }
                    pm.Rating = photoJson.optInt("rating");

                    photoModels.add(pm);

                }
            }

            JSONArray foodies = object.optJSONArray("foodies");
            ArrayList<UserModel> userModels = new ArrayList<UserModel>();
            if (foodies != null) {
                for (int j = 0; j < foodies.length(); j++) {
                    JSONObject userJson = foodies.optJSONObject(j);

                    // Users are parsed once here, and the same object is added to every POI that
                    // lists its id.
                    UserModel um = UserModel.parseV3Api(userJson);
                    userModels.add(um);
                }
            }

            // any failure stops parsing; pois parsed so far are kept
            JSONArray jPois = object.optJSONArray("items");
            for (int i = 0; i<jPois.length(); i++) {
                JSONObject item = jPois.optJSONObject(i);
                PoiModel pModel = parsePoi(item);

                // A separate try keeps a bad date from ending the whole parse; the POI is still
                // added, just without latestPhotoPublishTime.
                try {
                    String latestPhotoPublishTime = item.optString("lastestPhotoPublishTime");
                    if (latestPhotoPublishTime != null && !latestPhotoPublishTime.equals("")) {

                        // Use of the shared static formatters is serialized by locking on
                        // sdfSource.
                        synchronized (PhotoModel.sdfSource) {
                            Date date = PhotoModel.sdfSource.parse(item.optString("lastestPhotoPublishTime"));
                            pModel.latestPhotoPublishTime = PhotoModel.sdfDestination.format(date);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only each sub-object's id is compared. A photo named by several items is added
                // to each of them, and an id listed twice in one item adds that photo twice.
                JSONArray subobjects = item.optJSONArray("objects");
                if (subobjects != null) {
                    for (int j = 0; j < subobjects.length(); j++) {
                        JSONObject subobject = subobjects.optJSONObject(j);

                        BaseV3ApiModel relatedObject = new BaseV3ApiModel();
                        relatedObject.objectType = BaseV3ApiModel.ObjectType.fromString(subobject.optString("objectType"));
                        relatedObject.id = subobject.optString("id");

                        for (PhotoModel photoModel : photoModels) {
                            if (photoModel.SnapPhotoId.equals(relatedObject.id)) {
                                pModel.photos.add(photoModel);
                            }
                        }

                    }
                }

                // Users are matched the same way, comparing each top-level user's SnapUserId with
                // the sub-foodie id.
                JSONArray subFoodies = item.optJSONArray("foodies");
                if (subFoodies != null) {
                    for (int j = 0; j < subFoodies.length(); j++) {
                        JSONObject subFoodie = subFoodies.optJSONObject(j);

                        BaseV3ApiModel relatedObject = new BaseV3ApiModel();
                        relatedObject.objectType = BaseV3ApiModel.ObjectType.fromString(subFoodie.optString("objectType"));
                        relatedObject.id = subFoodie.optString("id");

                        for (UserModel um : userModels) {
                            if (um.SnapUserId.equals(relatedObject.id)) {
                                pModel.foodies.add(um);
                            }
                        }

                    }
                }

                apiModel.poiModels.add(pModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return apiModel;
    }

    /**
     * Maps one POI object into a PoiModel. Absent keys leave optInt fields at 0 and optString
     * fields at "". Address, offer name and door photo are set only when their keys exist.
     */
    public static PoiModel parsePoi(JSONObject jIn) {
        PoiModel model = new PoiModel();

        model.Name = jIn.optString("name");
        PoiModel.District district = new PoiModel.District();
        // 优先使用location，没有才使用districtName
        if (jIn.has("location")){
            district.Name = jIn.optString("location");
        } else if(jIn.has("districtName")) {
            district.Name = jIn.optString("districtName");
        }
        // The district is added even when neither key is present, so each call adds one district
        // entry, possibly with no name.
        model.districts.add(district);
        model.displacement = jIn.optString("displacement");
        model.OrPoiId = jIn.optInt("orPoiId");
        model.OrRegionId = jIn.optString("orRegionId");
        model.SnapPoiId = jIn.optInt("snapPoiId");
        model.SnapUnofficialPoiId = jIn.optInt("unofficialPoiId");
        model.scoreSmile = jIn.optInt("orSmile");
        model.scoreCry = jIn.optInt("orCry");
        model.photoCount = jIn.optInt("photoCount");
        model.bookmarkCount = jIn.optInt("bookmarkCount");
        model.statusText = jIn.optString("poiStatus");
        model.filteredPhotoCount = jIn.optLong("filteredPhotoCount");
        model.foodiescount = jIn.optInt("foodiescount");
        model.MapLatitude = jIn.optString("mapLatitude");
        model.MapLongitude = jIn.optString("mapLongitude");

        // A numeric distance replaces the displacement string read above. It is formatted with no
        // fraction digits and the default locale's grouping, so 1234.56 becomes "1,235" in an
        // English locale.
        if (jIn.has("distance")) {
            double displacement = jIn.optDouble("distance");

            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(0);
            model.displacement = df.format(displacement);
        }

        model.isBookmarked = jIn.optBoolean("isBookmarked");

        if (jIn.has("address")) {
            model.Address = jIn.optString("address");
        }

        if (jIn.has("offerDisplayName")) {
            model.offerDisplayName = jIn.optString("offerDisplayName");
        }

        // At most one door photo is added per call, and only when doorPhoto is a JSON object.
        if (jIn.has("doorPhoto")) {
            JSONObject doorPhoto = jIn.optJSONObject("doorPhoto");
            if(doorPhoto != null) {
                PoiModel.DoorPhoto  dp= new PoiModel.DoorPhoto();
                dp.doorPhotoId = doorPhoto.optInt("photoId");
                dp.urlMedium = doorPhoto.optString("url");
                model.doorPhotos.add(dp);
            }
        }

        return model;

    }
}
