/*
 * Builds a feedback type from a JSON object and carries it between Android components as a
 * Parcelable. The parcel holds id then name, and the private constructor reads them back in that
 * same order.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FeedbackTypeModel implements Parcelable {

    public String id;
    public String name;

    public FeedbackTypeModel() {
    }

    /**
     * A missing "Id" or "Name" key gives an empty string from optString, so neither field is null
     * after parsing.
     */
    public static FeedbackTypeModel parse(JSONObject jObj) {
        FeedbackTypeModel obj = new FeedbackTypeModel();
        obj.id = jObj.optString("Id");
        obj.name = jObj.optString("Name");
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<FeedbackTypeModel> CREATOR = new Parcelable.Creator<FeedbackTypeModel>() {
        @Override
        public FeedbackTypeModel createFromParcel(Parcel source) {
            return new FeedbackTypeModel(source);
        }

        @Override
        public FeedbackTypeModel[] newArray(int size) {
            return new FeedbackTypeModel[size];
        }
    };

    private FeedbackTypeModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }
}
