/*
 * A cuisine entry that can be passed between Android components as a Parcelable. It carries ids, a
 * name, tags and a checked flag for selection lists. writeToParcel and the private constructor
 * move eight fields in the same fixed order, and isChecked is not among them.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cuisines Model
 */
public class SubCuisinesModel implements Parcelable {

        public int languageId;
        public int cuisineId;
        public String name;
        /**
         * Not written to the parcel, so a copy read back from a parcel always starts unchecked.
         */
        public boolean isChecked = false;

        public String tags;
        public int countryId;
        public int cityId;
        public int orRegionId;
        public int categoryType;


        public SubCuisinesModel() {

        }

        @Override public int describeContents() {

            return 0;
        }

        /**
         * The order here, ints first, then name, more ints and tags last, must match the reads in
         * the private constructor exactly.
         */
        @Override public void writeToParcel(Parcel parcel, int i) {

            parcel.writeInt(languageId);
            parcel.writeInt(cuisineId);
            parcel.writeString(name);
            parcel.writeInt(countryId);
            parcel.writeInt(cityId);
            parcel.writeInt(orRegionId);
            parcel.writeInt(categoryType);
            parcel.writeString(tags);
        }

        public static final Creator<SubCuisinesModel> CREATOR = new Creator<SubCuisinesModel>() {
            public SubCuisinesModel createFromParcel(Parcel inParcel) {

                return new SubCuisinesModel(inParcel);
            }

            public SubCuisinesModel[] newArray(int size) {

                return new SubCuisinesModel[size];
            }
        };

        /**
         * Reads the fields in the order writeToParcel wrote them; isChecked keeps its initial
         * false.
         */
        private SubCuisinesModel(Parcel parcel) {

            languageId = parcel.readInt();
            cuisineId = parcel.readInt();
            name = parcel.readString();
            countryId = parcel.readInt();
            cityId = parcel.readInt();
            orRegionId = parcel.readInt();
            categoryType = parcel.readInt();
            tags = parcel.readString();
        }
}
