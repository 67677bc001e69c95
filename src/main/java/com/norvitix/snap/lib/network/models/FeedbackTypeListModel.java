/*
 * A language code plus the list of feedback types offered in that language, parsed from JSON and
 * parcelled as the code followed by the typed list.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackTypeListModel implements Parcelable {

	public String                    langCode;

	/**
	 * Initialised at declaration so both the Parcel constructor and parse can fill it directly.
	 */
	public ArrayList<FeedbackTypeModel> feedbackTypes = new ArrayList<FeedbackTypeModel>();

	public FeedbackTypeListModel() {
	}

	/**
	 * Private, so instances come from CREATOR; the fields are read in the order writeToParcel
	 * writes them.
	 */
	private FeedbackTypeListModel(Parcel in) {
		this.langCode 		= in.readString();
		in.readTypedList(feedbackTypes, FeedbackTypeModel.CREATOR);
	}

	public static FeedbackTypeListModel parse( JSONObject jsonObject ) {

		FeedbackTypeListModel list = new FeedbackTypeListModel();

		list.langCode = jsonObject.optString("LangCode");

		// Expects Types: [ { Type: [ ... ] } ]; only the first object of Types is read, and each
		// element of its Type array becomes one FeedbackTypeModel, kept in order.
		JSONArray jsonTypes = jsonObject.optJSONArray("Types");

		JSONArray jsonType = jsonTypes.optJSONObject(0).optJSONArray("Type");

		for (int i = 0; i < jsonType.length(); i++) {

			JSONObject jsonFeedbackType = jsonType.optJSONObject(i);

			FeedbackTypeModel feedbackTypeModel = FeedbackTypeModel.parse(jsonFeedbackType);

			list.feedbackTypes.add( feedbackTypeModel );
		}
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( this.langCode );
		dest.writeTypedList( feedbackTypes );
	}

	public static final Parcelable.Creator<FeedbackTypeListModel> CREATOR = new Parcelable.Creator<FeedbackTypeListModel>() {
		public FeedbackTypeListModel createFromParcel(Parcel source) {
			return new FeedbackTypeListModel( source );
		}

		public FeedbackTypeListModel[] newArray(int size) {
			return new FeedbackTypeListModel[size];
		}
	};
}
