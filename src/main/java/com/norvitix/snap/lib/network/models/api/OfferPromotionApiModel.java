/*
 * Turns a response's "promotions" array into a list of OfferPromotionModel entries. For each
 * element it copies the display name, the two button texts, the numeric id and five name variants.
 * Any field missing from an element becomes an empty string or 0 through the opt getters.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.OfferPromotionModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferPromotionApiModel {
    public ArrayList<OfferPromotionModel> offerPromotionModel;

    public static OfferPromotionApiModel parse(JSONObject json) {
        OfferPromotionApiModel model = new OfferPromotionApiModel();
        try {
            ArrayList<OfferPromotionModel> promotions = new ArrayList<>();
            // When "promotions" is absent, array is null and the length call throws; the catch
            // below swallows it and offerPromotionModel stays null rather than empty.
            JSONArray array = json.optJSONArray("promotions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                OfferPromotionModel model1 = new OfferPromotionModel();
                model1.name = obj.optString("name");
                model1.buttonForSnap = obj.optString("buttonForSnap");
                model1.highlightedButtonForSnap = obj.optString("highlightedButtonForSnap");
                model1.promotionId = obj.optLong("promotionId");
                model1.nameTC = obj.optString("nameTC");
                model1.nameEN = obj.optString("nameEN");
                model1.nameSC = obj.optString("nameSC");
                model1.nameID = obj.optString("nameID");
                model1.nameTH = obj.optString("nameTH");
                promotions.add(model1);
            }
            model.offerPromotionModel = promotions;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }
}
