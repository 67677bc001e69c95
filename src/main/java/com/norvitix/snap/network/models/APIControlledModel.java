package com.norvitix.snap.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the server tells the app to handle a refused request (HTTP 499): the reason code picks an
 * action (open a url, show a dialog or a toast, ask for a captcha), and additionalInfo carries the
 * url for it.
 */
public class APIControlledModel {
    public static final int REASON_CODE_ERROR_TYPE_URL = 1;
    public static final int REASON_CODE_ERROR_TYPE_DIALOG_MESSAGE = 2;
    public static final int REASON_CODE_ERROR_TYPE_TOAST = 3;
    public static final int REASON_CODE_ERROR_TYPE_REQ_CAPTCHA = 4;

    public int reasonCode;
    public String message;
    public AdditionalInfoModel additionalInfo;

    /** Extra data of a reason code: the url to open (or the captcha page). */
    public static class AdditionalInfoModel implements Parcelable {
        public String url;

        public AdditionalInfoModel() {
        }

        protected AdditionalInfoModel(final Parcel in) {
            url = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AdditionalInfoModel> CREATOR = new Creator<AdditionalInfoModel>() {
            @Override
            public AdditionalInfoModel createFromParcel(final Parcel in) {
                return new AdditionalInfoModel(in);
            }

            @Override
            public AdditionalInfoModel[] newArray(final int size) {
                return new AdditionalInfoModel[size];
            }
        };
    }
}
