package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.NewPoiModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * New restaurants of a region, one NewPoiModel a month ("newPois"). A missing array gives an
 * empty list.
 */
public class NewPoiApiModel {
    public ArrayList<NewPoiModel> newPois = new ArrayList<>();

    public static NewPoiApiModel fromJSON(JSONObject jObj) {
        NewPoiApiModel model = new NewPoiApiModel();
        JSONArray months = jObj.optJSONArray("newPois");
        if (months != null) {
            for (int i = 0; i < months.length(); i++) {
                JSONObject month = months.optJSONObject(i);
                if (month != null) {
                    model.newPois.add(NewPoiModel.fromJSON(month));
                }
            }
        }
        return model;
    }
}
