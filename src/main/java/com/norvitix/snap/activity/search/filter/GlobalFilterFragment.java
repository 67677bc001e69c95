/*
 * Shows a filter screen whose sections (location, cuisines, features, promotions, rating, price
 * range and sort order) are switched on or off by the FilterCondition in the arguments. It
 * restores an earlier Filter into those controls, and when apply is pressed it hands a new Filter
 * to the host activity through onFragmentInteraction. onViewCreated binds the views and builds the
 * sort options from SortOptionsManager and the price bar from the current country; it then wires
 * the click handlers, starts the feature and promotion requests, and calls initWithPreviousFilter
 * last. The district, landmark and cuisine pickers open as separate fragments on the back stack,
 * while the public setDistrict, setLandmark and setCuisines update the matching fields. The click
 * handlers, parcelCurrentFilter and clearSelect all share the selected lists, selectedSortBy and
 * the edit flags.
 */
package com.norvitix.snap.activity.search.filter;

import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.search.filter.FilterCondition.FilterType;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.rangebar.RangeSeekBar;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.OfferPromotionModel;
import com.norvitix.snap.lib.network.models.SortOptionsModel;
import com.norvitix.snap.lib.network.models.SortOptionsSubModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.ConditionApiModel;
import com.norvitix.snap.lib.network.models.api.OfferPromotionApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country.Price;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.CityManager;
import unnamed.DisplayUtils;
import unnamed.Language;
import unnamed.LanguageManager;
import unnamed.StringUtils;
import unnamed.SnapApiClient;
import unnamed.ResponseCallback;
import unnamed.LocationFinder;
import unnamed.SortOptionsManager;
import unnamed.ViewAnimations;

/**
 * The host must implement onFragmentInteraction and extend OpenSnapSuperActivity, which is cast to
 * unconditionally for the title and the permission dialog; the coach mark appears only when the
 * host is a GlobalFilterActivity.
 */
public class GlobalFilterFragment extends OpenSnapSuperFragment {

    /**
     * Also the tag for both SnapApiClient requests, so onDestroy can cancel the requests this
     * fragment started.
     */
    public static final String TAG = "GlobalFilterFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate; only the condition is
     * dereferenced without a check, and the others fall back to null, false or an empty title.
     */
    private final static String ARG_CONDITION = "param1";
    private final static String ARG_STATISTIC = "param2";
    private final static String ARG_FILTER = "param3";
    private final static String ARG_FROM_NEARBY = "param4";
    private final static String ARG_FILTER_TITLE = "param5";
    /**
     * Read from the arguments in onCreate and false when the key is absent.
     */
    private boolean fromNearby = false;
    /**
     * Decides whether onViewCreated builds sort items at all; only the four Poi and Dish types get
     * any.
     */
    private FilterCondition.FilterType filterType;
    /**
     * Optional counts handed to the district, landmark and cuisine pickers; when it or the
     * relevant list is null, the picker is opened without them.
     */
    private FilterStatisticModel filterStatistic;
    private RelativeLayout districtBtn;
    private RelativeLayout landmarkBtn;
    private RelativeLayout cuisineBtn;
    private TextView districtLabel;
    private TextView landmarkLabel;
    private TextView cuisineLabel;
    private ImageView districtClearBtn;
    private ImageView landmarkClearBtn;
    private ImageView cuisineClearBtn;
    private TextView ratingBarLabel;
    private CardView ratingBarCardView;
    private RatingBar ratingBar;
    private TextView priceRangeLabel;
    private CardView priceRangeCardView;
    /**
     * Created in code in onViewCreated rather than inflated, bounded by the current country's
     * price range.
     */
    private RangeSeekBar<Integer> priceRangeBar;
    private LinearLayout applyFilterBtn;
    private TextView applyFilterBtnText;
    private CardView locationCardView;
    private CardView cuisineCardView;
    private CardView featureCardView;
    private TextView headerFeatureLabel;
    private TextView headerCuisineLabel;
    private LinearLayout featureView;
    private CardView promotionCardView;
    private TextView promotionLabel;
    private LinearLayout promotionView;
    private String filterTitle;
    /**
     * Show the formatted ends of the price range; setRangebarText is the only method that writes
     * them.
     */
    private TextView rangebarMinsValueLable;
    private TextView rangebarMaxValueLable;

    /**
     * Feature options from the last non-empty requestConditions response; reloadConditionView
     * draws one cell per entry.
     */
    public ArrayList<ConditionModel> conditionModels;

    /**
     * isEditRating and isEditPrice become true only through a user change on the rating bar or
     * price bar; parcelCurrentFilter uses them to decide whether rating and price go into the
     * Filter.
     */
    public boolean isEditRating;
    public boolean isEditPrice;
    public boolean isEditSortBy;
    /**
     * Set by any selection on the screen and reset by clearSelect; one of the three conditions
     * checkApplyFilter accepts.
     */
    private boolean hasSelected;

    /**
     * setLandmark and setCuisines store the caller's list object itself, so cleanLandmark and
     * cleanCuisine empty that same list in place.
     */
    public ArrayList<LandmarkModel> selectedLandmarks;
    public ArrayList<SubCuisinesModel> selectedSubCuisines;
    public ArrayList<ConditionModel> selectedConditionModel;
    public ArrayList<OfferPromotionModel> selectedPromotionModel;
    public DistrictsModel selectedDistrict;

    /**
     * Promotions from the last non-empty requestPromotion response, drawn by reloadPromotionView.
     */
    public ArrayList<OfferPromotionModel> offerPromotionModel;

    private LinearLayout sortbyViewGroup;
    private TextView sortbyLabel;
    private CardView sortbyCardView;
    /**
     * Copied from the condition and sets the first visibility of the sort card; onViewCreated
     * still hides the card when SortOptionsManager has no options.
     */
    public boolean showSortBy;

    /**
     * Tag string of the checked sort option; it starts as the option marked default and
     * parcelCurrentFilter maps it to Filter.SortBy.
     */
    private String selectedSortBy;
    /**
     * Tag of the option marked default; clearSelect and onResume click that item to fall back to
     * it.
     */
    private String defaultSortBy;
    /**
     * Filter in effect when the screen opened; a rating other than 0 or a price other than -1 in
     * it keeps those values in the output even if the user never touches the controls.
     */
    private Filter previousFilterModel;
    /**
     * Ids of earlier feature and promotion choices still waiting to be pre-selected; each id is
     * removed once its cell has been clicked, so a later redraw does not select it again.
     */
    private HashSet<Long> previosConditionModels;
    private HashSet<Long> previosPromotionModels;
    /**
     * Sort option tags: they match SortOptionsSubModel.sortBy values, become the view tags of the
     * sort items and are mapped to and from Filter.SortBy.
     */
    private static final String PUBLISHTIME_SORTBY = "PublishTime";
    private static final String DISTANCE_SORTBY = "Distance";
    private static final String LIKECOUNT_SORTBY = "LikeCount";
    private static final String ORSCORE_SORTBY = "ORScore";
    private static final String BOOKMARK_SORTBY = "Bookmark";
    /**
     * Filled while the sort items are built and read by showCoachMark to place the bubble;
     * bookmarkSortByLocation is the bookmark option's 1-based position in the server list, and
     * totalNumberOfSortBy is that list's size.
     */
    private boolean hasMostBookmarked = false;
    private int totalNumberOfSortBy = 0;
    private int bookmarkSortByLocation = 0;
    /**
     * coachMarkShownAlready is set by showCoachMark and stops the layout listener from showing the
     * bubble again on later layout passes.
     */
    private boolean coachMarkShownAlready = false;
    private boolean isFromBack = false;

    // boolean for control UI
    private boolean showLocation;
    /**
     * Section switches copied from the FilterCondition in onCreate; onViewCreated turns them into
     * visibility, and showFeature and showPromotion also decide whether those requests run and
     * whether their picks go into the Filter.
     */
    private boolean showCuisines;
    private boolean showFeature;
    private boolean showDistanceNearby;
    private boolean showPromotion;
    private boolean showRating;
    private boolean showPriceRange;

    /**
     * Use this factory method to create a new instance of
     * this fragment. Only the filter condition is stored in the arguments.
     *
     * @param condition conditionModel
     * @param statistic statisticModel
     * @param filter    filterModel
     * @return A new instance of fragment GlobalFilterFragment.
     */
    public static GlobalFilterFragment newInstance(FilterCondition condition, FilterStatisticModel statistic, Filter filter) {
        GlobalFilterFragment fragment = new GlobalFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONDITION, condition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores every value so that onCreate can restore the previous filter, the statistics, the
     * title and the nearby flag; statistic and filter may be null, and a null title is read back
     * as an empty string.
     */
    public static GlobalFilterFragment newInstance(FilterCondition condition, FilterStatisticModel statistic, Filter filter, boolean fromNearby, String filterTitle) {
        GlobalFilterFragment fragment = new GlobalFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONDITION, condition);
        args.putParcelable(ARG_STATISTIC, statistic);
        args.putParcelable(ARG_FILTER, filter);
        args.putBoolean(ARG_FROM_NEARBY, fromNearby);
        args.putString(ARG_FILTER_TITLE, filterTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public GlobalFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, all the show flags stay false and filterType stays null.
        if (getArguments() != null) {
            // When arguments exist they must hold a condition, because its fields are read below
            // without a null check.
            FilterCondition condition = getArguments().getParcelable(ARG_CONDITION);
            filterStatistic = getArguments().getParcelable(ARG_STATISTIC);
            previousFilterModel = getArguments().getParcelable(ARG_FILTER);
            fromNearby = getArguments().getBoolean(ARG_FROM_NEARBY, false);
            filterTitle = getArguments().getString(ARG_FILTER_TITLE, "");

            showLocation = condition.showLocation;
            showCuisines = condition.showCuisines;
            showFeature = condition.showFeature;
            showDistanceNearby = condition.showDistanceNearby;
            showPromotion = condition.showPromotion;
            showRating = condition.showRating;
            showPriceRange = condition.showPriceRange;
            filterType = condition.getFilterType();
            showSortBy = condition.showSortBy;

        }

        // Reset on every create so that a recreated fragment starts with no pending edits; the two
        // selection lists are created here because the click handlers and parcelCurrentFilter use
        // them without null checks.
        isEditRating = false;
        isEditPrice = false;
        isEditSortBy = false;
        hasSelected = false;
        // Required for onCreateOptionsMenu to be called, and that menu supplies the clear action.
        setHasOptionsMenu(true);
        selectedPromotionModel = new ArrayList<>();
        selectedConditionModel = new ArrayList<>();
    }

    /**
     * Host callback set in onAttach and cleared in onDetach; when it is null, the apply button
     * pops the back stack instead.
     */
    private onFragmentInteraction mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host does not implement the callback, instead of at the
        // first apply.
        try {
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing or empty title falls back to the generic filter title.
        if (StringUtils.isEmpty(filterTitle)) {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.filter));
        } else {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(filterTitle);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.global_filter_layout, container, false);
        return view;
    }

    /**
     * Replays the previous Filter into the controls; it has to run after onViewCreated has created
     * the rating bar, the price bar and the sort items, because it writes to them and clicks the
     * matching sort view.
     */
    private void initWithPreviousFilter(View root) {

        if (previousFilterModel == null) {
            return;
        }

        if (previousFilterModel.selectedDistrict != null) {
            setDistrict(previousFilterModel.selectedDistrict);
        }
        if (previousFilterModel.selectedLandmarks != null) {
            setLandmark(previousFilterModel.selectedLandmarks);
        }
        if (previousFilterModel.selectedSubCuisines != null) {
            setCuisines(previousFilterModel.selectedSubCuisines);
        }

        //sort by
        String selectedSortByFromFilter = "";
        // Maps the previous Filter.SortBy back to the tag of the matching sort item.
        if (previousFilterModel.sortBy == Filter.SortBy.PublishTime) {
            selectedSortByFromFilter = PUBLISHTIME_SORTBY;
        } else if (previousFilterModel.sortBy == Filter.SortBy.LikeCount) {
            selectedSortByFromFilter = LIKECOUNT_SORTBY;
        }
        if (previousFilterModel.sortBy == Filter.SortBy.Distance) {
            selectedSortByFromFilter = DISTANCE_SORTBY;
        } else if (previousFilterModel.sortBy == Filter.SortBy.TopRated) {
            selectedSortByFromFilter = ORSCORE_SORTBY;
        } else if (previousFilterModel.sortBy == Filter.SortBy.MostBooked) {
            selectedSortByFromFilter = BOOKMARK_SORTBY;
        }

        // The click runs the normal sort listener, so an earlier Distance choice checks location
        // permission and settings again; options that are missing or not visible are left alone.
        View sortByView = root.findViewWithTag(selectedSortByFromFilter);
        if (sortByView != null && sortByView instanceof LinearLayout && sortByView.getVisibility() == View.VISIBLE) {
            ((LinearLayout) sortByView).performClick();
        }

        // Only ids are kept; reloadConditionView and reloadPromotionView compare them with the
        // loaded models and click the matching cells.
        previosConditionModels = new HashSet<>();
        if (previousFilterModel.selectedConditions != null) {
            for (ConditionModel tag : previousFilterModel.selectedConditions) {
                previosConditionModels.add(tag.id);
            }
        }

        previosPromotionModels = new HashSet<>();
        if (previousFilterModel.selectedPromotionModel != null) {
            for (OfferPromotionModel tag : previousFilterModel.selectedPromotionModel) {
                previosPromotionModels.add(tag.promotionId);
            }
        }

        // A rating of 0 means none was set, so it is not restored. Programmatic setRating reports
        // fromUser as false, and isEditRating is reset anyway; parcelCurrentFilter still keeps the
        // rating because the previous filter had one.
        if (previousFilterModel.rating != 0) {
            ratingBar.setRating(previousFilterModel.rating);
        }
        isEditRating = false;

        // A priceMin of -1 marks no price filter; any other value restores both ends and the
        // labels.
        if (previousFilterModel.priceMin != -1) {
            priceRangeBar.setSelectedMinValue(previousFilterModel.priceMin);
            priceRangeBar.setSelectedMaxValue(previousFilterModel.priceMax);
            setRangebarText(previousFilterModel.priceMin, previousFilterModel.priceMax);
        }
    }

    /**
     * Labels each end with the current country's price sign followed by a shortened amount, so
     * 1500 and 2000000 show the sign plus "1K+" and the sign plus "2M+".
     */
    private void setRangebarText(int minsValue, int maxsValue) {

        Price price = CityManager.getInstance(getActivity()).getCurrentCountry().getPrice();

        String min = price.sign + chopMoney(minsValue);
        String max = price.sign + chopMoney(maxsValue);

        rangebarMinsValueLable.setText(min);
        rangebarMaxValueLable.setText(max);
    }

    /**
     * Shortens the amount with integer division: exactly 1000 or 1000000 gets no plus sign, larger
     * values are truncated and get one, so 1999 gives "1K+", 1000 gives "1K", 2500000 gives "2M+"
     * and 999 stays "999".
     */
    private String chopMoney(int moneyValue) {

        String value = moneyValue + "";
        if (moneyValue > 1000000) {
            value = moneyValue / 1000000 + "M+";
        } else if (moneyValue == 1000000) {
            value = moneyValue / 1000000 + "M";
        } else if (moneyValue > 1000) {
            value = moneyValue / 1000 + "K+";
        } else if (moneyValue == 1000) {
            value = moneyValue / 1000 + "K";
        }

        return value;
    }

    /**
     * Picks the value passed to RangeSeekBar.setDiffValue from the current country id; ids not
     * listed, and any exception while looking up the country, give 100.
     */
    private int setDefaultDiffValue() {
        int diff;
        try {
            Country country = CityManager.getInstance(getActivity()).getCurrentCountry();
            diff = 100;
            if (country.getCountryId() == 2) {
                diff = 20;
            } else if (country.getCountryId() == 1) {
                diff = 50;
            } else if (country.getCountryId() == 11) {
                diff = 50;
            } else if (country.getCountryId() == 10) {
                diff = 50;
            } else if (country.getCountryId() == 3) {
                diff = 50;
            } else if (country.getCountryId() == 4) {
                diff = 10000;
            } else if (country.getCountryId() == 5) {
                diff = 10;
            } else if (country.getCountryId() == 6) {
                diff = 100;
            } else if (country.getCountryId() == 7) {
                diff = 10;
            } else if (country.getCountryId() == 8) {
                diff = 50;
            }
        } catch (Exception e) {
            diff = 100;
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * The steps run in this order: bind the views and set section visibility, build the sort items
     * and listeners, assign the feature and promotion click handlers before the requests whose
     * cells use them, and apply the previous filter last so that every control it touches exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        districtBtn = (RelativeLayout) view.findViewById(R.id.districtBtn);
        landmarkBtn = (RelativeLayout) view.findViewById(R.id.landmarkBtn);
        cuisineBtn = (RelativeLayout) view.findViewById(R.id.cuisineBtn);

        districtLabel = (TextView) view.findViewById(R.id.districtLabel);
        landmarkLabel = (TextView) view.findViewById(R.id.landmarkLabel);
        cuisineLabel = (TextView) view.findViewById(R.id.cuisineLabel);

        districtClearBtn = (ImageView) view.findViewById(R.id.districtClearBtn);
        landmarkClearBtn = (ImageView) view.findViewById(R.id.landmarkClearBtn);
        cuisineClearBtn = (ImageView) view.findViewById(R.id.cuisineClearBtn);

        ratingBarLabel = (TextView) view.findViewById(R.id.ratingBarLabel);
        ratingBarCardView = (CardView) view.findViewById(R.id.ratingBarCardView);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        priceRangeLabel = (TextView) view.findViewById(R.id.priceRangeLabel);
        priceRangeCardView = (CardView) view.findViewById(R.id.priceRangeCardView);
        rangebarMinsValueLable = (TextView) view.findViewById(R.id.rangebarMinsValueLable);
        rangebarMaxValueLable = (TextView) view.findViewById(R.id.rangebarMaxValueLable);

        applyFilterBtn = (LinearLayout) view.findViewById(R.id.applyFilterBtn);
        applyFilterBtnText = (TextView) view.findViewById(R.id.applyFilterBtnText);
        applyFilterBtnText.setAlpha(1);

        headerCuisineLabel = (TextView) view.findViewById(R.id.headerCuisineLabel);
        locationCardView = (CardView) view.findViewById(R.id.locationCardView);
        cuisineCardView = (CardView) view.findViewById(R.id.cuisineCardView);
        featureView = (LinearLayout) view.findViewById(R.id.featureView);
        featureCardView = (CardView) view.findViewById(R.id.featureCardView);
        headerFeatureLabel = (TextView) view.findViewById(R.id.headerFeatureLabel);

        promotionLabel = (TextView) view.findViewById(R.id.promotionLabel);
        promotionCardView = (CardView) view.findViewById(R.id.promotionCardView);
        promotionView = (LinearLayout) view.findViewById(R.id.promotionView);

        sortbyLabel = (TextView) view.findViewById(R.id.sortbyLabel);
        sortbyCardView = (CardView) view.findViewById(R.id.sortbyCardView);
        sortbyViewGroup = (LinearLayout) view.findViewById(R.id.sortbyViewGroup);

        // Sections switched off by the condition use GONE, so they take no space in the layout.
        if (showLocation) {
            locationCardView.setVisibility(View.VISIBLE);
        } else {
            locationCardView.setVisibility(View.GONE);
        }

        if (showCuisines) {
            headerCuisineLabel.setVisibility(View.VISIBLE);
            cuisineCardView.setVisibility(View.VISIBLE);
        } else {
            headerCuisineLabel.setVisibility(View.GONE);
            cuisineCardView.setVisibility(View.GONE);
        }

        if (showRating) {
            ratingBarLabel.setVisibility(View.VISIBLE);
            ratingBarCardView.setVisibility(View.VISIBLE);
        } else {
            ratingBarLabel.setVisibility(View.GONE);
            ratingBarCardView.setVisibility(View.GONE);
        }

        if (showPriceRange) {
            priceRangeLabel.setVisibility(View.VISIBLE);
            priceRangeCardView.setVisibility(View.VISIBLE);
        } else {
            priceRangeLabel.setVisibility(View.GONE);
            priceRangeCardView.setVisibility(View.GONE);
        }

        if (showSortBy) {
            sortbyLabel.setVisibility(View.VISIBLE);
            sortbyCardView.setVisibility(View.VISIBLE);
        } else {
            sortbyLabel.setVisibility(View.GONE);
            sortbyCardView.setVisibility(View.GONE);
        }

        /**
         * set tmp value. show the feature and promotion view by request the api
         */
        headerFeatureLabel.setVisibility(View.GONE);
        featureCardView.setVisibility(View.GONE);
        promotionLabel.setVisibility(View.GONE);
        promotionCardView.setVisibility(View.GONE);

        // Choosing Distance first needs location permission and location turned on; without them
        // the permission dialog or the location settings are shown and the current selection stays
        // as it was.
        View.OnClickListener sortByClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The String cast relies on addSortByItem having tagged every sort item with its
                // sortBy string.
                if (v instanceof LinearLayout && ((String) ((LinearLayout) v).getTag()).equals(DISTANCE_SORTBY)) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        FragmentActivity activity = GlobalFilterFragment.this.getActivity();
                        if (activity instanceof OpenSnapSuperActivity) {
                            ((OpenSnapSuperActivity) activity).showLocationPermissionDialog();
                        }
                        return;
                    } else {
                        if (!LocationFinder.getInstance(getActivity()).isLocationEnabled()) {
                            LocationFinder.getInstance(getActivity()).openSettings(getActivity());
                            return;
                        }
                    }
                }
                // Gives single-choice behaviour: every other sort item is unchecked and restyled,
                // and the clicked item becomes selectedSortBy. The divider views are plain Views,
                // so the LinearLayout check skips them.
                int childCount = sortbyViewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (sortbyViewGroup.getChildAt(i) instanceof LinearLayout) {
                        if (v != sortbyViewGroup.getChildAt(i)) {
                            LinearLayout childView = (LinearLayout) sortbyViewGroup.getChildAt(i);
                            CheckBox child = (CheckBox) childView.findViewWithTag("checkBox");
                            TextView labelView = (TextView) childView.findViewWithTag("label");
                            if (child != null && labelView != null) {
                                labelView.setTextAppearance(getActivity(), R.style.black_SC_15);
                                child.setChecked(false);
                            }
                        } else {
                            LinearLayout childView = (LinearLayout) v;
                            CheckBox child = (CheckBox) childView.findViewWithTag("checkBox");
                            TextView labelView = (TextView) childView.findViewWithTag("label");
                            if (child != null && labelView != null) {
                                labelView.setTextAppearance(getActivity(), R.style.norvitix_red_SC_15);
                                child.setChecked(true);
                                selectedSortBy = (String) v.getTag();
                            }
                        }
                        checkApplyFilter();
                    }
                }
            }
        };

        // Sort items exist only for Poi and Dish searches and topics; for other filter types the
        // sort card stays empty and is shown or hidden as showSortBy says.
        if (filterType == FilterType.TopicPoi
                || filterType == FilterType.SearchPoi
                || filterType == FilterType.SearchDish
                || filterType == FilterType.TopicDish) { // Poi or dish, from search or topic
            SortOptionsModel sortOptions = SortOptionsManager.getInstance().sortOptions;
            if (sortOptions != null) {
                ArrayList<SortOptionsSubModel> list = null;
                if (filterType == FilterType.TopicPoi
                        || filterType == FilterType.SearchPoi) {
                    // Takes the Poi or Dish list from the sort options supplied by the server.
                    list = sortOptions.model.get(SortOptionsModel.Type.Poi);
                } else if (filterType == FilterType.TopicDish
                        || filterType == FilterType.SearchDish) {
                    list = sortOptions.model.get(SortOptionsModel.Type.Dish);
                }
                if (list != null) {
                    // Counts every entry, including sortBy values this screen does not recognise;
                    // those add no view but still take a slot in the coach mark's width
                    // calculation.
                    totalNumberOfSortBy = list.size();
                    LinearLayout childView = null;
                    for (int i = 0; i < list.size(); i++) {
                        boolean isSortByAdded = false;
                        String sortBy = list.get(i).sortBy;

                        // Each recognised sortBy gets a labelled item, and addSortByItem also
                        // records the default option.
                        if (sortBy.equals(DISTANCE_SORTBY)) {
                            sortbyViewGroup.addView(addSortByItem(getString(R.string.distance), R.drawable.checkbox_distance, list.get(i).isDefault, sortByClickListener, sortBy));
                            isSortByAdded = true;
                        } else if (sortBy.equals(ORSCORE_SORTBY)) {
                            sortbyViewGroup.addView(addSortByItem(getString(R.string.restaurant_rated), R.drawable.checkbox_restaurant, list.get(i).isDefault, sortByClickListener, sortBy));
                            isSortByAdded = true;
                        } else if (sortBy.equals(PUBLISHTIME_SORTBY)) {
                            sortbyViewGroup.addView(addSortByItem(getString(R.string.latest), R.drawable.checkbox_lastest, list.get(i).isDefault, sortByClickListener, sortBy));
                            isSortByAdded = true;
                        } else if (sortBy.equals(LIKECOUNT_SORTBY)) {
                            sortbyViewGroup.addView(addSortByItem(getString(R.string.most_liked), R.drawable.checkbox_favorite, list.get(i).isDefault, sortByClickListener, sortBy));
                            isSortByAdded = true;
                        } else if (sortBy.equals(BOOKMARK_SORTBY)) {
                            childView = addSortByItem(getString(R.string.most_bookmarked), R.drawable.checkbox_bookmarks, list.get(i).isDefault, sortByClickListener, sortBy);
                            sortbyViewGroup.addView(childView);
                            // 1-based position used by showCoachMark to find the bookmark slot;
                            // childView keeps this item for the layout listener below.
                            bookmarkSortByLocation = i + 1;
                            hasMostBookmarked = true;
                            isSortByAdded = true;
                        }
                        // A divider follows each added item unless that item is the last entry of
                        // the server list.
                        if (i != list.size() - 1 && isSortByAdded) {
                            sortbyViewGroup.addView(sortbyLine());
                        }
                    }
                    // The bookmark item has no position until layout, so the coach mark is shown
                    // from a global layout listener; the listener fires on each layout pass until
                    // showCoachMark sets coachMarkShownAlready.
                    if (sortbyViewGroup != null && childView != null) {
                        ViewTreeObserver viewTreeObserver = childView.getViewTreeObserver();
                        if (viewTreeObserver != null) {
                            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (!isFromBack && !coachMarkShownAlready) {
                                        showCoachMark();
                                    }
                                }
                            });
                        }
                    }
                }

            } else {
                // No sort options are loaded, so the sort section is hidden whatever showSortBy
                // says.
                sortbyLabel.setVisibility(View.GONE);
                sortbyCardView.setVisibility(View.GONE);
            }
        }
        // Opens the district picker on the back stack with the current choice; the statistics are
        // passed only when the district list is present.
        districtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (filterStatistic != null && filterStatistic.districtsStatisticList != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.snapContainer, DistrictsFragment.newInstance(selectedDistrict,
                            filterStatistic.districtsStatisticList,
                            filterStatistic.isUserOR), DistrictsFragment.class.getSimpleName()).addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.snapContainer, DistrictsFragment.newInstance(selectedDistrict), DistrictsFragment.class.getSimpleName()).addToBackStack(null).commit();
                }
            }
        });

        landmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The landmark and cuisine pickers also receive a Filter built from the current
                // choices.
                Filter filter = parcelCurrentFilter();
                if (filterStatistic != null && filterStatistic.landmarksStatisticList != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.snapContainer, LandmarkFragment.newInstance(filter, selectedLandmarks,
                            filterStatistic.landmarksStatisticList, filterStatistic.isUserOR), "LandmarkFragament").addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.snapContainer, LandmarkFragment.newInstance(filter, selectedLandmarks), "LandmarkFragament").addToBackStack(null).commit();
                }
            }
        });

        cuisineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter filter = parcelCurrentFilter();
                if (filterStatistic != null && filterStatistic.cuisinesStatisticList != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.snapContainer, CuisinessFragment.newInstance(filter, selectedSubCuisines, filterStatistic.cuisinesStatisticList), "CuisinesFragment").addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.snapContainer, CuisinessFragment.newInstance(filter, selectedSubCuisines), "CuisinesFragment").addToBackStack(null).commit();
                }
            }
        });

        // Each clear button resets only its own field, label and button.
        districtClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanDistrict();
            }
        });

        landmarkClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanLandmark();
            }
        });

        cuisineClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCuisine();
            }
        });
        // Only user changes count as edits; setRating calls from the restore or from clearSelect
        // report fromUser as false and are ignored.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if (fromUser) {
                    isEditRating = true;
                    hasSelected = true;
                    checkApplyFilter();
                }

            }
        });

        // The bar and its labels start at the current country's full price range, with both ends
        // cast to int.
        Price price = CityManager.getInstance(getActivity()).getCurrentCountry().getPrice();
        int minsValue = (int) price.rangeStart;
        int maxsValue = (int) price.rangeEnd;

        setRangebarText(minsValue, maxsValue);

        // Built in code and added to priceRangeParent below; every reported value change counts as
        // an edit and refreshes the labels.
        priceRangeBar = new RangeSeekBar<Integer>(minsValue, maxsValue, getActivity());
        priceRangeBar.setDiffValue(setDefaultDiffValue());
        priceRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                Log.i("GlobalFilterFragment", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
                isEditPrice = true;
                hasSelected = true;
                setRangebarText(minValue, maxValue);
                checkApplyFilter();
            }
        });
        ViewGroup priceRangeParent = (ViewGroup) view.findViewById(R.id.priceRangeParent);
        priceRangeParent.addView(priceRangeBar);
        // Builds the Filter from the current state and passes it to the host with a fixed gaLabel;
        // with no listener, which is the case after onDetach, the screen just pops itself off the
        // back stack.
        applyFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    Filter filter = parcelCurrentFilter();
                    filter.gaLabel = "sr:Outer;";
                    mListener.onFragmentFilterInteraction(filter);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        // Toggles a feature cell. At most three features can be selected, so clicking a fourth
        // unselected cell does nothing. Deselecting removes the model but does not call
        // checkApplyFilter.
        featureItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v.findViewById(R.id.conditionName);

                if (!tv.isSelected()) {
                    if (selectedConditionModel.size() < 3) {
                        tv.setTextAppearance(getActivity(), R.style.white_RC_light_14);
                        tv.setSelected(true);
                        if (v.getTag() instanceof ConditionModel) {
                            selectedConditionModel.add((ConditionModel) v.getTag());
                            hasSelected = true;
                            checkApplyFilter();
                        }
                    }
                } else {
                    tv.setTextAppearance(getActivity(), R.style.black_SC_14);
                    tv.setSelected(false);
                    if (v.getTag() instanceof ConditionModel) {
                        selectedConditionModel.remove((ConditionModel) v.getTag());
                    }
                }

            }
        };

        // Has the same three-item limit as features; the cell's image switches between the
        // highlighted and normal button URLs as it is selected and deselected. Padding cells carry
        // no OfferPromotionModel tag, so only their text selection changes.
        promotionItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView tv = (TextView) v.findViewById(R.id.promotionName);
                OpenSnapImageView iv = (OpenSnapImageView) v.findViewById(R.id.promotionNameBq);
                iv.setPressed(false);
                if (!tv.isSelected()) {
                    if (selectedPromotionModel.size() < 3) {
                        tv.setTextAppearance(getActivity(), R.style.white_RC_light_14);
                        tv.setSelected(true);
                        if (v.getTag() instanceof OfferPromotionModel) {
                            OfferPromotionModel tag = (OfferPromotionModel) v.getTag();
                            selectedPromotionModel.add(tag);
                            iv.setImageUrl(tag.highlightedButtonForSnap, null, null);
                            hasSelected = true;
                            checkApplyFilter();
                        }
                    }
                } else {
                    tv.setTextAppearance(getActivity(), R.style.black_SC_14);
                    tv.setSelected(false);
                    if (v.getTag() instanceof OfferPromotionModel) {
                        OfferPromotionModel tag = (OfferPromotionModel) v.getTag();
                        selectedPromotionModel.remove(tag);
                        iv.setImageUrl(tag.buttonForSnap, null, null);
                    }
                }


            }
        };

        // Starts with no rating; initWithPreviousFilter sets it again when the previous filter had
        // one.
        ratingBar.setRating(0);
        // The feature and promotion sections stay hidden unless their request returns items.
        if (showPromotion) {
            requestPromotion();
        }
        if (showFeature) {
            requestConditions();
        }

        this.initWithPreviousFilter(view);
    }

    /**
     * After returning from settings or a permission prompt, if Distance is still selected but
     * permission or location is unavailable, clicks the default sort item to fall back to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (selectedSortBy != null && selectedSortBy.equals(DISTANCE_SORTBY)) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    !LocationFinder.getInstance(getActivity()).isLocationEnabled()) {
                View sortOptionFilterDistance = sortbyCardView.findViewWithTag(defaultSortBy);
                if (sortOptionFilterDistance != null && sortOptionFilterDistance.getVisibility() == View.VISIBLE) {
                    sortOptionFilterDistance.performClick();
                }
            }
        }
    }

    /**
     * Cancels the requests tagged with TAG before teardown; the callbacks also check getActivity()
     * before touching any views.
     */
    @Override
    public void onDestroy() {
        SnapApiClient.getInstance().cancelRequests(TAG);
        super.onDestroy();
    }

    /**
     * Clicks the Distance item through the normal sort listener, including its permission and
     * location checks; does nothing before the views exist or when Distance is not offered.
     */
    public void performSortByDistanceClick() {
        if (sortbyCardView != null) {
            View childView = sortbyCardView.findViewWithTag(DISTANCE_SORTBY);
            if (childView != null && childView.getVisibility() == View.VISIBLE) {
                childView.performClick();
            }
        }
    }

    /**
     * Builds a Filter from the current state. A rating of 0 and a price of -1 mean "not set", and
     * a control's value replaces them only if the user edited it or the previous filter had a
     * value. For example, a previous rating of 3 with the bar untouched gives 3, and no previous
     * filter with the bar untouched gives 0.
     */
    private Filter parcelCurrentFilter() {

        int ratingValue = 0;
        int priceMin = -1;
        int priceMax = -1;
        if (isEditRating || (previousFilterModel != null && previousFilterModel.rating != 0)) {
            ratingValue = (int) ratingBar.getRating();
        }
        // Both ends are taken together whenever either end was set in the previous filter.
        if (isEditPrice || (previousFilterModel != null && previousFilterModel.priceMax != -1) || (previousFilterModel != null && previousFilterModel.priceMin != -1)) {
            priceMin = priceRangeBar.getSelectedMinValue();
            priceMax = priceRangeBar.getSelectedMaxValue();
        }

        // A null or unrecognised selectedSortBy leaves sortBy null.
        Filter.SortBy sortBy = null;
        if (selectedSortBy != null) {
            if (selectedSortBy.equals(PUBLISHTIME_SORTBY)) {
                sortBy = Filter.SortBy.PublishTime;
            } else if (selectedSortBy.equals(DISTANCE_SORTBY)) {
                sortBy = Filter.SortBy.Distance;
            } else if (selectedSortBy.equals(LIKECOUNT_SORTBY)) {
                sortBy = Filter.SortBy.LikeCount;
            } else if (selectedSortBy.equals(ORSCORE_SORTBY)) {
                sortBy = Filter.SortBy.TopRated;
            } else if (selectedSortBy.equals(BOOKMARK_SORTBY)) {
                sortBy = Filter.SortBy.MostBooked;
            }
        }

        Filter filter = new Filter();
        // The lists are this fragment's own references, not copies; features and promotions are
        // assigned only when their sections are enabled.
        filter.selectedDistrict = selectedDistrict;
        filter.selectedLandmarks = selectedLandmarks;
        filter.selectedSubCuisines = selectedSubCuisines;
        filter.rating = ratingValue;
        filter.priceMin = priceMin;
        filter.priceMax = priceMax;
        filter.sortBy = sortBy;
        if (showFeature) {
            filter.selectedConditions = selectedConditionModel;
        }
        if (showPromotion) {
            filter.selectedPromotionModel = selectedPromotionModel;
        }

        return filter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so that only the filter menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.global_filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The clear action resets every control, and the call still goes to super afterwards.
            case R.id.clear:
                clearSelect();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Restores the placeholder text and hint style; the clear button becomes INVISIBLE rather than
     * GONE, so it keeps its space in the row.
     */
    private void cleanDistrict() {
        districtLabel.setText(R.string.search_district);
        districtLabel.setTextAppearance(getActivity(), R.style.border_light_6);
        if (selectedDistrict != null) {
            selectedDistrict = null;
        }
        districtClearBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Empties the stored list in place, so selectedSubCuisines stays non-null and every holder of
     * that same list sees it emptied.
     */
    private void cleanCuisine() {
        cuisineLabel.setText(R.string.search_cuisines);
        cuisineLabel.setTextAppearance(getActivity(), R.style.border_light_6);
        if (selectedSubCuisines != null) {
            selectedSubCuisines.clear();
        }
        cuisineClearBtn.setVisibility(View.INVISIBLE);
    }

    private void cleanLandmark() {
        landmarkLabel.setText(R.string.search_landmark);
        landmarkLabel.setTextAppearance(getActivity(), R.style.border_light_6);
        if (selectedLandmarks != null) {
            selectedLandmarks.clear();
        }
        landmarkClearBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Enables the apply button and makes its text fully opaque when any location pick is non-null,
     * an edit flag is set or hasSelected is true; none of the branches disables the button. The
     * location test checks only for null, so an emptied list still passes it.
     */
    private void checkApplyFilter() {
        if (selectedDistrict != null || selectedLandmarks != null || selectedSubCuisines != null) {
            applyFilterBtnText.setAlpha(1);
            applyFilterBtn.setEnabled(true);
            return;
        }
        if (isEditPrice || isEditRating || isEditSortBy) {
            applyFilterBtnText.setAlpha(1);
            applyFilterBtn.setEnabled(true);
            return;
        }
        if (hasSelected) {
            applyFilterBtnText.setAlpha(1);
            applyFilterBtn.setEnabled(true);
            return;
        }
    }

    /**
     * Resets every control to its starting state: rating, full price range, features, promotions,
     * the default sort option and the three location fields. The feature and promotion cells are
     * redrawn after their lists are emptied, and ids already applied from the previous filter have
     * been removed from the pending sets, so they are not selected again.
     */
    private void clearSelect() {
        hasSelected = false;
        isEditRating = false;
        isEditPrice = false;
        ratingBar.setRating(0);
        Price price = CityManager.getInstance(getActivity()).getCurrentCountry().getPrice();
        int minsValue = (int) price.rangeStart;
        int maxsValue = (int) price.rangeEnd;
        setRangebarText(minsValue, maxsValue);
        priceRangeBar.setSelectedMinValue(minsValue);
        priceRangeBar.setSelectedMaxValue(maxsValue);
        if (showFeature) {
            selectedConditionModel.clear();
            reloadConditionView();
        }
        if (showPromotion) {
            selectedPromotionModel.clear();
            reloadPromotionView();
        }
        applyFilterBtnText.setAlpha(1);

        // Clicking the default sort item reuses the sort listener to uncheck the other items.
        if (sortbyCardView != null && !StringUtils.isEmpty(defaultSortBy)) {
            View childView = sortbyCardView.findViewWithTag(defaultSortBy);
            if (childView != null && childView.getVisibility() == View.VISIBLE) {
                childView.performClick();
            }
        }

        cleanDistrict();
        cleanCuisine();
        cleanLandmark();
    }

    /**
     * Implemented by the host activity, which receives the Filter built when apply is pressed.
     */
    public interface onFragmentInteraction {
        void onFragmentFilterInteraction(Filter filter);
    }

    /**
     * Stores the given list itself and shows the names joined by commas: ["A", "B"] builds "A,B,"
     * and the last comma is cut off to give "A,B". A null or empty list resets the label and hides
     * the clear button.
     */
    public void setLandmark(ArrayList<LandmarkModel> models) {

        selectedLandmarks = models;
        if (models != null && models.size() > 0) {

            String text = "";
            for (int i = 0; i < models.size(); i++) {
                text += models.get(i).name + ",";
            }
            landmarkLabel.setText(text.substring(0, text.length() - 1));
            landmarkClearBtn.setVisibility(View.VISIBLE);

            landmarkLabel.setTextAppearance(getActivity(), R.style.norvitix_red_border);
            hasSelected = true;
            checkApplyFilter();
        } else {
            landmarkLabel.setText(R.string.search_landmark);
            if (models != null) {
                models.clear();
            }
            landmarkClearBtn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shows and stores the district returned by district.getSelectedDistrict(), not the argument
     * itself, and a null argument throws. When that result or its name is null, the placeholder is
     * shown, but selectedDistrict still takes the result.
     */
    public void setDistrict(DistrictsModel district) {
        DistrictsModel model = district.getSelectedDistrict();
        selectedDistrict = model;
        if (model != null && model.name != null) {
            districtLabel.setText(model.name);
            districtLabel.setTextAppearance(getActivity(), R.style.norvitix_red_border);
            districtClearBtn.setVisibility(View.VISIBLE);
            hasSelected = true;
            checkApplyFilter();
        } else {
            districtLabel.setText(R.string.search_district);
            districtClearBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same comma joining and empty-list handling as setLandmark, applied to cuisines.
     */
    public void setCuisines(ArrayList<SubCuisinesModel> models) {

        selectedSubCuisines = models;
        if (models != null && models.size() > 0) {

            String text = "";
            for (int i = 0; i < models.size(); i++) {
                text += models.get(i).name + ",";
            }
            cuisineLabel.setText(text.substring(0, text.length() - 1));
            cuisineLabel.setTextAppearance(getActivity(), R.style.norvitix_red_border);
            cuisineClearBtn.setVisibility(View.VISIBLE);
            hasSelected = true;
            checkApplyFilter();
        } else {
            cuisineLabel.setText(R.string.search_cuisines);
            if (models != null) {
                models.clear();
            }
            cuisineClearBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Assigned in onViewCreated before the requests start, because the reload methods attach them
     * to every cell.
     */
    private View.OnClickListener featureItemClick;
    private View.OnClickListener promotionItemClick;

    /**
     * Redraws the feature grid from conditionModels, starting a new row LinearLayout at every
     * third item, so 7 items give rows of 3, 3 and 1. Cells whose ids are pending from the
     * previous filter are clicked after being added, which selects them through featureItemClick
     * and its three-item limit.
     */
    private void reloadConditionView() {
        featureView.removeAllViews();
        if (conditionModels != null) {
            LinearLayout linearLayout = null;
            for (int i = 0; i < conditionModels.size(); i++) {
                if (i % 3 == 0) {
                    linearLayout = new LinearLayout(getActivity());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    featureView.addView(linearLayout);
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.global_filter_feature_item, null);

                TextView conditionName = (TextView) view.findViewById(R.id.conditionName);
                RelativeLayout conditionNameBq = (RelativeLayout) view.findViewById(R.id.conditionNameBq);

                View vLine0 = view.findViewById(R.id.fatureItemVerticalLineView);
                View vLine1 = view.findViewById(R.id.fatureItemVerticalLineView1);
                View hLine0 = view.findViewById(R.id.fatureItemHLineView);
                View hLine1 = view.findViewById(R.id.fatureItemHLineView1);

                // Items 0 and 1 hide both vertical line views and hLine1, and item 2 hides all
                // four line views.
                if (i == 0) {

                    vLine0.setVisibility(View.GONE);
                    vLine1.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);

                } else if (i == 1) {

                    vLine0.setVisibility(View.GONE);
                    vLine1.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);

                } else if (i == 2) {
                    vLine0.setVisibility(View.GONE);
                    vLine1.setVisibility(View.GONE);
                    hLine0.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                }
                // The last three items hide vLine1 and hLine1, and the very last item also hides
                // hLine0; with 4 items, item 1 matches both the first-row rule and the third-last
                // rule.
                if (i == conditionModels.size() - 1) { // the last
                    vLine1.setVisibility(View.GONE);
                    hLine0.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                }

                if (i == conditionModels.size() - 2) {
                    vLine1.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                }

                if (i == conditionModels.size() - 3) {
                    vLine1.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                }

                conditionName.setText(conditionModels.get(i).name);
                // Each cell's background is 88dp tall and takes an equal weight in its row.
                conditionNameBq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewAnimations.dpToPx(getResources(), 88.0F), 1));

                view.setTag(conditionModels.get(i));
                view.setOnClickListener(featureItemClick);

                // Index 0 always starts a row, so linearLayout is set before any cell is added.
                if(linearLayout != null)
                {
                    linearLayout.addView(view);
                }

                // Drops the id once it has been applied, so a redraw from clearSelect does not
                // select it again.
                if (previosConditionModels != null && previosConditionModels.contains(conditionModels.get(i).id)) {
                    view.performClick();
                    previosConditionModels.remove(conditionModels.get(i).id);
                }
            }
            // The section is shown here, after the cells exist, and only when showFeature is on.
            if (showFeature) {
                headerFeatureLabel.setVisibility(View.VISIBLE);
                featureCardView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws the promotion grid in rows of three and fills the last row with transparent empty
     * cells.
     */
    private void reloadPromotionView() {
        promotionView.removeAllViews();
        if (offerPromotionModel != null) {
            LinearLayout linearLayout = null;

            // Rounds the count up to a multiple of 3: 4 gives 4 + (3 - 1) % 3 = 6, 5 gives 6 and 3
            // stays 3.
            int newPromotionModelLength = offerPromotionModel.size() + ((3 - (offerPromotionModel.size() % 3)) % 3);

            for (int i = 0; i < newPromotionModelLength; i++) {
                if (i % 3 == 0) {
                    linearLayout = new LinearLayout(getActivity());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    promotionView.addView(linearLayout);
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.global_filter_promotion_bq, null);

                TextView promotionName = (TextView) view.findViewById(R.id.promotionName);
                OpenSnapImageView promotionNameBq = (OpenSnapImageView) view.findViewById(R.id.promotionNameBq);
                RelativeLayout promotionBq = (RelativeLayout) view.findViewById(R.id.promotionBq);
                LinearLayout promotionBqInnerView = (LinearLayout) view.findViewById(R.id.promotionBqInnerView);

                View vLine0 = view.findViewById(R.id.fatureItemVerticalLineView);
                View vLine1 = view.findViewById(R.id.fatureItemVerticalLineView1);
                View hLine0 = view.findViewById(R.id.fatureItemHLineView);
                View hLine1 = view.findViewById(R.id.fatureItemHLineView1);

                // Indices beyond the real items are padding cells.
                if (offerPromotionModel.size() > i) {
                    String name = offerPromotionModel.get(i).name;
                    // Picks the name for the current UI language; any other language keeps the
                    // default name field.
                    Language lang = LanguageManager.getInstance(getActivity()).getUiLocale();
                    if (lang == Language.EN) {
                        name = offerPromotionModel.get(i).nameEN;
                    } else if (lang == Language.TC) {
                        name = offerPromotionModel.get(i).nameTC;
                    } else if (lang == Language.SC) {
                        name = offerPromotionModel.get(i).nameSC;
                    } else if (lang == Language.TH) {
                        name = offerPromotionModel.get(i).nameTH;
                    } else if (lang == Language.ID) {
                        name = offerPromotionModel.get(i).nameID;
                    }

                    promotionName.setText(name);
                    // Cells with no button image hide the image view.
                    if (!StringUtils.isEmpty(offerPromotionModel.get(i).buttonForSnap)) {
                        promotionNameBq.setImageUrl(offerPromotionModel.get(i).buttonForSnap);
                    } else {
                        promotionNameBq.setVisibility(View.GONE);
                    }
                    view.setTag(offerPromotionModel.get(i));
                } else {
                    // empty cell filling up the last row
                    promotionBq.setBackgroundColor(getResources().getColor(R.color.transparent));
                    promotionBqInnerView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    promotionNameBq.setVisibility(View.GONE);
                }
                // The line rules match reloadConditionView but use the padded length, so padding
                // cells count as the end of the grid.
                if (i == 0) {
                    vLine0.setVisibility(View.GONE);
                    vLine1.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                } else if (i == 1) {
                    vLine0.setVisibility(View.GONE);
                    vLine1.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                } else if (i == 2) {
                    vLine0.setVisibility(View.GONE);
                    vLine1.setVisibility(View.GONE);
                    hLine0.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                }
                if (i == newPromotionModelLength - 1) { // the last
                    vLine1.setVisibility(View.GONE);
                    hLine0.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                }

                if (i == newPromotionModelLength - 2) {
                    vLine1.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                }

                if (i == newPromotionModelLength - 3) {
                    vLine1.setVisibility(View.GONE);
                    hLine1.setVisibility(View.GONE);
                }

                // When a single real item sits alone in the last row, for example 4 items padded
                // to 6, the first padding cell at index 4 also hides hLine0, and the last cell
                // already hides it.
                if (offerPromotionModel.size() % 3 == 1 && i == newPromotionModelLength - 2) {
                    hLine0.setVisibility(View.GONE);
                }

                promotionBq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                view.setOnClickListener(promotionItemClick);
                linearLayout.addView(view);

                // Padding indices are skipped before offerPromotionModel is read, and applied ids
                // are removed as in reloadConditionView.
                if (previosPromotionModels != null && offerPromotionModel.size() > i && previosPromotionModels.contains(offerPromotionModel.get(i).promotionId)) {
                    view.performClick();
                    previosPromotionModels.remove(offerPromotionModel.get(i).promotionId);
                }
            }
        }
    }

    /**
     * Fetches feature options for the current country and living city: a non-empty result is
     * drawn, and an empty, null or failed result hides the section. Each callback returns early
     * once the fragment has no activity, since its views and getActivity() calls could no longer
     * be used.
     */
    private void requestConditions() {
        SnapApiClient.getInstance().getConditions(getActivity(), CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId(), CityManager.getInstance(getActivity()).getLivingCityId(),
                TAG, new ResponseCallback<ConditionApiModel>() {

                    @Override
                    public void onSuccess(int statusCode, int subCode, byte[] rawData, ConditionApiModel response) {

                        if (GlobalFilterFragment.this.getActivity() == null) {
                            return;
                        }

                        boolean show = false;
                        if (response != null && response.conditionModels != null && response.conditionModels.size() > 0) {
                            show = true;
                        }
                        if (show) {
                            /**
                             * show feature sub view
                             */
                            conditionModels = response.conditionModels;
                            reloadConditionView();
                        } else {
                            /**
                             * hide feature view
                             */
                            featureCardView.setVisibility(View.GONE);
                            headerFeatureLabel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int subCode, Exception e, ConditionApiModel response) {

                        if (GlobalFilterFragment.this.getActivity() == null) {
                            return;
                        }
                        featureCardView.setVisibility(View.GONE);
                        headerFeatureLabel.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Follows the same pattern for promotions, keyed by the region of the living city; the section
     * is made visible only after its cells are drawn.
     */
    private void requestPromotion() {
        SnapApiClient.getInstance().getOfferPromotions(getActivity(), CityManager.getInstance(getActivity()).getRegionIdOfCity(CityManager.getInstance(getActivity()).getLivingCityId()),
                TAG, new ResponseCallback<OfferPromotionApiModel>() {

                    @Override
                    public void onSuccess(int statusCode, int subCode, byte[] rawData, OfferPromotionApiModel response) {

                        if (GlobalFilterFragment.this.getActivity() == null) {
                            return;
                        }
                        boolean show = false;
                        if (response != null && response.offerPromotionModel != null && response.offerPromotionModel.size() > 0) {
                            show = true;
                        }
                        if (show) {
                            /**
                             * show promotion sub view
                             */
                            offerPromotionModel = response.offerPromotionModel;
                            reloadPromotionView();
                            promotionLabel.setVisibility(View.VISIBLE);
                            promotionCardView.setVisibility(View.VISIBLE);
                        } else {
                            promotionLabel.setVisibility(View.GONE);
                            promotionCardView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int subCode, Exception e,
                                          OfferPromotionApiModel response) {

                        if (GlobalFilterFragment.this.getActivity() == null) {
                            return;
                        }
                        promotionLabel.setVisibility(View.GONE);
                        promotionCardView.setVisibility(View.GONE);
                    }

                });
    }


    /**
     * Creates a 1dp-wide vertical divider placed between sort items, inset 10dp at top and bottom
     * to match the items' margins.
     */
    private View sortbyLine() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPxRounded(getActivity(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = DisplayUtils.dpToPxRounded(getActivity(), 10);
        layoutParams.bottomMargin = DisplayUtils.dpToPxRounded(getActivity(), 10);
        View view = new View(getActivity());
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.snap_white_c));
        return view;
    }

    /**
     * Builds one equal-width sort item: a checkbox icon above a label. The item's tag is the
     * sortBy string used by findViewWithTag, and the "checkBox" and "label" tags let the sort
     * listener find the children. The checkbox is not clickable, so taps reach the item's
     * listener. A default item starts checked and is recorded as both defaultSortBy and
     * selectedSortBy.
     */
    private LinearLayout addSortByItem(String text, int img, boolean isDefault, View.OnClickListener listener, String type) {
        int margin = DisplayUtils.dpToPxRounded(getActivity(), 7);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.topMargin = DisplayUtils.dpToPxRounded(getActivity(), 10);
        layoutParams.bottomMargin = DisplayUtils.dpToPxRounded(getActivity(), 10);

        LinearLayout bq = new LinearLayout(getActivity());
        bq.setBackgroundResource(R.drawable.filter_sortby_item_bg);
        bq.setLayoutParams(layoutParams);
        bq.setOrientation(LinearLayout.VERTICAL);

        CheckBox checkBox = new CheckBox(getActivity());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams1.topMargin = margin;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            layoutParams1.leftMargin = margin;
        }
        checkBox.setLayoutParams(layoutParams1);
        checkBox.setTag("checkBox");

        TextView label = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER;
        layoutParams2.topMargin = margin;
        layoutParams2.bottomMargin = margin;
        label.setLayoutParams(layoutParams2);
        label.setGravity(Gravity.CENTER);
        label.setTag("label");

        checkBox.setButtonDrawable(img);
        checkBox.setClickable(false);
        label.setText(text);
        if (isDefault) {
            checkBox.setChecked(true);
            label.setTextAppearance(getActivity(), R.style.norvitix_red_SC_15);
            // set default type
            defaultSortBy = type;
            selectedSortBy = type;
        } else {
            checkBox.setChecked(false);
            label.setTextAppearance(getActivity(), R.style.black_SC_15);
        }
        bq.setTag(type);
        bq.addView(checkBox);
        bq.addView(label);
        bq.setOnClickListener(listener);

        return bq;
    }

    /**
     * Shows the bubble only when the bookmark option exists, the fragment is visible and
     * CoachmarkManager has no record of a coach mark under this class name; displayCoachmark is
     * called with that same name.
     */
    private void showCoachMark() {
        /*************************
         * Show the coach mark at this point
         *************************/
        if (getActivity() == null || !(getActivity() instanceof GlobalFilterActivity)) {
            return;
        }

        if (hasMostBookmarked && isVisible() && !CoachmarkManager.isCoachmarkDisplayed(getActivity(), GlobalFilterFragment.class.getName())) {
            coachMarkShownAlready = true;
            ArrayList<CoachmarkBubble> bubbles = new ArrayList<>();
            // x is the horizontal centre of the bookmark option's slot among totalNumberOfSortBy
            // equal-width slots. For example, a 600px card with 4 options and Bookmark last gives
            // 600 * 7 / 8 = 525, so x = left + 525. hasMostBookmarked is only set when the options
            // list is non-empty, so the divisor here is at least 1.
            int x = sortbyCardView.getLeft() + (sortbyCardView.getWidth() * (2 * bookmarkSortByLocation - 1) / (2 * totalNumberOfSortBy));
            // y places the bubble below the sort card: the card's y plus its height, plus the
            // value from ViewAnimations.resolveThemeDimension.
            int y = (int) (ViewAnimations.resolveThemeDimension(getActivity()) + sortbyCardView.getY() + sortbyCardView.getHeight());
            bubbles.add(new CoachmarkBubble(x, y, getString(R.string.coach_mark_filter_most_bookmarked)));
            CoachmarkManager.displayCoachmark(getActivity(), bubbles, GlobalFilterFragment.class.getName());
        }
    }

}
