/*
 * A Parcelable entry in a search suggestion list, carrying ids, display text and a photo count.
 * Its kind is kept twice: as the raw typeId and as a SearchTipsType constant. The enum is
 * parcelled by ordinal, with -1 standing for null.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchTipItemModel implements Parcelable {
	public int countryId;
	public long itemId;
	public String keyword;
	public String name;
	public long orPoiId;
	public long orRegionId;
	public long photoCount;
	public int typeId;
	public SearchTipsType tipsType;

	/**
	 * Maps the numeric type ids used for search tips to named kinds; the ids jump from 5 to 10, so
	 * they cannot be used as array indexes.
	 */
	public enum SearchTipsType {
		District(1), Landmark(2), Dish(3), Cuisine(4), Amenity(5), Poi(10), Chain(11), DishName(12), FreeTextTag(13), Keyword(14);

		int typeId;

		SearchTipsType(int typeId) {

			this.typeId = typeId;
		}

		/**
		 * Scans every constant for a matching id; an id that matches none, such as 6, returns
		 * null.
		 */
		public static SearchTipsType fromId(int id) {

			for (SearchTipsType type : values()) {
				if (id == type.typeId) {
					return type;
				}
			}
			return null;
		}

	}

	public SearchTipItemModel() {

	}

	private SearchTipItemModel(Parcel parcel) {

		countryId = parcel.readInt();
		itemId = parcel.readLong();
		keyword = parcel.readString();
		name = parcel.readString();
		orPoiId = parcel.readLong();
		orRegionId = parcel.readLong();
		photoCount = parcel.readLong();
		typeId = parcel.readInt();
		int tipsTypeOrdinal = parcel.readInt();
		// The ordinal is an index into values(), so writer and reader must share the same order of
		// constants; -1 restores null.
		tipsType = tipsTypeOrdinal == -1 ? null : SearchTipsType.values()[tipsTypeOrdinal];
	}

	@Override public int describeContents() {

		return 0;
	}

	@Override public void writeToParcel(Parcel parcel, int i) {

		parcel.writeInt(countryId);
		parcel.writeLong(itemId);
		parcel.writeString(keyword);
		parcel.writeString(name);
		parcel.writeLong(orPoiId);
		parcel.writeLong(orRegionId);
		parcel.writeLong(photoCount);
		parcel.writeInt(typeId);
		// Writes the ordinal rather than the enum's own typeId; null becomes -1.
		parcel.writeInt(tipsType == null ? -1 : tipsType.ordinal());
	}

	public static final Creator<SearchTipItemModel> CREATOR = new Creator<SearchTipItemModel>() {
		public SearchTipItemModel createFromParcel(Parcel parcel) {

			return new SearchTipItemModel(parcel);
		}

		public SearchTipItemModel[] newArray(int size) {

			return new SearchTipItemModel[size];
		}
	};
}
