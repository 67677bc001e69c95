/*
 * Parses a nearby-POI response whose data sits under Root, then the first Data entry, then the
 * first Pois entry, which holds a count string and the Poi array. Each POI is built by
 * PoiModel.parse and appended in response order.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyPoisApiModel extends ApiModel {

	public int total;
	public ArrayList<PoiModel> pois = new ArrayList<PoiModel>();


	public static NearbyPoisApiModel parse(JSONObject response) {
        NearbyPoisApiModel apiModel	= new NearbyPoisApiModel();
        // Runs before and outside the try block, so status parsing happens even when the data body
        // is malformed.
        apiModel.parseStatus(response);

		try {
            // A missing level anywhere on the path throws, leaving total 0 and pois empty; a
            // non-numeric count throws NumberFormatException before any POI is read.
            apiModel.total = Integer.parseInt(response.optJSONObject("Root").optJSONArray("Data").optJSONObject(0).optJSONArray("Pois").optJSONObject(0).optString("count"));
            // The same nested path is walked a second time to reach the Poi array.
            JSONArray pois = response.optJSONObject("Root").optJSONArray("Data").optJSONObject(0).optJSONArray("Pois").optJSONObject(0).optJSONArray("Poi");

			for(int i =0; i< pois.length(); i++){
				JSONObject poi = pois.optJSONObject(i);
				PoiModel poiModel = PoiModel.parse(poi);
                // Appended one by one, so a failure midway keeps the POIs parsed before it.
                apiModel.pois.add(poiModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        return apiModel;
	}

}
