/*
 * Groups three optional lists of FilterStatisticItemModel counts and a user flag, and moves them
 * through a Parcel. writeToParcel first writes a four-slot boolean header: the flag, then one
 * presence bit per list. It then writes only the lists that are non-null. The Parcel constructor
 * reads the header and uses each bit to decide whether a list follows, so a null list stays null
 * on the other side and a non-null empty list comes back empty.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilterStatisticModel implements Parcelable {

    public boolean isUserOR = false;
    public ArrayList<FilterStatisticItemModel> cuisinesStatisticList;
    public ArrayList<FilterStatisticItemModel> districtsStatisticList;
    public ArrayList<FilterStatisticItemModel> landmarksStatisticList;


    public FilterStatisticModel(){
    }

    public FilterStatisticModel(Parcel in){
        // The array length must match the four slots written by writeToParcel.
        boolean [] arr = new boolean[4];
        in.readBooleanArray(arr);
        isUserOR = arr[0];
        if(arr[1]) {
            cuisinesStatisticList = new ArrayList<FilterStatisticItemModel>();
            in.readTypedList(cuisinesStatisticList, FilterStatisticItemModel.CREATOR);
        }
        if(arr[2]) {
            districtsStatisticList = new ArrayList<FilterStatisticItemModel>();
            in.readTypedList(districtsStatisticList, FilterStatisticItemModel.CREATOR);
        }
        if(arr[3]) {
            landmarksStatisticList = new ArrayList<FilterStatisticItemModel>();
            in.readTypedList(landmarksStatisticList, FilterStatisticItemModel.CREATOR);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: with isUserOR true, cuisines set, and districts and landmarks null, the header
        // is {true, true, false, false}, so exactly one typed list follows it.
        boolean[] arr = new boolean[4];
        arr[0] = isUserOR;
        if(cuisinesStatisticList != null) {
            arr[1] = true;
        }else{
            arr[1] = false;
        }

        if(districtsStatisticList != null) {
            arr[2] = true;
        }else{
            arr[2] = false;
        }

        if(landmarksStatisticList != null) {
            arr[3] = true;
        }else{
            arr[3] = false;
        }

        dest.writeBooleanArray(arr);


        // Lists are written in the order cuisines, districts, landmarks, which is the order the
        // constructor reads them.
        if(arr[1]) {
            dest.writeTypedList(cuisinesStatisticList);
        }
        if(arr[2]) {
            dest.writeTypedList(districtsStatisticList);
        }
        if(arr[3]) {
            dest.writeTypedList(landmarksStatisticList);
        }
    }

    public static final Parcelable.Creator<FilterStatisticModel> CREATOR = new Parcelable.Creator<FilterStatisticModel>() {
        @Override
        public FilterStatisticModel createFromParcel(Parcel in) {
            return new FilterStatisticModel(in);
        }

        @Override
        public FilterStatisticModel[] newArray(int size) {
            return new FilterStatisticModel[size];
        }
    };
}
