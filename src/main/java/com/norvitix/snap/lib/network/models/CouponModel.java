/*
 * A coupon record that parse fills from a JSON object and that can be passed between components as
 * a Parcelable. parse maps the capitalised JSON keys onto fields, flattens a nested door-photo
 * structure into one list, and turns 0/1 integers into booleans. The Parcel constructor and
 * writeToParcel must list the same fields in the same order; the pois list is part of neither, so
 * an unparcelled copy starts with an empty list.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponModel implements Parcelable {

	public int    id;
	public int 	  couponType;
	public String titleLanguage1;
	public String titleLanguage2;
	public String couponUrl;

	/**
	 * Non-null after either constructor, so parse can append to it directly.
	 */
	public List<PoiModel.DoorPhoto> doorPhotos;

	public List<PoiModel> pois = new ArrayList<>();

	public boolean isGuest;
	public boolean isMobileAccepted;

	public CouponModel() {
		doorPhotos = new ArrayList<PoiModel.DoorPhoto>();
	}

	public CouponModel(Parcel in) {
		this.id 			= in.readInt();
		this.couponType 	= in.readInt();
		this.titleLanguage1 = in.readString();
		this.titleLanguage2 = in.readString();
		this.couponUrl 		= in.readString();
		this.isGuest 		= in.readByte() != 0;
		this.isMobileAccepted = in.readByte() != 0;
		// Created before readTypedList, which fills an existing list rather than making one.
		this.doorPhotos = new ArrayList<PoiModel.DoorPhoto>();
		in.readTypedList(this.doorPhotos, PoiModel.DoorPhoto.CREATOR);
	}

	public static CouponModel parse( JSONObject jsonObject ) {

		CouponModel model = new CouponModel();

		model.couponType    = jsonObject.optInt("CouponType");

		model.couponUrl		= jsonObject.optString("CouponUrl");

		// The expected shape is DoorPhotos: [ { DoorPhoto: [ ... ] } ]; only the first object of
		// the outer array is read, and a missing level leaves the list empty.
		JSONArray jsonDoorPhotos = jsonObject.optJSONArray("DoorPhotos");

		if( jsonDoorPhotos != null ) {

			JSONObject jsonDoorPhotosObject  = jsonDoorPhotos.optJSONObject(0);
			JSONArray  jsonDoorPhotosArray   = jsonDoorPhotosObject != null ? jsonDoorPhotosObject.optJSONArray( "DoorPhoto" ) : null;

			if( jsonDoorPhotosArray != null ){

				for( int j=0; j<jsonDoorPhotosArray.length(); j++ ) {

					JSONObject jsonDoorPhotoObject = jsonDoorPhotosArray.optJSONObject(j);

					model.doorPhotos.add( PoiModel.DoorPhoto.parse( jsonDoorPhotoObject ) );

				}
			}
		}

		model.id			= jsonObject.optInt("Id");

		// Only the value 1 means true: a missing key reads as 0, and any other number, such as 2,
		// also gives false.
		model.isGuest		= jsonObject.optInt( "IsGuest" ) == 1;

		model.isMobileAccepted = jsonObject.optInt( "IsMobileAccepted" ) == 1;

		// Missing titles become empty strings, not null.
		model.titleLanguage1 = jsonObject.optString( "TitleLang1" );

		model.titleLanguage2 = jsonObject.optString( "TitleLang2" );

		return model;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags) {
		// same order as read in CouponModel(Parcel)
		dest.writeInt( this.id );
		dest.writeInt( this.couponType );
		dest.writeString( this.titleLanguage1 );
		dest.writeString( this.titleLanguage2 );
		dest.writeString( this.couponUrl );
		// Each boolean is written as one byte, 1 or 0, to match the readByte() != 0 checks in the
		// Parcel constructor.
		dest.writeByte((byte) (this.isGuest ? 1 : 0));
		dest.writeByte((byte) (this.isMobileAccepted ? 1 : 0));
		dest.writeTypedList( this.doorPhotos );
	}

	public static final Parcelable.Creator<CouponModel> CREATOR = new Parcelable.Creator<CouponModel>() {
		@Override
		public CouponModel createFromParcel(Parcel source) {
			return new CouponModel( source );
		}

		@Override
		public CouponModel[] newArray(int size) {
			return new CouponModel[size];
		}
	};
}
