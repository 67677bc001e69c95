/*
 * Holds a user's search filter choices: one district, several lists of landmarks, sub-cuisines,
 * conditions and promotions, a sort order, a star rating and a price range. It can be parcelled,
 * turned into a comma-separated summary for display, and turned into query parameter pairs in two
 * key schemes. applyORFilter and applyFilter read the Filter passed in, not this one, but each
 * rewrites this object's filterGA tracking string, which getFilterGA then returns. Sort order,
 * rating and price appear only in the summary and the parcel, never in the query pairs.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.OfferPromotionModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import java.util.ArrayList;

import unnamed.Language;
import unnamed.LanguageManager;
import unnamed.StringUtils;

public class Filter implements Parcelable {

    /**
     * The ordinal is what gets parcelled. Reordering or inserting constants changes how an
     * already-written parcel is read back.
     */
    public enum SortBy {
        LikeCount,
        PublishTime,
        Distance,
        TopRated,
        MostBooked
    }

    /**
     * Null means no district. The query methods also skip a district whose name is empty.
     */
    public DistrictsModel selectedDistrict;
    public ArrayList<LandmarkModel> selectedLandmarks;
    public ArrayList<SubCuisinesModel> selectedSubCuisines;
    public ArrayList<ConditionModel> selectedConditions;
    public ArrayList<OfferPromotionModel> selectedPromotionModel;
    public SortBy sortBy;
    /**
     * Zero means no rating, and the summary then leaves out the star text.
     */
    public int rating;
    /**
     * -1 means unset. The summary shows a price range only when both bounds are set.
     */
    public int priceMin = -1;
    public int priceMax = -1;
    public String gaLabel;
    /**
     * Not parcelled. It is null until applyORFilter or applyFilter runs, and each call overwrites
     * it.
     */
    private String filterGA;

    public Filter() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. First comes a six-flag presence array
     * (district, landmarks, sub-cuisines, conditions, promotions, sortBy), then each present
     * field, then the four values that are always written.
     */
    public Filter(Parcel in) {
        boolean[] exists = new boolean[6];
        in.readBooleanArray(exists);

        if (exists[0]) {
            selectedDistrict = in.readParcelable(DistrictsModel.class.getClassLoader());
        }
        if (exists[1]) {
            // A fresh list is made only when the flag is set, so a list that was null before
            // parcelling comes back null rather than empty.
            selectedLandmarks = new ArrayList<>();
            in.readTypedList(selectedLandmarks, LandmarkModel.CREATOR);
        }
        if (exists[2]) {
            selectedSubCuisines = new ArrayList<>();
            in.readTypedList(selectedSubCuisines, SubCuisinesModel.CREATOR);
        }
        if (exists[3]) {
            selectedConditions = new ArrayList<>();
            in.readTypedList(selectedConditions, ConditionModel.CREATOR);
        }
        if (exists[4]) {
            selectedPromotionModel = new ArrayList<>();
            in.readTypedList(selectedPromotionModel, OfferPromotionModel.CREATOR);
        }
        if (exists[5]) {
            // The sort order is restored by ordinal. An ordinal outside the current constants
            // throws an index exception.
            sortBy = SortBy.values()[in.readInt()];
        }
        // Always read, whatever the flags say, because writeToParcel always writes these four.
        rating = in.readInt();
        priceMin = in.readInt();
        priceMax = in.readInt();
        gaLabel = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flags record which nullable fields are present so the reader knows which optional
        // blocks follow.
        boolean[] exists = new boolean[6];
        exists[0] = selectedDistrict != null;
        exists[1] = selectedLandmarks != null;
        exists[2] = selectedSubCuisines != null;
        exists[3] = selectedConditions != null;
        exists[4] = selectedPromotionModel != null;
        exists[5] = sortBy != null;
        out.writeBooleanArray(exists);
        if (exists[0]) {
            out.writeParcelable(selectedDistrict, flags);
        }
        if (exists[1]) {
            out.writeTypedList(selectedLandmarks);
        }
        if (exists[2]) {
            out.writeTypedList(selectedSubCuisines);
        }
        if (exists[3]) {
            out.writeTypedList(selectedConditions);
        }
        if (exists[4]) {
            out.writeTypedList(selectedPromotionModel);
        }
        if (exists[5]) {
            out.writeInt(sortBy.ordinal());
        }
        out.writeInt(rating);
        out.writeInt(priceMin);
        out.writeInt(priceMax);
        out.writeString(gaLabel);
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    /**
     * Appends labels in a fixed order, each followed by a comma: sort order, district, landmarks,
     * sub-cuisines, conditions, promotions, price range, rating. The last comma is then removed.
     * For example, Distance sort, one landmark "Pier" and rating 4 give "<distance
     * label>,Pier,<star text for 4>". With nothing selected, the result is an empty string.
     */
    public static String getFilterDisplayText(Context context, Filter filter) {
        String filterText = "";
        if(filter.sortBy == SortBy.Distance) {
            filterText += context.getString(R.string.distance) + ",";
        }else if(filter.sortBy == SortBy.TopRated) {
            filterText += context.getString(R.string.top_rated) + ",";
        } else if(filter.sortBy == SortBy.PublishTime) {
            filterText += context.getString(R.string.latest) + ",";
        }else if(filter.sortBy == SortBy.LikeCount) {
            filterText += context.getString(R.string.most_liked) + ",";
        }else if (filter.sortBy == SortBy.MostBooked){
            filterText += context.getString(R.string.most_bookmarked) + ",";
        }

        if (filter.selectedDistrict != null) {
            filterText += filter.selectedDistrict.name + ",";
        }

        if (filter.selectedLandmarks != null && filter.selectedLandmarks.size() > 0) {
            for (int i = 0; i < filter.selectedLandmarks.size(); i++) {
                filterText += filter.selectedLandmarks.get(i).name + ",";
            }
        }

        if (filter.selectedSubCuisines != null && filter.selectedSubCuisines.size() > 0) {
            for (int i = 0; i < filter.selectedSubCuisines.size(); i++) {
                filterText += filter.selectedSubCuisines.get(i).name + ",";
            }
        }

        if (filter.selectedConditions != null && filter.selectedConditions.size() > 0) {
            for (int i = 0; i < filter.selectedConditions.size(); i++) {
                filterText += filter.selectedConditions.get(i).name + ",";
            }
        }

        if (filter.selectedPromotionModel != null && filter.selectedPromotionModel.size() > 0) {
            for (int i = 0; i < filter.selectedPromotionModel.size(); i++) {
                // The UI locale is looked up for each promotion. For a language outside the five
                // handled here, that promotion adds nothing to the summary.
                Language language = LanguageManager.getInstance(context).getUiLocale();

                if (language == Language.EN) {
                    filterText += filter.selectedPromotionModel.get(i).nameEN + ",";
                } else if (language == Language.TC) {
                    filterText += filter.selectedPromotionModel.get(i).nameTC + ",";
                } else if (language == Language.SC) {
                    filterText += filter.selectedPromotionModel.get(i).nameSC + ",";
                } else if (language == Language.TH) {
                    filterText += filter.selectedPromotionModel.get(i).nameTH + ",";
                } else if (language == Language.ID) {
                    filterText += filter.selectedPromotionModel.get(i).nameID + ",";
                }
            }
        }

        // A range with only one bound set is left out entirely.
        if (filter.priceMin != -1 && filter.priceMax != -1) {
            filterText += String.format(context.getString(R.string.filter_price), filter.priceMin, filter.priceMax) + ",";
        }

        if (filter.rating != 0) {
            filterText += String.format(context.getString(R.string.filter_star), filter.rating) + ",";
        }

        // drop the trailing separator
        if (!StringUtils.isEmpty(filterText)) {
            // Runs only when something was appended, so an empty summary stays empty instead of
            // failing on substring.
            filterText = filterText.substring(0, filterText.length() - 1);
        }

        return filterText;
    }

    /**
     * Builds query pairs in the order district, sub-cuisines, landmarks, conditions, promotions.
     * It uses the keys DistrictId, CategoryId, LandmarkId, Conditions or Themes, and PromotionId,
     * with orDistrictId and orLandmarkId as the values. A key repeats once per selected id. At the
     * same time it rebuilds filterGA; for example, orDistrictId 7 with cuisines 3 and 5 gives
     * "DistID: 7;CsnID:3,5;".
     */
    public ArrayList<Pair<String, String>> applyORFilter(Filter filter) {

        ArrayList<Pair<String, String>> addtinalQs = new ArrayList<>();

        // Reset first, so the tracking string reflects only this call's filter.
        filterGA = "";

        if (filter.selectedDistrict != null && !TextUtils.isEmpty(filter.selectedDistrict.name)) {
            Pair<String, String> i = new Pair<>("DistrictId", "" + filter.selectedDistrict.orDistrictId);
            filterGA = filterGA + "DistID: " + filter.selectedDistrict.orDistrictId + ";";
            addtinalQs.add(i);
        }

        if (filter.selectedSubCuisines != null && filter.selectedSubCuisines.size() > 0) {
            filterGA = filterGA + "CsnID:";
            for (int i = 0; i < filter.selectedSubCuisines.size(); i++) {
                SubCuisinesModel model = filter.selectedSubCuisines.get(i);
                Pair<String, String> pair = new Pair<>("CategoryId", "" + model.cuisineId);
                addtinalQs.add(pair);
                filterGA = filterGA + model.cuisineId;

                if (i == filter.selectedSubCuisines.size() - 1) {
                    filterGA = filterGA + ";";
                } else {
                    filterGA = filterGA + ",";
                }
            }
        }

        if (filter.selectedLandmarks != null && filter.selectedLandmarks.size() > 0) {
            filterGA = filterGA + "LndID:";
            for (int i = 0; i < filter.selectedLandmarks.size(); i++) {
                LandmarkModel model = filter.selectedLandmarks.get(i);
                Pair<String, String> pair = new Pair<>("LandmarkId", "" + model.orLandmarkId);
                addtinalQs.add(pair);
                filterGA = filterGA + model.orLandmarkId;

                if (i == filter.selectedLandmarks.size() - 1) {
                    filterGA = filterGA + ";";
                } else {
                    filterGA = filterGA + ",";
                }
            }
        }

        if (filter.selectedConditions != null && filter.selectedConditions.size() > 0) {
            filterGA = filterGA + "Feature:";
            for (int i = 0; i < filter.selectedConditions.size(); i++) {
                ConditionModel model = filter.selectedConditions.get(i);

                // A condition whose type is neither condition nor theme adds no query pair, but
                // its id is still written to filterGA.
                if (model.type == ConditionModel.Type.condition) {
                    Pair<String, String> pair = new Pair<>("Conditions", "" + model.id);
                    addtinalQs.add(pair);
                } else if (model.type == ConditionModel.Type.theme) {
                    Pair<String, String> pair = new Pair<>("Themes", "" + model.id);
                    addtinalQs.add(pair);
                }
                filterGA = filterGA + model.id;
                if (i == filter.selectedConditions.size() - 1) {
                    filterGA = filterGA + ";";
                } else {
                    filterGA = filterGA + ",";
                }
            }
        }

        if (filter.selectedPromotionModel != null && filter.selectedPromotionModel.size() > 0) {
            filterGA = filterGA + "OfferID:";
            for (int i = 0; i < filter.selectedPromotionModel.size(); i++) {
                OfferPromotionModel model = filter.selectedPromotionModel.get(i);
                Pair<String, String> pair = new Pair<>("PromotionId", "" + model.promotionId);
                addtinalQs.add(pair);
                filterGA = filterGA + model.promotionId;

                if (i == filter.selectedPromotionModel.size() - 1) {
                    filterGA = filterGA + ";";
                } else {
                    filterGA = filterGA + ",";
                }
            }
        }

        return addtinalQs;
    }

    /**
     * Same layout and order as applyORFilter, but with the keys SnapDistrictIds, CuisineIds and
     * SnapLandmarkIds. District and landmark pairs carry model.id here, while filterGA still
     * records orDistrictId and orLandmarkId. As a result, the same filter yields the same tracking
     * string from either method.
     */
    public ArrayList<Pair<String, String>> applyFilter(Filter filter) {

        ArrayList<Pair<String, String>> addtinalQs = new ArrayList<>();

        filterGA = "";

        if (filter.selectedDistrict != null && !TextUtils.isEmpty(filter.selectedDistrict.name)) {
            Pair<String, String> i = new Pair<>("SnapDistrictIds", "" + filter.selectedDistrict.id);
            filterGA = filterGA + "DistID: " + filter.selectedDistrict.orDistrictId + ";";
            addtinalQs.add(i);
        }

        if (filter.selectedSubCuisines != null && filter.selectedSubCuisines.size() > 0) {
            filterGA = filterGA + "CsnID:";
            for (int i = 0; i < filter.selectedSubCuisines.size(); i++) {
                SubCuisinesModel model = filter.selectedSubCuisines.get(i);
                Pair<String, String> pair = new Pair<>("CuisineIds", "" + model.cuisineId);
                addtinalQs.add(pair);
                filterGA = filterGA + model.cuisineId;

                if (i == filter.selectedSubCuisines.size() - 1) {
                    filterGA = filterGA + ";";
                } else {
                    filterGA = filterGA + ",";
                }
            }
        }

        if (filter.selectedLandmarks != null && filter.selectedLandmarks.size() > 0) {
            filterGA = filterGA + "LndID:";
            for (int i = 0; i < filter.selectedLandmarks.size(); i++) {
                LandmarkModel model = filter.selectedLandmarks.get(i);
                Pair<String, String> pair = new Pair<>("SnapLandmarkIds", "" + model.id);
                addtinalQs.add(pair);
                filterGA = filterGA + model.orLandmarkId;

                if (i == filter.selectedLandmarks.size() - 1) {
                    filterGA = filterGA + ";";
                } else {
                    filterGA = filterGA + ",";
                }
            }
        }

        if (filter.selectedConditions != null && filter.selectedConditions.size() > 0) {
            filterGA = filterGA + "Feature:";
            for (int i = 0; i < filter.selectedConditions.size(); i++) {
                ConditionModel model = filter.selectedConditions.get(i);

                if (model.type == ConditionModel.Type.condition) {
                    Pair<String, String> pair = new Pair<>("Conditions", "" + model.id);
                    addtinalQs.add(pair);
                } else if (model.type == ConditionModel.Type.theme) {
                    Pair<String, String> pair = new Pair<>("Themes", "" + model.id);
                    addtinalQs.add(pair);
                }
                filterGA = filterGA + model.id;
                if (i == filter.selectedConditions.size() - 1) {
                    filterGA = filterGA + ";";
                } else {
                    filterGA = filterGA + ",";
                }
            }
        }

        if (filter.selectedPromotionModel != null && filter.selectedPromotionModel.size() > 0) {
            filterGA = filterGA + "OfferID:";
            for (int i = 0; i < filter.selectedPromotionModel.size(); i++) {
                OfferPromotionModel model = filter.selectedPromotionModel.get(i);
                Pair<String, String> pair = new Pair<>("PromotionId", "" + model.promotionId);
                addtinalQs.add(pair);
                filterGA = filterGA + model.promotionId;

                if (i == filter.selectedPromotionModel.size() - 1) {
                    filterGA = filterGA + ";";
                } else {
                    filterGA = filterGA + ",";
                }
            }
        }

        return addtinalQs;
    }

    /**
     * Returns the string from the most recent applyORFilter or applyFilter call on this object, or
     * null if neither has run.
     */
    public String getFilterGA() {
        return filterGA;
    }
}
