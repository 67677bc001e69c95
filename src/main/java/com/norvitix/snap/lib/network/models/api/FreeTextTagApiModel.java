/*
 * Reads the status and collects free-text tags from Root.Data[0].FreeTextTags[0].FreeTextTag.
 * Every level is null-checked, so a missing or empty level returns the model with an empty tags
 * list.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeTextTagApiModel extends ApiModel{
    /**
     * Tags are kept in reply order, and duplicates are kept.
     */
    public ArrayList<PhotoModel.FreeTextTag> tags = new ArrayList<>();

    public static FreeTextTagApiModel fromJSONObject(JSONObject jo) {
        FreeTextTagApiModel tagApiModel = new FreeTextTagApiModel();

        tagApiModel.parseStatus(jo);
        JSONObject root = jo.optJSONObject("Root");
        if (root != null) {
            JSONArray dataList = root.optJSONArray("Data");
            // The length check also covers an empty Data array, which gives no tags.
            if (dataList != null && dataList.length() > 0) {
                JSONObject data = dataList.optJSONObject(0);
                if (data != null) {
                    JSONArray freeTextTagsArray = data.optJSONArray("FreeTextTags");
                    if (freeTextTagsArray != null) {
                        JSONObject freeTextTags = freeTextTagsArray.optJSONObject(0);
                        if (freeTextTags != null) {
                            JSONArray freeTextTagJsonArray = freeTextTags.optJSONArray("FreeTextTag");
                            if (freeTextTagJsonArray != null) {
                                for (int i = 0; i < freeTextTagJsonArray.length(); i++) {
                                    JSONObject currFreeTextTag = freeTextTagJsonArray.optJSONObject(i);
                                    PhotoModel.FreeTextTag model = new PhotoModel.FreeTextTag();
                                    // Name and TagId are both read as strings, so a numeric TagId
                                    // such as 42 becomes "42". Missing keys give empty strings.
                                    model.Name = currFreeTextTag.optString("Name");
                                    model.TagId = currFreeTextTag.optString("TagId");
                                    tagApiModel.tags.add(model);
                                }
                            }
                        }
                    }
                }
            }
        }
        return tagApiModel;
    }
}
