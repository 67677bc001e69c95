/*
 * Holds one setting row and is Parcelable so it can pass between Android components. The Parcel
 * constructor must read the fields in the order writeToParcel writes them: type, name, then
 * isEnabled as a byte.
 */
package com.norvitix.snap.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/** One on/off setting of the user's share and push setting lists: its type, name and state. */
public class ShareSettingListModel implements Parcelable {
    public int type;
    public String name;
    public boolean isEnabled;

    public ShareSettingListModel() {
    }

    protected ShareSettingListModel(final Parcel in) {
        type = in.readInt();
        name = in.readString();
        // Any non-zero byte reads back as true.
        isEnabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeByte((byte) (isEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a static CREATOR for rebuilding instances from a Parcel.
     */
    public static final Creator<ShareSettingListModel> CREATOR = new Creator<ShareSettingListModel>() {
        @Override
        public ShareSettingListModel createFromParcel(final Parcel in) {
            return new ShareSettingListModel(in);
        }

        @Override
        public ShareSettingListModel[] newArray(final int size) {
            return new ShareSettingListModel[size];
        }
    };
}
