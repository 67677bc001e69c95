/*
 * Turns the campaigns array into a list of campaign tag items, one per entry.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.CampaignTagItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignTagApiModel {
    public ArrayList<CampaignTagItem> campaignTags = new ArrayList<>();

    public static CampaignTagApiModel parse(JSONObject rootJsonObject) {
        CampaignTagApiModel model = new CampaignTagApiModel();
        JSONArray itemsArray = rootJsonObject.optJSONArray("campaigns");
        for (int i = 0; i < itemsArray.length(); i++) {
            // The try sits inside the loop, so one bad entry is dropped while entries before and
            // after it are still added.
            try {
                JSONObject itemJson = itemsArray.getJSONObject(i);

                CampaignTagItem item = CampaignTagItem.parse(itemJson);
                model.campaignTags.add(item);
            } catch (Exception e) {
                // ignore this item if it cannot be parsed.
            }
        }
        return model;
    }
}
