/*
 * Holds one count paired with an int id and parcels them as an int followed by a long. CREATOR
 * lets other models read lists of these with readTypedList.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterStatisticItemModel implements Parcelable {

    public int id;
    public long count;

    public FilterStatisticItemModel() {

    }

    /**
     * Reads id before count to match writeToParcel; if either side's order changed, the long would
     * be read from the wrong bytes.
     */
    public FilterStatisticItemModel(Parcel in) {
        this.id = in.readInt();
        this.count = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(count);
    }

    public static final Creator<FilterStatisticItemModel> CREATOR = new Creator<FilterStatisticItemModel>() {
        @Override
        public FilterStatisticItemModel createFromParcel(Parcel in) {
            return new FilterStatisticItemModel(in);
        }

        @Override
        public FilterStatisticItemModel[] newArray(int size) {
            return new FilterStatisticItemModel[size];
        }
    };
}
