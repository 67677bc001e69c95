/*
 * Reads the cuisines array into cuisine models, each holding its own subcuisines, and builds a
 * searchable tags string for each subcuisine. Cuisine fields are copied with optInt and optString,
 * so missing keys become 0 or an empty string. Any exception leaves cuisinesModel null and drops
 * every cuisine read so far.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.CuisinesModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuisinesApiModel {

    /**
     * Null until parse completes without an exception.
     */
    public ArrayList<CuisinesModel> cuisinesModel;

    public static CuisinesApiModel parse(JSONObject jsonObject) {
        CuisinesApiModel model = new CuisinesApiModel();
        try {
            ArrayList<CuisinesModel> cuisinesModels = new ArrayList<CuisinesModel>();
            JSONArray p = jsonObject.optJSONArray("cuisines");
            for (int i = 0; i < p.length(); i++) {
                JSONObject jObj = p.optJSONObject(i);
                CuisinesModel cuisinesModel = new CuisinesModel();
                cuisinesModel.languageId =  jObj.optInt("languageId");
                cuisinesModel.cuisineId =  jObj.optInt("cuisineId");
                cuisinesModel.name =  jObj.optString("name");
                cuisinesModel.countryId =  jObj.optInt("countryId");
                cuisinesModel.cityId =  jObj.optInt("cityId");
                cuisinesModel.orRegionId =  jObj.optInt("orRegionId");
                cuisinesModel.categoryType =  jObj.optInt("categoryType");

                // SubCuisines
                JSONArray scJSONObjArray = jObj.optJSONArray("subCuisines");
                // Always set to a list, so callers get an empty list, not null, when subCuisines
                // is absent. The loop condition checks for null on each pass.
                cuisinesModel.subCuisines = new ArrayList<>();
                for (int iSC = 0; scJSONObjArray != null && iSC < scJSONObjArray.length(); iSC++) {
                    JSONObject scJSONObj = scJSONObjArray.optJSONObject(iSC);
                    SubCuisinesModel scmodel = new SubCuisinesModel();
                    scmodel.languageId =  scJSONObj.optInt("languageId");
                    scmodel.cuisineId =  scJSONObj.optInt("cuisineId");
                    scmodel.name =  scJSONObj.optString("name");
                    scmodel.countryId =  scJSONObj.optInt("countryId");
                    scmodel.cityId =  scJSONObj.optInt("cityId");
                    scmodel.orRegionId =  scJSONObj.optInt("orRegionId");
                    scmodel.categoryType =  scJSONObj.optInt("categoryType");
                    // Tag strings are joined with no separator and the name appended, so tags
                    // ["spicy","hot"] with name "Curry" give "spicyhotCurry".
                    scmodel.tags = pasreTags(scJSONObj.optJSONArray("tags"));
                    scmodel.tags += scmodel.name;
                    cuisinesModel.subCuisines.add(scmodel);
                }
                cuisinesModels.add(cuisinesModel);
            }
            model.cuisinesModel = cuisinesModels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Concatenates every string of the array in order. Null gives an empty string, and a
     * JSONException keeps whatever was joined before it.
     */
    public static String pasreTags(JSONArray jsonArray) {
        String tags = "";
        if (null != jsonArray) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    tags += jsonArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tags;
    }
}
