/*
 * Parses a list of restaurants from the nested path Root, first Data entry, first Pois entry. The
 * total comes from that entry's "count" string, and each POI comes from its "Poi" array.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileRestaurantApiModel extends ApiModel {
    public ArrayList<PoiModel> items = new ArrayList<>();
    public int total;

    public static ProfileRestaurantApiModel parse(JSONObject json) {
        ProfileRestaurantApiModel model = new ProfileRestaurantApiModel();
        model.parseStatus(json);
        try {
            // The total is parsed before the list, so a missing link in the path or a non-numeric
            // count throws here; the catch prints it, and the result has total 0 and no items.
            model.total = Integer.parseInt(json.optJSONObject("Root").optJSONArray("Data").optJSONObject(0).optJSONArray("Pois").optJSONObject(0).optString("count"));
            JSONArray array = json.optJSONObject("Root").optJSONArray("Data").optJSONObject(0).optJSONArray("Pois").optJSONObject(0).optJSONArray("Poi");
            for (int i = 0; i < array.length(); i++) {
                PoiModel poiModel = PoiModel.parse(array.optJSONObject(i));
                model.items.add(poiModel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }
}
