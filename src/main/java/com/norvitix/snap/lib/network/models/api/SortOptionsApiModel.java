/*
 * Reads the sort choices for two lists, "poi" and "dish", and stores each as a list of
 * SortOptionsSubModel under its type key in a map held by SortOptionsModel. parse walks each array
 * and hands every entry to parseModel, and it returns a model with the map attached even when
 * reading stops part way.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.SortOptionsModel;
import com.norvitix.snap.lib.network.models.SortOptionsSubModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {
 poi : [
 {
 sortBy: String,
 isDefault : boolean,
 }
 ],
 dish : [...same struct]
 }
 */
public class SortOptionsApiModel {

    public SortOptionsModel sortOptionsModel;

    public static SortOptionsApiModel parse(JSONObject jsonObject) {
        SortOptionsApiModel model = new SortOptionsApiModel();
        SortOptionsModel sortOptionsModel = new SortOptionsModel();
        // A key is put only when its array exists, so a missing "poi" or "dish" leaves no key at
        // all rather than an empty list.
        HashMap<SortOptionsModel.Type, ArrayList<SortOptionsSubModel>> sortOptionsSubModel = new HashMap<>();
        try {
            JSONArray jsonPoiArray = jsonObject.optJSONArray("poi");
            JSONArray jsonDishArray = jsonObject.optJSONArray("dish");
            if(jsonPoiArray != null) {
                ArrayList<SortOptionsSubModel> modelArray = new ArrayList<>();
                for(int i = 0; i <jsonPoiArray.length();i++) {
                    // getJSONObject throws if an entry is not an object; the catch then ends
                    // parsing, keeping lists already put into the map and dropping the one in
                    // progress.
                    SortOptionsSubModel sub = parseModel(jsonPoiArray.getJSONObject(i));
                    modelArray.add(sub);
                }
                sortOptionsSubModel.put(SortOptionsModel.Type.Poi, modelArray);
            }
            if(jsonDishArray != null) {
                ArrayList<SortOptionsSubModel> modelArray = new ArrayList<>();
                for(int i = 0; i <jsonDishArray.length();i++) {
                    SortOptionsSubModel sub = parseModel(jsonDishArray.getJSONObject(i));
                    modelArray.add(sub);
                }
                sortOptionsSubModel.put(SortOptionsModel.Type.Dish, modelArray);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        sortOptionsModel.model = sortOptionsSubModel;
        model.sortOptionsModel = sortOptionsModel;
        return model;
    }

    public static SortOptionsSubModel parseModel(JSONObject jsonObject) {
        SortOptionsSubModel sub = new SortOptionsSubModel();
        try {
            sub.sortBy = jsonObject.optString("sortBy");
            // A missing isDefault reads as false and a missing sortBy as an empty string.
            sub.isDefault = jsonObject.optBoolean("isDefault",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sub;
    }
}
