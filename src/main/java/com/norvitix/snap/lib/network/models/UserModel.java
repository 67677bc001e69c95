/*
 * Represents a user decoded from several JSON shapes and passed between Android components as a
 * Parcelable. Four static factories each read a different key set: parse reads capitalised legacy
 * keys, parseV3Api reads camel-case keys with a nested image, and two tag parsers read friend
 * tags. Three of them derive type through mapUserType, while parsePhotoCommentFriendTag keeps the
 * SNAP default. writeToParcel and the parcel constructor must handle the same fields in the same
 * order, and clone copies a similar field set into a new instance.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserModel implements Parcelable {
    public boolean IsCelebrity;
    public boolean IsRestaurant;
    public boolean isHomeCookingVip;
    public boolean hasBlacklisted;
    public boolean isBlacklisted;
    @Deprecated
    public String ORUserId;
    public String SnapUserId;
    public String snsUserId;
    public String SSOUserId;
    public String Username;
    public String AvatarPhoto;
    public String CoverPhoto;
    public String Bio;
    public String PhotoIcon;
    public String SequenceNum;
    public int ReviewCount;
    public int RegisterCountryId;
    public int livingCountryId;
    public int PhotoCount;
    public int followerCount;
    public int followingCount;
    public int status;
    @Deprecated
    public int LivingCityId;
    public String published;
    public boolean isFollowed;
    public String SnapUserType;
    public String facebookName;
    public int userType;

    public String nameAdd;
    /**
     * Defaults to SNAP. That value also stands when a factory never sets the type or a parcel
     * holds an out-of-range ordinal.
     */
    public UserType type = UserType.SNAP;
    public ArrayList<PhotoModel> topPhotos = new ArrayList<>();

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must go at the same position
     * in both. snsUserId, facebookName, userType and both blacklist flags are not in the parcel,
     * so they come back as defaults.
     */
    private UserModel(Parcel parcel){
        IsCelebrity = parcel.readByte() != 0;
        IsRestaurant = parcel.readByte() != 0;
        isHomeCookingVip = parcel.readByte() != 0;
        isFollowed = parcel.readByte() != 0;
        ORUserId = parcel.readString();
        SnapUserId = parcel.readString();
        SSOUserId = parcel.readString();
        Username = parcel.readString();
        AvatarPhoto = parcel.readString();
        CoverPhoto = parcel.readString();
        Bio = parcel.readString();
        PhotoIcon = parcel.readString();
        SequenceNum = parcel.readString();
        ReviewCount = parcel.readInt();
        RegisterCountryId = parcel.readInt();
        livingCountryId = parcel.readInt();
        PhotoCount = parcel.readInt();
        followerCount = parcel.readInt();
        followingCount = parcel.readInt();
        status = parcel.readInt();
        LivingCityId = parcel.readInt();
        published = parcel.readString();
        SnapUserType = parcel.readString();
        try{
            // An ordinal outside UserType.values() throws, and the empty catch absorbs it, leaving
            // the SNAP default. The int has already been consumed, so the later reads stay
            // aligned.
            type = UserType.values()[parcel.readInt()];
        }catch (Exception e){

        }
        nameAdd = parcel.readString();
        // Fills the empty list created by the field initializer.
        parcel.readTypedList(topPhotos, PhotoModel.CREATOR);
    }

    public UserModel() {
    }

    /**
     * "UserName" wins over "Username" when both keys exist. Flags arrive as ints, so any non-zero
     * value becomes true and a missing key becomes false. The raw userType string is kept in
     * SnapUserType and also mapped to type.
     */
    public static UserModel parse(JSONObject json) {
        UserModel userModel = new UserModel();
        if(json.has("UserName")){
            userModel.Username = json.optString("UserName");
        }else {
            userModel.Username = json.optString("Username");
        }
        userModel.SSOUserId = json.optString("SSOUserId");
        userModel.RegisterCountryId = json.optInt("RegisterCountryId");
        userModel.ORUserId = json.optString("ORUserId");
        userModel.SnapUserId = json.optString("SnapUserId");
        userModel.IsCelebrity = json.optInt("IsCelebrity") != 0;
        userModel.IsRestaurant = json.optInt("IsRestaurant") != 0;
        userModel.isHomeCookingVip = json.optInt("isHomeCookingVip") != 0;
        userModel.LivingCityId = json.optInt("LivingCityId");
        userModel.PhotoCount = json.optInt("PhotoCount");
        userModel.ReviewCount = json.optInt("ReviewCount");
        userModel.PhotoIcon = json.optString("PhotoIcon");
        userModel.SequenceNum = json.optString("SequenceNum");
        userModel.SnapUserType = json.optString("userType");
        userModel.type = mapUserType(userModel.SnapUserType);
        userModel.nameAdd = json.optString("nameAdd");
        try {
            userModel.AvatarPhoto = json.optJSONArray("UserPhoto").optJSONObject(0).optString("PhotoThumb");
        } catch (NullPointerException e) {
            // "UserPhoto" may be missing or empty; leave AvatarPhoto unset
        }

        userModel.facebookName = json.optString("facebookName");

        return userModel;
    }

    /**
     * The user id comes from "id" and the name from "displayName", and flags arrive as real
     * booleans. AvatarPhoto stays null when there is no image object, whereas a missing url inside
     * the object gives an empty string.
     */
    public static UserModel parseV3Api(JSONObject json) {
        UserModel userModel = new UserModel();
        userModel.LivingCityId = json.optInt("livingCityId");
        userModel.RegisterCountryId = json.optInt("registerCountryId");
        userModel.SnapUserId = json.optString("id");
        userModel.Username = json.optString("displayName");

        userModel.ORUserId = json.optString("orUserId");
        userModel.SSOUserId = json.optString("ssoUserId");
        userModel.snsUserId = json.optString("snsUserId");

        JSONObject image = json.optJSONObject("image");
        if (image != null) {
            userModel.AvatarPhoto = image.optString("url");
        }

        userModel.IsCelebrity = json.optBoolean("isCelebrity");
        userModel.IsRestaurant= json.optBoolean("isRestaurant");
        userModel.isHomeCookingVip = json.optBoolean("isHomeCookingVip");
        userModel.PhotoCount = json.optInt("photoCount");

        userModel.isFollowed = json.optBoolean("isFollowed", false);
        userModel.isBlacklisted = json.optBoolean("isBlacklisted", false);
        userModel.hasBlacklisted = json.optBoolean("hasBlacklisted", false);

        userModel.SnapUserType = json.optString("userType");
        userModel.type = mapUserType(userModel.SnapUserType);
        userModel.nameAdd = json.optString("nameAdd");
        userModel.facebookName = json.optString("facebookName");

        return userModel;
    }

    /**
     * Any userType other than "1" or "2" fills no name or id. type comes from mapUserType, so "1"
     * and "2" both give SNAP.
     */
    public static UserModel parseFriendTag(JSONObject json) {
        UserModel userModel = new UserModel();
        // userType "1" carries Snap user ids, "2" carries a Facebook id
        String type = json.optString("userType");
        if (type.equals("1")) {
            userModel.Username = json.optString("displayName");
            userModel.SnapUserId = json.optString("snapUserId");
            userModel.ORUserId = json.optString("orUserId");
            userModel.SSOUserId = json.optString("ssoUserId");
        } else if (type.equals("2")) {
            userModel.Username = json.optString("displayName");
            userModel.snsUserId = json.optString("facebookId");
        }
        userModel.type = mapUserType(type);
        return userModel;
    }

    /**
     * Reads only the name and two ids. type keeps the SNAP default because no userType is read.
     */
    public static UserModel parsePhotoCommentFriendTag(JSONObject json) {
        UserModel userModel = new UserModel();
        userModel.Username = json.optString("userName");
        userModel.SnapUserId = json.optString("snapUserId");
        userModel.SSOUserId = json.optString("ssoUserId");
        return userModel;
    }

    public boolean isSnapUser() {
        return type.equals(UserType.SNAP);
    }

    /**
     * Only the exact codes "3" and "4" are recognised. Null, empty or any other code, for example
     * "1", falls back to SNAP.
     */
    public static UserType mapUserType(String type) {
        if (type != null) {
            if (type.equals("3")) {
                return UserType.INSTA;
            }
            if (type.equals("4")) {
                return UserType.FOURSQ;
            }
        }
        return UserType.SNAP;
    }

    public enum UserType {
        SNAP,
        INSTA,
        FOURSQ
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (IsCelebrity ? 1 : 0));
        out.writeByte((byte) (IsRestaurant ? 1 : 0));
        out.writeByte((byte) (isHomeCookingVip ? 1 : 0));
        out.writeByte((byte) (isFollowed ? 1 : 0));
        out.writeString(ORUserId);
        out.writeString(SnapUserId);
        out.writeString(SSOUserId);
        out.writeString(Username);
        out.writeString(AvatarPhoto);
        out.writeString(CoverPhoto);
        out.writeString(Bio);
        out.writeString(PhotoIcon);
        out.writeString(SequenceNum);
        out.writeInt(ReviewCount);
        out.writeInt(RegisterCountryId);
        out.writeInt(livingCountryId);
        out.writeInt(PhotoCount);
        out.writeInt(followerCount);
        out.writeInt(followingCount);
        out.writeInt(status);
        out.writeInt(LivingCityId);
        out.writeString(published);
        out.writeString(SnapUserType);
        // The enum is stored by its ordinal, so reordering the UserType constants changes how
        // parcelled data reads back.
        out.writeInt(type.ordinal());
        out.writeString(nameAdd);
        // Written last, matching the constructor's final readTypedList with PhotoModel.CREATOR.
        out.writeTypedList(topPhotos);
    }

    /**
     * Builds a new instance field by field rather than through Object.clone. topPhotos is not
     * copied, so the copy starts with an empty list. The fields left out of the parcel are left
     * out here as well.
     */
    @Override
    public UserModel clone() {
        UserModel model = new UserModel();
        model.IsCelebrity = IsCelebrity;
        model.IsRestaurant = IsRestaurant;
        model.isHomeCookingVip = isHomeCookingVip;
        model.isFollowed = isFollowed;
        model.ORUserId = ORUserId;
        model.SnapUserId = SnapUserId;
        model.SSOUserId = SSOUserId;
        model.Username = Username;
        model.AvatarPhoto = AvatarPhoto;
        model.CoverPhoto = CoverPhoto;
        model.Bio = Bio;
        model.PhotoIcon = PhotoIcon;
        model.SequenceNum = SequenceNum;
        model.ReviewCount = ReviewCount;
        model.RegisterCountryId = RegisterCountryId;
        model.livingCountryId = livingCountryId;
        model.PhotoCount = PhotoCount;
        model.followerCount = followerCount;
        model.followingCount = followingCount;
        model.status = status;
        model.LivingCityId = LivingCityId;
        model.published = published;
        model.SnapUserType = SnapUserType;
        model.type = type;
        model.nameAdd = nameAdd;
        return model;
    }

    /**
     * Delegates to the private parcel constructor, so parcel reads follow that constructor's field
     * order.
     */
    public static final Parcelable.Creator<UserModel> CREATOR
            = new Parcelable.Creator<UserModel>() {
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
