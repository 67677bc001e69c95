/*
 * Adds feed fields to a home slider item and parcels them together with the inherited id and type.
 * The type goes into the parcel as its enum ordinal, and the constructor rebuilds it by indexing
 * Type.values(). Reordering Type would therefore change what an existing parcel decodes to.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeSliderFbFeedModel extends HomeSliderModel implements Parcelable {
    public String title;
    public String seoUrl;
    public String link;
    public String cityId;
    public String name;
    public String countryId;
    public String coverUrl;

    public HomeSliderFbFeedModel() {

    }

    public HomeSliderFbFeedModel(Parcel in) {
        this.id = in.readString();
        // With the current Type order, ordinal 2 maps back to FbFeed.
        this.objectType = Type.values()[in.readInt()];
        this.seoUrl = in.readString();
        this.cityId = in.readString();
        this.name = in.readString();
        this.countryId = in.readString();
        this.title = in.readString();
        this.link = in.readString();

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // objectType must be set before writing, because ordinal() is called on it.
        dest.writeInt(this.objectType.ordinal());
        dest.writeString(this.seoUrl);
        dest.writeString(this.cityId);
        dest.writeString(this.name);
        dest.writeString(this.countryId);
        dest.writeString(this.title);
        dest.writeString(this.link);
    }


    public static final Parcelable.Creator<HomeSliderFbFeedModel> CREATOR = new Parcelable.Creator<HomeSliderFbFeedModel>() {
        @Override
        public HomeSliderFbFeedModel createFromParcel(Parcel source) {
            return new HomeSliderFbFeedModel(source);
        }

        @Override
        public HomeSliderFbFeedModel[] newArray(int size) {
            return new HomeSliderFbFeedModel[size];
        }
    };
}
