/*
 * Turns a home-feed JSON response into a list of users, each carrying the photos they published.
 * It works in three passes. First it records each feed item's actor reference, publish time and
 * object references as HomeJsonItem stubs. Then it sorts the shared "objects" array into separate
 * photo, POI, person and unofficial-POI lists. Finally it resolves references by id, linking POIs
 * and comment authors into photos and attaching photos to cloned actor users. All lists are local
 * to one parse call, and any exception stops parsing and returns whatever fields were set so far.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoCommentModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFeedApiModel {

    /**
     * One entry per feed item, in feed order; it is assigned only after all three passes finish,
     * so it stays null if parsing throws.
     */
    public 			ArrayList<UserModel>    userModels;
    /**
     * Passed through as raw JSON; null when the response has no "pagination" object.
     */
    public 			JSONObject 				pagination;
    /**
     * Holds one feed item's id references before the objects they point to are parsed; actorObj
     * and photoObjs stay null when the item lacks "actor" or "objects".
     */
    public          static class            HomeJsonItem {
        BaseV3ApiModel                     actorObj;
        ArrayList<BaseV3ApiModel> photoObjs;
        String                             published;
    }

    public static HomeFeedApiModel parse(JSONObject response){

        HomeFeedApiModel apiModel = new HomeFeedApiModel();
        java.util.ArrayList<HomeJsonItem>	homeJsonItems	        = new java.util.ArrayList<>();
        java.util.ArrayList<PhotoModel>	    photoModels		        = new java.util.ArrayList<>();
        java.util.ArrayList<PoiModel>	    poiModels		        = new java.util.ArrayList<>();
        java.util.ArrayList<UserModel>	    personModels 	        = new java.util.ArrayList<>();
        ArrayList<PoiModel.UnofficialPoi>    unofficialPoiModels     = new ArrayList<>();

        try {
            // Read before anything that can throw, so pagination survives even when the rest of
            // the parse fails.
            apiModel.pagination = response.optJSONObject("pagination");
            JSONArray items = response.optJSONArray("items");
            // If "items" is missing, items is null and length() throws, so the catch returns a
            // model with only pagination set.
            for (int i = 0; i < items.length(); i++) {

                JSONObject		obj            = items.optJSONObject(i);
                JSONObject		actorJsonObj   = obj.optJSONObject("actor");
                JSONArray		objectsJsonObj = obj.optJSONArray("objects");
                HomeJsonItem    jsonItem       = new HomeJsonItem();

                // Only the actor's type and id are kept here; the full person record is matched in
                // the third pass.
                if (actorJsonObj != null) {
                    BaseV3ApiModel actor = new BaseV3ApiModel();
                    actor.objectType = BaseV3ApiModel.ObjectType.fromString(actorJsonObj.optString("objectType"));
                    actor.id = actorJsonObj.optString("id");
                    jsonItem.actorObj = actor;
                }

                jsonItem.published = obj.optString("published");

                if (objectsJsonObj != null) {

                    ArrayList<BaseV3ApiModel> photoObjs = new ArrayList<>();
                    for (int j = 0; j < objectsJsonObj.length(); j++) {

                        JSONObject photoJsonObj = objectsJsonObj.optJSONObject(j);
                        // Non-object entries are skipped, so photoObjs holds only usable id
                        // references.
                        if (photoJsonObj != null) {
                            BaseV3ApiModel photoObj = new BaseV3ApiModel();
                            photoObj.objectType = BaseV3ApiModel.ObjectType.fromString(photoJsonObj.optString("objectType"));
                            photoObj.id = photoJsonObj.optString("id");
                            photoObjs.add(photoObj);
                        }
                    }

                    jsonItem.photoObjs = photoObjs;
                }

                homeJsonItems.add(jsonItem);
            }

            // Full records that feed items refer to by id; each is classified by its objectType
            // string, and types other than the four handled are ignored.
            JSONArray objects = response.optJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {

                JSONObject obj = objects.optJSONObject(i);

                if (BaseV3ApiModel.ObjectType.fromString(obj.optString("objectType")) == BaseV3ApiModel.ObjectType.Photo) {

                    PhotoModel photoModel = PhotoModel.parseV3(obj);
                    // A photo with "poiId" gets a placeholder PoiModel holding only that id; the
                    // link pass below swaps in the full POI when the same response contains one
                    // with a matching id.
                    if(obj.has("poiId")){
                        PoiModel poi = new PoiModel();
                        poi.SnapPoiId = obj.optInt("poiId");
                        photoModel.Poi = poi;
                        photoModel.cityId = obj.optInt("cityId");
                        photoModel.countryId = obj.optInt("countryId");
                    }

                    ArrayList<PhotoModel.FreeTextTag> freeTags			= new ArrayList<>();
                    JSONArray                               freetags        = obj.optJSONArray("tags");
                    // FreeTextTags is assigned only when "tags" exists, so a photo without it
                    // keeps whatever PhotoModel.parseV3 set.
                    if (freetags != null) {
                        for (int h = 0; h < freetags.length(); h++) {
                            PhotoModel.FreeTextTag freeTag		= new PhotoModel.FreeTextTag();
                            freeTag.Name = freetags.optString(h);
                            freeTags.add(freeTag);
                        }
                        photoModel.FreeTextTags		= freeTags;
                    }
                    photoModel.districtName = obj.optString("districtName");
                    photoModels.add(photoModel);
                } else if (BaseV3ApiModel.ObjectType.fromString(obj.optString("objectType")) == BaseV3ApiModel.ObjectType.Poi) {
                    PoiModel poi = new PoiModel();
                    poi.SnapPoiId = obj.optInt("id");
                    poi.OrPoiId = obj.optInt("orPoiId");
                    poi.Name = obj.optString("displayName");
                    poi.OrRegionId = obj.optString("orRegionId");
                    poi.isBookmarked = obj.optBoolean("isBookmarked");
                    PoiModel.District district = new PoiModel.District();
                    district.Id = obj.optString("districtId");
                    poi.district = district;
                    poiModels.add(poi);
                } else if (BaseV3ApiModel.ObjectType.fromString(obj.optString("objectType")) == BaseV3ApiModel.ObjectType.Person) {
                    UserModel user = new UserModel();
                    user.SnapUserId = obj.optString("id");
                    user.Username = obj.optString("displayName");
                    user.RegisterCountryId = obj.optInt("registerCountryId");
                    user.ORUserId = obj.optString("orUserId");
                    user.SSOUserId = obj.optString("ssoUserId");
                    JSONObject image = obj.optJSONObject("image");
                    if (image != null) {
                        user.AvatarPhoto = image.optString("url");
                    }
                    user.IsCelebrity = obj.optBoolean("isCelebrity");
                    user.IsRestaurant = obj.optBoolean("isRestaurant");
                    user.isHomeCookingVip = obj.optBoolean("isHomeCookingVip", false);
                    user.SnapUserType = obj.optString("userType");
                    // The enum-like type is derived from the raw userType string, so both forms
                    // stay consistent.
                    user.type = UserModel.mapUserType(user.SnapUserType);
                    user.nameAdd = obj.optString("nameAdd");
                    personModels.add(user);
                } else if (BaseV3ApiModel.ObjectType.fromString(obj.optString("objectType")) == BaseV3ApiModel.ObjectType.UnofficialPoi) {
                    PoiModel.UnofficialPoi unofficialPoi = new PoiModel.UnofficialPoi();
                    unofficialPoi.poiId = obj.optInt("id");
                    unofficialPoi.name = obj.optString("displayName");
                    unofficialPoiModels.add(unofficialPoi);
                }
            }

            // Runs only after every object is parsed, because a photo can come before the POI or
            // person it refers to.
            for (int i = 0; i < photoModels.size(); i++) {
                PhotoModel photo = photoModels.get(i);

                //POI link
                if (photo.Poi != null) {
                    for (int j = 0; j < poiModels.size(); j++) {
                        // There is no break, so if several POIs share an id the last one wins;
                        // with no match the placeholder holding only SnapPoiId remains.
                        if (photo.Poi.SnapPoiId == poiModels.get(j).SnapPoiId) {
                            photoModels.get(i).Poi = poiModels.get(j);//Link whole poi object to object
                        }
                    }
                } else if(photo.unOfficialPoiId != null) {
                    for(PoiModel.UnofficialPoi unOfficialPoi : unofficialPoiModels){
                        // The string id is compared with the decimal text of the int id, so "42"
                        // matches poiId 42.
                        if(photo.unOfficialPoiId.equals(String.valueOf(unOfficialPoi.poiId))){
                            photoModels.get(i).unOfficialPoi = unOfficialPoi;
                        }
                    }
                }

                //Comment Users
                if (photo.comments != null && photo.comments.size() > 0) {
                    for (int j = 0; j < photo.comments.size(); j++) {

                        PhotoCommentModel comment = photo.comments.get(j);
                        for (int h = 0; h < personModels.size(); h++) {
                            // The comment's placeholder author is replaced with a clone of the
                            // matching person rather than the shared instance; authors with a null
                            // id are left as they are.
                            if (comment.commentUser.SnapUserId != null && comment.commentUser.SnapUserId.equals(personModels.get(h).SnapUserId)) {
                                comment.commentUser = personModels.get(h).clone();
                            }
                        }
                    }
                }
            }

            // Third pass builds exactly one user per feed item, in feed order.
            ArrayList<UserModel> successUserList = new ArrayList<>();
            for (int i = 0; i < homeJsonItems.size(); i++) {

                HomeJsonItem jsonItem    = homeJsonItems.get(i);
                BaseV3ApiModel actor        = jsonItem.actorObj;
                ArrayList<BaseV3ApiModel> photo = jsonItem.photoObjs;
                // When no person matches, or the item has no actor, this empty user is still
                // added, so userModels keeps one entry per feed item.
                UserModel user       = new UserModel();

                //linking user object to object
                for (int j = 0; j < personModels.size(); j++) {

                    if (actor != null && actor.id.equals(personModels.get(j).SnapUserId)) {
                        // Cloned so a person who acts in several items gets a separate user per
                        // item with its own published time; the break keeps the first match.
                        user = personModels.get(j).clone();
                        user.published = jsonItem.published;
                        break;
                    }
                }

                // The null check in the loop condition lets items without "objects" add no photos.
                for (int h = 0; photo != null && h < photo.size(); h++) {

                    //linking publish photo to user
                    for (int j = 0; j < photoModels.size(); j++) {

                        if (photo.get(h).id.equals(photoModels.get(j).SnapPhotoId)) {
                            // Each matched photo gets a clone of this item's user as Author and is
                            // appended to that user's topPhotos; a photo id listed in two items
                            // ends up with the later item's author.
                            photoModels.get(j).Author = user.clone();
                            user.topPhotos.add(photoModels.get(j));
                        }
                    }
                }
                successUserList.add(user);
            }
            apiModel.userModels = successUserList;

        } catch (Exception e) {
            // The stack trace is printed and the partly filled model is still returned, with
            // userModels left null.
            e.printStackTrace();
        }

        return apiModel;
    }
}
