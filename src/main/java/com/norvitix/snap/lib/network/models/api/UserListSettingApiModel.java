/*
 * Turns the server's user-settings answer into a parcelable model holding the user and the user's
 * notification, sharing and privacy settings. fromJSONObject sets the status, then reads only
 * element 0 of Data and of each nested array. It reuses the settings types declared in
 * UserFollowApiModel, so both classes share one Parcel layout for settings. Its key mapping
 * differs from UserFollowApiModel in two places: it also reads IsNotifyCommentTaggedBySomeone, and
 * it takes the privacy flag from a key without the Is prefix.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListSettingApiModel extends ApiModel implements Parcelable {
    public UserModel user;
    /**
     * Non-null whenever Data is present. Its three parts stay null when their groups are missing.
     */
    public UserFollowApiModel.UserSettingModel userSetting;

    public static UserListSettingApiModel fromJSONObject(JSONObject jsonObject)
    {
        UserListSettingApiModel userModel = new UserListSettingApiModel();
        userModel.parseStatus(jsonObject);

        JSONObject root = jsonObject.optJSONObject("Root");
        JSONArray array = root.optJSONArray("Data");
        // Without a Data array, only the status fields are set.
        if (array == null) {
            return userModel;
        }

        JSONObject data = array.optJSONObject(0);

        // User
        JSONArray usersArray = data.optJSONArray("User");
        if (usersArray != null) {
            JSONObject user = usersArray.optJSONObject(0);
            // Only the first User element is parsed. user stays null when the User array is
            // absent.
            userModel.user = UserModel.parse(user);
        }

        // userSetting
        userModel.userSetting = new UserFollowApiModel.UserSettingModel();

        // userSetting is created before UserSettings is checked, so callers get an empty settings
        // object rather than null once Data exists.
        JSONArray userSettings = data.optJSONArray("UserSettings");
        if (userSettings != null) {
            JSONObject setting = userSettings.optJSONObject(0);

            // notification
            JSONArray notifications = setting.optJSONArray("Notification");
            if (notifications != null) {
                JSONObject obj = notifications.optJSONObject(0);

                UserFollowApiModel.UserNotificationModel notification = new UserFollowApiModel.UserNotificationModel();
                // Flags follow the 0/non-zero rule: a missing key or 0 gives false, and any other
                // number gives true. For example, "IsNotifyUserBeingTagged": 2 gives true.
                notification.isNotifyFollowingPostedPhoto = (0 != obj.optInt("IsNotifyFollowingPostedPhoto"));
                notification.IsNotifyMarketPromotion = (0 != obj.optInt("IsNotifyMarketPromotion"));
                notification.isNotifyPhotoBeingCommented = (0 != obj.optInt("IsNotifyPhotoBeingCommented"));
                notification.isNotifyPhotoBeingLiked = (0 != obj.optInt("IsNotifyPhotoBeingLiked"));
                notification.isNotifyPhotoCommentedBySomeone = (0 != obj.optInt("IsNotifyPhotoCommentedBySomeone"));
                notification.isNotifyUserBeingFollowed = (0 != obj.optInt("IsNotifyUserBeingFollowed"));
                notification.isNotifyUserBeingTagged = (0 != obj.optInt("IsNotifyUserBeingTagged"));
                // This method also fills isNotifyCommentTaggedBySomeone, which
                // UserFollowApiModel's parsing leaves at its default.
                notification.isNotifyCommentTaggedBySomeone = (0 != obj.optInt("IsNotifyCommentTaggedBySomeone"));
                notification.isNotifyPhotoBookmarked = (0 != obj.optInt("IsNotifyPhotoBookmarkedBySomeone"));

                userModel.userSetting.userNotification = notification;
            }

            // sharing
            JSONArray sharings = setting.optJSONArray("Sharing");
            if (sharings != null) {
                JSONObject obj = sharings.optJSONObject(0);

                UserFollowApiModel.UserSharingModel sharing = new UserFollowApiModel.UserSharingModel();
                // Same 0/non-zero rule. Each sharing flag is read from the key of the same name
                // with a capital first letter.
                sharing.isFacebookEnabled = (0 != obj.optInt("IsFacebookEnabled"));
                sharing.isPostWhenFollowOtherUser = (0 != obj.optInt("IsPostWhenFollowOtherUser"));
                sharing.isPostWhenLikePhoto = (0 != obj.optInt("IsPostWhenLikePhoto"));
                sharing.isPostWhenPostComment = (0 != obj.optInt("IsPostWhenPostComment"));
                sharing.isPostWhenPostPhoto = (0 != obj.optInt("IsPostWhenPostPhoto"));
                sharing.isQqEnabled = (0 != obj.optInt("IsQqEnabled"));
                sharing.isTwitterEnabled = (0 != obj.optInt("IsTwitterEnabled"));
                sharing.isWeiboEnabled = (0 != obj.optInt("IsWeiboEnabled"));

                userModel.userSetting.userSharing = sharing;
            }

            // privacy
            JSONArray privacies = setting.optJSONArray("Privacy");
            if (privacies != null) {
                JSONObject obj = privacies.optJSONObject(0);

                UserFollowApiModel.UserPrivacyModel privacy = new UserFollowApiModel.UserPrivacyModel();
                // The key here has no Is prefix, unlike the IsNeedApprovalBeforeBeingTagged key
                // read in UserFollowApiModel.
                privacy.isNeedApprovalBeforeBeingTagged = (0 != obj.optInt("NeedApprovalBeforeBeingTagged"));

                userModel.userSetting.userPrivacy = privacy;
            }
        }

        return userModel;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, 0);
        dest.writeParcelable(this.userSetting, 0);
        dest.writeInt(this.apiStatus);
        dest.writeString(this.apiChecksum);
    }

    public UserListSettingApiModel() {
    }

    private UserListSettingApiModel(Parcel in) {
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        // The nested class's loader lets readParcelable find UserSettingModel, which in turn reads
        // its own parts.
        this.userSetting = in.readParcelable(UserFollowApiModel.UserSettingModel.class.getClassLoader());
        this.apiStatus = in.readInt();
        this.apiChecksum = in.readString();
    }

    public static final Parcelable.Creator<UserListSettingApiModel> CREATOR = new Parcelable.Creator<UserListSettingApiModel>() {
        @Override
        public UserListSettingApiModel createFromParcel(Parcel source) {
            return new UserListSettingApiModel(source);
        }

        @Override
        public UserListSettingApiModel[] newArray(int size) {
            return new UserListSettingApiModel[size];
        }
    };
}
