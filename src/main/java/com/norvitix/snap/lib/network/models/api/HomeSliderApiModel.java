/*
 * Parses the "sliderItems" array into slider entries, choosing the model class by each entry's
 * objectType string: "banner", "trending", "poi" or "fbfeed". Entries with any other type are
 * skipped. Each model gets its HomeSliderModel.Type set, so callers can tell them apart once they
 * share one list. The list is assigned after the try block, so on an exception the entries parsed
 * before it are still returned.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.BannerModel;
import com.norvitix.snap.lib.network.models.HomeSliderFbFeedModel;
import com.norvitix.snap.lib.network.models.HomeSliderModel;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSliderApiModel {

	/**
	 * Non-null after parse, even when "sliderItems" is missing or parsing fails midway.
	 */
	public ArrayList<HomeSliderModel> homeSiderModel;

	public static HomeSliderApiModel parse(JSONObject response){

		HomeSliderApiModel apiModel= new HomeSliderApiModel();
		ArrayList<HomeSliderModel> sliderModels = new ArrayList<>();

		try {

			JSONArray slider = response.optJSONArray("sliderItems");
			
			// A missing array yields an empty list rather than an exception.
			if(slider != null){
				for(int i=0;i<slider.length();i++){

					// A non-object entry makes obj null and the next call throws, which ends the
					// loop with the entries parsed so far.
					JSONObject obj = slider.optJSONObject(i);
					String objectype = obj.optString("objectType");
					if (objectype!=null) {
						if(objectype.equals("banner")){
							BannerModel banner = new BannerModel();
							banner.id = obj.optString("id");
							banner.objectType = HomeSliderModel.Type.Banner;
							banner.bannerImageUrl = obj.optString("bannerImageUrl");
							banner.bannerLinkUrl = obj.optString("bannerLinkUrl");
							sliderModels.add(banner);
						} else if (objectype.equals("trending")) {
							HomeSliderEditorPickModel editorPick = new HomeSliderEditorPickModel();
							editorPick.id = obj.optString("id");
							editorPick.seoUrl = obj.optString("seoUrl");
							editorPick.cityId = obj.optString("cityId");
							editorPick.countryId = obj.optString("countryId");
							editorPick.name = obj.optString("name");
							editorPick.title = obj.optString("objectName");
							editorPick.coverUrl = obj.optString("coverUrl");
							editorPick.objectType = HomeSliderModel.Type.EditorPick;
							sliderModels.add(editorPick);
						} else if(objectype.equals("poi")){
							HomeSliderPoiModel poi = new HomeSliderPoiModel();
							poi.id = obj.optString("id");
							poi.orPoiId = obj.optString("orPoiId");
							poi.name = obj.optString("name");
							poi.cuisineName = obj.optString("cuisineName");
							poi.districtName = obj.optString("districtName");
							poi.districtId = obj.optString("districtId");
							poi.orRegionId = obj.optString("orRegionId");
							poi.doorPhotoUrl = obj.optString("doorPhotoUrl");
							poi.seoUrl = obj.optString("seoUrl");
							poi.title = obj.optString("objectName");

							// The latest photo supplies a single url string and, when present, a
							// set of size variants; latestPhotos stays null if "urls" is absent or
							// not an object.
							JSONObject latestPhoto = obj.optJSONObject("latestPhoto");
							if (latestPhoto != null) {
								poi.latestPhoto	= latestPhoto.optString("url");
								if (latestPhoto.has("urls")) {
									JSONObject urls = latestPhoto.optJSONObject("urls");
									if (urls != null) {
										PhotoModel.PhotoUrl urlObj = new PhotoModel.PhotoUrl();
										urlObj.full      = urls.optString("full");
										urlObj.standard  = urls.optString("standard");
										urlObj.thumbnail = urls.optString("thumbnail");
										urlObj.icon      = urls.optString("icon");
										poi.latestPhotos = urlObj;
									}
								}
							}

							poi.objectType = HomeSliderModel.Type.NewPoi;
							sliderModels.add(poi);
						} else if(objectype.equals("fbfeed")) {
							HomeSliderFbFeedModel fbFeedModel = new HomeSliderFbFeedModel();
							fbFeedModel.id = obj.optString("id");
							fbFeedModel.title = obj.optString("objectName");
							fbFeedModel.name = obj.optString("message");
							fbFeedModel.link = obj.optString("link");
							fbFeedModel.coverUrl = obj.optString("coverUrl");
							fbFeedModel.objectType = HomeSliderModel.Type.FbFeed;
							sliderModels.add(fbFeedModel);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		apiModel.homeSiderModel=sliderModels;

		return apiModel;
	}
}
