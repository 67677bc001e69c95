/*
 * Turns the server's answer to a profile update into a parcelable model holding the Succeed text
 * and the updated user. fromJSONObject sets the status, then reads the first Data element and its
 * first User element. It returns early with only the status set when Data or its first element is
 * missing. The Parcel methods write and read the fields in the same order.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSetInfoApiModel extends ApiModel implements Parcelable {
    public String succeed;
    public UserModel user;

    public static UserSetInfoApiModel fromJSONObject(JSONObject jsonObject)
    {
        UserSetInfoApiModel userModel = new UserSetInfoApiModel();
        userModel.parseStatus(jsonObject);
        JSONObject root = jsonObject.optJSONObject("Root");
        JSONArray array = root.optJSONArray("Data");
        if (array == null) {
            return userModel;
        }

        JSONObject data = array.optJSONObject(0);
        // An empty Data array, or a first element that is not an object, also ends here with only
        // the status fields set.
        if (data == null) {
            return userModel;
        }

        // optString gives a default string instead of null, so succeed is non-null once the first
        // Data element exists.
        userModel.succeed = data.optString("Succeed");

        // User
        JSONArray usersArray = data.optJSONArray("User");
        if (usersArray != null) {
            JSONObject user = usersArray.optJSONObject(0);
            userModel.user = UserModel.parse(user);
            // SnapUserId and Bio are set after UserModel.parse, replacing any values parse gave
            // them. SnapUserId is taken from the Id key.
            userModel.user.SnapUserId = user.optString("Id");
            userModel.user.Bio = user.optString("Bio");
        }

        return userModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is succeed, user, apiStatus, apiChecksum, matching the reads in the Parcel
        // constructor.
        dest.writeString(this.succeed);
        dest.writeParcelable(this.user, 0);
        dest.writeInt(this.apiStatus);
        dest.writeString(this.apiChecksum);
    }

    public UserSetInfoApiModel() {
    }

    private UserSetInfoApiModel(Parcel in) {
        this.succeed = in.readString();
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        this.apiStatus = in.readInt();
        this.apiChecksum = in.readString();
    }

    public static final Parcelable.Creator<UserSetInfoApiModel> CREATOR = new Parcelable.Creator<UserSetInfoApiModel>() {
        @Override
        public UserSetInfoApiModel createFromParcel(Parcel source) {
            return new UserSetInfoApiModel(source);
        }

        @Override
        public UserSetInfoApiModel[] newArray(int size) {
            return new UserSetInfoApiModel[size];
        }
    };
}
