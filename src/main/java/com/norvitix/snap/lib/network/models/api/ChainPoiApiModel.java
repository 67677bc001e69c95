/*
 * Reads a list of POIs from Root, Data[0], Pois[0], Poi, copying address, name, id and region id
 * into new PoiModel objects.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChainPoiApiModel {

    public static ChainPoiApiModel parse(JSONObject jsonObject) {
        ChainPoiApiModel model = new ChainPoiApiModel();
        ArrayList<PoiModel> pois = new ArrayList<>();
        try {
            // getJSONArray throws when Poi is missing or not an array. That and any other failure
            // in the chain are caught, and POIs read so far are still stored.
            JSONArray p = jsonObject.optJSONObject("Root")
                    .optJSONArray("Data")
                    .optJSONObject(0)
                    .optJSONArray("Pois").optJSONObject(0).getJSONArray("Poi");
            for (int i = 0; i < p.length(); i++) {
                PoiModel poi = new PoiModel();
                JSONObject jObj = p.optJSONObject(i);
                poi.Address = jObj.optString("Address");
                poi.Name = jObj.optString("Name");
                poi.OrPoiId = jObj.optInt("Id");
                poi.OrRegionId = jObj.optString("RegionId");
                pois.add(poi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.poiModels = pois;
        return model;
    }

    /**
     * Replaced by the list built in parse, so its initial empty list is only seen on direct
     * construction.
     */
    public ArrayList<PoiModel> poiModels = new ArrayList<>();
}
