/*
 * Builds one activity from JSON by resolving its id references against user, photo and POI lists
 * the caller has already parsed. Actors of type personRef become matched users. A photoRef actor
 * sets the photo and has its POI swapped for the full POI record, and an object of type photoRef
 * then overrides that photo. Unresolved ids are dropped rather than failing the parse.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityModel {
    /**
     * These match the objectType strings of actor and object entries in the JSON.
     */
    public static final String TYPE_PHOTO = "photoRef";
    public static final String TYPE_PERSON = "personRef";
    public int actionType;
    public String seqNum;
    public Date publishedDate;
    public int taggingApprovalStatus;
    public ArrayList<UserModel> actors = new ArrayList<>();
    public PhotoModel photo;


    public static ActivityModel parse(JSONObject object,
                                      ArrayList<UserModel> users,
                                      ArrayList<PhotoModel> photos,
                                      ArrayList<PoiModel> pois) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not thread-safe. The pattern has no zone, so parsing uses the default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        ActivityModel model = new ActivityModel();
        model.actionType = object.optInt("actionType");
        model.taggingApprovalStatus = object.optInt("taggingApprovalStatus");
        model.seqNum = object.optString("seqNum");
        try {
            // A missing or malformed published value leaves publishedDate null.
            model.publishedDate = fmt.parse(object.optString("published"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        JSONArray actorsJson = object.optJSONArray("actors");
        if (!isArrayEmpty(actorsJson)) {
            for (int i = 0; i < actorsJson.length(); i++) {
                JSONObject actorJson = actorsJson.optJSONObject(i);
                String type = actorJson.optString("objectType");
                if (type.equals(ActivityModel.TYPE_PERSON)) {
                    // People
                    String personId = actorJson.optString("id");
                    // The first user whose SnapUserId matches wins. A person with no match is not
                    // added.
                    for (UserModel um : users) {
                        if (um.SnapUserId.equals(personId)) {
                            model.actors.add(um);
                            break;
                        }
                    }
                } else if (type.equals(ActivityModel.TYPE_PHOTO)) {
                    // Photo
                    String photoId = actorJson.optString("id");
                    PhotoModel photoObj = null;
                    for (PhotoModel pm : photos) {
                        if (pm.SnapPhotoId.equals(photoId)) {
                            photoObj = pm;
                            break;
                        }
                    }
                    if (photoObj == null) {
                        continue;
                    }
                    // Get POI information
                    for (PoiModel poi : pois) {
                        // This assigns into the PhotoModel taken from the photos list, so the
                        // caller's list entry gets the resolved POI too.
                        if (poi.SnapPoiId == photoObj.Poi.SnapPoiId) {
                            photoObj.Poi = poi;
                            break;
                        }
                    }
                    // With several photo actors, the last resolved one is kept.
                    model.photo = photoObj;
                }
            }
        }

        JSONObject objJson = object.optJSONObject("object");
        if (objJson != null && TYPE_PHOTO.equals(objJson.optString("objectType"))) {
            String photoId = objJson.optString("id");
            // There is no break here, so if several photos share the id, the last one in the list
            // is used.
            for (PhotoModel pm : photos) {
                if (photoId.equals(pm.SnapPhotoId)) {
                    model.photo = pm;
                }
            }
        }

        return model;
    }

    public static boolean isArrayEmpty(JSONArray array) {
        if (array == null || array.length() == 0 ) {
            return true;
        }
        return false;
    }


}
