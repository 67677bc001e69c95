/*
 * Reads a restaurant detail response nested as Root, Data[0], Pois[0], Poi into a list of
 * PoiModel, plus the optional list under SameCuisineListPois[0].Poi. parseStatus runs before the
 * body is read, so status fields are set even when the body cannot be read.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sr2DetailApiModel extends ApiModel {

    public List<PoiModel> pois = new ArrayList<>();
    public List<PoiModel> sameCuisinePois = new ArrayList<>();

    public static Sr2DetailApiModel parse(JSONObject jsonObject) {
        Sr2DetailApiModel model = new Sr2DetailApiModel();
        model.parseStatus(jsonObject);
        try {
            JSONObject root = jsonObject.optJSONObject("Root");
            JSONArray dataArray = root.optJSONArray("Data");
            JSONObject data = dataArray.optJSONObject(0);

            JSONArray poisArray = data.optJSONArray("Pois");
            JSONObject p0 = poisArray.optJSONObject(0);
            JSONArray poiArray = p0.optJSONArray("Poi");
            for(int i = 0; i < poiArray.length(); i++) {
                JSONObject poiObject = poiArray.optJSONObject(i);
                PoiModel poiModel = PoiModel.parse(poiObject);
                // The parsed id is copied into OrPoiId; the same-cuisine loop below does the same.
                poiModel.OrPoiId = poiModel.id;
                model.pois.add(poiModel);
            }

            JSONArray sameCuisineListPoisArray = data.optJSONArray("SameCuisineListPois");
            // Only this block is checked for absence; a missing level on the main Pois path raises
            // a NullPointerException that the catch prints, leaving the lists with whatever was
            // added before it.
            if (sameCuisineListPoisArray!=null) {
                JSONObject s0 = sameCuisineListPoisArray.optJSONObject(0);
                JSONArray sameCuisinePoiArray = s0.optJSONArray("Poi");
                for(int i = 0; i < sameCuisinePoiArray.length(); i++) {
                    JSONObject poiObject = sameCuisinePoiArray.optJSONObject(i);
                    PoiModel poiModel = PoiModel.parse(poiObject);
                    poiModel.OrPoiId = poiModel.id;
                    model.sameCuisinePois.add(poiModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
