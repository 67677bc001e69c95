/*
 * Turns the server's answer to a follow or unfollow request into a parcelable model that can be
 * passed between Android components. fromJSONObject first fills the status fields through
 * parseStatus. It then walks Root, Data and the nested arrays, taking only element 0 at each
 * level, and builds a UserSettingModel from the Notification, Sharing and Privacy groups. The
 * nested settings types hold 0/1 server flags as booleans. Each one writes its fields to a Parcel
 * in a fixed order, and its private Parcel constructor reads them back in that same order, so the
 * two lists must always change together.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFollowApiModel extends ApiModel implements Parcelable {
    /**
     * Read from Data[0].Follows[0].Follow[0].SSOUserId. It stays null when either the Follows
     * array or the Follow array is absent.
     */
    public String ssoUserId;
    /**
     * Raw text of Data[0].Succeed, kept as a string and never turned into a boolean.
     */
    public String succeed;
    public String unFollows;
    /**
     * Set to a new UserSettingModel whenever Data is present, even when UserSettings is missing.
     * In that case its three parts stay null.
     */
    public UserSettingModel userSetting;

    public static UserFollowApiModel fromJSONObject(JSONObject jsonObject)
    {
        UserFollowApiModel followModel = new UserFollowApiModel();
        // Status is parsed before the Data check, so an answer without Data still returns its
        // status and checksum.
        followModel.parseStatus(jsonObject);

        JSONObject root = jsonObject.optJSONObject("Root");
        JSONArray array = root.optJSONArray("Data");
        // Without a Data array, only the status fields are set and every other field stays null.
        if (array == null) {
            return followModel;
        }

        // Only the first Data element is read, and any further elements are ignored.
        JSONObject data = array.optJSONObject(0);

        JSONArray follows = data.optJSONArray("Follows");
        if (follows != null) {
            // Follows and Follow are both arrays, and only element 0 of each is used. With several
            // followed users, only the first id is kept.
            JSONArray followArray = follows.optJSONObject(0).optJSONArray("Follow");
            if (followArray != null) {
                followModel.ssoUserId = followArray.optJSONObject(0).optString("SSOUserId");
            }
        }

        // optString gives a default string instead of null for a missing key, so succeed and
        // unFollows are always non-null once Data exists.
        followModel.succeed = data.optString("Succeed");
        followModel.unFollows = data.optString("UnFollows");

        // userSetting
        followModel.userSetting = new UserSettingModel();

        JSONArray userSettings = data.optJSONArray("UserSettings");
        if (userSettings != null) {
            // As with Data, only the first settings object is used.
            JSONObject setting = userSettings.optJSONObject(0);

            // notification
            JSONArray notifications = setting.optJSONArray("Notification");
            if (notifications != null) {
                JSONObject obj = notifications.optJSONObject(0);

                UserNotificationModel notification = new UserNotificationModel();
                // Each flag comes as an integer. Zero gives false, and so does a missing key,
                // because optInt falls back to 0. Any other value gives true. For example,
                // {"IsNotifyPhotoBeingLiked": 1} sets isNotifyPhotoBeingLiked to true, while an
                // object without that key leaves it false.
                notification.isNotifyFollowingPostedPhoto = (0 != obj.optInt("IsNotifyFollowingPostedPhoto"));
                notification.IsNotifyMarketPromotion = (0 != obj.optInt("IsNotifyMarketPromotion"));
                notification.isNotifyPhotoBeingCommented = (0 != obj.optInt("IsNotifyPhotoBeingCommented"));
                notification.isNotifyPhotoBeingLiked = (0 != obj.optInt("IsNotifyPhotoBeingLiked"));
                notification.isNotifyPhotoCommentedBySomeone = (0 != obj.optInt("IsNotifyPhotoCommentedBySomeone"));
                notification.isNotifyUserBeingFollowed = (0 != obj.optInt("IsNotifyUserBeingFollowed"));
                notification.isNotifyUserBeingTagged = (0 != obj.optInt("IsNotifyUserBeingTagged"));
                notification.isNotifyPhotoBookmarked = (0 != obj.optInt("IsNotifyPhotoBookmarkedBySomeone"));

                // The notification model is attached only when the Notification array exists;
                // otherwise userNotification stays null.
                followModel.userSetting.userNotification = notification;
            }

            // sharing
            JSONArray sharings = setting.optJSONArray("Sharing");
            if (sharings != null) {
                JSONObject obj = sharings.optJSONObject(0);

                UserSharingModel sharing = new UserSharingModel();
                // Uses the same 0/non-zero rule as the notification flags. A group without
                // IsQqEnabled, for instance, gives isQqEnabled false.
                sharing.isFacebookEnabled = (0 != obj.optInt("IsFacebookEnabled"));
                sharing.isPostWhenFollowOtherUser = (0 != obj.optInt("IsPostWhenFollowOtherUser"));
                sharing.isPostWhenLikePhoto = (0 != obj.optInt("IsPostWhenLikePhoto"));
                sharing.isPostWhenPostComment = (0 != obj.optInt("IsPostWhenPostComment"));
                sharing.isPostWhenPostPhoto = (0 != obj.optInt("IsPostWhenPostPhoto"));
                sharing.isQqEnabled = (0 != obj.optInt("IsQqEnabled"));
                sharing.isTwitterEnabled = (0 != obj.optInt("IsTwitterEnabled"));
                sharing.isWeiboEnabled = (0 != obj.optInt("IsWeiboEnabled"));

                // Attached only when the Sharing array exists, so userSharing can be null while
                // the other parts are set.
                followModel.userSetting.userSharing = sharing;
            }

            // privacy
            JSONArray privacies = setting.optJSONArray("Privacy");
            if (privacies != null) {
                JSONObject obj = privacies.optJSONObject(0);

                UserPrivacyModel privacy = new UserPrivacyModel();
                // Privacy carries a single flag, read with the same 0/non-zero rule and attached
                // only when the Privacy array exists.
                privacy.isNeedApprovalBeforeBeingTagged = (0 != obj.optInt("IsNeedApprovalBeforeBeingTagged"));

                followModel.userSetting.userPrivacy = privacy;
            }
        }

        return followModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ssoUserId);
        dest.writeString(this.succeed);
        dest.writeString(this.unFollows);
        // writeParcelable also stores the class name, and a null userSetting is written as null,
        // so it comes back as null.
        dest.writeParcelable(this.userSetting, 0);
        dest.writeInt(this.apiStatus);
        dest.writeString(this.apiChecksum);
    }

    public UserFollowApiModel() {
    }

    /**
     * Called only through CREATOR. Passing UserSettingModel's class loader lets readParcelable
     * find the nested class.
     */
    private UserFollowApiModel(Parcel in) {
        this.ssoUserId = in.readString();
        this.succeed = in.readString();
        this.unFollows = in.readString();
        this.userSetting = in.readParcelable(UserSettingModel.class.getClassLoader());
        this.apiStatus = in.readInt();
        this.apiChecksum = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild the object from a Parcel. newArray
     * returns an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<UserFollowApiModel> CREATOR = new Parcelable.Creator<UserFollowApiModel>() {
        @Override
        public UserFollowApiModel createFromParcel(Parcel source) {
            return new UserFollowApiModel(source);
        }

        @Override
        public UserFollowApiModel[] newArray(int size) {
            return new UserFollowApiModel[size];
        }
    };

    /**
     * Groups the three settings parts. Any of them may be null, and a null part comes back as null
     * after the Parcel round trip.
     */
    public static class UserSettingModel implements Parcelable {
        public UserNotificationModel userNotification;
        public UserPrivacyModel userPrivacy;
        public UserSharingModel userSharing;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is privacy, notification, sharing, which differs from the field order
            // above. The Parcel constructor reads in this same order, and both must stay matched.
            dest.writeParcelable(this.userPrivacy, 0);
            dest.writeParcelable(this.userNotification, 0);
            dest.writeParcelable(this.userSharing, flags);
        }

        public UserSettingModel() {
        }

        private UserSettingModel(Parcel in) {
            this.userPrivacy = in.readParcelable(UserPrivacyModel.class.getClassLoader());
            this.userNotification = in.readParcelable(UserNotificationModel.class.getClassLoader());
            this.userSharing = in.readParcelable(UserSharingModel.class.getClassLoader());
        }

        public static final Parcelable.Creator<UserSettingModel> CREATOR = new Parcelable.Creator<UserSettingModel>() {
            @Override
            public UserSettingModel createFromParcel(Parcel source) {
                return new UserSettingModel(source);
            }

            @Override
            public UserSettingModel[] newArray(int size) {
                return new UserSettingModel[size];
            }
        };
    }

    /**
     * Notification switches. Each one is stored in the Parcel as a single byte, 1 for true and 0
     * for false.
     */
    public static class UserNotificationModel implements Parcelable {
        public boolean isNotifyFollowingPostedPhoto;
        public boolean IsNotifyMarketPromotion;
        public boolean isNotifyPhotoBeingCommented;
        public boolean isNotifyPhotoBeingLiked;
        public boolean isNotifyPhotoCommentedBySomeone;
        public boolean isNotifyUserBeingFollowed;
        public boolean isNotifyUserBeingTagged;
        public boolean isNotifyCommentTaggedBySomeone;
        public boolean isNotifyPhotoBookmarked;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.isNotifyFollowingPostedPhoto ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNotifyPhotoBeingCommented ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNotifyPhotoBeingLiked ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNotifyPhotoCommentedBySomeone ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNotifyUserBeingFollowed ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNotifyUserBeingTagged ? (byte) 1 : (byte) 0);
            // IsNotifyMarketPromotion is written seventh rather than in declaration order, and the
            // constructor reads it seventh. If the two lists drift apart, every later flag shifts
            // by one.
            dest.writeByte(this.IsNotifyMarketPromotion ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNotifyCommentTaggedBySomeone ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNotifyPhotoBookmarked ? (byte) 1 : (byte) 0);
        }

        public UserNotificationModel() {
        }

        private UserNotificationModel(Parcel in) {
            // readByte() != 0 turns the stored 1 or 0 back into a boolean.
            this.isNotifyFollowingPostedPhoto = in.readByte() != 0;
            this.isNotifyPhotoBeingCommented = in.readByte() != 0;
            this.isNotifyPhotoBeingLiked = in.readByte() != 0;
            this.isNotifyPhotoCommentedBySomeone = in.readByte() != 0;
            this.isNotifyUserBeingFollowed = in.readByte() != 0;
            this.isNotifyUserBeingTagged = in.readByte() != 0;
            this.IsNotifyMarketPromotion = in.readByte() != 0;
            this.isNotifyCommentTaggedBySomeone = in.readByte() != 0;
            this.isNotifyPhotoBookmarked = in.readByte() != 0;
        }

        public static final Parcelable.Creator<UserNotificationModel> CREATOR = new Parcelable.Creator<UserNotificationModel>() {
            @Override
            public UserNotificationModel createFromParcel(Parcel source) {
                return new UserNotificationModel(source);
            }

            @Override
            public UserNotificationModel[] newArray(int size) {
                return new UserNotificationModel[size];
            }
        };
    }

    public static class UserPrivacyModel implements Parcelable {
        /**
         * The only privacy setting, stored as one byte in the Parcel.
         */
        public boolean isNeedApprovalBeforeBeingTagged;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.isNeedApprovalBeforeBeingTagged ? (byte) 1 : (byte) 0);
        }

        public UserPrivacyModel() {
        }

        private UserPrivacyModel(Parcel in) {
            this.isNeedApprovalBeforeBeingTagged = in.readByte() != 0;
        }

        public static final Parcelable.Creator<UserPrivacyModel> CREATOR = new Parcelable.Creator<UserPrivacyModel>() {
            @Override
            public UserPrivacyModel createFromParcel(Parcel source) {
                return new UserPrivacyModel(source);
            }

            @Override
            public UserPrivacyModel[] newArray(int size) {
                return new UserPrivacyModel[size];
            }
        };
    }

    /**
     * Sharing switches, written to the Parcel as eight bytes in declaration order and read back in
     * the same order.
     */
    public static class UserSharingModel implements Parcelable {
        public boolean isFacebookEnabled;
        public boolean isPostWhenFollowOtherUser;
        public boolean isPostWhenLikePhoto;
        public boolean isPostWhenPostComment;
        public boolean isPostWhenPostPhoto;
        public boolean isQqEnabled;
        public boolean isTwitterEnabled;
        public boolean isWeiboEnabled;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.isFacebookEnabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isPostWhenFollowOtherUser ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isPostWhenLikePhoto ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isPostWhenPostComment ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isPostWhenPostPhoto ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isQqEnabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isTwitterEnabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isWeiboEnabled ? (byte) 1 : (byte) 0);
        }

        public UserSharingModel() {
        }

        private UserSharingModel(Parcel in) {
            this.isFacebookEnabled = in.readByte() != 0;
            this.isPostWhenFollowOtherUser = in.readByte() != 0;
            this.isPostWhenLikePhoto = in.readByte() != 0;
            this.isPostWhenPostComment = in.readByte() != 0;
            this.isPostWhenPostPhoto = in.readByte() != 0;
            this.isQqEnabled = in.readByte() != 0;
            this.isTwitterEnabled = in.readByte() != 0;
            this.isWeiboEnabled = in.readByte() != 0;
        }

        public static final Parcelable.Creator<UserSharingModel> CREATOR = new Parcelable.Creator<UserSharingModel>() {
            @Override
            public UserSharingModel createFromParcel(Parcel source) {
                return new UserSharingModel(source);
            }

            @Override
            public UserSharingModel[] newArray(int size) {
                return new UserSharingModel[size];
            }
        };
    }
}
