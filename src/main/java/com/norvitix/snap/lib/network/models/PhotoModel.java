/*
 * Holds one photo post with its author, place, tags, likes and comments, and passes it between
 * Android components as a Parcelable. It is built from a server JSON object by one of two parsers:
 * parse reads capitalized keys and takes the user and place as the first element of arrays, while
 * parseV3 reads camelCase keys and nested objects. The nested FreeTextTag, FriendTag, Like and
 * PhotoUrl types are Parcelables as well. writeToParcel and the private Parcel constructor flatten
 * and restore the whole object graph in one fixed field order. The two static date formats are
 * shared by every instance, and parse holds the lock on sdfSource while it reads the submit time.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoModel implements Parcelable {

    /**
     * Editable text of the caption while it is being edited. It is not written to the parcel, so a
     * copy read back from a parcel has it null.
     */
    public Editable updatedCaption;

    /**
     * The set of image URLs in different sizes, held in the nested PhotoUrl class. Do not confuse
     * it with the String field PhotoUrl declared further down.
     */
    public PhotoUrl PhotoUrls;

    /**
     * Shared across all threads; SimpleDateFormat keeps mutable state while parsing, which is why
     * parse synchronizes on this object before each use.
     */
    public static SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public static SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd");

    public PhotoModel() {

    }

    /**
     * A named free-text tag on the photo; it writes to and reads from the parcel Name first, then
     * TagId.
     */
    public static class FreeTextTag implements Parcelable {
        public String Name;
        public String TagId;

        public FreeTextTag() {

        }

        public FreeTextTag(Parcel parcel) {

            Name = parcel.readString();
            TagId = parcel.readString();
        }

        @Override public int describeContents() {

            return 0;
        }

        @Override public void writeToParcel(Parcel parcel, int i) {

            parcel.writeString(Name);
            parcel.writeString(TagId);
        }

        public static final Creator<FreeTextTag> CREATOR = new Creator<FreeTextTag>() {
            public FreeTextTag createFromParcel(Parcel inParcel) {

                return new FreeTextTag(inParcel);
            }

            public FreeTextTag[] newArray(int size) {

                return new FreeTextTag[size];
            }
        };
    }

    /**
     * A user tagged in the photo or its caption; it wraps a UserModel parcelled as a nested
     * Parcelable using UserModel's class loader.
     */
    public static class FriendTag implements Parcelable {
        public UserModel friend;

        public FriendTag() {

        }

        public FriendTag(Parcel parcel) {

            friend = parcel.readParcelable(UserModel.class.getClassLoader());
        }

        @Override public int describeContents() {

            return 0;
        }

        @Override public void writeToParcel(Parcel parcel, int i) {

            parcel.writeParcelable(friend, i);
        }

        public static final Creator<FriendTag> CREATOR = new Creator<FriendTag>() {
            public FriendTag createFromParcel(Parcel inParcel) {

                return new FriendTag(inParcel);
            }

            public FriendTag[] newArray(int size) {

                return new FriendTag[size];
            }
        };
    }

    /**
     * One user who liked the photo; it has the same parcel layout as FriendTag but is kept in the
     * separate like list.
     */
    public static class Like implements Parcelable {
        public UserModel friend;

        public Like(Parcel parcel) {

            friend = parcel.readParcelable(UserModel.class.getClassLoader());
        }

        public Like() {

        }

        @Override public int describeContents() {

            return 0;
        }

        @Override public void writeToParcel(Parcel parcel, int i) {

            parcel.writeParcelable(friend, i);
        }

        public static final Creator<Like> CREATOR = new Creator<Like>() {
            public Like createFromParcel(Parcel inParcel) {

                return new Like(inParcel);
            }

            public Like[] newArray(int size) {

                return new Like[size];
            }
        };
    }

    /**
     * URLs of one image at four sizes; the parcel order full, standard, thumbnail, icon must be
     * the same in the constructor and in writeToParcel.
     */
    public static class PhotoUrl implements Parcelable {

        public String full;

        public String standard;

        public String thumbnail;

        public String icon;

        public PhotoUrl(Parcel parcel) {
            full = parcel.readString();
            standard = parcel.readString();
            thumbnail = parcel.readString();
            icon = parcel.readString();
        }

        public PhotoUrl() {

        }

        @Override public int describeContents() {

            return 0;
        }

        @Override public void writeToParcel(Parcel parcel, int i) {

            parcel.writeString(full);
            parcel.writeString(standard);
            parcel.writeString(thumbnail);
            parcel.writeString(icon);
        }

        public static final Creator<PhotoUrl> CREATOR = new Creator<PhotoUrl>() {
            public PhotoUrl createFromParcel(Parcel inParcel) {

                return new PhotoUrl(inParcel);
            }

            public PhotoUrl[] newArray(int size) {

                return new PhotoUrl[size];
            }
        };
    }

    /**
     * Single image URL as a plain string, filled from the "url" key by parseV3.
     */
    public String PhotoUrl;
    public String DishName;
    public String DishNameId;

    public String Caption;

    public String commentCountText;
    public String freeTextTags;
    public String likeCountText;
    public String unOfficialPoiId;
    /**
     * Both parsers default this to -1 when the price key is missing or not numeric, so -1 rather
     * than 0 means no price.
     */
    public double Price;

    /**
     * String copy of the POI type as read by parse; the int field photoPoiType below comes from
     * the same key in parse but from "photoPoiTypeId" in parseV3.
     */
    public String Status;
    public String PhotoPoiType;
    public String PhotoTypeId;
    public String SeqNum;
    public String SnapPhotoId;
    public String submitTimeText;
    public String snapUserId;
    public String siteCode;
    public String districtName;
    public int Rating;
    public int photoPoiType;
    public int position;
    public int LikeCount;
    public int itemId;
    public int countryId;
    public int cityId;
    /**
     * Parsed from the "SubmitTime" text only by parse; parseV3 leaves it null and fills
     * submitTimeText instead.
     */
    public Date SubmitTime;
    public int CommentCount;
    public int bookmarkCount;
    public boolean IsLikedPhoto;
    public boolean isFromNorviTix;
    public boolean isBookmarked;
    public UserModel Author;
    public PoiModel Poi;
    public PoiModel.UnofficialPoi unOfficialPoi;
    public String seoUrl;

    /**
     * The lists start empty so that the Parcel constructor can fill them with readTypedList, which
     * needs an existing list.
     */
    public ArrayList<FreeTextTag> FreeTextTags = new ArrayList<>();
    public ArrayList<FriendTag> FriendTags = new ArrayList<>(); // photo tag list
    public ArrayList<Like> like = new ArrayList<>(); // like list
    public ArrayList<PhotoCommentModel> comments = new ArrayList<>();

    /**
     * Builds a model from the older response shape. Scalars come from capitalized keys through
     * optString and optInt, which fall back to default values when a key is missing instead of
     * throwing. Nested user and place data arrive as arrays of which only index 0 is used.
     */
    public static PhotoModel parse(JSONObject jsonObject) {

        PhotoModel photoModel = new PhotoModel();

        photoModel.SnapPhotoId = jsonObject.optString("SnapPhotoId");
        photoModel.Caption = jsonObject.optString("Caption");
        photoModel.commentCountText = jsonObject.optString("CommentCountText");
        photoModel.DishName = jsonObject.optString("DishName");
        photoModel.freeTextTags = jsonObject.optString("FreeTextTags");
        photoModel.likeCountText = jsonObject.optString("LikeCountText");
        photoModel.unOfficialPoiId = jsonObject.optString("UnofficialPoi");
        photoModel.DishNameId = jsonObject.optString("DishNameId");
        photoModel.Price = jsonObject.optDouble("Price", -1);
        photoModel.Status = jsonObject.optString("Status");
        photoModel.PhotoPoiType = jsonObject.optString("PhotoPoiType");
        photoModel.PhotoTypeId = jsonObject.optString("PhotoTypeId");
        photoModel.SeqNum = jsonObject.optString("SeqNum");
        photoModel.submitTimeText = jsonObject.optString("SubmitTimeText");
        // The same "PhotoPoiType" key is also read as text above; optInt coerces a numeric string,
        // so both fields can hold the same value.
        photoModel.photoPoiType = jsonObject.optInt("PhotoPoiType");
        photoModel.position = jsonObject.optInt("Position");
        photoModel.Rating = jsonObject.optInt("Rating");
        photoModel.LikeCount = jsonObject.optInt("LikeCount");
        photoModel.CommentCount = jsonObject.optInt("CommentCount");
        // The server sends the flag as a number; any nonzero value counts as liked, for example 1
        // or 2 give true, while a missing key gives 0 and so false.
        photoModel.IsLikedPhoto = jsonObject.optInt("IsLikedPhoto") != 0;

        /* PhotoSpec */
        JSONArray photoSpecJArray = jsonObject.optJSONArray("PhotoSpec");
        if (photoSpecJArray != null) {
            for (int j = 0; j < photoSpecJArray.length(); j++) {
                JSONObject o = photoSpecJArray.optJSONObject(j);
                PhotoUrl photoUrls = new PhotoUrl();
                photoUrls.full = o.optString("O");
                photoUrls.standard = o.optString("O");
                photoUrls.thumbnail = o.optString("O");
                photoUrls.icon = o.optString("O");

                photoModel.PhotoUrls = photoUrls;
            }
        }

        // A missing or malformed time string raises ParseException, which is printed, and
        // SubmitTime stays null.
        try {
            // The lock keeps two threads that parse at once from corrupting the shared formatter.
            synchronized (sdfSource) {
                photoModel.SubmitTime = sdfSource.parse(jsonObject.optString("SubmitTime"));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        /* User list */
        JSONArray userJArray = jsonObject.optJSONArray("User");
        if (userJArray != null) {
            // Only the first user in the array becomes the author; any further entries are
            // ignored.
            photoModel.Author = UserModel.parse(userJArray.optJSONObject(0));
        }

        /* Poi list */
        JSONArray poiJArray = jsonObject.optJSONArray("Poi");
        if (poiJArray != null) {
            // Only the first place in the array is used, parsed through PoiModel.parse.
            photoModel.Poi = PoiModel.parse(poiJArray.optJSONObject(0));
        }

        return photoModel;
    }

    /**
     * Builds a model from the newer API shape, where the author, place and unofficial place are
     * nested objects and tags, likes and comments are arrays. Each list is built fresh and then
     * assigned, replacing the empty lists from the field initializers.
     */
    public static PhotoModel parseV3(JSONObject jsonObject) {

        PhotoModel photoModel = new PhotoModel();
        photoModel.PhotoTypeId = jsonObject.optString("photoTypeId");
        photoModel.Price = jsonObject.optDouble("price", -1);
        photoModel.Rating = jsonObject.optInt("rating");

        /* free text tag */
        ArrayList<FreeTextTag> freeTextTagArrayList = new ArrayList<>();
        JSONArray freeTextTagArray = jsonObject.optJSONArray("freeTextTags");
        // A missing "freeTextTags" key leaves the model with an empty list, not null.
        if (freeTextTagArray != null) {
            for (int i = 0; i < freeTextTagArray.length(); i++) {
                FreeTextTag freeTextTag = new FreeTextTag();
                freeTextTag.Name = freeTextTagArray.optJSONObject(i).optString("name");
                freeTextTag.TagId = freeTextTagArray.optJSONObject(i).optString("tagId");
                freeTextTagArrayList.add(freeTextTag);
            }
        }
        photoModel.FreeTextTags = freeTextTagArrayList;

        /* likes list */
        ArrayList<Like> likeList = new ArrayList<>();
        JSONArray likedUsersArray = jsonObject.optJSONArray("likedUsers");
        if (likedUsersArray != null) {
            for (int i = 0; i < likedUsersArray.length(); i++) {
                Like like = new Like();
                // Liked users use the same newer user parser as the author.
                like.friend = UserModel.parseV3Api(likedUsersArray.optJSONObject(i));
                likeList.add(like);
            }
        }
        photoModel.like = likeList;

        /* User */
        JSONObject userObject = jsonObject.optJSONObject("user");
        if (userObject != null) {
            // The author must be set here, before submitTimeText is read further down, because
            // that value is then copied into Author.published.
            photoModel.Author = UserModel.parseV3Api(userObject);
        }

        /* friend tags (caption tag users) */
        ArrayList<FriendTag> friendTagArrayList = new ArrayList<>();
        /* fall back to the "friendTags" key */
        JSONArray friendTagsArray = jsonObject.optJSONArray("captionTagUsers");
        // "captionTagUsers" wins when it is present as an array; "friendTags" is read only when it
        // is absent or not an array.
        if (friendTagsArray == null) {
            friendTagsArray = jsonObject.optJSONArray("friendTags");
        }

        if (friendTagsArray != null) {
            for (int i = 0; i < friendTagsArray.length(); i++) {
                FriendTag friendTag = new FriendTag();
                JSONObject jsonObject1 = friendTagsArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the tag list can be shorter
                // than the JSON array.
                if (jsonObject1 != null) {
                    friendTag.friend = UserModel.parseFriendTag(jsonObject1);
                    friendTagArrayList.add(friendTag);
                }
            }
        }
        photoModel.FriendTags = friendTagArrayList;

		/* comment list */
        JSONArray commentListArray = jsonObject.optJSONArray("commentList");
        if (commentListArray != null) {
            for (int i = 0; i < commentListArray.length(); i++) {
                PhotoCommentModel photoComment = PhotoCommentModel.parseV3Api(
                        commentListArray.optJSONObject(i));
                photoModel.comments.add(photoComment);
            }
        }

		/* POI */
        JSONObject poiObject = jsonObject.optJSONObject("poi");
        // The place is built inline from the fields the newer API sends rather than through
        // PoiModel.parse.
        if (poiObject != null) {
            PoiModel poiModel = new PoiModel();
            poiModel.CityId = poiObject.optInt("cityId");
            poiModel.Name = poiObject.optString("name");
            poiModel.OrPoiId = poiObject.optInt("orPoiId");
            poiModel.OrRegionId = poiObject.optString("orRegionId");
            poiModel.SnapPoiId = poiObject.optInt("snapPoiId");
            poiModel.isBookmarked = poiObject.optBoolean("bookmarked");
            // The district is parsed only when the key exists; otherwise it is left at whatever
            // PoiModel's constructor sets.
            if (poiObject.has("district")) {
                poiModel.district = PoiModel.District.parseV3(
                        poiObject.optJSONObject("district"));
            }
            photoModel.Poi = poiModel;
        }

        /* unofficialPoi */
        JSONObject unofficialPoiObject = jsonObject.optJSONObject("unofficialPoi");
        if (unofficialPoiObject != null) {
            photoModel.unOfficialPoi = PoiModel.UnofficialPoi.parse(unofficialPoiObject);
        }

        photoModel.photoPoiType = jsonObject.optInt("photoPoiTypeId");
        photoModel.SnapPhotoId = jsonObject.optString("id");
		photoModel.CommentCount = jsonObject.optInt("comments");
        photoModel.LikeCount = jsonObject.optInt("likeCount");
        photoModel.isBookmarked = jsonObject.optBoolean("bookmarked");
        photoModel.submitTimeText = jsonObject.optString("publishTime");
        // Copies the publish time onto the author so that views showing the user can show when the
        // photo was posted; this is skipped when there was no "user" object.
        if (photoModel.Author != null) {
            photoModel.Author.published = photoModel.submitTimeText;
        }
        photoModel.bookmarkCount = jsonObject.optInt("bookmarks");
        photoModel.IsLikedPhoto = jsonObject.optBoolean("liked");
        photoModel.LikeCount = jsonObject.optInt("likes");
        photoModel.PhotoUrl = jsonObject.optString("url");
        /* photoUrls */
        if (jsonObject.has("urls")) {
            JSONObject o = jsonObject.optJSONObject("urls");
            if (o != null) {
                PhotoUrl photoUrls = new PhotoUrl();
                photoUrls.full = o.optString("full");
                photoUrls.standard = o.optString("standard");
                photoUrls.thumbnail = o.optString("thumbnail");
                photoUrls.icon = o.optString("icon");
                photoModel.PhotoUrls = photoUrls;
            }
        }
        photoModel.Caption = jsonObject.optString("caption");
        photoModel.DishName = jsonObject.optString("dishName");
        photoModel.cityId = jsonObject.optInt("cityId");
        photoModel.countryId = jsonObject.optInt("countryId");
        photoModel.Status = jsonObject.optString("status");
        photoModel.unOfficialPoiId = jsonObject.optString("unofficialPoiId");
        photoModel.seoUrl = jsonObject.optString("seoUrl");

        return photoModel;
    }

    @Override public int describeContents() {

        return 0;
    }

    /**
     * Writes every parcelled field in a fixed order that the private Parcel constructor reads back
     * one for one. Adding, removing or reordering a write without the same change there shifts
     * every later read.
     */
    @Override public void writeToParcel(Parcel parcel, int i) {

        // Nested Parcelables are written with flags 0, so the caller's flags are not passed on to
        // them.
        parcel.writeParcelable(Author, 0);
        parcel.writeParcelable(Poi, 0);
        parcel.writeParcelable(unOfficialPoi, 0);
        parcel.writeTypedList(FreeTextTags);
        parcel.writeTypedList(FriendTags);
        parcel.writeTypedList(like);
        parcel.writeTypedList(comments);
        // Booleans travel as one byte each, 1 for true and 0 for false.
        parcel.writeByte(IsLikedPhoto ? (byte) 1 : 0);
        parcel.writeByte(isFromNorviTix ? (byte) 1 : 0);
        parcel.writeByte(isBookmarked ? (byte) 1 : 0);
        parcel.writeString(PhotoUrl);
        parcel.writeString(DishName);
        parcel.writeString(DishNameId);
        parcel.writeString(Caption);
        parcel.writeDouble(Price);
        parcel.writeString(Status);
        parcel.writeString(PhotoPoiType);
        parcel.writeString(PhotoTypeId);
        parcel.writeString(SeqNum);
        parcel.writeString(commentCountText);
        parcel.writeString(freeTextTags);
        parcel.writeString(likeCountText);
        parcel.writeString(unOfficialPoiId);
        parcel.writeString(SnapPhotoId);
        parcel.writeString(submitTimeText);
        parcel.writeString(snapUserId);
        parcel.writeString(siteCode);
        parcel.writeString(districtName);
        parcel.writeInt(Rating);
        parcel.writeInt(photoPoiType);
        parcel.writeInt(position);
        parcel.writeInt(LikeCount);
        parcel.writeInt(itemId);
        parcel.writeInt(countryId);
        parcel.writeInt(cityId);
        parcel.writeInt(CommentCount);
        parcel.writeInt(bookmarkCount);
        // A null date is written as -1 and turned back into null on reading; any other date goes
        // as its milliseconds since the epoch.
        parcel.writeLong(SubmitTime != null ? SubmitTime.getTime() : -1);
        parcel.writeString(seoUrl);
        parcel.writeParcelable(PhotoUrls, 0);
    }

    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {
        public PhotoModel createFromParcel(Parcel inParcel) {

            return new PhotoModel(inParcel);
        }

        public PhotoModel[] newArray(int size) {

            return new PhotoModel[size];
        }
    };

    /**
     * Restores a model in exactly the order writeToParcel wrote it. The field initializers have
     * already created the four lists, so readTypedList appends into empty lists.
     */
    private PhotoModel(Parcel parcel) {

        Author = parcel.readParcelable(UserModel.class.getClassLoader());
        Poi = parcel.readParcelable(PoiModel.class.getClassLoader());
        // Each nested Parcelable is read with its own class's loader so the platform can find its
        // CREATOR.
        unOfficialPoi = parcel.readParcelable(PoiModel.UnofficialPoi.class.getClassLoader());
        parcel.readTypedList(FreeTextTags, FreeTextTag.CREATOR);
        parcel.readTypedList(FriendTags, FriendTag.CREATOR);
        parcel.readTypedList(like, Like.CREATOR);
        if (comments == null) {
            comments = new ArrayList<>();
        }
        parcel.readTypedList(comments, PhotoCommentModel.CREATOR);
        IsLikedPhoto = parcel.readByte() != 0;
        isFromNorviTix = parcel.readByte() != 0;
        isBookmarked = parcel.readByte() != 0;
        PhotoUrl = parcel.readString();
        DishName = parcel.readString();
        DishNameId = parcel.readString();
        Caption = parcel.readString();
        Price = parcel.readDouble();
        Status = parcel.readString();
        PhotoPoiType = parcel.readString();
        PhotoTypeId = parcel.readString();
        SeqNum = parcel.readString();
        commentCountText = parcel.readString();
        freeTextTags = parcel.readString();
        likeCountText = parcel.readString();
        unOfficialPoiId = parcel.readString();
        SnapPhotoId = parcel.readString();
        submitTimeText = parcel.readString();
        snapUserId = parcel.readString();
        siteCode = parcel.readString();
        districtName = parcel.readString();
        Rating = parcel.readInt();
        photoPoiType = parcel.readInt();
        position = parcel.readInt();
        LikeCount = parcel.readInt();
        itemId = parcel.readInt();
        countryId = parcel.readInt();
        cityId = parcel.readInt();
        CommentCount = parcel.readInt();
        bookmarkCount = parcel.readInt();
        long submitTime = parcel.readLong();
        // -1 is the marker for a missing date written by writeToParcel, so it yields null instead
        // of a Date.
        SubmitTime = submitTime == -1 ? null : new Date(submitTime);
        seoUrl = parcel.readString();
        // Here PhotoUrl names the nested class, not the String field of the same name.
        PhotoUrls = parcel.readParcelable(PhotoUrl.class.getClassLoader());
    }
}
