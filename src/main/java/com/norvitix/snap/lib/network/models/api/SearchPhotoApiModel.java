/*
 * Turns a search response with activity "items" and a flat "objects" list into photo models linked
 * to their POI, unofficial POI and author. parse first records each item's actor and object ids,
 * then builds photos, POIs, people and unofficial POIs from objects by objectType. It then joins
 * photos to places by id, and to authors through the activities. Only the photo list is returned.
 * Any exception is printed and leaves photoModels null, because the list is assigned only after
 * all joins finish.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPhotoApiModel {

    public ArrayList<PhotoModel> photoModels;
    public int totalItemCount;
    public long topicId;

    public static SearchPhotoApiModel parse(JSONObject object) {
        SearchPhotoApiModel apiModel = new SearchPhotoApiModel();

        // One map per item, keyed "actor" and "object" (plus "seqNum" when present); the author
        // join reads only "actor" and "object".
        ArrayList<HashMap<String, BaseV3ApiModel>> activities = new ArrayList<>();
        ArrayList<PhotoModel> photos = new ArrayList<>();
        ArrayList<PoiModel> pois = new ArrayList<>();
        ArrayList<UserModel> users = new ArrayList<>();
        ArrayList<PoiModel.UnofficialPoi> unofficialPois = new ArrayList<>();

        try {
            // Read before any array, so the count survives even if a later step throws.
            apiModel.totalItemCount = object.optInt("totalItemCount");

            JSONArray items = object.optJSONArray("items");
            // activity, means simple relationship
            for (int i = 0; i<items.length(); i++) {
                JSONObject o = items.optJSONObject(i);
                JSONObject actorO = o.optJSONObject("actor");
                JSONObject objectO = o.optJSONObject("object");

                HashMap<String,BaseV3ApiModel> model = new HashMap<>();
                if (actorO != null) {
                    BaseV3ApiModel actor = new BaseV3ApiModel();
                    actor.objectType = BaseV3ApiModel.ObjectType.fromString(actorO.optString("objectType"));
                    actor.id = actorO.optString("id");
                    // published and seqNum come from the activity item itself, not from its actor
                    // object. They are stored on the actor so the author join can copy them onto
                    // the matching photo.
                    actor.published = o.optString("published");
                    if (o.has("seqNum")) { actor.seqNum = o.optString("seqNum");}
                    model.put("actor", actor);
                }

                if (objectO != null) {
                    BaseV3ApiModel object1 =  new BaseV3ApiModel();
                    object1.objectType = BaseV3ApiModel.ObjectType.fromString(objectO.optString("objectType"));
                    object1.id = objectO.optString("id");
                    model.put("object", object1);
                }

                if (objectO != null && o.has("seqNum")) {
                    BaseV3ApiModel seqNum =  new BaseV3ApiModel();
                    seqNum.objectType = BaseV3ApiModel.ObjectType.fromString(objectO.optString("objectType"));
                    seqNum.id = objectO.optString("id");
                    model.put("seqNum", seqNum);
                }

                activities.add(model);
            }

            // object that no relationship except that they belong to same result
            JSONArray objects = object.optJSONArray("objects");

            for (int i = 0; i<objects.length(); i++) {
                JSONObject objectS = objects.optJSONObject(i);

                // An objectType matching none of the four branches is dropped.
                if (BaseV3ApiModel.ObjectType.fromString(objectS.optString("objectType")) == BaseV3ApiModel.ObjectType.Photo) {
                    PhotoModel photo = PhotoModel.parseV3(objectS);

                    // When poiId is present the photo gets a placeholder POI holding only that id,
                    // which the join below swaps for the full POI with the same SnapPoiId. cityId
                    // and countryId are read only in this case.
                    if (objectS.has("poiId")) {
                        PoiModel poi = new PoiModel();
                        poi.SnapPoiId = objectS.optInt("poiId");
                        photo.Poi = poi;

                        photo.cityId = objectS.optInt("cityId");
                        photo.countryId = objectS.optInt("countryId");
                    }

                    ArrayList<PhotoModel.FreeTextTag> freeTextTags = new ArrayList<>();
                    JSONArray tagsO = objectS.optJSONArray("tags");
                    // The null check in the loop condition gives a photo without "tags" an empty
                    // list. Each string becomes one tag, so ["noodle","spicy"] gives two tags.
                    for (int j = 0 ; tagsO != null && j < tagsO.length(); j++) {
                        PhotoModel.FreeTextTag tag = new PhotoModel.FreeTextTag();
                        tag.Name = tagsO.optString(j);
                        freeTextTags.add(tag);
                    }

                    photo.districtName = objectS.optString("districtName");

                    photo.FreeTextTags = freeTextTags;
                    photos.add(photo);
                } else if (BaseV3ApiModel.ObjectType.fromString(objectS.optString("objectType")) == BaseV3ApiModel.ObjectType.Poi) {
                    PoiModel poi = PoiModel.parseV3(objectS);
                    pois.add(poi);
                } else if (BaseV3ApiModel.ObjectType.fromString(objectS.optString("objectType")) == BaseV3ApiModel.ObjectType.Person) {
                    UserModel user = new UserModel();
                    user.SnapUserId = objectS.optString("id");
                    user.Username = objectS.optString("displayName");
                    user.RegisterCountryId = objectS.optInt("registerCountryId");
                    user.ORUserId = objectS.optString("orUserId");
                    user.SSOUserId = objectS.optString("ssoUserId");
                    // The avatar url is read only when "image" is a JSON object.
                    if (objectS.optJSONObject("image") != null) { user.AvatarPhoto = objectS.optJSONObject("image").optString("url"); }
                    user.IsCelebrity = objectS.optBoolean("isCelebrity");
                    user.IsRestaurant = objectS.optBoolean("isRestaurant");
                    user.isHomeCookingVip = objectS.optBoolean("isHomeCookingVip");
                    user.SnapUserType = objectS.optString("userType");
                    user.type = UserModel.mapUserType(user.SnapUserType);
                    user.nameAdd = objectS.optString("nameAdd");
                    users.add(user);


                } else if (BaseV3ApiModel.ObjectType.fromString(objectS.optString("objectType")) == BaseV3ApiModel.ObjectType.UnofficialPoi) {
                    PoiModel.UnofficialPoi upoi = new PoiModel.UnofficialPoi();
                    upoi.poiId = objectS.optInt("id");
                    upoi.name = objectS.optString("displayName");
                    unofficialPois.add(upoi);
                }
            }


            // to make relationship
            for (int i = 0; i<photos.size(); i++) {
                PhotoModel photoModel = photos.get(i);

                // If several POIs share the id, the last one wins; if none matches, the
                // placeholder stays. The unofficial POI lookup runs only for photos that have no
                // POI.
                if (photoModel.Poi != null) {
                    for (int j = 0; j<pois.size(); j++) {
                        if (photoModel.Poi.SnapPoiId == pois.get(j).SnapPoiId) {
                            photos.get(i).Poi = pois.get(j);
                        }
                    }
                } else if (photoModel.unOfficialPoiId != null) {
                    for (PoiModel.UnofficialPoi upoi : unofficialPois) {
                        // unOfficialPoiId is a string and poiId an int, so the int is converted
                        // for the comparison: poiId 42 matches "42".
                        if (photoModel.unOfficialPoiId.equals(String.valueOf(upoi.poiId))) {
                            photos.get(i).unOfficialPoi = upoi;
                        }
                    }
                }
            }


            for (int i = 0; i<activities.size(); i++) {

                HashMap<String,BaseV3ApiModel> model = activities.get(i);
                BaseV3ApiModel actor = model.get("actor");
                BaseV3ApiModel object1 =  model.get("object");
                // An activity missing either side cannot link an author to a photo, so it is
                // skipped.
                if (actor == null || object1 == null) continue;

                for (int j=0; j<photos.size(); j++) {
                    // A photo matches when its SnapPhotoId equals the object id, e.g. both "901".
                    // Its SeqNum then takes the item's sequence number. Its Author becomes the
                    // clone() of the user whose SnapUserId equals the actor id, and published is
                    // set on that returned object.
                    if (object1.id.equals(photos.get(j).SnapPhotoId)) {
                        photos.get(j).SeqNum = actor.seqNum;
                        for (int k=0; k<users.size(); k++) {
                            if (actor.id.equals(users.get(k).SnapUserId)) {
                                photos.get(j).Author = users.get(k).clone();
                                photos.get(j).Author.published = actor.published;
                            }
                        }
                    }
                }
            }

            apiModel.photoModels = photos;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return apiModel;
    }

}
