/*
 * A HomeSliderModel subtype that adds a banner image URL and a link URL and is Parcelable, so it
 * can travel in Intents and Bundles. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order: id, object type, image URL, then link URL.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerModel extends HomeSliderModel implements Parcelable {
	public static final String BANNER_PREFERENCES = "banner_prefs";

	public String bannerImageUrl;

	public String bannerLinkUrl;

	public BannerModel() {

	}

	// Parcelling part
	public BannerModel(Parcel in) {

		this.id = in.readString();

		// The type travels as its enum ordinal, so reordering that enum changes what a parcel
		// decodes to.
		this.objectType = Type.values()[ in.readInt() ];

		this.bannerImageUrl = in.readString();

		this.bannerLinkUrl = in.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.id);

		dest.writeInt(this.objectType.ordinal());

		dest.writeString(this.bannerImageUrl);

		dest.writeString(this.bannerLinkUrl);
	}

	public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {

		@Override
		public BannerModel createFromParcel(Parcel source) {
			return new BannerModel(source);
		}

		@Override
		public BannerModel[] newArray(int size) {
			return new BannerModel[size];
		}
	};
}
