/*
 * Carries two unread counters between Android components as a Parcelable, with the parcel
 * constructor reading them in the same order writeToParcel writes them.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UnreadMsgModel implements Parcelable {
    public Integer unreadActivityCount = 0;
    public Integer maxid = 0;

    public UnreadMsgModel() {

    }

    private UnreadMsgModel(Parcel parcel){
        unreadActivityCount = parcel.readInt();
        maxid = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both Integer fields are unboxed here, so they must not be null when the object is
        // parcelled.
        out.writeInt(unreadActivityCount);
        out.writeInt(maxid);
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<UnreadMsgModel> CREATOR
            = new Parcelable.Creator<UnreadMsgModel>() {
        public UnreadMsgModel createFromParcel(Parcel in) {
            return new UnreadMsgModel(in);
        }

        public UnreadMsgModel[] newArray(int size) {
            return new UnreadMsgModel[size];
        }
    };
}
