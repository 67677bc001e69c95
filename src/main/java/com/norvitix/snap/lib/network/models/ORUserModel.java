/*
 * Holds a signed-in user's account fields and sharing preferences, built from a JSON response by
 * parse and passed between components as a Parcelable. parse reads eleven string fields and turns
 * each preference from a "1" string into a boolean. The parcel carries the same eleven strings
 * followed by six preference bytes, and the private constructor must read them in exactly that
 * order.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ORUserModel implements Parcelable {
    public String Email;
    public String FacebookId;
    public String Grade;
    public String Id;
    public String Name;
    public String RegisterCountry;
    public String RegisterCountryUserId;
    public String SSOToken;
    public String SSOUserId;
    public String SNSTypeId;
    public String SNSId;
    /**
     * UserPreferences is an inner class created for each instance, so parse and the Parcel
     * constructor can set its fields directly without a null check.
     */
    public UserPreferences UserPreferences = new UserPreferences();
    class UserPreferences{
        public boolean FacebookAutoPublishApprovedReview;
        public boolean FacebookShareBookmarks;
        public boolean FacebookShareLikes;
        public boolean SNSAutoPublishApprovedReview;
        public boolean SNSShareBookmarks;
        public boolean SNSShareLikes;
    }

    /**
     * Every string field comes from optString, so a missing key yields an empty string rather than
     * null.
     */
    public static ORUserModel parse(JSONObject data) {
        ORUserModel userModel = new ORUserModel();
        userModel.Email = data.optString("Email");
        userModel.FacebookId = data.optString("FacebookId");
        userModel.Grade = data.optString("Grade");
        userModel.Id = data.optString("Id");
        userModel.Name = data.optString("Name");
        userModel.RegisterCountry = data.optString("RegisterCountry");
        userModel.RegisterCountryUserId = data.optString("RegisterCountryUserId");
        userModel.SSOToken = data.optString("SSOToken");
        userModel.SSOUserId = data.optString("SSOUserId");
        userModel.SNSTypeId = data.optString("SNSTypeId");
        userModel.SNSId = data.optString("SNSId");
        JSONArray userPreferencesJSONArray = data.optJSONArray("UserPreferences");
        // When "UserPreferences" is absent or not an array, this block is skipped and all six
        // preferences keep their default of false.
        if(userPreferencesJSONArray != null){
            // Only the first element is read. An empty array or a non-object first element leaves
            // every preference false.
            JSONObject userPreferencesJSONObj = userPreferencesJSONArray.optJSONObject(0);
            // Substituting an empty object lets the six lookups below run unchanged; each one then
            // reads an empty string and sets false.
            if(userPreferencesJSONObj == null){
                userPreferencesJSONObj = new JSONObject();
            }
            // Only the text "1" gives true, so "0", "true" or a missing key all give false. A
            // numeric 1 also gives true, since optString renders it as "1".
            userModel.UserPreferences.FacebookAutoPublishApprovedReview =  "1".equals(userPreferencesJSONObj.optString("FacebookAutoPublishApprovedReview"));
            userModel.UserPreferences.FacebookShareBookmarks =  "1".equals(userPreferencesJSONObj.optString("FacebookShareBookmarks"));
            userModel.UserPreferences.FacebookShareLikes =  "1".equals(userPreferencesJSONObj.optString("FacebookShareLikes"));
            userModel.UserPreferences.SNSAutoPublishApprovedReview =  "1".equals(userPreferencesJSONObj.optString("SNSAutoPublishApprovedReview"));
            userModel.UserPreferences.SNSShareBookmarks =  "1".equals(userPreferencesJSONObj.optString("SNSShareBookmarks"));
            userModel.UserPreferences.SNSShareLikes =  "1".equals(userPreferencesJSONObj.optString("SNSShareLikes"));
        }
        return userModel;
    }

    public ORUserModel() {

    }

    /**
     * Reads the eleven strings and then six bytes, mirroring writeToParcel; any byte other than 0
     * is read as true.
     */
    private ORUserModel(Parcel in) {
        this.Email = in.readString();
        this.FacebookId = in.readString();
        this.Grade = in.readString();
        this.Id = in.readString();
        this.Name = in.readString();
        this.RegisterCountry = in.readString();
        this.RegisterCountryUserId = in.readString();
        this.SSOToken = in.readString();
        this.SSOUserId = in.readString();
        this.SNSTypeId = in.readString();
        this.SNSId = in.readString();
        this.UserPreferences.FacebookAutoPublishApprovedReview = in.readByte() != 0;
        this.UserPreferences.FacebookShareBookmarks = in.readByte() != 0;
        this.UserPreferences.FacebookShareLikes = in.readByte() != 0;
        this.UserPreferences.SNSAutoPublishApprovedReview = in.readByte() != 0;
        this.UserPreferences.SNSShareBookmarks = in.readByte() != 0;
        this.UserPreferences.SNSShareLikes = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Email);
        dest.writeString(this.FacebookId);
        dest.writeString(this.Grade);
        dest.writeString(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.RegisterCountry);
        dest.writeString(this.RegisterCountryUserId);
        dest.writeString(this.SSOToken);
        dest.writeString(this.SSOUserId);
        dest.writeString(this.SNSTypeId);
        dest.writeString(this.SNSId);
        // Each preference is stored as one byte, 1 for true and 0 for false, after all the
        // strings.
        dest.writeByte(this.UserPreferences.FacebookAutoPublishApprovedReview ? (byte) 1 : (byte) 0);
        dest.writeByte(this.UserPreferences.FacebookShareBookmarks ? (byte) 1 : (byte) 0);
        dest.writeByte(this.UserPreferences.FacebookShareLikes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.UserPreferences.SNSAutoPublishApprovedReview ? (byte) 1 : (byte) 0);
        dest.writeByte(this.UserPreferences.SNSShareBookmarks ? (byte) 1 : (byte) 0);
        dest.writeByte(this.UserPreferences.SNSShareLikes ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ORUserModel> CREATOR = new Creator<ORUserModel>() {
        @Override
        public ORUserModel createFromParcel(Parcel source) {
            return new ORUserModel(source);
        }

        @Override
        public ORUserModel[] newArray(int size) {
            return new ORUserModel[size];
        }
    };
}
