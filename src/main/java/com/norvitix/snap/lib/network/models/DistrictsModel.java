/*
 * A district that may carry a list of sub-districts, along with UI state flags for checked,
 * expanded and near-by, and is parcelled so it can be handed between screens. writeToParcel and
 * the Parcel constructor walk the fields in one fixed order, with a presence byte before the
 * optional sub-district list. getSelectedDistrict looks one level down for the checked entry.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DistrictsModel implements Parcelable {

    public int id;

    public String objectType;

    public int countryId;

    public int cityId;

    public String name;

    public boolean isPopular;

    public String tags;

    public boolean isChecked = false;

    public boolean isExpanded = false;

    public boolean isNearBy = false;

    /**
     * Null means there are no sub-districts; parcelling keeps null and an empty list distinct,
     * because an empty list is written with flag 1 and comes back empty.
     */
    public ArrayList<SubDistrictsModel> subDistricts;

    public int orDistrictId;


    public DistrictsModel(){

    }


    // Parcelling part
    public DistrictsModel(Parcel in){

        // This order differs from the field declaration order (id comes after the sub-districts),
        // but it must exactly mirror writeToParcel.
        this.objectType = in.readString();

        this.countryId = in.readInt();

        this.cityId = in.readInt();

        this.name = in.readString();

        this.isPopular = in.readByte() != 0;

        // a flag byte tells whether a sub-district list follows
        if(in.readByte() != 0) {

            this.subDistricts = new ArrayList<SubDistrictsModel>();
            in.readTypedList(this.subDistricts, SubDistrictsModel.CREATOR);
        }

        this.id = in.readInt();

        this.tags = in.readString();

        this.isChecked = in.readByte() != 0;

        this.isExpanded = in.readByte() != 0;

        this.isNearBy = in.readByte() != 0;

        this.orDistrictId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.objectType);

        dest.writeInt(this.countryId);

        dest.writeInt(this.cityId);

        dest.writeString(this.name);

        dest.writeByte((byte) (this.isPopular ? 1 : 0));

        dest.writeByte((byte) (this.subDistricts != null ? 1 : 0));

        if (this.subDistricts != null) {
            dest.writeTypedList(this.subDistricts);

        }

        dest.writeInt(this.id);

        dest.writeString(this.tags);

        // The UI flags are parcelled too, so a restored district keeps its checked, expanded and
        // near-by state.
        dest.writeByte((byte) (this.isChecked ? 1 : 0));

        dest.writeByte((byte) (this.isExpanded ? 1 : 0));

        dest.writeByte((byte) (this.isNearBy ? 1 : 0));

        dest.writeInt(this.orDistrictId);
    }

    /**
     * Returns this district when it is checked; otherwise it returns the first checked
     * sub-district in list order, or null when none is checked. Deeper levels are not searched.
     * Example: the parent is unchecked and the sub-districts are [A unchecked, B checked, C
     * checked], so B is returned.
     */
    public DistrictsModel getSelectedDistrict(){

        if(this.isChecked){

            return this;

        }

        else{

            if(this.subDistricts != null){

                for(DistrictsModel dm : this.subDistricts){

                    if(dm.isChecked){

                        return dm;

                    }

                }
            }
        }

        return null;
    }

    public static final Creator<DistrictsModel> CREATOR = new Creator<DistrictsModel>() {

        @Override
        public DistrictsModel createFromParcel(Parcel source) {
            return new DistrictsModel(source);
        }

        @Override
        public DistrictsModel[] newArray(int size) {
            return new DistrictsModel[size];
        }
    };
}
