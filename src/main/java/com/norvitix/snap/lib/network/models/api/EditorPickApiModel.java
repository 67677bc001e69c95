/*
 * Reads the items array into topic summaries, copying bookmark state and count, id, name, cover,
 * subtype, SEO URL and city, and resolving objectType through TopicModel.ObjectType.fromString.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TopicSummaryModel;

public class EditorPickApiModel extends ApiModel {
    public ArrayList<TopicSummaryModel> items = new ArrayList<>();

    /**
     * parseStatus is not called, so the inherited apiStatus stays 0 and apiChecksum stays null.
     */
    public static EditorPickApiModel parse(JSONObject jsonObject) {
        EditorPickApiModel apiModel = new EditorPickApiModel();
        try {
            JSONArray items = jsonObject.optJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemObj = items.optJSONObject(i);
                TopicSummaryModel topicSummaryModel = new TopicSummaryModel();
                // The opt getters turn missing keys into false, 0 or an empty string rather than
                // failing.
                topicSummaryModel.isBookmarked = itemObj.optBoolean("isBookmarked");
                topicSummaryModel.bookmarkedCount = itemObj.optLong("bookmarkedCount");
                topicSummaryModel.id = itemObj.optLong("id");
                topicSummaryModel.name = itemObj.optString("name");
                topicSummaryModel.coverUrl = itemObj.optString("coverUrl");
                topicSummaryModel.subtype = itemObj.optString("subtype");
                topicSummaryModel.seoUrl = itemObj.optString("seoUrl");
                topicSummaryModel.cityId = itemObj.optInt("cityId");
                topicSummaryModel.objectType = TopicModel.ObjectType.fromString(itemObj.optString("objectType"));
                // Items go straight into the result list, so those added before an exception are
                // kept.
                apiModel.items.add(topicSummaryModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiModel;
    }
}
