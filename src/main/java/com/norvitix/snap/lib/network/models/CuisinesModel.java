/*
 * A plain holder for one cuisine category, with ids for language, country, city and region, a UI
 * expansion flag and its list of sub-cuisines.
 */
package com.norvitix.snap.lib.network.models;

import java.util.ArrayList;

public class CuisinesModel {
	public String name;

	// by default they are not expanded
	public boolean isExpanded = false;
	public int languageId;
	public int countryId;
	public int cuisineId;
	public int cityId;
	public int orRegionId;
	public int categoryType;

	public ArrayList<SubCuisinesModel> subCuisines;
}
