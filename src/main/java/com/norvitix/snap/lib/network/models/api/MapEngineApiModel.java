/*
 * Reads the map engine token and map id strings from a response; optString yields "" for an absent
 * key, so both fields end up non-null.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

public class MapEngineApiModel extends ApiModel{

    public String mapEngineToken = "";
    public String mapEngineId = "";
    public static MapEngineApiModel parse(JSONObject response) {
        MapEngineApiModel apiModel	= new MapEngineApiModel();
        try {
            apiModel.mapEngineToken = response.optString("token");
            apiModel.mapEngineId = response.optString("mapId");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return apiModel;
    }
}
