/*
 * Parses the "landmarks" array into LandmarkModel entries and builds a search-style tags string
 * for each from its tag list plus its name.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.LandmarkModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandmarkApiModel {

	/**
	 * Assigned only after the whole array parses, so it stays null if any entry throws or
	 * "landmarks" is missing.
	 */
	public ArrayList<LandmarkModel> landmarkModel;

	public static LandmarkApiModel parse(JSONObject response){

		LandmarkApiModel apiModel = new LandmarkApiModel();

		try {
			ArrayList<LandmarkModel> list = new ArrayList<LandmarkModel>();

			JSONArray landmarks = response.optJSONArray("landmarks");

			for(int i=0;i<landmarks.length();i++){
				JSONObject obj = landmarks.optJSONObject(i);
				LandmarkModel model = new LandmarkModel();
				model.objectType 	= obj.optString("objectType");
				model.countryId 	= obj.optInt("countryId");
				model.name 			= obj.optString("name");
				model.id 			= obj.optLong("id");
				model.orLandmarkId 	= obj.optLong("orLandmarkId");
				// Tags are joined with no separator and then a space and the name are appended;
				// tags ["a","b"] with name "X" give "ab X", and no tags give " X".
				model.tags 			= pasreTags(obj.optJSONArray("tags")) + " " + model.name;
				list.add(model);
			}

			apiModel.landmarkModel = list;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return apiModel;
	}


	/**
	 * Returns "" for a null array; if getString throws JSONException, the tags joined before it
	 * are returned.
	 */
	public static String pasreTags(JSONArray tags){
		String string = "";
		if (tags != null) {
			try {
				for(int i=0;i<tags.length();i++){
					String temp = tags.getString(i);
					string+=temp;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return string;
	}
}
