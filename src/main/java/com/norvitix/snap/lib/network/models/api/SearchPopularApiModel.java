/*
 * Parses the "searchPopular" array into SearchTipItemModel entries, one per element, copying ids,
 * keyword, name and photo count and mapping typeId to a tip type. Any exception, including a
 * missing array, is printed and leaves searchTipsModels null; an empty array gives an empty list.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.SearchTipItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPopularApiModel {

    public ArrayList<SearchTipItemModel> searchTipsModels;

    public static SearchPopularApiModel parse(JSONObject object) {

        SearchPopularApiModel apiModel = new SearchPopularApiModel();

        try {
            ArrayList<SearchTipItemModel> models = new ArrayList<>();

            JSONArray jModels = object.optJSONArray("searchPopular");

            for (int i = 0; i<jModels.length(); i++) {

                SearchTipItemModel m = new SearchTipItemModel();

                JSONObject jIn = jModels.optJSONObject(i);

                m.countryId = jIn.optInt("countryId");
                m.itemId = jIn.optLong("itemId");
                m.keyword = jIn.optString("keyword");
                m.name = jIn.optString("name");
                m.orPoiId = jIn.optLong("orPoiId");
                m.orRegionId = jIn.optLong("orRegionId");
                m.photoCount = jIn.optLong("photoCount");
                m.typeId = jIn.optInt("typeId");
                // The same typeId key is stored raw above and mapped through fromId here.
                m.tipsType = SearchTipItemModel.SearchTipsType.fromId(jIn.optInt("typeId"));

                models.add(m);
            }

            // Assigned only after the loop, so a failure partway through leaves null rather than a
            // partial list.
            apiModel.searchTipsModels = models;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return apiModel;
    }
}
