/*
 * Models a slider entry for a newly listed POI and carries it through a Parcel, including its
 * nested photo-size urls. The Parcel constructor must read fields in the same order writeToParcel
 * writes them. That order differs from the field declarations (cuisineName comes right after
 * name), so changes must follow the write order, not the field list.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.HomeSliderModel;
import com.norvitix.snap.lib.network.models.PhotoModel;

public class HomeSliderPoiModel extends HomeSliderModel implements Parcelable {
    public String		orPoiId;
    public String		name;
    public String		districtName;
    public String		districtId;
    public String		orRegionId;
    public String		doorPhotoUrl;
    /**
     * Single url of the latest photo; latestPhotos below holds its size variants.
     */
    public String		latestPhoto;
    public String		cuisineName;
    public String		seoUrl;
    public String		title;
    public PhotoModel.PhotoUrl latestPhotos;

    public HomeSliderPoiModel() {
        super();
    }

    public HomeSliderPoiModel(Parcel in) {
        super();
        this.id            = in.readString();
        // Decoded from the enum ordinal, so Type constants must keep their order between writer
        // and reader.
        this.objectType    = HomeSliderModel.Type.values()[in.readInt()];
        this.orPoiId       = in.readString();
        this.name          = in.readString();
        this.cuisineName   = in.readString();
        this.districtName  = in.readString();
        this.districtId    = in.readString();
        this.orRegionId    = in.readString();
        this.doorPhotoUrl  = in.readString();
        this.latestPhoto   = in.readString();
        this.seoUrl        = in.readString();
        this.title         = in.readString();
        // PhotoUrl's class loader is passed so the nested Parcelable can be rebuilt; a null
        // written by writeParcelable reads back as null.
        this.latestPhotos  = in.readParcelable(PhotoModel.PhotoUrl.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // objectType must be non-null here or ordinal() throws.
        dest.writeInt(this.objectType.ordinal());
        dest.writeString(this.orPoiId);
        dest.writeString(this.name);
        dest.writeString(this.cuisineName);
        dest.writeString(this.districtName);
        dest.writeString(this.districtId);
        dest.writeString(this.orRegionId);
        dest.writeString(this.doorPhotoUrl);
        dest.writeString(this.latestPhoto);
        dest.writeString(this.seoUrl);
        dest.writeString(this.title);
        dest.writeParcelable(this.latestPhotos, 0);
    }

    public static final Creator<HomeSliderPoiModel> CREATOR = new Creator<HomeSliderPoiModel>() {
        public HomeSliderPoiModel createFromParcel(Parcel in) {
            return new HomeSliderPoiModel(in);
        }

        public HomeSliderPoiModel[] newArray(int size) {
            return new HomeSliderPoiModel[size];
        }
    };

}
