/*
 * Turns one JSON object into a month label and a list of PoiModel entries. For each entry of the
 * "pois" array, fromJSON first lets PoiModel.parse fill what it can. It then overwrites core
 * fields from lower-case keys and adds district, door photo and categories from nested objects.
 * Entries that are not JSON objects are skipped. The class is Serializable with a fixed
 * serialVersionUID.
 */
package com.norvitix.snap.lib.network.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewPoiModel implements Serializable{
	private static final long serialVersionUID = -3337928666960232375L;
	public String yearMonth;
    public ArrayList<PoiModel> pois = new ArrayList<>();
    /**
     * A missing or non-array "pois" value leaves pois as the empty list created by the field
     * initialiser.
     */
    public static NewPoiModel fromJSON(JSONObject jObj){
        NewPoiModel obj = new NewPoiModel();
        obj.yearMonth = jObj.optString("yearMonth");
        JSONArray poiJSONArray = jObj.optJSONArray("pois");
        if(poiJSONArray != null){
            for (int i = 0; i< poiJSONArray.length(); i++) {
                JSONObject poiJSONObj = poiJSONArray.optJSONObject(i);
                if(poiJSONObj != null){
                	PoiModel poiModel = PoiModel.parse(poiJSONObj);
                	// These assignments run after PoiModel.parse, so they replace whatever it set.
                	// A missing key still overwrites, with 0, false or an empty string.
                	poiModel.SnapPoiId = poiJSONObj.optInt("snapPoiId");
                	poiModel.OrPoiId = poiJSONObj.optInt("poiId");
                	poiModel.Name = poiJSONObj.optString("name");
                	poiModel.regionId = poiJSONObj.optInt("regionId");
                	poiModel.Address = poiJSONObj.optString("address");
                	poiModel.openSince = poiJSONObj.optString("openSince");
                	poiModel.MapLatitude = poiJSONObj.optString("mapLatitude");
                	poiModel.MapLongitude = poiJSONObj.optString("mapLongitude");
                	poiModel.isBookmarked = poiJSONObj.optBoolean("isBookmarked");
                	poiModel.bookmarkCount = poiJSONObj.optInt("bookmarkCount");
                	JSONObject DistrictObj = poiJSONObj.optJSONObject("district");
                	// Without a "district" object, the district left by PoiModel.parse is kept.
                	if(DistrictObj != null){
                		poiModel.district = new PoiModel.District();
                		poiModel.district.Id = DistrictObj.optString("districtId");
                		poiModel.district.RegionId = DistrictObj.optString("regionId");
                		poiModel.district.Name = DistrictObj.optString("name");
                	}
                	JSONObject DoorPhotoObj = poiJSONObj.optJSONObject("doorPhoto");
                	// At most one door photo is appended per entry, because it is read from a
                	// single object rather than an array.
                	if(DoorPhotoObj != null){
                		PoiModel.DoorPhoto DoorPhotoModel = new PoiModel.DoorPhoto();
                		DoorPhotoModel.doorPhotoId = DoorPhotoObj.optInt("photoId");
                		DoorPhotoModel.urlMedium = DoorPhotoObj.optString("url");
                		poiModel.doorPhotos.add(DoorPhotoModel);
                	}
                	JSONArray CategoriesJSONArray = poiJSONObj.optJSONArray("categories");
                	if(CategoriesJSONArray != null){
                		// Non-object entries in "categories" are skipped, and each valid one is
                		// appended after any categories already in the list.
                		for (int iCat = 0; iCat< CategoriesJSONArray.length(); iCat++) {
                			JSONObject CategoryJSONObj = CategoriesJSONArray.optJSONObject(iCat);
                			if(CategoryJSONObj != null){
                				PoiModel.Category CategoryModel = new PoiModel.Category();
                				CategoryModel.Id = CategoryJSONObj.optString("categoryId");
                				CategoryModel.TypeId = CategoryJSONObj.optString("categoryTypeId");
                				CategoryModel.Name = CategoryJSONObj.optString("name");
                				poiModel.Categories.add(CategoryModel);
                			}
                		}
                	}
                	
                	// Checking has() means an absent key leaves offerDisplayName as parse set it,
                	// while a present key overwrites it.
                	if (poiJSONObj.has("offerDisplayName")) {
                		String offerDisplayName = poiJSONObj.optString("offerDisplayName");
                		poiModel.offerDisplayName = offerDisplayName;
                	}
                    obj.pois.add(poiModel);
                }
            }
        }
        return obj;
    }
}
