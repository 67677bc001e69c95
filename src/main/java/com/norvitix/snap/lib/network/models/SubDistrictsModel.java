package com.norvitix.snap.lib.network.models;

import android.os.Parcel;

/**
 * A district inside a district: same fields and parcel layout as DistrictsModel, its own CREATOR
 * for the typed sub-district list.
 */
public class SubDistrictsModel extends DistrictsModel {

    public SubDistrictsModel() {
    }

    public SubDistrictsModel(Parcel in) {
        super(in);
    }

    public static final Creator<SubDistrictsModel> CREATOR = new Creator<SubDistrictsModel>() {

        @Override
        public SubDistrictsModel createFromParcel(Parcel source) {
            return new SubDistrictsModel(source);
        }

        @Override
        public SubDistrictsModel[] newArray(int size) {
            return new SubDistrictsModel[size];
        }
    };
}
