/*
 * Reads a photo list response nested as Root, Data[0], Photos[0] into a total, taken from its
 * "count" string, and a list of PhotoModel parsed from its "Photo" array.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sr2PhotoListApiModel extends ApiModel {

    public int total;
    public ArrayList<PhotoModel> photos = new ArrayList<>();

    public static Sr2PhotoListApiModel parse(JSONObject jsonObject) {
        Sr2PhotoListApiModel model = new Sr2PhotoListApiModel();
        model.parseStatus(jsonObject);
        try {
            JSONObject root = jsonObject.optJSONObject("Root");
            JSONArray dataArray = root.optJSONArray("Data");
            JSONObject data = dataArray.optJSONObject(0);

            JSONArray photosArray = data.optJSONArray("Photos");
            JSONObject p0 = photosArray.optJSONObject(0);

            String str = p0.optString("count");
            // count arrives as a string; if it is missing or not numeric, parseInt throws and the
            // catch prints it, so total stays 0 and photos stays empty because the photo loop
            // comes afterwards.
            int i = Integer.parseInt(str);
            int count = i;
            model.total = count;

            JSONArray photoArray = p0.optJSONArray("Photo");

            for(int i2 = 0; i2 < photoArray.length(); i2++) {
                JSONObject poiObject = photoArray.optJSONObject(i2);
                PhotoModel photoModel = PhotoModel.parse(poiObject);
                model.photos.add(photoModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

}
