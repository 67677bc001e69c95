/*
 * Holds a landmark and moves it through a Parcel. Six fields are written in a fixed order, and the
 * private constructor reads them back in the same order.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LandmarkModel implements Parcelable {

    public String objectType;
    public int countryId;
    public String name;
    public long id;
    public long orLandmarkId;
    public String tags;
    /**
     * isChecked is not part of the parcel, so a copy made through CREATOR starts with it false.
     */
    public boolean isChecked = false;

    private LandmarkModel(Parcel parcel) {
        objectType = parcel.readString();
        countryId = parcel.readInt();
        name = parcel.readString();
        id = parcel.readLong();
        orLandmarkId = parcel.readLong();
        tags = parcel.readString();
    }

    public LandmarkModel() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the private Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectType);
        dest.writeInt(countryId);
        dest.writeString(name);
        dest.writeLong(id);
        dest.writeLong(orLandmarkId);
        dest.writeString(tags);
    }

    public static final Parcelable.Creator<LandmarkModel> CREATOR = new Parcelable.Creator<LandmarkModel>() {
        public LandmarkModel createFromParcel(Parcel in) {
            return new LandmarkModel(in);
        }

        public LandmarkModel[] newArray(int size) {
            return new LandmarkModel[size];
        }
    };
}
