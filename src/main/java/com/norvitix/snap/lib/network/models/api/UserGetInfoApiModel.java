/*
 * Turns the server's user-info answer into a parcelable model holding the user and the place data.
 * fromJSONObject sets the status first. It then uses first to reach Data, UserInfo and Poi,
 * whether each comes as an object or as a one-element array, and hands each part to
 * UserModel.parse or PoiModel.parse. writeToParcel and the Parcel constructor use the same field
 * order.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import org.json.JSONObject;

public class UserGetInfoApiModel extends ApiModel implements Parcelable {
    public UserModel user;
    public PoiModel poi;

    /**
     * Expects "Root". Without "Data", only the status fields are set. user and poi stay null when
     * their parts are absent.
     */
    public static UserGetInfoApiModel fromJSONObject(JSONObject jsonObject)
    {
        UserGetInfoApiModel userModel = new UserGetInfoApiModel();
        userModel.parseStatus(jsonObject);
        JSONObject root = jsonObject.optJSONObject("Root");
        // first accepts a null parent, so a missing Root also ends here with only the status
        // fields set.
        JSONObject data = first(root, "Data");
        if (data == null) {
            return userModel;
        }

        // UserInfo
        JSONObject user = first(data, "UserInfo");
        if (user != null) {
            userModel.user = UserModel.parse(user);
            // Bio is set after UserModel.parse, so this value replaces whatever parse stored
            // there.
            userModel.user.Bio = user.optString("Bio");
        }

        // Poi
        JSONObject poi = first(data, "Poi");
        if (poi != null) {
            userModel.poi = PoiModel.parse(poi);
        }

        return userModel;
    }

    /** The legacy answer's part under key, given as an object or as a one-element array. */
    private static JSONObject first(JSONObject parent, String key) {
        // A value stored as an object wins, and the array branch runs only when no object is
        // found. For {"Data":[{...}]} the result is element 0. For an empty array, a missing key
        // or a null parent, it is null.
        JSONObject part = parent == null ? null : parent.optJSONObject(key);
        if (part == null && parent != null && parent.optJSONArray(key) != null) {
            part = parent.optJSONArray(key).optJSONObject(0);
        }
        return part;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is user, poi, apiStatus, apiChecksum, and the Parcel constructor reads the
        // fields back in that order.
        dest.writeParcelable(this.user, 0);
        dest.writeParcelable(this.poi, 1);
        dest.writeInt(this.apiStatus);
        dest.writeString(this.apiChecksum);
    }

    public UserGetInfoApiModel() {
    }

    private UserGetInfoApiModel(Parcel in) {
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        this.poi = in.readParcelable(PoiModel.class.getClassLoader());
        this.apiStatus = in.readInt();
        this.apiChecksum = in.readString();
    }

    public static final Parcelable.Creator<UserGetInfoApiModel> CREATOR = new Parcelable.Creator<UserGetInfoApiModel>() {
        @Override
        public UserGetInfoApiModel createFromParcel(Parcel source) {
            return new UserGetInfoApiModel(source);
        }

        @Override
        public UserGetInfoApiModel[] newArray(int size) {
            return new UserGetInfoApiModel[size];
        }
    };
}
