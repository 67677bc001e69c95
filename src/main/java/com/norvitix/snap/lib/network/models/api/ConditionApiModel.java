/*
 * Reads the items array into condition models with name, id and a type resolved from objectType.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ConditionModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionApiModel {
    /**
     * Null until parse succeeds. On any exception, including a missing items array, the partly
     * built list is discarded and this stays null.
     */
    public ArrayList<ConditionModel> conditionModels;

    public static ConditionApiModel parse(JSONObject jsonObject) {
        ConditionApiModel model = new ConditionApiModel();
        try {
            ArrayList<ConditionModel> conditionModels = new ArrayList<ConditionModel>();
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.optJSONObject(i);
                ConditionModel conditionModel = new ConditionModel();
                conditionModel.name = c.optString("name");
                conditionModel.id = c.optLong("id");
                // Type resolution is delegated to ConditionModel.Type.fromName with the raw
                // objectType string.
                conditionModel.type = ConditionModel.Type.fromName(c.optString("objectType"));
                conditionModels.add(conditionModel);
            }
            model.conditionModels = conditionModels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
