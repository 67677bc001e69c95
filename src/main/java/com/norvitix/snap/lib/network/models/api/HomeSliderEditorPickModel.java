/*
 * Models a slider entry for an editor pick and carries it between Android components through a
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * adding or moving a field needs the same change on both sides.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.HomeSliderModel;

public class HomeSliderEditorPickModel extends HomeSliderModel implements Parcelable {
    public String seoUrl;
    public String cityId;
    public String name;
    public String countryId;
    public String coverUrl;
    public String title;

    public HomeSliderEditorPickModel() {
        super();
    }

    public HomeSliderEditorPickModel(Parcel in) {
        super();
        this.id            = in.readString();
        // objectType travels as its enum ordinal, so reordering the HomeSliderModel.Type constants
        // changes how written parcels decode, and an ordinal outside the range throws
        // ArrayIndexOutOfBoundsException.
        this.objectType    = HomeSliderModel.Type.values()[in.readInt()];
        this.seoUrl        = in.readString();
        this.cityId        = in.readString();
        this.name          = in.readString();
        this.countryId     = in.readString();
        this.coverUrl      = in.readString();
        this.title         = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Requires objectType to be set before writing; a null value makes ordinal() throw.
        dest.writeInt(this.objectType.ordinal());
        dest.writeString(this.seoUrl);
        dest.writeString(this.cityId);
        dest.writeString(this.name);
        dest.writeString(this.countryId);
        dest.writeString(this.coverUrl);
        dest.writeString(this.title);
    }

    /**
     * Used by the Parcelable machinery to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<HomeSliderEditorPickModel> CREATOR = new Creator<HomeSliderEditorPickModel>() {
        public HomeSliderEditorPickModel createFromParcel(Parcel in) {
            return new HomeSliderEditorPickModel(in);
        }

        public HomeSliderEditorPickModel[] newArray(int size) {
            return new HomeSliderEditorPickModel[size];
        }
    };
}
