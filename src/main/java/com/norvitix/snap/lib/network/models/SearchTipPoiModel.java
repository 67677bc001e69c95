/*
 * Turns a JSON "pois" array from a search tip response into a list of partly filled PoiModel
 * objects, each given a fresh District that holds only its name.
 */
package com.norvitix.snap.lib.network.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTipPoiModel {

	public ArrayList<PoiModel> pois = new ArrayList<PoiModel>();

	public SearchTipPoiModel() {

	}

	public static SearchTipPoiModel parse(JSONObject json) {

		SearchTipPoiModel searchTipsPoiModel = new SearchTipPoiModel();
		JSONArray jsonArray = json.optJSONArray("pois");
		// A missing or empty array leaves pois as an empty list.
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				PoiModel poiModel = new PoiModel();
				poiModel.SnapPoiId = jsonObject.optInt("id");
				poiModel.CityId = jsonObject.optInt("cityId");
				poiModel.district = new PoiModel.District();
				poiModel.district.Name = jsonObject.optString("districtName");
				poiModel.Address = jsonObject.optString("address");
				poiModel.OrPoiId = jsonObject.optInt("orPoiId");
				poiModel.Name = jsonObject.optString("name");
				// The region id arrives as a number but PoiModel keeps it as text, so a missing
				// key becomes "0".
				poiModel.OrRegionId = String.valueOf(jsonObject.optInt("orRegionId"));
				searchTipsPoiModel.pois.add(poiModel);
			}
		}

		return searchTipsPoiModel;
	}

}
