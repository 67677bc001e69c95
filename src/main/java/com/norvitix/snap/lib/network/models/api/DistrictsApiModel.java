/*
 * Reads the districts array into district models, each with optional subdistricts, and builds a
 * tags string per entry by joining the name with its tag strings. Scalar fields come from opt
 * getters, so missing keys become 0, false or an empty string. Any exception leaves districtsModel
 * null and discards all districts read so far.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.SubDistrictsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictsApiModel {
    /**
     * Null until parse finishes without an exception.
     */
    public ArrayList<DistrictsModel> districtsModel;

    public static DistrictsApiModel parse(JSONObject jsonObject) {
        DistrictsApiModel model = new DistrictsApiModel();
        try {
            ArrayList<DistrictsModel> districtsModels = new ArrayList<DistrictsModel>();
            JSONArray p = jsonObject.optJSONArray("districts");
            // The array comes from optJSONArray, so a missing districts key throws here and is
            // caught, leaving districtsModel null.
            for (int i = 0; i < p.length(); i++) {
                JSONObject jObj = p.optJSONObject(i);
                DistrictsModel districtsModel = new DistrictsModel();
                districtsModel.objectType =  jObj.optString("objectType");
                districtsModel.countryId =  jObj.optInt("countryId");
                districtsModel.cityId =  jObj.optInt("cityId");
                districtsModel.name =  jObj.optString("name");
                districtsModel.id =  jObj.optInt("id");
                districtsModel.orDistrictId =  jObj.optInt("orDistrictId");
                districtsModel.isPopular =  jObj.optBoolean("isPopular");
                // The name comes first here, unlike subcuisine tags: name "Central" with tags
                // ["mid","levels"] gives "Centralmidlevels".
                districtsModel.tags = districtsModel.name;
                districtsModel.tags += pasreTags(jObj.optJSONArray("tags"));

                ArrayList<SubDistrictsModel> subDistricts = new ArrayList<SubDistrictsModel>();
                JSONArray subDis = jObj.optJSONArray("subDistricts");
                // subDistricts is assigned only when the array is present. Otherwise the model
                // keeps whatever its own initializer gives.
                if( null != subDis ){
                    for (int j = 0; j < subDis.length(); j++) {
                        JSONObject subObj = subDis.optJSONObject(j);
                        SubDistrictsModel subDistrictsModel = new SubDistrictsModel();
                        subDistrictsModel.objectType =  subObj.optString("objectType");
                        subDistrictsModel.countryId =  subObj.optInt("countryId");
                        subDistrictsModel.cityId =  subObj.optInt("cityId");
                        subDistrictsModel.isPopular =  subObj.optBoolean("isPopular");
                        subDistrictsModel.name =  subObj.optString("name");
                        subDistrictsModel.id =  subObj.optInt("id");
                        subDistrictsModel.orDistrictId =  subObj.optInt("orDistrictId");
                        // Uses the same name-first tag joining as for districts.
                        subDistrictsModel.tags = subDistrictsModel.name;
                        subDistrictsModel.tags += pasreTags(subObj.optJSONArray("tags"));

                        subDistricts.add(subDistrictsModel);
                    }
                    districtsModel.subDistricts = subDistricts;
                }

                districtsModels.add(districtsModel);
            }
            model.districtsModel = districtsModels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Uses the same concatenation as the cuisines version: strings are joined in order with no
     * separator, the result is empty for null, and a JSONException returns what was joined so far.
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
