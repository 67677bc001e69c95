/*
 * Parses dish search tips nested as Root.Data[0].SearchTips[0].SearchTip[], after parseStatus
 * reads the status. Each tip object becomes one SearchTip with ids, photo count, type, keyword,
 * name and display text. A missing Data, SearchTips or SearchTip array leaves searchTips empty but
 * not null, since the list is created along with the model. apiStatus is not checked before the
 * data is read.
 */
package com.norvitix.snap.lib.network.models.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDishTipsApiModel extends ApiModel {
    /**
     * Created with the model, so callers get an empty list rather than null when nothing is
     * parsed.
     */
    public ArrayList<SearchTip> searchTips = new ArrayList<>();


    /**
     * Holder for one tip. Absent int keys read as 0 and absent strings as "".
     */
    public static class SearchTip {
        public int countryId;
        public int itemId;
        public int photoCount;
        public int orPoiId;
        public int orRegionId;
        public int searchTipType;
        public String keyword;
        public String name;
        public String photoCountText;
    }


    public static SearchDishTipsApiModel parse(JSONObject o) {
        SearchDishTipsApiModel model = new SearchDishTipsApiModel();

        model.parseStatus(o);

        JSONObject root = o.optJSONObject("Root");
        JSONArray j = root.optJSONArray("Data");
        JSONObject data = j != null ? j.optJSONObject(0) : null;
        // Only the first element of Data and of SearchTips is read; later elements are ignored.
        if (data != null) {
            JSONArray searchTips = data.optJSONArray("SearchTips");
            if (searchTips  != null) {
                JSONObject searchTipsJson = searchTips.optJSONObject(0);
                JSONArray searchTipsArr = searchTipsJson.optJSONArray("SearchTip");
                if (searchTipsArr != null) {
                    for (int i = 0; i < searchTipsArr.length(); i++) {
                        JSONObject searchTipObj = searchTipsArr.optJSONObject(i);

                        SearchTip searchTip = new SearchTip();
                        searchTip.countryId = searchTipObj.optInt("CountryId");
                        searchTip.itemId = searchTipObj.optInt("ItemId");
                        searchTip.photoCount = searchTipObj.optInt("PhotoCount");

                        searchTip.orPoiId = searchTipObj.optInt("ORPoiId");
                        searchTip.orRegionId = searchTipObj.optInt("ORRegionId");

                        searchTip.searchTipType = searchTipObj.optInt("SearchTipType");
                        searchTip.keyword = searchTipObj.optString("Keyword");
                        searchTip.name = searchTipObj.optString("Name");
                        searchTip.photoCountText = searchTipObj.optString("PhotoCountText");

                        model.searchTips.add(searchTip);

                    }
                }
            }
        }

        return model;
    }

}
