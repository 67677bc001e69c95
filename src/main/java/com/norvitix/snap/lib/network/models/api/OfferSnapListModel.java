/*
 * Builds a list of offers from a response in which each "items" entry carries only the ids of its
 * promotion and POI, while the full promotion and POI records sit in a separate "objects" array
 * tagged by objectType. Items are read first into OfferSnapModel objects holding placeholder
 * Promotion and PoiModel values. The "objects" entries are parsed next. Finally each placeholder
 * is swapped for the full record with the same id.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferSnapListModel {
    public ArrayList<OfferSnapModel> offerList;

    public static OfferSnapListModel parse(JSONObject json) {
        OfferSnapListModel model = new OfferSnapListModel();
        // Stays null when "items" is missing, which leaves offerList null too.
        ArrayList<OfferSnapModel> offers = null;
        ArrayList<PoiModel> poiPois = new ArrayList<>();
        ArrayList<OfferSnapModel.Promotion> promotions = new ArrayList<>();
        try {
            JSONArray offerArray = json.optJSONArray("items");
            if (offerArray != null) {
                offers = new ArrayList<>();
                for (int i = 0; i < offerArray.length(); i++) {
                    JSONObject offerJson = offerArray.optJSONObject(i);
                    OfferSnapModel model1 = new OfferSnapModel();
                    model1.couponId = offerJson.optInt("couponId");
                    model1.cityId = offerJson.optInt("cityId");
                    model1.title = offerJson.optString("title");
                    model1.subTitle = offerJson.optString("subTitle");
                    if (offerJson.has("doorPhoto")) {
                        JSONObject doorPhotoJson = offerJson.optJSONObject("doorPhoto");
                        if (doorPhotoJson != null && doorPhotoJson.has("url")) {
                            model1.doorPhotoUrl = doorPhotoJson.optString("url");
                        }
                    }
                    // A Promotion holding only the id is a placeholder; the merge loop below
                    // replaces it when "objects" has a promotion with the same id, and otherwise
                    // it keeps name and logo unset.
                    if (offerJson.has("promotionId")) {
                        OfferSnapModel.Promotion promotion = new OfferSnapModel.Promotion();
                        promotion.promotionId = offerJson.optInt("promotionId");
                        model1.promotion = promotion;
                    }
                    model1.bookmarkedCount = offerJson.optInt("bookmarkedCount");
                    model1.isBookmarked = offerJson.optBoolean("isBookmarked", false);
                    // Same placeholder scheme for the POI: only SnapPoiId is filled, and it sits
                    // at index 0 of pois.
                    if (offerJson.has("snapPoiId")) {
                        PoiModel poi = new PoiModel();
                        poi.SnapPoiId = offerJson.optInt("snapPoiId");
                        model1.pois.add(poi);
                    }
                    offers.add(model1);
                }
            }
            JSONArray array = json.optJSONArray("objects");
            // If "objects" is absent this call throws and the catch skips both merge loops, so
            // offers keep their placeholders but are still returned.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj.has("objectType")) {
                    if ("poi".equals(obj.optString("objectType")))
                        poiPois.add(SearchRestaurantApiModel.parsePoi(obj));
                    else if ("promotion".equals(obj.optString("objectType")))
                        promotions.add(OfferSnapModel.Promotion.parse(obj));
                }
            }
            // If "items" was absent, offers is null here, and the exception ends parsing with
            // offerList null.
            for (int i = 0; i < offers.size(); i++) {
                OfferSnapModel model1 = offers.get(i);
                if (model1.promotion != null) {
                    for (int j = 0; j < promotions.size(); j++) {
                        OfferSnapModel.Promotion promotion = promotions.get(j);
                        // There is no break, so with duplicate ids the last matching promotion
                        // wins; e.g. an item with promotionId 7 receives the "objects" promotion
                        // whose promotionId is 7, with its name, logo and isCreditCard.
                        if (promotion != null && promotion.promotionId == model1.promotion.promotionId) {
                            model1.promotion = promotion;
                        }
                    }
                }
            }
            if (offers != null) {
                for (int i = 0; i < offers.size(); i++) {
                    if (offers.get(i).pois.size() > 0 && offers.get(i).pois.get(0) != null) {
                        for (int j = 0; j < poiPois.size(); j++) {
                            // Remove-then-add keeps the list at one element with the full POI at
                            // index 0; a later entry with the same SnapPoiId replaces it again, so
                            // the last duplicate wins.
                            if (offers.get(i).pois.size() > 0 && offers.get(i).pois.get(0).SnapPoiId == poiPois.get(j).SnapPoiId) {
                                offers.get(i).pois.remove(0);
                                offers.get(i).pois.add(poiPois.get(j));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        model.offerList = offers;
        return model;
    }
}
