/*
 * Builds a list of users from a search response: every entry of "objects" is parsed into a photo
 * first, then each entry of "users" is copied field by field into a UserModel. A user's top photos
 * are picked from that photo list by matching the user's photo references against each photo's
 * itemId or SnapPhotoId, so the photos must be read before the users. Photos that no user
 * references are parsed but not kept in the result.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUserApiV3Model {

    /**
     * Users in the order of the "users" array; stays empty when that array is absent.
     */
    public ArrayList<UserModel> users = new ArrayList<>();

    public static SearchUserApiV3Model fromJSONObject(JSONObject jsonObject) {
        SearchUserApiV3Model model = new SearchUserApiV3Model();
        JSONArray jsonPhotos = jsonObject.optJSONArray("objects");
        // Every parsed photo is kept here only so photoRefs can be resolved against it; a photo
        // referenced by several users is added to each of them as the same instance.
        ArrayList<PhotoModel> photos = new ArrayList<>();
        if (jsonPhotos != null) {
            for (int i = 0; i < jsonPhotos.length(); i++) {
                JSONObject jsonPhoto = jsonPhotos.optJSONObject(i);
                PhotoModel photo = PhotoModel.parseV3(jsonPhoto);
                photos.add(photo);
            }
        }
        JSONArray usersArray = jsonObject.optJSONArray("users");
        if (usersArray != null) {
            for (int i = 0; i < usersArray.length(); i++) {
                JSONObject userJson = usersArray.optJSONObject(i);
                UserModel user = new UserModel();
                user.SnapUserId = userJson.optString("id");
                user.Username = userJson.optString("displayName");
                user.RegisterCountryId = userJson.optInt("registerCountryId");
                user.ORUserId= userJson.optString("orUserId");
                user.SSOUserId = userJson.optString("ssoUserId");
                // snsUserId is set only when the key exists, so without it the field keeps its
                // UserModel default, unlike the optString fields above, which fall back to an
                // empty string.
                if (userJson.has("snsUserId")) {
                    user.snsUserId = userJson.optString("snsUserId");
                }
                JSONObject icon = userJson.optJSONObject("image");
                if (icon != null) {
                    user.AvatarPhoto = icon.optString("url");
                }
                user.IsCelebrity = userJson.optBoolean("isCelebrity");
                user.IsRestaurant = userJson.optBoolean("isRestaurant");
                user.isHomeCookingVip = userJson.optBoolean("isHomeCookingVip");
                user.isFollowed = userJson.optBoolean("isFollowed");
                user.PhotoCount = userJson.optInt("photoCount");
                user.SnapUserType = userJson.optString("userType");
                user.type = UserModel.mapUserType(user.SnapUserType);
                user.nameAdd = userJson.optString("nameAdd");

                // photos
                JSONArray photoRefsArray = userJson.optJSONArray("photoRefs");
                if (photoRefsArray!=null) {
                    for (int j = 0; j < photoRefsArray.length(); j++) {
                        JSONObject photoRefJson = photoRefsArray.optJSONObject(j);
                        BaseV3ApiModel photoRef = new BaseV3ApiModel();
                        photoRef.objectType = BaseV3ApiModel.ObjectType.fromString(photoRefJson.optString("objectType"));
                        photoRef.id = photoRefJson.optString("id");

                        // Every photo is tested against every ref, so one ref adds each photo that
                        // shares its id, and refs of any objectType are matched alike.
                        for (PhotoModel photo: photos) {
                            // A ref id is compared with itemId as a decimal integer string; one
                            // that does not parse as an int can only match on SnapPhotoId.
                            boolean itemIdMatches;
                            try {
                                itemIdMatches = photo.itemId == Integer.parseInt(photoRef.id);
                            } catch (NumberFormatException e) {
                                itemIdMatches = false;
                            }
                            // For example, a ref id "42" matches a photo with itemId 42 or
                            // SnapPhotoId "42", while "abc" can only match SnapPhotoId "abc".
                            if (itemIdMatches || photo.SnapPhotoId.equals(photoRef.id)) {
                                user.topPhotos.add(photo);
                            }
                        }
                    }
                }

                model.users.add(user);
            }

        }
        return model;
    }
}
