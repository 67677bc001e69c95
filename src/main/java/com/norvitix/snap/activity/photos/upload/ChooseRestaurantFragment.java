/*
 * Lets the user choose the restaurant a photo upload belongs to, and reports the choice to the
 * host activity through ChooseRestaurantFragmentListener together with a publish type. When the
 * view is built, initLocation settles the photo coordinates and currentCity. The list then shows
 * the recently used POI first, followed by search-tip pages fetched from SnapApiClient whenever
 * the load-more item asks to load. Editing the search text, or picking a city in the living-city
 * dialog, calls reset(), which cancels pending requests, clears the list and restarts paging at
 * offset zero with the new keyword. Non-empty text also swaps the home-cooking entry for an
 * add-restaurant entry that carries the typed name.
 */
package com.norvitix.snap.activity.photos.upload;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.welcome.WelcomeLivingCityListAdapter;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.expandableListView.AnimatedExpandableListView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipPoiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CityListRepository;
import unnamed.ApiCallback;
import android.support.v7.app.AlertDialog;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.LocationFinder;
import unnamed.LocationFinder;
import unnamed.RecentPoiStore;
import unnamed.SnapApiClient;
import unnamed.SnapUserApi;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UploadState;

/**
 * The host must be an UploadPhotoActivityV2 that also implements ChooseRestaurantFragmentListener,
 * because onAttach and onDetach cast getActivity() to that activity.
 */
public class ChooseRestaurantFragment extends OpenSnapSuperFragment {

    private Context mContext;

    private OpenSnapRecyclerViewAdapter mAdapter;

    private LinearLayout mRootView;

    private RelativeLayout mLayoutSearch;

    private EditText mEditTextSearch;

    private ImageView mButtonClearSearch;

    private LinearLayout mLayoutHomeCooking;

    private LinearLayout mLayoutAddRestaurant;

    private TextView mTextViewAddRestaurant;

    private TextView mTextViewNoPOI;

    private WaterfullView mRestaurantListView;

    private OpenSnapLoadMoreListItem mLoadMoreItem;

    private ChooseRestaurantSearchListItem mRecentSearchListItem;

    /**
     * Latitude
     */
    private double mPhotoLatitude = -999;

    /**
     * Longitude
     */
    private double mPhotoLongitude = -999;

    /**
     * City id resolved from the photo coordinates in initLocation; downloadPoiTip sends the geo
     * parameter only while the selected city is still this one.
     */
    private int mPhotoCityId;

    /**
     * Starts at 1, is raised once per successful page in populateData, and is set back to 1 by
     * reset().
     */
    private int mCurrentPage = 1;

    /**
     * A response with fewer POIs than this count, for example 7 of 20, is treated as the last page
     * and removes the load-more item.
     */
    private int mPerPageCount = 20;

    /**
     * Search text captured by reset(); every page request, including retries, uses this snapshot
     * rather than reading the EditText again.
     */
    private String mKeyWords = "";

    //start index of next page
    private int mStartAt = 0;

    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private ChooseRestaurantFragmentListener mListener;

    private ChooseRestaurantSearchListItem.ViewClickedListener mListViewClickedListener;

    private String findNothingPart1;

    private String findNothingPart2;

    /**
     * Rebuilt on every non-empty text change so that the add-restaurant prompt quotes the current
     * keyword.
     */
    private SpannableString spannableString;

    /**
     * Style applied only to the keyword part of the add-restaurant prompt.
     */
    private TextAppearanceSpan textAppearanceAddPoi;

    private LocationFinder mGPSManager;

    private CityManager mCityDetectionManager;

    private LanguageManager mLanguageManager;

    private AnimatedExpandableListView mExpandableListViewLivingCity;

    /**
     * When false, the my-location row is shown; it defaults to true if the argument is missing.
     */
    private boolean hasGeoTag;

    /**
     * selectedPoi is null for HOME_COOKING; a row tap gives OFFICIAL or UNOFFICIAL, and a typed
     * new restaurant gives UNOFFICIAL.
     */
    public interface ChooseRestaurantFragmentListener {
        void onRestaurantSelected(PoiModel selectedPoi, City city, UploadPhotoActivityV2.PUBLISH_TYPE_ENUM publish_type);
    }

    /**
     * Pass -999 for a coordinate that is unknown; initLocation then looks for a location
     * elsewhere.
     */
    public static ChooseRestaurantFragment newInstance(double initLatitude, double initLongitude, boolean hasGeoTag) {
        ChooseRestaurantFragment newFragment = new ChooseRestaurantFragment();
        Bundle args = new Bundle();
        args.putDouble("latitude", initLatitude);
        args.putDouble("longitude", initLongitude);
        args.putBoolean("hasGeoTag", hasGeoTag);
        newFragment.setArguments(args);
        return newFragment;
    }

    public ChooseRestaurantFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // -999 is the sentinel for "no coordinate", and every later check in this class
            // compares against it.
            mPhotoLatitude = getArguments().getDouble("latitude", -999);
            mPhotoLongitude = getArguments().getDouble("longitude", -999);
            hasGeoTag = getArguments().getBoolean("hasGeoTag", true);
        }

        mContext = getActivity();

        mGPSManager = new LocationFinder(mContext.getApplicationContext());
        mCityDetectionManager = new CityManager(mContext.getApplicationContext());
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return initViews(inflater, container);
    }

    /**
     * Order matters here: initEvents must run before the adapter is built because it creates
     * mLoadMoreItem and mListViewClickedListener, and initLocation must set currentCity before the
     * load-more item can trigger downloadPoiTip, which reads currentCity.
     */
    private View initViews(LayoutInflater inflater, ViewGroup container) {

        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_choose_restaurant, container, false);

        mLayoutSearch = (RelativeLayout) mRootView.findViewById(R.id.choose_restaurant_page_layout_search);
        mEditTextSearch = (EditText) mRootView.findViewById(R.id.choose_restaurant_page_edit_text_search);
        mButtonClearSearch = (ImageView) mRootView.findViewById(R.id.choose_restaurant_page_button_cancel_search);

        mLayoutHomeCooking = (LinearLayout) mRootView.findViewById(R.id.choose_restaurant_page_layout_home_cooking);
        // The initial state matches an empty search box: the home-cooking entry is shown and the
        // add-restaurant entry is hidden.
        mLayoutHomeCooking.setVisibility(View.VISIBLE);

        mLayoutAddRestaurant = (LinearLayout) mRootView.findViewById(R.id.choose_restaurant_page_layout_add_restaurant);
        mTextViewAddRestaurant = (TextView) mRootView.findViewById(R.id.choose_restaurant_page_text_view_add_restaurant);
        mLayoutAddRestaurant.setVisibility(View.GONE);

        mTextViewNoPOI = (TextView) mRootView.findViewById(R.id.choose_restaurant_page_text_view_no_poi);
        mRestaurantListView = (WaterfullView) mRootView.findViewById(R.id.choose_restaurant_page_list_view_choose_restaurants);

        RelativeLayout myLocation = (RelativeLayout) mRootView.findViewById(R.id.choose_restaurant_page_relativeLayout_myLocation);
        if (null != myLocation) {
            if (!hasGeoTag) {
                myLocation.setVisibility(View.VISIBLE);
            } else {
                myLocation.setVisibility(View.GONE);
            }
        }

        mButtonClearSearch.setVisibility(View.GONE);

        findNothingPart1 = getActivity().getString(R.string.choose_restaurant_page_find_nothing_part1);
        findNothingPart2 = getActivity().getString(R.string.choose_restaurant_page_find_nothing_part2);
        textAppearanceAddPoi = new TextAppearanceSpan(getActivity(), R.style.add_restaurant_find_nothing);

        initEvents();
        initLocation();
        initLivingCityListDialog();

        mAdapter = new OpenSnapRecyclerViewAdapter();

        //Recently searched restaurant
        PoiModel recentPoi = RecentPoiStore.loadPoi(getActivity());
        // A stored POI with a null Name means nothing was saved. The recent row is dropped by the
        // first reset(), so it disappears once the text changes or a city is picked.
        if (null != recentPoi.Name) {
            mRecentSearchListItem = new ChooseRestaurantSearchListItem(recentPoi, mListViewClickedListener);
            mAdapter.add(mRecentSearchListItem);
        }

        // The load-more item sits at the end of the list; its onLoading requests the first page,
        // with an empty keyword at this point.
        mAdapter.setLoading(mLoadMoreItem);
        mRestaurantListView.setAdapter(mAdapter);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private void initEvents() {
        mButtonClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which restores the home-cooking state
                // and resets the list.
                mEditTextSearch.setText("");
            }
        });

        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                downloadPoiTip(mKeyWords);
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                downloadPoiTip(mKeyWords);
            }
        };

        mListViewClickedListener = new ChooseRestaurantSearchListItem.ViewClickedListener() {
            @Override
            public void onClick(PoiModel model) {
                UploadPhotoActivityV2.PUBLISH_TYPE_ENUM selectedType = UploadPhotoActivityV2.PUBLISH_TYPE_ENUM.OFFICIAL;
                // A POI with SnapPoiId 0, OrPoiId 0 and an OrRegionId that StringUtils.isEmpty
                // accepts is UNOFFICIAL; for example, SnapPoiId 15 makes it OFFICIAL.
                if (model.SnapPoiId == 0 && model.OrPoiId == 0 && StringUtils.isEmpty(model.OrRegionId)) {
                    selectedType = UploadPhotoActivityV2.PUBLISH_TYPE_ENUM.UNOFFICIAL;
                }
                mListener.onRestaurantSelected(model, currentCity, selectedType);
            }
        };

        mLayoutHomeCooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onRestaurantSelected(null, currentCity, UploadPhotoActivityV2.PUBLISH_TYPE_ENUM.HOME_COOKING);
            }
        });

        mLayoutAddRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new POI from the typed text, with no ids and with the region id of the
                // current city, so currentCity must be non-null here.
                PoiModel model = new PoiModel();
                model.Name = mEditTextSearch.getText().toString();
                CityManager cityManager = CityManager.getInstance(getActivity());
                model.regionId = cityManager.getRegionIdOfCity(currentCity.getCityId());

                mListener.onRestaurantSelected(model, currentCity, UploadPhotoActivityV2.PUBLISH_TYPE_ENUM.UNOFFICIAL);
            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the clear button and the add-restaurant entry, and hides
                // home cooking; empty text reverses all three.
                if (s.length() > 0) {

                    mButtonClearSearch.setVisibility(View.VISIBLE);

                    mLayoutAddRestaurant.setVisibility(View.VISIBLE);
                    mLayoutHomeCooking.setVisibility(View.GONE);

                    spannableString = new SpannableString(findNothingPart1 + mEditTextSearch.getText().toString() + findNothingPart2);
                    // The span covers only the keyword: with a part1 of length 10 and the keyword
                    // "Cafe", it runs from 10 to 14, which leaves part2 unstyled.
                    spannableString.setSpan(textAppearanceAddPoi, findNothingPart1.length(), findNothingPart1.length() + mEditTextSearch.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTextViewAddRestaurant.setText(spannableString, TextView.BufferType.SPANNABLE);
                } else {
                    mButtonClearSearch.setVisibility(View.GONE);
                    mLayoutAddRestaurant.setVisibility(View.GONE);
                    mLayoutHomeCooking.setVisibility(View.VISIBLE);
                }

                // This runs on every edit, so each keystroke cancels the in-flight request and
                // restarts paging with the new text.
                reset();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The title is set before the listener check; a host that is not UploadPhotoActivityV2
        // fails on this cast.
        ActionBar actionBar = ((UploadPhotoActivityV2) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.upload_photo_choose_restaurant);
        }
        try {
            // Rethrown with a message that names the activity, so a host lacking the interface
            // fails immediately on attach.
            mListener = (ChooseRestaurantFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChooseRestaurantFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ActionBar actionBar = ((UploadPhotoActivityV2) getActivity()).getSupportActionBar();
        // Puts back the generic upload title that onAttach replaced.
        actionBar.setTitle(R.string.upload_photo);
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class; the callbacks also check getActivity() in case
        // a response still arrives.
        SnapUserApi.getInstance().cancel(ChooseRestaurantFragment.class);
        SnapApiClient.getInstance().cancel(ChooseRestaurantFragment.class);

        super.onDestroyView();
    }

    public void showLivingCityDialog() {
        // Only usable after onCreateView, because mLivingCityDialog is built in initViews.
        mLivingCityDialog.show();
    }

    /**
     * Sources are tried in order: coordinates from the arguments; then the first album with
     * geoLatLong, whose region id (if above 0) picks the city; then the last known location
     * together with CityManager's current city; and finally the living city. The city found is
     * saved as the upload city and recorded in mPhotoCityId.
     */
    private void initLocation() {
        if (mPhotoLatitude == -999 || mPhotoLongitude == -999) {
            ArrayList<PhotoAlbum> photoAlbums = UploadState.getInstance(mContext).getAlbums();
            if (photoAlbums != null && photoAlbums.size() > 0) {
                for (int i = 0; i < photoAlbums.size(); i++) {
                    PhotoAlbum p = photoAlbums.get(i);
                    if (p != null && p.geoLatLong != null) {
                        mPhotoLatitude = p.geoLatLong.getLatitude();
                        mPhotoLongitude = p.geoLatLong.getLongitude();

                        // getRegionIdAtLocation takes the longitude first and the latitude second.
                        int cityId = mCityDetectionManager.getRegionIdAtLocation(mPhotoLongitude, mPhotoLatitude);
                        if (cityId > 0) {
                            currentCity = mCityDetectionManager.findCityById(cityId);
                        }
                        break;
                    }
                }
            }

            if (mPhotoLatitude == -999 || mPhotoLongitude == -999) {
                SnapLocation snapLocation = LocationFinder.getInstance(mContext).getLastLocation();
                if (snapLocation != null) {
                    mPhotoLatitude = snapLocation.getLatitude();
                    mPhotoLongitude = snapLocation.getLongitude();
                }

                // This runs only when neither the arguments nor an album gave coordinates, even if
                // a last location is found.
                currentCity = mCityDetectionManager.getCurrentCity();
            }
        } else {
            int cityId = mCityDetectionManager.getRegionIdAtLocation(mPhotoLongitude, mPhotoLatitude);
            if (cityId > 0) {
                currentCity = mCityDetectionManager.findCityById(cityId);
            }
        }

        if (currentCity == null) {
            currentCity = mCityDetectionManager.findCityById(mCityDetectionManager.getLivingCityId());
        }

        if (currentCity != null) {
            // The city is saved with its name in the UI language.
            mCityDetectionManager.saveUploadPhotoCity(currentCity.getCityId(), currentCity.getCityName(mLanguageManager.getUiLocale()));
            // This marks the city the coordinates belong to; once the user picks a different city,
            // geo is no longer sent.
            mPhotoCityId = currentCity.getCityId();
        }
    }

    private City currentCity;

    private AlertDialog mLivingCityDialog;

    /**
     * Groups are countries and children are their cities, loaded from CityListRepository. A pick
     * saves the upload city, resets the list and closes the dialog.
     */
    private void initLivingCityListDialog() {
        final ArrayList<Country> countries = new ArrayList<>();
        final HashMap<Integer, ArrayList<City>> cities = new HashMap<>();

        final WelcomeLivingCityListAdapter adapter = new WelcomeLivingCityListAdapter(getActivity(), countries, cities);

        // The lists are filled after they are handed to the adapter.
        for (Country country : CityListRepository.getInstance(getActivity()).load(getActivity().getApplicationContext(), null).getCountries()) {
            countries.add(country);
            cities.put(country.getCountryId(), country.getCities());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View layoutView = layoutInflater.inflate(R.layout.dialog_living_city_list, null);
        mExpandableListViewLivingCity = (AnimatedExpandableListView) layoutView.findViewById(R.id.my_living_city_listview);
        mExpandableListViewLivingCity.setAdapter(adapter);
        final ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Country group = (Country) adapter.getGroup(groupPosition);
                // a group of type 2 selects its first city directly instead of expanding
                if (group.getType() == 2) {
                    if (group.getCities().size() > 0) {
                        // Only the first city is used. With an empty city list currentCity stays
                        // unchanged, but the list is still reset and the dialog closed.
                        currentCity = group.getCities().get(0);

                        mCityDetectionManager.saveUploadPhotoCity(group.getCities().get(0).getCityId(), group.getCities().get(0).getCityName(mLanguageManager.getUiLocale()));
                    }

                    reset();
                    mLivingCityDialog.dismiss();
                } else {
                    if (parent.isGroupExpanded(groupPosition)) {
                        mExpandableListViewLivingCity.collapseGroupWithAnimation(groupPosition);
                    } else {
                        mExpandableListViewLivingCity.expandGroupWithAnimation(groupPosition);
                    }
                }
                // Returning true marks the click as handled, so only the animated expand and
                // collapse calls above change the group.
                return true;
            }
        };
        mExpandableListViewLivingCity.setOnGroupClickListener(groupClickListener);
        mExpandableListViewLivingCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                currentCity = (City) adapter.getChild(groupPosition, childPosition);
                if (currentCity != null) {
                    mCityDetectionManager.saveUploadPhotoCity(currentCity.getCityId(), currentCity.getCityName(mLanguageManager.getUiLocale()));

                    reset();
                    mLivingCityDialog.dismiss();
                }

                return true;
            }
        });
        builder.setView(layoutView);
        mLivingCityDialog = builder.create();
    }

    /**
     * Cancels pending searches, rewinds paging to offset 0, snapshots the keyword and clears every
     * row, including the recent POI. It then reinstalls the load-more item, which requests page
     * one again.
     */
    private void reset() {
        SnapApiClient.getInstance().cancel(ChooseRestaurantFragment.class);

        mCurrentPage = 1;
        mStartAt = 0;

        mKeyWords = mEditTextSearch.getText().toString();
        mAdapter.clear();
        mAdapter.setLoading(mLoadMoreItem);
        mRestaurantListView.notifyDataSetChanged();
    }

    private void downloadPoiTip(String keywords) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("cityId", String.valueOf(currentCity.getCityId())));
        // geo is sent as the WGS84 system name, then latitude and longitude, joined by commas; for
        // example, latitude 25.03 and longitude 121.56 give "<name>,25.03,121.56".
        if (mPhotoCityId == currentCity.getCityId() && mPhotoLatitude != -999 && mPhotoLongitude != -999) {
            params.add(new Pair<>("geo", LocationFinder.CoordinateSystem.WGS84.getName() + "," + mPhotoLatitude + "," + mPhotoLongitude));
        }
        params.add(new Pair<>("keyword", keywords));
        // The offset is the number of rows already loaded; after two full pages of 20 it is 40.
        params.add(new Pair<>("startAt", String.valueOf(mStartAt)));
        params.add(new Pair<>("rows", String.valueOf(StorageConfig.pageSize)));
        SnapApiClient.getInstance().getSearchTipPoi(mContext, params, ChooseRestaurantFragment.class, new ApiCallback<SearchTipPoiModel>() {
            @Override
            public void onSuccess(int statusCode, int headerIndex, byte[] rawHeaders, SearchTipPoiModel response) {
                // The fragment is detached, so touching views or the adapter is skipped.
                if (ChooseRestaurantFragment.this.getActivity() == null) {
                    return;
                }

                populateData(response);
            }

            @Override
            public void onFailure(int statusCode, int headerIndex, Exception error, SearchTipPoiModel response) {
                if (ChooseRestaurantFragment.this.getActivity() == null) {
                    return;
                }

                // The load-more row becomes a retry button, and onRetryPressed reissues the
                // request with the same mKeyWords and mStartAt.
                mLoadMoreItem.showRetryButton();
                mRestaurantListView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends one page of rows. A page of 20 advances mStartAt by 20 and keeps the load-more item;
     * a page of 7 advances it by 7 and removes the item, which ends paging.
     */
    private void populateData(SearchTipPoiModel model) {
        if (mContext == null) {
            return;
        }

        mCurrentPage++;

        List listItems = new ArrayList<>();
        for (PoiModel tempPoi : model.pois) {
            ChooseRestaurantSearchListItem snapListItem = new ChooseRestaurantSearchListItem(tempPoi, mListViewClickedListener);
            listItems.add(snapListItem);
        }

        mStartAt += listItems.size();
        mAdapter.addAll(listItems);

        if (model.pois.size() < mPerPageCount) {
            mAdapter.setLoading(null);
        } else {
            mAdapter.setLoading(mLoadMoreItem);
        }

        mRestaurantListView.notifyDataSetChanged();
    }
}
