/*
 * Holds an offer promotion's id, its button labels and its name in several languages, and carries
 * them through a Parcel. writeToParcel and the Parcel constructor walk the same sequence: the long
 * id, then ten strings.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferPromotionModel implements Parcelable {

    public long promotionId;
    public String name;
    public String buttonForSnap;
    public String highlightedButtonForSnap;
    public String nameTC;
    public String nameEN;
    public String nameSC;
    public String nameID;
    public String nameTH;

    public OfferPromotionModel() {

    }

    /**
     * name takes two string slots. The second read overwrites the first with the same value
     * writeToParcel wrote twice, which keeps every later field aligned.
     */
    public OfferPromotionModel(Parcel in) {
        this.promotionId = in.readLong();
        this.name = in.readString();
        this.buttonForSnap = in.readString();
        this.highlightedButtonForSnap = in.readString();
        this.name = in.readString();
        this.nameTC = in.readString();
        this.nameEN = in.readString();
        this.nameSC = in.readString();
        this.nameID = in.readString();
        this.nameTH = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.promotionId);
        dest.writeString(this.name);
        dest.writeString(this.buttonForSnap);
        dest.writeString(this.highlightedButtonForSnap);
        // Removing this second write without also removing the matching second read would shift
        // nameTC and every later field by one slot.
        dest.writeString(this.name);
        dest.writeString(this.nameTC);
        dest.writeString(this.nameEN);
        dest.writeString(this.nameSC);
        dest.writeString(this.nameID);
        dest.writeString(this.nameTH);
    }


    public static final Creator<OfferPromotionModel> CREATOR = new Creator<OfferPromotionModel>() {
        @Override
        public OfferPromotionModel createFromParcel(Parcel source) {
            return new OfferPromotionModel(source);
        }

        @Override
        public OfferPromotionModel[] newArray(int size) {
            return new OfferPromotionModel[size];
        }
    };
}
