/*
 * Builds the home menu list from the response's "items" array, one HomeMenuModel per entry in
 * response order.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.HomeMenuModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMenuApiModel extends ApiModel {

    public ArrayList<HomeMenuModel> items = new ArrayList<>();

    public static HomeMenuApiModel parse(JSONObject response){

        HomeMenuApiModel apiModel = new HomeMenuApiModel();
        try {
            JSONArray homeMenuItemJsArray = response.optJSONArray("items");
            for(int i = 0; i < homeMenuItemJsArray.length(); i++) {
                JSONObject homeMenuItemJsonObj = homeMenuItemJsArray.optJSONObject(i);
                HomeMenuModel homeMenuModel = new HomeMenuModel();
                homeMenuModel.name = homeMenuItemJsonObj.optString("name");
                homeMenuModel.coverUrl = homeMenuItemJsonObj.optString("coverUrl");
                // A missing "type" reaches fromId as 0.
                homeMenuModel.menuType = HomeMenuModel.MenuType.fromId(homeMenuItemJsonObj.optInt("type"));
                // The id falls back to -1 when absent, while showInLineNum below falls back to 0.
                homeMenuModel.id = homeMenuItemJsonObj.optLong("id", -1);
                homeMenuModel.showInLineNum = homeMenuItemJsonObj.optInt("showInLineNum");
                apiModel.items.add(homeMenuModel);
            }
        }	catch (Exception e) {}

        return apiModel;
    }
}
