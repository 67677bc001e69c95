/*
 * Reads per-id counts for three filter groups (cuisines, districts and landmarks) from top-level
 * arrays into one FilterStatisticModel. It does not call parseStatus and reads no Root wrapper.
 * All groups go into a local model that is attached only after all three have been read.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.FilterStatisticItemModel;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterStatisticApiModel extends ApiModel {

    public FilterStatisticModel items = new FilterStatisticModel();

    public static FilterStatisticApiModel parse(JSONObject jo) {
        FilterStatisticApiModel model = new FilterStatisticApiModel();
        // Filled separately and assigned at the end. If an exception interrupts the loops, items
        // stays the empty model from the field initializer rather than a half-filled one.
        FilterStatisticModel filterItems = new FilterStatisticModel();

        try {
            JSONArray cuisines = jo.optJSONArray("cuisines");
            JSONArray districts = jo.optJSONArray("districts");
            JSONArray landmarks = jo.optJSONArray("landmarks");

            // A group's list is replaced only when its array is present. An empty array gives an
            // empty list, and a missing array leaves the list as FilterStatisticModel starts it.
            if (cuisines != null) {
                filterItems.cuisinesStatisticList = new ArrayList<>();
                int size = cuisines.length();
                for (int i = 0; i < size; i++) {
                    JSONObject c = cuisines.optJSONObject(i);
                    FilterStatisticItemModel item = new FilterStatisticItemModel();
                    // A missing or non-numeric id or count reads as 0. For example, {"id":5} gives
                    // id 5 and count 0.
                    item.id = c.optInt("id");
                    item.count = c.optLong("count");
                    filterItems.cuisinesStatisticList.add(item);
                }
            }

            if (districts != null) {
                filterItems.districtsStatisticList = new ArrayList<>();
                int size = districts.length();
                for (int i = 0; i < size; i++) {
                    JSONObject d = districts.optJSONObject(i);
                    FilterStatisticItemModel item = new FilterStatisticItemModel();
                    item.id = d.optInt("id");
                    item.count = d.optLong("count");
                    filterItems.districtsStatisticList.add(item);
                }
            }

            if (landmarks != null) {
                filterItems.landmarksStatisticList = new ArrayList<>();
                int size = landmarks.length();
                for (int i = 0; i < size; i++) {
                    JSONObject l = landmarks.optJSONObject(i);
                    FilterStatisticItemModel item = new FilterStatisticItemModel();
                    item.id = l.optInt("id");
                    item.count = l.optLong("count");
                    // The three loops are the same apart from the source array and the target
                    // list.
                    filterItems.landmarksStatisticList.add(item);
                }
            }

            model.items = filterItems;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }
}
