/*
 * The result of matching a location against a city and a country, parsed from JSON as a match flag
 * plus optional nested city and country objects.
 */
package com.norvitix.snap.lib.network.models;

import org.json.JSONObject;

public class ExploreCity {

	public boolean isMatch = false;
	/**
	 * Created up front, so city and country are non-null after parse even when the JSON lacks
	 * them; their fields then keep the defaults 0, false and null.
	 */
	public City    city    = new City();
	public Country country = new Country();

	public static class City {
		public int id;
		public boolean isDefault;
		public String name;
	}

	public static class Country {
		public int id;
		public String name;
		public String code;
	}

	public static ExploreCity parse( JSONObject jsonObject ) {

		ExploreCity exploreCity = new ExploreCity();

		exploreCity.isMatch = jsonObject.optBoolean("match");

		JSONObject jsonCity = jsonObject.optJSONObject("city");

		if( jsonCity != null ) {

			exploreCity.city.id   	  = jsonCity  .optInt("id");
			exploreCity.city.name 	  = jsonCity  .optString("name");
			exploreCity.city.isDefault= jsonCity  .optBoolean("isDefault");
		}

		JSONObject jsonCountry = jsonObject.optJSONObject("country");

		if( jsonCountry != null ) {

			exploreCity.country.id   = jsonCountry.optInt("id");
			exploreCity.country.name = jsonCountry.optString("name");
			exploreCity.country.code = jsonCountry.optString("code");
		}

		return exploreCity;
	}
}
