/*
 * Reads a paged review list nested as Root, Data[0], Reviews[0]. The paging numbers and restaurant
 * name come from that first Reviews entry, and each Review entry is parsed by ReviewApiModel,
 * which receives maxLength unchanged.
 */
package com.norvitix.snap.lib.network.models.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sr2ReviewListApiModel extends ApiModel {

    public int total;
    public int limit;
    public int page;
    public int count;
    public String restaurantName;
    public List<ReviewApiModel> reviews = new ArrayList<>();

    public static Sr2ReviewListApiModel parse(JSONObject jsonObject, int maxLength) {
        Sr2ReviewListApiModel model = new Sr2ReviewListApiModel();
        model.parseStatus(jsonObject);
        try {
            JSONObject root = jsonObject.optJSONObject("Root");
            JSONArray dataArray = root.optJSONArray("Data");
            JSONObject data = dataArray.optJSONObject(0);

            JSONArray reviewsArray = data.optJSONArray("Reviews");
            JSONObject r0 = reviewsArray.optJSONObject(0);

            // The numbers arrive as strings and are parsed in the order total, limit, page, count.
            // The first one that is missing or not numeric throws, so the fields after it keep 0
            // and no reviews are read. Only limit is skipped when its key is absent.
            model.total = Integer.parseInt(r0.optString("total"));
            if (r0.has("limit")) {
                model.limit = Integer.parseInt(r0.optString("limit"));
            }
            model.page = Integer.parseInt(r0.optString("page"));
            model.count = Integer.parseInt(r0.optString("count"));
            model.restaurantName = r0.optString("name");

            JSONArray reviewArray = r0.optJSONArray("Review");
            if(reviewArray != null)  {
                for(int i = 0; i < reviewArray.length(); i++) {
                    JSONObject reviewObject = reviewArray.getJSONObject(i);
                    ReviewApiModel review = ReviewApiModel.parse(reviewObject, maxLength);
                    model.reviews.add(review);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
