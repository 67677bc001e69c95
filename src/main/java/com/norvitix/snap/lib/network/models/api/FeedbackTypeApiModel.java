/*
 * Reads the status, then builds the list of feedback types by walking
 * Root.Data[0].FeedbackTypes[0].FeedbackType and passing each entry to
 * FeedbackTypeListModel.parse.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.FeedbackTypeListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackTypeApiModel extends ApiModel {
    public ArrayList<FeedbackTypeListModel> types = new ArrayList<>();

    public static FeedbackTypeApiModel parse(JSONObject jo) {
        FeedbackTypeApiModel model = new FeedbackTypeApiModel();
        model.parseStatus(jo);

        // Any exception on the way, such as a missing level, is printed and the types added so far
        // are kept. The list can therefore come back empty or partly filled.
        try {
            JSONObject root = jo.optJSONObject("Root");
            JSONArray array = root.optJSONArray("Data");
            JSONObject feedbackTypes = array.optJSONObject(0);
            JSONArray feedbackTypesArray = feedbackTypes.optJSONArray("FeedbackTypes");
            JSONObject ar0 = feedbackTypesArray.optJSONObject(0);
            JSONArray ar1 = ar0.optJSONArray("FeedbackType");
            for (int i=0; i<ar1.length(); i++) {
                JSONObject c = ar1.optJSONObject(i);
                FeedbackTypeListModel type = FeedbackTypeListModel.parse(c);
                model.types.add(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }
}
