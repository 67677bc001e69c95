/*
 * Holds one user's profile as returned by the network layer, exposes it through the ProfileBean
 * getters and setters, and lets it travel between Android components as a Parcelable. Fetching and
 * updating go through the HomeManager singleton: the static getProfile methods and the instance
 * methods updateBio and updateAvatarCoverPhoto pass their arguments to it, and the result arrives
 * later through the given IResponseHandler. writeToParcel and the Parcel constructor must write
 * and read the same fields in the same order, because a Parcel carries no field names. The tag
 * field is the only state that does not survive parcelling.
 */
package com.norvitix.snap.network.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.HomeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Most private fields have a getter but no setter, so within this class they are assigned only in
 * the Parcel constructor. Public fields can be read and written directly by any caller.
 */
public class UserProfileModel implements ProfileBean, Parcelable {

	/**
	 * These four Integer lists are written with writeList and read back into fresh ArrayLists, so
	 * after a parcel round trip they are never null, even if they were null before writing.
	 */
	public List<Integer> activePoiBookmarkRegionIds;
	public List<Integer> activeCouponBookmarkRegionIds;
    public List<Integer> activeVoucherBookmarkRegionIds;
    public List<Integer> activeLandmarkBookmarkRegionIds;
    public boolean isWeakPassword;
    public boolean isEmailVerified;
    /**
     * Kept apart from phoneAreaCode below. Both fields have their own getter and setter, and both
     * are parcelled, one right after the other.
     */
    private int phoneAreaCodeId;
    public int userType;
    public boolean isUsernameEditable;
    public boolean isUsernameEditedByUser;
    public boolean hasPassword;
    public String facebookName;
    public String followerDisplayText;
    public boolean isMutuallyFollowed;
    private String huaweiId;

    public boolean isFacebookFriend;
    public String membershipUrl;

    private int userId;
    private int status;
    private String username;
    private String fullname;
    private String passwordMd5;

    private int genderId;

    private String email;
    private String about;
    private int regionId;
    private String emailLanguage;
    private int siteId;
    private String ssoUserId;
    private String registerCountry;
    private int registerCountryUserId;
    private String phone;
    private String phoneConfirmTime;
    private int phoneConfirmStatus;
    private int phoneAreaCode;
    private int userGrade;
    private String userGradeName;
    private boolean isFollowed;
    private int hasPhoto;
    private String photoIcon;
    private String facebookId;
    private String googleId;

    private int idolCount;
    private int fanCount;
    private int hitCount;
    private int reviewCount;
    private int editorChoiceReviewCount;
    private int bookmarkedRestaurantCount;
    private int bookmarkedOfferCount;
    private int bookmarkedVoucherCount;
    private int uploadedPhotoCount;
    private int eventCount;
    private int messageCount;
    private int likeCount;

    private List<String> activeCountryCodes;
    private List<String> activeReviewCountryCodes;
    private List<String> activePhotoCountryCodes;
    private List<String> activeBookingCountryCodes;
    private List<String> activeEventCountryCodes;
    private List<String> activeInboxCountryCodes;
    private List<String> activeVideoCountryCodes;

    private boolean isFollower;
    private boolean isVIP;

    /**
     * Settable through setTempCountryId and parcelled like the other fields, so a value set before
     * handing the model to another component arrives there with it.
     */
    private int mTempCountryId;

    private long amlMembershipNo;
    private int ageId;
    private int userTitle;

    private String shortenUrl;
    public String appleId;
	public boolean isAmlTrueBinding;

	public boolean showPrivacyPolicyUpdateDialog;

	/**
	 * Elements are read back with ShareSettingListModel's class loader. Each element must
	 * therefore be a type that Parcel.writeList can write and that this loader can recreate.
	 */
	public List<ShareSettingListModel> personalSettings;

	public boolean isAiaSimpleBound;
	public String aiaId;

	public UserProfileModel() {
	}

	/**
	 * Returns nothing. HomeManager loads the profile for userId and ssoId and delivers the result
	 * to handler, and tag is passed along unchanged.
	 */
	public static void getProfileWithSsoId(int userId, String ssoId, IResponseHandler<UserProfileModel> handler, Object tag) {
        HomeManager.getInstance().getUserProfileWithSsoId(userId, ssoId, handler, tag);
    }


    /**
     * Same flow as getProfileWithSsoId, but the request is keyed by user id alone.
     */
    public static void getProfile(int userId, IResponseHandler<UserProfileModel> handler, Object tag) {
        HomeManager.getInstance().getUserProfile(userId, handler, tag);
    }

    @Override
    public void follow(Context context, String targetSsoId, int userId, IResponseHandler<FollowModel> handler) {
    }

    @Override
    public void unFollow(Context context, String targetSsoId, int userId, IResponseHandler<FollowModel> handler) {
    }

    @Override
    public void getUserUpcomingServiceCount(int userId) {
    }

    @Override
    public String getShortenUrl() {
        return shortenUrl;
    }

    @Override
    public int getUserTitle() {
        return userTitle;
    }

    @Override
    public int getAgeId() {
        return ageId;
    }

    @Override
    public int getGenderId() {
        return genderId;
    }

    @Override
    public int getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(int phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    @Override
    public int getPhoneAreaCodeId() {
        return phoneAreaCodeId;
    }

    public void setPhoneAreaCodeId(int phoneAreaCodeId) {
        this.phoneAreaCodeId = phoneAreaCodeId;
    }

    @Override
    public int getTempCountryId() {
        return mTempCountryId;
    }

    @Override
    public void setTempCountryId(int mTempCountryId) {
        this.mTempCountryId = mTempCountryId;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    private Object tag;

    @Override
    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean isVIP) {
        this.isVIP = isVIP;
    }

    public boolean isFollower() {
        return isFollower;
    }

    public void setFollower(boolean follower) {
        isFollower = follower;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getFullname() {
        return fullname;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getAbout() {
        return about;
    }

    @Override
    public void setAbout(String about) {
        this.about = about;
    }

    @Override
    public int getRegionId() {
        return regionId;
    }

    @Override
    public String getSsoUserId() {
        return ssoUserId;
    }

    @Override
    public String getRegisterCountry() {
        return registerCountry;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int getUserGrade() {
        return userGrade;
    }

    @Override
    public String getUserGradeName() {
        return userGradeName;
    }

    @Override
    public boolean isFollowed() {
        return isFollowed;
    }

    @Override
    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    @Override
    public String getFacebookId() {
        return facebookId;
    }

    @Override
    public String getHuaweiId() {
        return this.huaweiId;
    }

    @Override
    public String getGoogleId() {
        return googleId;
    }

    @Override
    public int getIdolCount() {
        return idolCount;
    }

    @Override
    public int getFanCount() {
        return fanCount;
    }

    @Override
    public int getReviewCount() {
        return reviewCount;
    }

    @Override
    public int getBookmarkedRestaurantCount() {
        return bookmarkedRestaurantCount;
    }

    @Override
    public int getBookmarkedOfferCount() {
        return bookmarkedOfferCount;
    }

    @Override
    public int getBookmarkedVoucherCount() {
        return bookmarkedVoucherCount;
    }

    @Override
    public int getUploadedPhotoCount() {
        return uploadedPhotoCount;
    }

    @Override
    public int getEventCount() {
        return eventCount;
    }

    public long getAmlMembershipNo() {
        return amlMembershipNo;
    }

    public void setAmlMembershipNo(long amlMembershipNo) {
        this.amlMembershipNo = amlMembershipNo;
    }

    /**
     * Uses none of this model's state. The bio goes straight to HomeManager.uploadUserBio and the
     * new profile arrives through handler, so the about field here stays unchanged unless the
     * caller also calls setAbout.
     */
    @Override
    public void updateBio(String bio, IResponseHandler<UserProfileModel> handler, Object tag) {
        HomeManager.getInstance().uploadUserBio(bio, handler, tag);
    }

    @Override
    public List<String> getActiveCountryCodes() {
        return activeCountryCodes;
    }

    @Override
    public List<String> getActiveReviewCountryCodes() {
        return activeReviewCountryCodes;
    }

    @Override
    public List<String> getActivePhotoCountryCodes() {
        return activePhotoCountryCodes;
    }

    @Override
    public List<String> getActiveEventCountryCodes() {
        return activeEventCountryCodes;
    }

    @Override
    public List<String> getActiveVideoCountryCodes() {
        return activeVideoCountryCodes;
    }

    /**
     * Wraps filePath in a File without checking that the file exists. A null path throws
     * NullPointerException from the File constructor before any request is made, and type is
     * forwarded unchanged.
     */
    @Override
    public void updateAvatarCoverPhoto(String filePath, int type, IResponseHandler<UserProfileModel> handler, Object tag) {
        File file = new File(filePath);
        HomeManager.getInstance().uploadAvatarCover(type, file, handler, tag);
    }

    /**
     * Does not open any editor itself. It calls the listener at once with a null View, so the
     * listener must not use its argument, and a null listener turns this call into a no-op.
     */
    @Override
    public void goToEditCoverPhoto(View.OnClickListener listener) {
        if(listener != null) {
            listener.onClick(null);
        }
    }

    /**
     * Same pattern as goToEditCoverPhoto: a null View is passed to the listener, and nothing
     * happens without a listener.
     */
    @Override
    public void goToEditAvatar(View.OnClickListener listener) {
        if(listener!=null) {
            listener.onClick(null);
        }
    }

    /**
     * Same pattern again: the listener runs immediately with a null View, and a null listener is
     * skipped.
     */
    @Override
    public void goToEditBio(View.OnClickListener listener) {
        if(listener!=null) {
            listener.onClick(null);
        }
    }

    public int getPhoneConfirmStatus() {
        return phoneConfirmStatus;
    }

    public void setPhoneConfirmStatus(int phoneConfirmStatus) {
        this.phoneConfirmStatus = phoneConfirmStatus;
    }

    @Override
    public List<Integer> getActivePoiBookmarkRegionIds() {
        return activePoiBookmarkRegionIds;
    }

    @Override
    public List<Integer> getActiveCouponBookmarkRegionIds() {
        return activeCouponBookmarkRegionIds;
    }

    @Override
    public List<String> getActiveBookingCountryCodes() {
        return activeBookingCountryCodes;
    }

    @Override
    public void setActiveBookingCountryCodes(List<String> activeBookingCountryCodes) {
        this.activeBookingCountryCodes = activeBookingCountryCodes;
    }

    @Override
    public List<Integer> getActiveVoucherBookmarkRegionIds() {
        return activeVoucherBookmarkRegionIds;
    }

    /**
     * Returns this so calls can be chained, for example
     * model.setShowPrivacyPolicyUpdateDialog(true) yields the same model with the flag set.
     */
    public UserProfileModel setShowPrivacyPolicyUpdateDialog(boolean showPrivacyPolicyUpdateDialog) {
        this.showPrivacyPolicyUpdateDialog = showPrivacyPolicyUpdateDialog;
        return this;
    }

    /**
     * Zero tells Android that the parcelled data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field except tag. The order of the writes is the whole contract with the Parcel
     * constructor, so a field added here must be read at exactly the same position there, or every
     * later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.activePoiBookmarkRegionIds);
        dest.writeList(this.activeCouponBookmarkRegionIds);
        dest.writeList(this.activeVoucherBookmarkRegionIds);
        dest.writeList(this.activeLandmarkBookmarkRegionIds);
        // Booleans travel as one byte. For example, true is written as 1 and read back as 1 != 0,
        // which is true; any nonzero byte reads as true.
        dest.writeByte(this.isEmailVerified ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userType);
        dest.writeByte(this.isUsernameEditable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUsernameEditedByUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasPassword ? (byte) 1 : (byte) 0);
        dest.writeString(this.facebookName);
        dest.writeString(this.followerDisplayText);
        dest.writeByte(this.isMutuallyFollowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFacebookFriend ? (byte) 1 : (byte) 0);
        dest.writeString(this.membershipUrl);
        dest.writeInt(this.userId);
        dest.writeInt(this.status);
        dest.writeString(this.username);
        dest.writeString(this.fullname);
        dest.writeString(this.passwordMd5);
        dest.writeInt(this.genderId);
        dest.writeString(this.email);
        dest.writeString(this.about);
        dest.writeInt(this.regionId);
        dest.writeString(this.emailLanguage);
        dest.writeInt(this.siteId);
        dest.writeString(this.ssoUserId);
        dest.writeString(this.registerCountry);
        dest.writeInt(this.registerCountryUserId);
        dest.writeString(this.phone);
        dest.writeString(this.phoneConfirmTime);
        dest.writeInt(this.phoneConfirmStatus);
        dest.writeInt(this.phoneAreaCode);
        dest.writeInt(this.phoneAreaCodeId);
        dest.writeInt(this.userGrade);
        dest.writeString(this.userGradeName);
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.hasPhoto);
        dest.writeString(this.photoIcon);
        dest.writeString(this.facebookId);
        dest.writeString(this.huaweiId);
        dest.writeString(this.googleId);
        dest.writeInt(this.idolCount);
        dest.writeInt(this.fanCount);
        dest.writeInt(this.hitCount);
        dest.writeInt(this.reviewCount);
        dest.writeInt(this.editorChoiceReviewCount);
        dest.writeInt(this.bookmarkedRestaurantCount);
        dest.writeInt(this.bookmarkedOfferCount);
        dest.writeInt(this.bookmarkedVoucherCount);
        dest.writeInt(this.uploadedPhotoCount);
        dest.writeInt(this.eventCount);
        dest.writeInt(this.messageCount);
        dest.writeInt(this.likeCount);
        // writeStringList records a null list as null, and createStringArrayList returns null for
        // it, unlike the Integer lists above, which come back empty.
        dest.writeStringList(this.activeCountryCodes);
        dest.writeStringList(this.activeReviewCountryCodes);
        dest.writeStringList(this.activePhotoCountryCodes);
        dest.writeStringList(this.activeBookingCountryCodes);
        dest.writeStringList(this.activeEventCountryCodes);
        dest.writeStringList(this.activeInboxCountryCodes);
        dest.writeStringList(this.activeVideoCountryCodes);
        dest.writeByte(this.isFollower ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVIP ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mTempCountryId);
        dest.writeLong(this.amlMembershipNo);
        dest.writeInt(this.ageId);
        dest.writeInt(this.userTitle);
        dest.writeString(this.shortenUrl);
        dest.writeString(this.appleId);
	    dest.writeByte(isAmlTrueBinding ? (byte) 1 : (byte) 0);
	    dest.writeByte(showPrivacyPolicyUpdateDialog ? (byte) 1 : (byte) 0);
        // Each element is written through writeList, so each must be a type that Parcel can write
        // as a value.
        dest.writeList(this.personalSettings);
	    dest.writeByte(this.isAiaSimpleBound ? (byte) 1 : (byte) 0);
	    dest.writeString(this.aiaId);
	    // Declared near the top of the class but written last. The position in this method, not
	    // the declaration order, is what the constructor must match.
	    dest.writeByte(this.isWeakPassword ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected and reached through CREATOR.createFromParcel. It must consume the Parcel in
     * exactly the order writeToParcel filled it.
     */
    protected UserProfileModel(Parcel in) {
        // A fresh list is created first because readList appends into an existing list rather than
        // returning one. A list that was written as null therefore arrives here as an empty list.
        this.activePoiBookmarkRegionIds = new ArrayList<Integer>();
        in.readList(this.activePoiBookmarkRegionIds, Integer.class.getClassLoader());
        this.activeCouponBookmarkRegionIds = new ArrayList<Integer>();
        in.readList(this.activeCouponBookmarkRegionIds, Integer.class.getClassLoader());
        this.activeVoucherBookmarkRegionIds = new ArrayList<Integer>();
        in.readList(this.activeVoucherBookmarkRegionIds, Integer.class.getClassLoader());
        this.activeLandmarkBookmarkRegionIds = new ArrayList<Integer>();
        in.readList(this.activeLandmarkBookmarkRegionIds, Integer.class.getClassLoader());
        // Mirrors the byte write: any nonzero byte becomes true.
        this.isEmailVerified = in.readByte() != 0;
        this.userType = in.readInt();
        this.isUsernameEditable = in.readByte() != 0;
        this.isUsernameEditedByUser = in.readByte() != 0;
        this.hasPassword = in.readByte() != 0;
        this.facebookName = in.readString();
        this.followerDisplayText = in.readString();
        this.isMutuallyFollowed = in.readByte() != 0;
        this.isFacebookFriend = in.readByte() != 0;
        this.membershipUrl = in.readString();
        this.userId = in.readInt();
        this.status = in.readInt();
        this.username = in.readString();
        this.fullname = in.readString();
        this.passwordMd5 = in.readString();
        this.genderId = in.readInt();
        this.email = in.readString();
        this.about = in.readString();
        this.regionId = in.readInt();
        this.emailLanguage = in.readString();
        this.siteId = in.readInt();
        this.ssoUserId = in.readString();
        this.registerCountry = in.readString();
        this.registerCountryUserId = in.readInt();
        this.phone = in.readString();
        this.phoneConfirmTime = in.readString();
        this.phoneConfirmStatus = in.readInt();
        this.phoneAreaCode = in.readInt();
        this.phoneAreaCodeId = in.readInt();
        this.userGrade = in.readInt();
        this.userGradeName = in.readString();
        this.isFollowed = in.readByte() != 0;
        this.hasPhoto = in.readInt();
        this.photoIcon = in.readString();
        this.facebookId = in.readString();
        this.huaweiId = in.readString();
        this.googleId = in.readString();
        this.idolCount = in.readInt();
        this.fanCount = in.readInt();
        this.hitCount = in.readInt();
        this.reviewCount = in.readInt();
        this.editorChoiceReviewCount = in.readInt();
        this.bookmarkedRestaurantCount = in.readInt();
        this.bookmarkedOfferCount = in.readInt();
        this.bookmarkedVoucherCount = in.readInt();
        this.uploadedPhotoCount = in.readInt();
        this.eventCount = in.readInt();
        this.messageCount = in.readInt();
        this.likeCount = in.readInt();
        // createStringArrayList allocates the list itself and yields null when a null list was
        // written, so callers of these getters still need a null check.
        this.activeCountryCodes = in.createStringArrayList();
        this.activeReviewCountryCodes = in.createStringArrayList();
        this.activePhotoCountryCodes = in.createStringArrayList();
        this.activeBookingCountryCodes = in.createStringArrayList();
        this.activeEventCountryCodes = in.createStringArrayList();
        this.activeInboxCountryCodes = in.createStringArrayList();
        this.activeVideoCountryCodes = in.createStringArrayList();
        this.isFollower = in.readByte() != 0;
        this.isVIP = in.readByte() != 0;
        this.mTempCountryId = in.readInt();
        this.amlMembershipNo = in.readLong();
        this.ageId = in.readInt();
        this.userTitle = in.readInt();
        this.shortenUrl = in.readString();
        this.appleId = in.readString();
	    this.isAmlTrueBinding = in.readByte() != 0;
	    this.showPrivacyPolicyUpdateDialog = in.readByte() != 0;
        // Created before readList for the same reason as the Integer lists. The
        // ShareSettingListModel class loader lets readList recreate elements of that type.
        this.personalSettings = new ArrayList<ShareSettingListModel>();
        in.readList(personalSettings,ShareSettingListModel.class.getClassLoader());
	    this.isAiaSimpleBound = in.readByte() != 0;
	    this.aiaId = in.readString();
	    // The last read matches the last write in writeToParcel. Any new field belongs after this
	    // line and after the matching write.
	    this.isWeakPassword = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances. createFromParcel
     * delegates to the protected constructor, and newArray returns an array whose slots are all
     * null.
     */
    public static final Parcelable.Creator<UserProfileModel> CREATOR = new Parcelable.Creator<UserProfileModel>() {
        @Override
        public UserProfileModel createFromParcel(Parcel source) {
            return new UserProfileModel(source);
        }

        @Override
        public UserProfileModel[] newArray(int size) {
            return new UserProfileModel[size];
        }
    };
}
