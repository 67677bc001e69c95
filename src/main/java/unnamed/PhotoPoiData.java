/*
 * Converts a photo's publish details between public fields and a JSONObject. toJson writes each
 * field under its own name and fromJson reads the same keys back, so both methods must keep the
 * key names in step. Lists become JSON arrays and the friend-tag map a JSON object.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What is published with an uploaded photo: restaurant (or unofficial restaurant, or home
 * cooking), city, kind of photo, dish, price, rating, caption, tagged friends and free text tags,
 * and the social accounts it is shared to. Kept as JSON in the task's photo_data.
 */
public class PhotoPoiData {
    public String snapPoiId;
    public String cityId;
    public String photoPoiType;
    public String unofficialPoiName;
    public String photoSubType;
    public String dishName;
    public String price;
    public int rating;
    public String photoCaption;
    public ArrayList<String> osFriendTags = new ArrayList<String>();
    /** SNS user id -> user name. */
    public HashMap<String, String> fbFriendTags = new HashMap<String, String>();
    public ArrayList<String> freeTextTags = new ArrayList<String>();
    public ArrayList<String> shareAccounts = new ArrayList<String>();

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so null strings are left out and read
        // back as null.
        json.put("snapPoiId", snapPoiId);
        json.put("cityId", cityId);
        json.put("photoPoiType", photoPoiType);
        json.put("unofficialPoiName", unofficialPoiName);
        json.put("photoSubType", photoSubType);
        json.put("dishName", dishName);
        json.put("price", price);
        // A rating of 0 or less is omitted, and a missing rating reads back as 0, so a rating of
        // -2 comes back as 0.
        if (rating > 0) {
            json.put("rating", rating);
        }
        json.put("photoCaption", photoCaption);
        json.put("osFriendTags", new JSONArray(osFriendTags));
        json.put("fbFriendTags", new JSONObject(fbFriendTags));
        json.put("freeTextTags", new JSONArray(freeTextTags));
        json.put("shareAccounts", new JSONArray(shareAccounts));
        return json;
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static PhotoPoiData fromJson(String text) {
        try {
            // Only this constructor can throw here; every later read uses opt methods, which fall
            // back instead of throwing.
            JSONObject json = new JSONObject(text);
            PhotoPoiData data = new PhotoPoiData();
            // The null fallback keeps a missing key as null rather than an empty string.
            data.snapPoiId = json.optString("snapPoiId", null);
            data.cityId = json.optString("cityId", null);
            data.photoPoiType = json.optString("photoPoiType", null);
            data.unofficialPoiName = json.optString("unofficialPoiName", null);
            data.photoSubType = json.optString("photoSubType", null);
            data.dishName = json.optString("dishName", null);
            data.price = json.optString("price", null);
            // Falls back to 0 when the key is missing or can't be read as a number.
            data.rating = json.optInt("rating", 0);
            data.photoCaption = json.optString("photoCaption", null);
            addAll(json.optJSONArray("osFriendTags"), data.osFriendTags);
            addAll(json.optJSONArray("freeTextTags"), data.freeTextTags);
            addAll(json.optJSONArray("shareAccounts"), data.shareAccounts);
            JSONObject fb = json.optJSONObject("fbFriendTags");
            if (fb != null) {
                for (Iterator<String> keys = fb.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Each value is stored as its text form.
                    data.fbFriendTags.put(key, fb.optString(key));
                }
            }
            return data;
        } catch (JSONException e) {
            // A parse failure gives null, never a partly filled object.
            return null;
        }
    }

    /**
     * Appends to the list instead of replacing it; a missing array leaves the list unchanged, and
     * each element goes in as its string form, so 5 becomes "5".
     */
    private static void addAll(JSONArray array, ArrayList<String> into) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                into.add(array.optString(i));
            }
        }
    }
}
