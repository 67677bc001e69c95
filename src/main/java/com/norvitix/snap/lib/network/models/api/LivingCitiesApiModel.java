/*
 * Parses the response's "countries" array into Country objects through Country.parseV3, in
 * response order.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivingCitiesApiModel extends ApiModel {

	private ArrayList<Country> countries = new ArrayList<Country>();
	
	/**
	 * Returns the internal list itself, so callers' changes affect this model.
	 */
	public ArrayList<Country> getCountries() {
		return countries;
	}
	
	public static LivingCitiesApiModel parse(JSONObject response) {
		
		LivingCitiesApiModel apiModel	= new LivingCitiesApiModel();

		try {

			JSONArray countries = response.optJSONArray("countries");
			
			for (int i = 0 ; i < countries.length() ; i++) {
				
				JSONObject country = countries.optJSONObject(i);
				// Entries are appended directly to the field, so on a failure the list keeps the
				// countries parsed before it.
				apiModel.countries.add(Country.parseV3(country));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiModel;
	}
}
