/*
 * A campaign tag with a numeric id and a name, built either directly or from a JSON object.
 */
package com.norvitix.snap.lib.network.models;

import org.json.JSONObject;

public class CampaignTagItem {

	public CampaignTagItem() {
	}

	public CampaignTagItem(int id, String name ) {

		this.id   = id;
		this.name = name;
	}

	public int id;
	public String name;

	public static CampaignTagItem parse( JSONObject jsonObject ) {

		CampaignTagItem filter = new CampaignTagItem();

		filter.id   = jsonObject.optInt("id");
		// Missing keys give id 0 and an empty name; every plain space is stripped, so 'Happy Hour'
		// becomes 'HappyHour'.
		filter.name = jsonObject.optString("name").replace(" ","");

		return filter;
	}
}
