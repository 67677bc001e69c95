/*
 * Abstract base for response models that carries three error-description strings and writes them
 * to a Parcel. Subclasses must call super(in) before reading their own fields and
 * super.writeToParcel before writing them, so these strings always come first in the parcel.
 */
package com.norvitix.snap.network.models.foodpanda;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class DataModel implements Parcelable {
    public String exception_type;
    public String message;
    public String developer_message;

    public DataModel() {
    }

    /**
     * Reads in the same order writeToParcel writes, and a null string written comes back as null.
     */
    protected DataModel(Parcel in) {
        exception_type = in.readString();
        message = in.readString();
        developer_message = in.readString();
    }

    @Override
    public String toString() {
        return "DataModel{" +
                "exception_type='" + exception_type + '\'' +
                ", message='" + message + '\'' +
                ", developer_message='" + developer_message + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(exception_type);
        dest.writeString(message);
        dest.writeString(developer_message);
    }
}
