/*
 * Groups search tips of one kind under a type id and display name.
 */
package com.norvitix.snap.lib.network.models;

import java.util.ArrayList;

public class SearchTipsModel {
	/**
	 * These values equal the typeIds of Poi (10) and DishName (12) in
	 * SearchTipItemModel.SearchTipsType.
	 */
	public static final int TYPE_POI = 10;
	public static final int TYPE_DISHNAME = 12;
	public ArrayList<SearchTipItemModel> tipItems;
	public int typeId;
	public String typeName;
}
