/*
 * Parses grouped search tips. Each element of "searchTips" becomes a SearchTipsModel with its type
 * id and name, and its "items" array becomes that group's list of tip items. Each item gets ids,
 * keyword, name, photo count and a type from fromId. The result is built in a local list and
 * assigned at the end, so any exception, such as a group without items, is printed and leaves
 * searchTipsModels null.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SearchTipsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTipsApiModel extends ApiModel {

    public ArrayList<SearchTipsModel> searchTipsModels;

    public static SearchTipsApiModel parse(JSONObject object) {

        SearchTipsApiModel apiModel = new SearchTipsApiModel();

        try {
            ArrayList<SearchTipsModel> models = new ArrayList<>();

            JSONArray jModels = object.optJSONArray("searchTips");

            for (int i = 0; i<jModels.length(); i++) {

                SearchTipsModel m = new SearchTipsModel();

                JSONObject jIn = jModels.optJSONObject(i);

                m.typeId = jIn.optInt("typeId");
                m.typeName = jIn.optString("typeName");

                JSONArray itemsJ = jIn.optJSONArray("items");

                // Each group gets a new list before its items are read, so a group with an empty
                // items array ends with an empty list.
                m.tipItems = new ArrayList<SearchTipItemModel>();

                // subitem
                for(int j = 0; j<itemsJ.length(); j++) {

                    JSONObject itemJ = itemsJ.optJSONObject(j);

                    SearchTipItemModel tipItemModel = new SearchTipItemModel();
                    tipItemModel.countryId = itemJ.optInt("countryId");
                    tipItemModel.itemId = itemJ.optLong("itemId");
                    tipItemModel.keyword = itemJ.optString("keyword");
                    tipItemModel.name = itemJ.optString("name");
                    tipItemModel.orPoiId = itemJ.optLong("orPoiId");
                    tipItemModel.orRegionId = itemJ.optLong("orRegionId");
                    tipItemModel.photoCount = itemJ.optLong("photoCount");
                    tipItemModel.typeId = itemJ.optInt("typeId");
                    // Each item's type comes from its own typeId, read separately from the group's
                    // typeId.
                    tipItemModel.tipsType = SearchTipItemModel.SearchTipsType.fromId(itemJ.optInt("typeId"));

                    m.tipItems.add(tipItemModel);
                }
                models.add(m);
            }

            apiModel.searchTipsModels = models;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return apiModel;
    }
}
