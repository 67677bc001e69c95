/*
 * Decides which filter panels a screen shows, based on its FilterType. Building from a type fills
 * every visibility flag from a fixed table, and each of the seven types has its own branch. The
 * type and the flags are parcelled. On restore, the flags are read back as stored rather than
 * recomputed from the type, so any change made to the public flags after construction survives
 * parcelling.
 */
package com.norvitix.snap.activity.search.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterCondition implements Parcelable{

    public enum FilterType {
        SearchPoi,
        SearchDish,
        TopicPoi,
        TopicDish,
        NearBy,
        NewPoi,
        Offer
    }

    /**
     * Kept so callers can ask which screen the flags were built for through getFilterType, and
     * written first in the parcel.
     */
    private FilterType page;
    public boolean showLocation;
    public boolean showCuisines;
    public boolean showDistanceCheckBox;
    public boolean sortSortBy;
    public boolean showFeature;
    public boolean showDistanceNearby;
    public boolean showPromotion;
    public boolean showPriceRange;
    public boolean showRating;
    public boolean showSortBy;

    public void FilterCondition (){

    }

    /**
     * The type is stored before the flags are derived from its ordinal. Every constant falls into
     * one branch of the table, so no flag is left at its default by accident.
     */
    public FilterCondition(FilterType filterType){
        page = filterType;
        setFilterConditionByFilterType(filterType.ordinal());
    }

    public FilterType getFilterType(){
       return page;
    }

    /**
     * Compares ordinals, so the table follows the constants by position. POI search and topic
     * differ from NearBy only in showing the sort option. The dish screens show price and rating
     * but hide feature, nearby distance and promotion. NewPoi and Offer differ only in nearby
     * distance. showDistanceCheckBox and sortSortBy are false in every branch.
     */
    private void setFilterConditionByFilterType(int filterType){
        if(filterType == FilterType.SearchPoi.ordinal() || filterType == FilterType.TopicPoi.ordinal()){
            showLocation  = false;
            showCuisines = true;
            showDistanceCheckBox = false;
            sortSortBy = false;
            showFeature = true;
            showDistanceNearby = true;
            showPromotion = true;
            showPriceRange = false;
            showRating = false;
            showSortBy = true;
        }else if(filterType == FilterType.SearchDish.ordinal() || filterType == FilterType.TopicDish.ordinal()){
            showLocation  = false;
            showCuisines = true;
            showDistanceCheckBox = false;
            sortSortBy = false;
            showFeature = false;
            showDistanceNearby = false;
            showPromotion = false;
            showPriceRange = true;
            showRating = true;
            showSortBy = true;
        }else if(filterType == FilterType.NearBy.ordinal()){
            showLocation  = false;
            showCuisines = true;
            showDistanceCheckBox = false;
            sortSortBy = false;
            showFeature = true;
            showDistanceNearby = true;
            showPromotion = true;
            showPriceRange = false;
            showRating = false;
            showSortBy = false;
        }else if(filterType == FilterType.NewPoi.ordinal()){
            showLocation  = true;
            showCuisines = true;
            showDistanceCheckBox = false;
            sortSortBy = false;
            showFeature = false;
            showDistanceNearby = false;
            showPromotion = true;
            showPriceRange = false;
            showRating = false;
            showSortBy = false;
        }else if(filterType == FilterType.Offer.ordinal()) {
            showLocation  = true;
            showCuisines = true;
            showDistanceCheckBox = false;
            sortSortBy = false;
            showFeature = false;
            showDistanceNearby = true;
            showPromotion = true;
            showPriceRange = false;
            showRating = false;
            showSortBy = false;
        }
    }


    /**
     * Reads the type ordinal first, then the flag array, matching writeToParcel. The array must be
     * 12 slots long, the same length that was written, even though only the first ten are used.
     */
    public FilterCondition(Parcel parcel){
        page = FilterType.values()[parcel.readInt()];
        boolean [] condition = new boolean[12];
        parcel.readBooleanArray(condition);

        showLocation  = condition[0];
        showCuisines = condition[1];
        showDistanceCheckBox = condition[2];
        sortSortBy = condition[3];
        showFeature = condition[4];
        showDistanceNearby = condition[5];
        showPromotion = condition[6];
        showPriceRange = condition[7];
        showRating = condition[8];
        showSortBy = condition[9];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // page is set by the FilterType constructor, and its ordinal is what the parcel
        // constructor maps back through FilterType.values().
        dest.writeInt(page.ordinal());
        // The slot positions here must match the reads in the parcel constructor. Slots 10 and 11
        // are always written as false.
        boolean[] condition = new boolean[12];
        condition[0] = showLocation;
        condition[1] = showCuisines;
        condition[2] = showDistanceCheckBox;
        condition[3] = sortSortBy;
        condition[4] = showFeature;
        condition[5] = showDistanceNearby;
        condition[6] = showPromotion;
        condition[7] = showPriceRange;
        condition[8] = showRating;
        condition[9] = showSortBy;
        dest.writeBooleanArray(condition);
    }

    public static final Creator<FilterCondition> CREATOR = new Creator<FilterCondition>() {
        public FilterCondition createFromParcel(Parcel in) {
            return new FilterCondition(in);
        }

        @Override
        public FilterCondition[] newArray(int size) {
            return new FilterCondition[size];
        }
    };
}
