/*
 * Shows a map of points of interest with a swipeable pager of POI groups along the bottom, each
 * page holding the POIs that share one coordinate pair. The arguments packed by newInstance are
 * read in onViewCreated, which removes duplicate POIs, groups them by location, fills the pager
 * adapter and installs a PoiMapFragmentV2 in the map container. The search-area button, offer
 * checkbox, spinner and city dialog all reload through setLoadingToastVisible(true), which clears
 * the cached group lists and calls downloadPois. downloadPois picks a request builder from
 * mPoiSource, and each builder's callback ends in populateDownloadedData or onRequestFailed.
 * mSpinnerPosition (0 for all results, 1 for bookmarked) and isOfferClicked decide which cached
 * list reaches the map and pager, and mPoiSource must be set before onViewCreated's listeners and
 * any reload run, because most methods call compareTo on it.
 */
package com.norvitix.snap.activity.nearby;

import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.FloatingActionButton;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v7.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import android.support.v4.util.SimpleArrayMap;
import unnamed.LanguageManager;
import unnamed.LocationFinder;
import unnamed.OpenSnapAuth;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.TopicDao;
import unnamed.ViewAnimations;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PoiLocationFragmentV2 extends OpenSnapSuperFragment {
    public static final String TAG = "NearbyRestaurantMapFragment";

    /**
     * Pager of location groups; onListHeightChanged switches its touch handling off while the list
     * is expanded above its minimum height.
     */
    private UntouchableViewPager mViewPagerPoi;
    private LinearLayout poiBottomMenu;
    private ImageView googleIcon;
    private View mViewMask;
    private FrameLayout mMapContainer;

    private TextView mTextViewEmpty;
    private LinearLayout mLayoutToastLoading;
    private LinearLayout mLayoutRetry;

    private FrameLayout mButtonLoadPoi;
    private RelativeLayout mButtonOffer;
    private ImageView mButtonImageOffer;
    private TextView mButtonTextOffer;

    private FloatingActionButton mButtonLocation;
    private ImageView mIconLocationButton;


    /**
     * Groups built from the initial data or from the latest download that was not bookmark-only;
     * setLoadingToastVisible empties it before every reload.
     */
    private ArrayList<ArrayList<PoiModel>> mPois;
    /**
     * Groups of bookmarked POIs, shown on spinner position 1; it is rebuilt by downloads and
     * edited in place by onBookmarkButtonClicked.
     */
    private ArrayList<ArrayList<PoiModel>> mBookmarkedPois = new ArrayList<ArrayList<PoiModel>>();
    /**
     * Offer-only subset of mCombinePois, built by handlePoiModels the first time the offer
     * checkbox is active on position 0 and reused afterwards while it is non-null.
     */
    private ArrayList<ArrayList<PoiModel>> mCombineHasOfferPois = null;
    /**
     * Groups shown on spinner position 0; populateDownloadedData appends each response's new
     * groups to it after removing POIs it already holds.
     */
    private ArrayList<ArrayList<PoiModel>> mCombinePois;

    private PoiMapInteractionListenerV2 mListener;
    private ViewPagerAdapter mVPAdapter;
    /**
     * Centre used for the Geo parameter and for region lookup; downloadPois refreshes it from the
     * map fragment, and the search-area button does nothing while it is null.
     */
    private Location mMapCenterLocation;

    /**
     * Origin of the list, which selects the request builder, the screen name tracked in onResume
     * and which buttons may appear; it stays null when the poi_source argument is missing or
     * empty.
     */
    private StorageConfig.ListSource mPoiSource = null;
    private ArrayList<SearchTipItemModel> mSearchKeywords;
    private ArrayList<String> mTags;
    /**
     * Topic whose POIs downloadPoiTopic requests; the search-area handler also looks it up to
     * decide whether to refresh the spinner title.
     */
    private long mTopicId;
    private Filter mPoiFilter;
    private TextView mTextViewLocationNotDetected;
    private CityManager mCityDetectionManager;
    /**
     * City sent as CityId by downloadNearbyPoi; the search-area handler and the
     * browse-another-city dialog can replace it before a reload.
     */
    private int mCity;


    private String gaLabel;
    /**
     * Location handed to every pager page; it stays null unless both stored coordinates are
     * non-zero.
     */
    private Location userLocation;
    /**
     * 0 shows all results, 1 shows bookmarked results; it picks the download flags, the empty-text
     * message and which cached list is rendered.
     */
    private int mSpinnerPosition = 0;
    /**
     * Set to true when a reload starts and back to false when its response or failure arrives.
     */
    private boolean mPoiDownloaded = false;
    /**
     * Offer checkbox state; on position 0 it makes the reload ask for offers only, and in chart
     * mode it selects the local offer subset.
     */
    private boolean isOfferClicked = false;
    /**
     * Kept in a field so setButtonOfferDim can detach the listener while dimmed and attach the
     * same instance again when undimmed.
     */
    private View.OnClickListener offerOnClickListener;
    /**
     * Sent as countryId only by downloadMyBookmarkOfferPoi; it defaults to the current country
     * when the argument is absent.
     */
    private int selectedCountryIdForMyBookmarkOffer;


    public PoiLocationFragmentV2() {
        // Required empty public constructor
    }


    /**
     * Packs the arguments read back in onViewCreated. The location is stored as two doubles only
     * when non-null, and the source is stored by enum name and restored with valueOf, so a null
     * poiSource leaves the key out and mPoiSource unset.
     */
    public static PoiLocationFragmentV2 newInstance(ArrayList<PoiModel> data, Filter filter,
                                                    Location location, StorageConfig.ListSource poiSource, ArrayList<SearchTipItemModel> keywords,
                                                    ArrayList<String> tags, long topicId, int cityId, boolean bookmarkFilter,int selectedCountryIdForMyBookmarkOffer, String gaLabel) {
        PoiLocationFragmentV2 fragment = new PoiLocationFragmentV2();
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", data);
        // With no location the latitude and longitude keys are absent, read back as 0.0, and so
        // produce no userLocation.
        if (location != null) {
            args.putDouble("latitude", location.getLatitude());
            args.putDouble("longitude", location.getLongitude());
        }
        args.putParcelable("filter", filter);
        if (poiSource != null) {
            args.putString("poi_source", poiSource.name());
        }
        args.putParcelableArrayList("keywords", keywords);
        args.putStringArrayList("tags", tags);
        args.putLong("topic_id", topicId);
        args.putInt("city_id", cityId);
        args.putInt("selectedCountryIdForMyBookmarkOffer", selectedCountryIdForMyBookmarkOffer);
        args.putBoolean("bookmarked_only", bookmarkFilter);
        args.putString("gaLabel", gaLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needed so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_poi_map_v2, container, false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is optional: without it, page selection does not move the map and the topic
        // spinner title is not refreshed.
        if (activity instanceof PoiMapInteractionListenerV2) {
            mListener = (PoiMapInteractionListenerV2) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the host activity added, leaving only the empty menu.
        menu.clear();
        inflater.inflate(R.menu.menu_empty, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        int id = menu.getItemId();

        // The up arrow acts like back; the call to super still runs afterwards.
        if (id == android.R.id.home) {
            this.getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPagerPoi = (UntouchableViewPager)view.findViewById(R.id.vp_poi);
        poiBottomMenu = (LinearLayout)view.findViewById(R.id.VpContainer);
        googleIcon = (ImageView) view.findViewById(R.id.buttonImageGoogle);
        mViewMask = view.findViewById(R.id.viewTopMask);
        mMapContainer = (FrameLayout)view.findViewById(R.id.map_container);
        mTextViewEmpty = (TextView) view.findViewById(R.id.text_view_empty);
        mLayoutToastLoading = (LinearLayout) view.findViewById(R.id.layout_toast_loading);
        mLayoutRetry = (LinearLayout) view.findViewById(R.id.layout_error_load);
        mButtonLoadPoi = (FrameLayout) view.findViewById(R.id.layout_button_search_area);
        mButtonOffer = (RelativeLayout) view.findViewById(R.id.layout_button_checkbox_offer);
        mButtonImageOffer = (ImageView) view.findViewById(R.id.image_view_checkbox_offer);
        mButtonTextOffer = (TextView) view.findViewById(R.id.text_view_checkbox_offer);
        mButtonLocation = (FloatingActionButton) view.findViewById(R.id.button_location);
        mIconLocationButton = (ImageView) view.findViewById(R.id.image_view_location);
        mTextViewLocationNotDetected = (TextView)view.findViewById(R.id.text_view_location_not_detected);
        mCityDetectionManager = CityManager.getInstance(this.getActivity());



        // Everything below that builds the pager and map depends on these arguments; with none, no
        // map fragment is installed here.
        if (getArguments() != null) {
            ArrayList<PoiModel> data = getArguments().getParcelableArrayList("data");
            mPoiFilter = getArguments().getParcelable("filter");
            // A default Filter keeps every request builder from needing its own null check on the
            // filter fields.
            if(mPoiFilter==null)
                mPoiFilter = new Filter();

            double lat = getArguments().getDouble("latitude");
            double longitude = getArguments().getDouble("longitude");



            // Missing keys read as 0.0, so a zero in either coordinate leaves userLocation null;
            // latitude 22.3 with longitude 0 gives no user location.
            if (lat != 0 && longitude != 0) {
                userLocation = new Location("");
                userLocation.setLatitude(lat);
                userLocation.setLongitude(longitude);
            }

            // valueOf needs an exact enum constant name, which newInstance guarantees by storing
            // name().
            String poiSourgeString = getArguments().getString("poi_source");
            if (!StringUtils.isEmpty(poiSourgeString)) {
                mPoiSource = StorageConfig.ListSource.valueOf(poiSourgeString);
            }

            mTopicId = getArguments().getLong("topic_id");
            mSearchKeywords = getArguments().getParcelableArrayList("keywords");
            mTags = getArguments().getStringArrayList("tags");
            // The default living city applies only when the key is absent; newInstance always
            // writes it, so the passed cityId normally wins.
            mCity = getArguments().getInt("city_id", CityManager.getInstance(getActivity()).getLivingCityId());
            boolean show_bookmarked_only = getArguments()
                    .getBoolean("bookmarked_only");
            gaLabel = getArguments().getString("gaLabel");

            // The fallback country is read only when the key is missing from the bundle.
            selectedCountryIdForMyBookmarkOffer = getArguments().getInt("selectedCountryIdForMyBookmarkOffer",
                    CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId());


            // Removes later duplicates by SnapPoiId and keeps the first occurrence. The loop walks
            // a copy from the end, so removing index i from data only shifts entries already
            // visited and lower indices still match the copy. Example: ids [5, 7, 5]; i=2 matches
            // j=0, index 2 is removed and data becomes [5, 7].
            if (data != null) {
                ArrayList<PoiModel> filterData = new ArrayList<PoiModel>(data);
                for (int i = filterData.size() -1; i>=0 ; i--){
                    for (int j = i -1 ; j >= 0; j--){
                        if (filterData.get(i).SnapPoiId ==  filterData.get(j).SnapPoiId){
                            data.remove(i);
                            break;
                        }
                    }
                }
                // The adapter needs the child fragment manager so its page fragments belong to
                // this fragment.
                mCombinePois = new ArrayList<>();
                mVPAdapter = new ViewPagerAdapter(getChildFragmentManager());
                // mCombinePois starts as a copy of these groups, so later appends to it do not
                // change mPois.
                mPois = this.groupPoiByLocation(data);
                mCombinePois.addAll(mPois);
                PoiMapFragmentV2 poiMapFragment;
                // For offer sources the initial display is never bookmark-only, even when the
                // argument asked for it; the spinner position is restored further down.
                if (mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK_OFFER) == 0
                        || mPoiSource.compareTo(StorageConfig.ListSource.OFFER) == 0) {
                    show_bookmarked_only = false;
                }
                // Bookmark-only start: pager, empty text and map all use only the bookmarked POIs,
                // and the offer checkbox is dimmed because offers apply to position 0 only.
                if (show_bookmarked_only) {
                    ArrayList<PoiModel> bookmarkedPoi = new ArrayList<PoiModel>();
                    for (PoiModel poiModel : data) {
                        if (poiModel.isBookmarked) {
                            bookmarkedPoi.add(poiModel);
                        }
                    }
                    mBookmarkedPois = this.groupPoiByLocation(bookmarkedPoi);
                    mSpinnerPosition = 1;
                    // This runs before offerOnClickListener exists, so the detach inside it has
                    // nothing to remove yet; the dim is applied again after the listener is
                    // attached.
                    setButtonOfferDim(true);

                    mVPAdapter.setData(mBookmarkedPois);
                    checkToShowEmptyText(mBookmarkedPois.isEmpty());

                    // The map fragment gets the flat bookmarked list and does its own marker
                    // handling.
                    poiMapFragment = PoiMapFragmentV2
                            .newInstance(bookmarkedPoi, mPoiSource);
                } else {
                    // Bookmarked groups are built here too, so onBookmarkButtonClicked and later
                    // merges start from the current bookmarks.
                    ArrayList<PoiModel> bookmarkedPoi = new ArrayList<PoiModel>();
                    for (PoiModel poiModel : data) {
                        if (poiModel.isBookmarked) {
                            bookmarkedPoi.add(poiModel);
                        }
                    }
                    mBookmarkedPois = this.groupPoiByLocation(bookmarkedPoi);
                    mVPAdapter.setData(mCombinePois);
                    checkToShowEmptyText(mCombinePois.isEmpty());
                    poiMapFragment = PoiMapFragmentV2.newInstance(data, mPoiSource);
                }

                // For offer sources that asked for bookmarks, the spinner state becomes 1 while
                // the pager still shows every POI.
                if ((mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK_OFFER) == 0 || mPoiSource.compareTo(StorageConfig.ListSource.OFFER) == 0)
                        && getArguments().getBoolean("bookmarked_only")) {
                    mSpinnerPosition = 1;
                }


                // The adapter is attached only after its data is set, so the first layout already
                // has the right page count.
                mViewPagerPoi.setAdapter(mVPAdapter);

                // Replaces any earlier map fragment in the container, which is why getMapFragment
                // always reads the fragment by container id.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.map_container, poiMapFragment).commit();
            }
        }

        // Retry reuses the search-area handler, so it follows the same region checks and reload
        // path.
        mLayoutRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonLoadPoi != null) {
                    mButtonLoadPoi.performClick();
                }
            }
        });


        mViewPagerPoi
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    // Selecting a page centres the map on the group's first POI; if that group
                    // holds several POIs, the list grows to the same maximum height
                    // onListHeightChanged computes, which also hides the location button.
                    @Override
                    public void onPageSelected(int i) {

                        PoiMapFragmentV2 poiMapFragment = null;
                        // The page change is ignored until a PoiMapFragmentV2 occupies the
                        // container and a listener is attached.
                        if (getChildFragmentManager().findFragmentById(
                                R.id.map_container) instanceof PoiMapFragmentV2) {
                            poiMapFragment = (PoiMapFragmentV2) getChildFragmentManager()
                                    .findFragmentById(R.id.map_container);
                        }
                        if (poiMapFragment != null && mListener != null) {
                            // Index 0 is valid because every group produced by groupPoiByLocation
                            // starts with at least one POI.
                            PoiModel value = mVPAdapter.pois.get(i).get(0);

                            if (value != null) {
                                // Moving the map away from the user ends any follow mode, so the
                                // icon goes back to the plain GPS image.
                                if (poiMapFragment.getCurrentMapMode() != PoiMapBaseFragment.MapMode.Normal)
                                    mIconLocationButton.setImageResource(R.drawable.ic_gps_on);

                                poiMapFragment.onPoiSelected(value.MapLatitude,
                                        value.MapLongitude);

                                // Example: a page with three POIs at one address on a 1920 px
                                // screen expands to 1920 minus 110 dp in pixels minus the theme
                                // dimension.
                                if (mVPAdapter.pois.get(i).size() > 1) {
                                    // several POIs share this location: expand the list to its maximum height
                                    int addedHeight = ViewAnimations.dpToPx(getResources(), 110) + ViewAnimations.resolveThemeDimension(getActivity());
                                    int newHeight = DeviceUtils.getScreenHeight(getActivity()) - addedHeight;
                                    onListHeightChanged(newHeight);
                                }

                            }
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

        // Search this area. It resolves the region under the map centre and chooses one of three
        // outcomes: for NEARBY, region 0 shows the not-detected message; for NEARBY, a region
        // other than both the living city and mCity asks for confirmation; otherwise it reloads.
        // Outside NEARBY every region goes to the reload branch.
        mButtonLoadPoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a map centre there is nothing to search around, so the click does
                // nothing, including the analytics event.
                if (mMapCenterLocation != null) {
                    AnalyticsTracker.getInstance().trackEvent(
                            PoiLocationFragmentV2.this.getActivity(), "Map",
                            "SearchThisArea",
                            "CityId:" + mCity + ";" + gaLabel);

                    // The region lookup takes longitude first and latitude second.
                    int clickCityId = mCityDetectionManager.getRegionIdAtLocation(mMapCenterLocation.getLongitude(),
                            mMapCenterLocation.getLatitude());
                    int currentLivingCityId = mCityDetectionManager.getLivingCityId();

                    // Hides the list, both buttons and collapses the list to zero height without
                    // starting a download.
                    if(clickCityId == 0 && mPoiSource == StorageConfig.ListSource.NEARBY){
                        mTextViewLocationNotDetected.setVisibility(View.VISIBLE);
                        setPoiListVisible(false);
                        setButtonLoadPoiVisibility(false);
                        setButtonOfferVisibility(false);
                        onListHeightChanged(0);
                    }else if((clickCityId != currentLivingCityId &&
                            clickCityId != mCity) &&
                            mPoiSource == StorageConfig.ListSource.NEARBY){

                        // The dialog's positive button sets mCity and reloads; its negative button
                        // leaves everything unchanged.
                        City clickedCity = mCityDetectionManager.findCityById(clickCityId);
                        showBrowseAnotherCityDialog(clickedCity);
                    }else{

                        // mCity switches back to the living city only when the centre lies in it;
                        // a centre in the current mCity keeps mCity as it is.
                        if(clickCityId == currentLivingCityId){
                            mCity = currentLivingCityId;
                        }
                        // Starts the download and shows the loading toast; the buttons are hidden
                        // until showToastWithFadeAnim brings them back.
                        setLoadingToastVisible(true);

                        setButtonLoadPoiVisibility(false);
                        setButtonOfferVisibility(false);
                    }

                    // Runs after any of the three branches, including the not-detected and dialog
                    // cases, whenever the topic is location-based.
                    if(mListener!=null && mPoiSource.compareTo(StorageConfig.ListSource.TOPIC) ==0){
                        TopicModel topicModel = TopicDao.getInstance(getActivity()).getTopicById(mTopicId);

                        if(topicModel!=null && topicModel.subtype == TopicModel.SubType.location){
                            mListener.updateSpinnerTitle();
                        }
                    }

                }

            }
        });

        // With the fine-location permission it updates the icon for the next mode, then lets the
        // map fragment switch modes; without it, it asks the hosting activity for the permission
        // when that activity supports it.
        mButtonLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (ContextCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        PoiMapFragmentV2 poiMapFragment = getMapFragment();
                        if (poiMapFragment == null) {
                            return;
                        }

                        // The icon is chosen from the mode before the click: Normal shows compass,
                        // Two_Point shows the error icon and Compass shows the plain GPS icon.
                        PoiMapBaseFragment.MapMode mapMode = poiMapFragment.getCurrentMapMode();
                        SnapLocation currentLocation = poiMapFragment.getCurrentUserLocation();

                        // In Normal mode with no known user location the icon stays as it was.
                        if (mapMode == PoiMapBaseFragment.MapMode.Normal) {
                            if (currentLocation != null) {
                                mIconLocationButton
                                        .setImageResource(R.drawable.ic_position_compass);
                            }
                        } else if (mapMode == PoiMapBaseFragment.MapMode.Two_Point) {
                            mIconLocationButton.setImageResource(R.drawable.ic_position_error);
                        } else if (mapMode == PoiMapBaseFragment.MapMode.Compass) {
                            mIconLocationButton.setImageResource(R.drawable.ic_gps_on);
                        }

                        poiMapFragment.onButtonLocationClicked();
                    } else if (getActivity() instanceof  OpenSnapSuperActivity) {
                        ((OpenSnapSuperActivity) getActivity()).requestLocationPermission();
                    }
                }

            }
        });

        // Bookmark sources never show the offer checkbox; chart topics hide both the search-area
        // button and the checkbox because they never request new data.
        if (mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK) == 0 || mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK_OFFER) == 0) {
            setButtonOfferVisibility(false);
        } else if(isRestaurantChart()) {
            mButtonLoadPoi.setVisibility(View.GONE);
            mButtonOffer.setVisibility(View.GONE);
        }

        // Toggles the offer checkbox. Analytics fire only when it is switched on, and the source
        // label stays empty for sources other than the four listed. Chart topics re-filter cached
        // data locally, while all other sources reload from the server.
        offerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOfferClicked) {
                    mButtonImageOffer.setImageResource(R.drawable.shape_checkbox_map_unselected);
                    mButtonTextOffer.setTextAppearance(getActivity(), R.style.font_s1_map_filter_button);
                    isOfferClicked = false;
                } else {
                    int livingcity = CityManager.getInstance(PoiLocationFragmentV2.this.getActivity()).getLivingCityId();
                    
                    // srName is only an analytics label here; it does not change the request.
                    String srName = "";
                    if(mPoiSource.compareTo(StorageConfig.ListSource.TOPIC)==0){
                        srName = "Topic";
                    }else if(mPoiSource.compareTo(StorageConfig.ListSource.SEARCH)==0){
                        srName = "SR1";
                    }else if(mPoiSource.compareTo(StorageConfig.ListSource.NEW_POI)==0){
                        srName = "New POI";
                    }else if (mPoiSource.compareTo(StorageConfig.ListSource.NEARBY)==0){
                        srName = "Nearby";
                    }

                    AnalyticsTracker.getInstance().trackEvent(PoiLocationFragmentV2.this.getActivity(), "Map", "Offer", String.format("CityID:%s; sr:%s",livingcity, srName));

                    mButtonImageOffer.setImageResource(R.drawable.shape_checkbox_map_selected);
                    mButtonTextOffer.setTextAppearance(getActivity(), R.style.font_s1_filter_theme);
                    isOfferClicked = true;
                }

                // In chart mode, position 0 renders the combined or offer-only groups and any
                // other position renders the bookmarked groups, without any network call.
                if(isRestaurantChart()){
                    if(mSpinnerPosition == 0)
                        handlePoiModels(false);
                    else handlePoiModels(true);
                } else{
                    // Reloading clears the caches, so the offer flag is applied by the server
                    // through getBookmarkOrOffer.
                    PoiLocationFragmentV2.this.setLoadingToastVisible(true);
                    setButtonLoadPoiVisibility(false);
                    setButtonOfferVisibility(false);
                }
            }
        };

        // Attached once here; setButtonOfferDim removes and restores this same instance.
        mButtonOffer.setOnClickListener(offerOnClickListener);
        // setButtonOfferVisibility still hides the checkbox for the bookmark and offer sources
        // whatever is passed.
        setButtonOfferVisibility(true);

        // Repeated so that a bookmark-only start detaches the listener just attached above.
        if(mSpinnerPosition == 1) {
            setButtonOfferDim(true);
        }

        // The mask covers the map while the list is expanded; tapping it collapses the list to its
        // minimum height.
        mViewMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListHeightChanged(getResources().getDimensionPixelOffset(R.dimen.victoria_poi_map_list_height_min));
            }
        });

        // The swipe coachmark is shown once per class name; its bubble sits horizontally centred
        // at the top edge of the collapsed list.
        if(getActivity() != null &&
                !CoachmarkManager.isCoachmarkDisplayed(getActivity(), PoiLocationFragmentV2.class.getName())){
            ArrayList<CoachmarkBubble> bubbles = new ArrayList<>();
            // Example: a 1920 px screen with a 300 px minimum list height places the bubble at y =
            // 1620.
            int y = DeviceUtils.getScreenHeight(getActivity())
                    - getResources().getDimensionPixelOffset(R.dimen.victoria_poi_map_list_height_min);
            int x = DeviceUtils.getScreenWidth(getActivity()) / 2;
            bubbles.add(new CoachmarkBubble(x, y, getString(R.string.coach_mark_swipe_restaurant)));

            CoachmarkManager.displayCoachmark(getActivity(),
                    bubbles, PoiLocationFragmentV2.class.getName());
        }

    }

    /**
     * Asks before switching the search to another city. Confirming sets mCity to that city and
     * reloads; cancelling does nothing. The dialog cannot be dismissed by touching outside or by
     * back, so one of the buttons must be pressed.
     */
    private void showBrowseAnotherCityDialog(final City city){
        LanguageManager languageManager =
                LanguageManager.getInstance(this.getActivity());
        // The "%@" placeholder in the message is replaced with the city's name in the UI locale.
        String confirmMsg = getString(R.string.dialog_message_browse_another_city)
                .replace("%@", city.getCityName(languageManager.getUiLocale()));

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(confirmMsg);

        builder.setPositiveButton(getString(R.string.dialog_positive_button_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mCity = city.getCityId();
                PoiLocationFragmentV2.this.setLoadingToastVisible(true);

                setButtonLoadPoiVisibility(false);
                setButtonOfferVisibility(false);
            }
        });
        builder.setNegativeButton(getString(R.string.enlarge_delete_dialog_negative),null);
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Chart topics keep one page per POI in groupPoiByLocation and filter locally instead of
     * reloading.
     */
    private boolean isRestaurantChart(){
        return mPoiSource.compareTo(StorageConfig.ListSource.TOPIC_RestaurantChart) == 0;
    }

    /**
     * Sends one screen name per source; NEARBY and SEARCH report the same name, and sources not
     * listed report nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPoiSource.compareTo(StorageConfig.ListSource.TOPIC) == 0) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                    ".Topic.Map");
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.SEARCH) == 0) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".SR1.Map");
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.NEW_POI) == 0) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                    ".NewPOI.Map");
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.NEARBY) == 0) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".SR1.Map");
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK) == 0 || mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK_OFFER) == 0) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                    ".Bookmark.Map");
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.OFFER) == 0) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                    ".offer.Map");
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.TOPIC_RestaurantChart) == 0) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                    ".Chart.Map");
        }
    }

    /**
     * Dimming shows the unchecked image at half opacity and detaches the click listener, but it
     * leaves isOfferClicked untouched, so undimming restores the checked or unchecked look from
     * that flag.
     */
    private void setButtonOfferDim(boolean dim) {
        // Skipped until onViewCreated has bound the views.
        if (mButtonTextOffer == null || mButtonImageOffer == null || mButtonOffer == null) {
            return;
        }

        if (dim) {
            mButtonImageOffer.setImageResource(R.drawable.shape_checkbox_map_unselected);
            mButtonImageOffer.setAlpha(0.5f);
            mButtonTextOffer.setTextAppearance(getActivity(), R.style.font_s1_map_disabled);


            mButtonOffer.setOnClickListener(null);
        } else {
            mButtonImageOffer.setAlpha(1f);

            if (isOfferClicked) {
                mButtonImageOffer.setImageResource(R.drawable.shape_checkbox_map_selected);
                mButtonTextOffer.setTextAppearance(getActivity(), R.style.font_s1_filter_theme);
            } else {
                mButtonImageOffer.setImageResource(R.drawable.shape_checkbox_map_unselected);
                mButtonTextOffer.setTextAppearance(getActivity(), R.style.font_s1_map_filter_button);
            }

            // The listener is reattached only once it has been created in onViewCreated.
            if (offerOnClickListener != null) {
                mButtonOffer.setOnClickListener(offerOnClickListener);
            }
        }
    }

    /**
     * Keeps mBookmarkedPois in step with a bookmark toggle on a list item. isBookmarked already
     * holds the new state: false removes the POI by SnapPoiId, true copies it from mCombinePois
     * into the bookmarked group with the same coordinates or into a new group. Only the cached
     * lists change; nothing here updates the pager or the map.
     */
    public void onBookmarkButtonClicked(PoiMapListItem item) {
        PoiModel poiModel = item.poi;

        if (poiModel.isBookmarked == false) {
            // Only the outer list is copied; the inner groups are shared, and the method returns
            // right after its first change, so both loops stop before they could index past a
            // removed entry.
            ArrayList<ArrayList<PoiModel>> bookmarkPois = new ArrayList<ArrayList<PoiModel>>(mBookmarkedPois);

            for (int i = 0; i < bookmarkPois.size(); i++) {
                for (int j = 0; j < bookmarkPois.get(i).size(); j++) {
                    if (bookmarkPois.get(i).get(j).SnapPoiId == poiModel.SnapPoiId) {
                        mBookmarkedPois.get(i).remove(j);
                        // A group emptied by the removal is dropped so pages never hold empty
                        // groups.
                        if (mBookmarkedPois.get(i).size() == 0) {
                            mBookmarkedPois.remove(i);
                        }
                        return;
                    }
                }
            }
        } else {
            // The bookmarked POI is taken from mCombinePois rather than from the item, so a POI
            // absent from the combined groups is not added.
            ArrayList<ArrayList<PoiModel>> bookmarkPois = new ArrayList<ArrayList<PoiModel>>(mBookmarkedPois);
            ArrayList<ArrayList<PoiModel>> combinePois = new ArrayList<ArrayList<PoiModel>>(mCombinePois);

            for (int i = 0; i < combinePois.size(); i++) {
                for (int j = 0; j < combinePois.get(i).size(); j++) {
                    PoiModel combinePoi = combinePois.get(i).get(j);
                    if (combinePoi.SnapPoiId == poiModel.SnapPoiId) {
                        // Coordinates are compared as exact strings against each bookmarked
                        // group's first POI; POIs with a missing coordinate always start a new
                        // group.
                        for (int k = 0; k < bookmarkPois.size(); k++) {
                            PoiModel bookmarkPoi = bookmarkPois.get(k).get(0);
                            if (combinePoi.MapLatitude != null
                                    && combinePoi.MapLongitude != null
                                    && bookmarkPoi.MapLatitude != null
                                    && bookmarkPoi.MapLongitude != null) {
                                if (combinePoi.MapLatitude
                                        .equals(bookmarkPoi.MapLatitude)
                                        && combinePoi.MapLongitude
                                        .equals(bookmarkPoi.MapLongitude)) {
                                    mBookmarkedPois.get(k).add(combinePoi);
                                    return;
                                }
                            }
                        }
                        // No bookmarked group has these coordinates, so the POI forms a group of
                        // its own at the end.
                        ArrayList<PoiModel> pois = new ArrayList<PoiModel>();
                        pois.add(combinePoi);
                        mBookmarkedPois.add(pois);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Groups POIs by exact string equality of MapLatitude and MapLongitude, in order of first
     * appearance. Outside chart mode each POI joins the first group whose first POI matches, and a
     * POI missing a coordinate gets its own group; A(1,2), B(3,4), C(1,2) gives [[A, C], [B]]. A
     * null input gives an empty list.
     */
    private ArrayList<ArrayList<PoiModel>> groupPoiByLocation (ArrayList<PoiModel> pois) {
        ArrayList<ArrayList<PoiModel>> groupPoi = new ArrayList<ArrayList<PoiModel>>();
        if (null == pois) {
            return groupPoi;
        }

        if(!isRestaurantChart()) {
            for (PoiModel poiModel : pois) {
                boolean exist = false;
                for (ArrayList<PoiModel> tempPois : groupPoi) {
                    if (poiModel.MapLatitude != null
                            && poiModel.MapLongitude != null) {
                        if ((poiModel.MapLatitude
                                .equals(tempPois.get(0).MapLatitude))
                                && (poiModel.MapLongitude
                                .equals(tempPois.get(0).MapLongitude))) {
                            tempPois.add(poiModel);
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    ArrayList<PoiModel> poiItem = new ArrayList<PoiModel>();
                    poiItem.add(poiModel);
                    groupPoi.add(poiItem);
                }
            }
        } else {
            // Chart mode gives every POI its own page led by itself and followed by the earlier
            // POIs at the same place, and also appends it to every earlier matching page. Example
            // with A, B, C at one address: [[A]], then [[A,B],[B,A]], then
            // [[A,B,C],[B,A,C],[C,A,B]].
            for (PoiModel poiModel : pois) {
                ArrayList<PoiModel> poiItem = new ArrayList<PoiModel>();
                for(ArrayList<PoiModel> tempPois: groupPoi) {
                    if (poiModel.MapLatitude != null
                            && poiModel.MapLongitude != null) {
                        if ((poiModel.MapLatitude
                                .equals(tempPois.get(0).MapLatitude))
                                && (poiModel.MapLongitude
                                .equals(tempPois.get(0).MapLongitude))) {
                            // Members are copied only from the first matching page, before the
                            // current POI is appended to it, so the new page gets each earlier POI
                            // once.
                            if(poiItem.isEmpty()) {
                                poiItem.addAll(tempPois);
                            }
                            tempPois.add(poiModel);
                        }
                    }
                }
                // The POI itself goes first, so onPageSelected centres on it and onMarkerClicked
                // finds its page by the first entry.
                poiItem.add(0,poiModel);
                groupPoi.add(poiItem);
            }
        }
        return groupPoi;
    }

    /**
     * Matches against the groups shown in the pager using exact double equality. Missing
     * coordinates count as 0.0.
     * The pager index is the group's position in that list, and only the first match is used.
     */
    public void onMarkerClicked(double lat, double longtitude) {
        for (int i = 0; i < mVPAdapter.pois.size(); i++) {
            ArrayList<PoiModel> items = mVPAdapter.pois.get(i);

            double markerLat = StringUtils
                    .parseDouble(items.get(0).MapLatitude, 0.0);
            double markerLong = StringUtils
                    .parseDouble(items.get(0).MapLongitude, 0.0);

            if (lat == markerLat && longtitude == markerLong) {
                // setCurrentItem fires onPageSelected only when the page actually changes, which
                // then centres the map and may expand the list.
                mViewPagerPoi.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Animates the bottom list from its current height to newHeight over 300 ms by rewriting its
     * layout height on each frame. Reaching exactly the maximum hides the location button at the
     * start; on end, a height above the minimum shows the map mask and locks the pager, and any
     * other height hides the mask, unlocks the pager and shows the location button again.
     */
    public void onListHeightChanged(final int newHeight) {
        // maximum list height
        int addedHeight = ViewAnimations.dpToPx(getResources(), 110) + ViewAnimations.resolveThemeDimension(getActivity());
        // Maximum list height: screen height minus 110 dp minus the theme dimension, the same
        // formula onPageSelected uses for its expand.
        int listHeightMax = DeviceUtils.getScreenHeight(getActivity()) - addedHeight;
        // Captured once so every frame interpolates from the same start.
        final int startHeight = poiBottomMenu.getLayoutParams().height;

        if (newHeight == listHeightMax) {
            mButtonLocation.setVisibility(View.GONE);
        }

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poiBottomMenu.getLayoutParams();
                // Example: start 200 px, target 800 px, at interpolated time 0.5 the height is 200
                // + 600 × 0.5 = 500 px.
                params.height = (int) (startHeight + (newHeight - startHeight) * interpolatedTime);
                poiBottomMenu.setLayoutParams(params);
            }
        };
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The exact target is applied again at the end so rounding in the last frame
                // cannot leave the list a pixel off.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poiBottomMenu.getLayoutParams();
                params.height = newHeight;
                poiBottomMenu.setLayoutParams(params);

                int minimalHeight = getResources()
                        .getDimensionPixelOffset(R.dimen.victoria_poi_map_list_height_min);

                // Heights of zero and the minimum both count as collapsed here, so the location
                // button returns for either.
                if (newHeight > minimalHeight) {
                    mViewMask.setVisibility(View.VISIBLE);
                    mViewPagerPoi.setTouchAble(false);
                } else {
                    mViewMask.setVisibility(View.GONE);
                    mViewPagerPoi.setTouchAble(true);
                    mButtonLocation.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The layout and its parent are invalidated so the height change is redrawn at once.
        poiBottomMenu.startAnimation(animation);
        poiBottomMenu.invalidate();
        ((View)(poiBottomMenu.getParent())).invalidate();
    }
    /**
     * Returns the layout parameter height, which follows the animation frame by frame.
     */
    public int getCurrentViewPagerHeight() {
        return poiBottomMenu.getLayoutParams().height;
    }

    /**
     * Switches between all results (0) and bookmarked results (1). It clears the markers, cancels
     * the request kept for the other position, sets the offer checkbox dim, and then either
     * re-filters locally for chart topics or reloads for the new position.
     */
    public void onSpinnerChanged(int position) {
        mSpinnerPosition = position;

        if (this.getMapFragment() != null) {
            this.getMapFragment().clearMarkers();
        }

        // Requests are tagged with the class name plus the showBookmark flag; position 0 cancels
        // the "true" tag (bookmarked request) and position 1 cancels the "false" tag.
        SnapApiClient.getInstance().cancel(PoiLocationFragmentV2.class.getName() + (position == 0 ? "true" : "false"));

        if (position == 0) {
            setButtonOfferDim(false);
        } else if (position == 1) {
            AnalyticsTracker.getInstance().trackEvent(
                    this.getActivity(),"Map", "Bookmarked",
                    "CityId:" + mCity + ";" + gaLabel);
            setButtonOfferDim(true);
        }

        // Chart topics re-render from cache, so position 1 here shows mBookmarkedPois as they are.
        if(isRestaurantChart()) {
            if (mSpinnerPosition == 0) {
                handlePoiModels(false);
            } else {
                handlePoiModels(true);
            }
        } else {
            PoiLocationFragmentV2.this.setLoadingToastVisible(true);

            setButtonLoadPoiVisibility(false);
            setButtonOfferVisibility(false);
        }

    }

    /**
     * Returns the map fragment in the container, or null before one is installed or if another
     * fragment type occupies it.
     */
    private PoiMapFragmentV2 getMapFragment() {
        return  (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) ?
                (PoiMapFragmentV2) getChildFragmentManager().findFragmentById(R.id.map_container) : null;
    }

    /**
     * Sends one group list to both the map markers and the pager so marker order and page order
     * match, which onMarkerClicked relies on. Without a map fragment it returns before touching
     * the pager.
     */
    private void populateMarkersAndPager(ArrayList<ArrayList<PoiModel>> markers, boolean focusOnMapCenter) {
        PoiMapFragmentV2 mapFragment = getMapFragment();
        if (mapFragment == null) {
            return;
        }

        mapFragment.populateMarkers(markers, focusOnMapCenter);

        // setData copies the group references, so later clears of the source list do not empty the
        // pager until the next call.
        mVPAdapter.setData(markers);
        mVPAdapter.notifyDataSetChanged();
        // setPoiListVisible collapses the list to its minimum height in both cases.
        setPoiListVisible(markers.size() > 0);
        checkToShowEmptyText(markers.isEmpty());

        // Each call in this class passes false, so the current page is kept after a refresh.
        if (mVPAdapter.pois.size() > 0 && focusOnMapCenter) {
            mViewPagerPoi.setCurrentItem(0);
        }
    }

    /**
     * The message depends on the spinner position; any other position keeps the last text and only
     * makes it visible.
     */
    private void checkToShowEmptyText(boolean show) {
        if (!show) {
            mTextViewEmpty.setVisibility(View.GONE);
        } else {
            if (mSpinnerPosition == 0) {
                mTextViewEmpty.setText(R.string.no_result_nearby);
            } else if (mSpinnerPosition == 1) {
                mTextViewEmpty.setText(R.string.no_result_bm_poi);
            }
            mTextViewEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list is first collapsed to its minimum height whatever the argument, and only then is
     * the pager shown or hidden.
     */
    private void setPoiListVisible(boolean visible) {
        this.onListHeightChanged(getResources().getDimensionPixelOffset(R.dimen.victoria_poi_map_list_height_min));
        mViewPagerPoi.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pager adapter over location groups. Each page is a list fragment built from one group plus
     * the user location, and pages are recreated after each data change.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The adapter's own list, filled by setData, so the caches can be cleared during a reload
         * while the old pages stay valid.
         */
        ArrayList<ArrayList<PoiModel>> pois = new ArrayList<ArrayList<PoiModel>>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int i) {
            if (pois.size() > 0) {
                return PoiMapListFragment.newInstance(pois.get(i),
                        userLocation);
            }
            // Reached only with an empty list, where getCount is zero and the pager asks for no
            // page.
            return null;
        }

        @Override
        public int getCount() {
            return pois.size();
        }

        public void setData(ArrayList<ArrayList<PoiModel>> items) {
            pois.clear();
            pois.addAll(items);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are recreated on every data change
            return -2;
        }
    }

    /**
     * Stores the map centre used by the search-area button and the request builders.
     */
    public void setMapCenterLocation(Location centerLocation) {
        mMapCenterLocation = centerLocation;
    }

    /**
     * With true it starts a reload: empties the three group caches, picks the download flags,
     * collapses the list to zero and hides the empty, retry and not-detected views. Position 0
     * asks for offers only when the checkbox is on, otherwise for all results, and position 1 asks
     * for bookmarks. Either way the loading toast fades in or out.
     */
    public void setLoadingToastVisible(final boolean visible) {
        if (visible) {
            mPoiDownloaded = true;
            // The caches are emptied before the request so populateDownloadedData removes
            // duplicates against an empty set and the response replaces the old results.
            mPois.clear();
            mBookmarkedPois.clear();
            mCombinePois.clear();

            // Example: position 0 with the offer box on calls downloadPois(false, true), which
            // sends hasOfferOnly=true.
            if (mSpinnerPosition == 0) {
                if (isOfferClicked) {
                    this.downloadPois(false, true);
                } else {
                    this.downloadPois(false, false);
                }
            } else {
                this.downloadPois(true, false);
            }
            // Height 0 hides the list entirely while loading, which is below the minimum and so
            // also brings back the location button.
            onListHeightChanged(0);
            mTextViewEmpty.setVisibility(View.GONE);
            mLayoutRetry.setVisibility(View.GONE);
            mTextViewLocationNotDetected.setVisibility(View.GONE);

        }

        // A call with false, as at the end of populateDownloadedData, only fades the toast out and
        // shows the buttons again.
        showToastWithFadeAnim(visible);
    }

    /**
     * Fades the loading toast in or out over the medium animation time and shows the search-area
     * and offer buttons again, except that guests on the BOOKMARK source do not get the
     * search-area button.
     */
    private void showToastWithFadeAnim(final boolean visible) {
        int animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // This turns the search-area button visible even while a load starts, right after the
        // caller hid it.
        mButtonLoadPoi.setVisibility(OpenSnapAuth.isGuest() && mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK) == 0
                ? View.GONE : View.VISIBLE);
        setButtonOfferVisibility(true);

        // Showing fades alpha 0 to 1 and hiding fades 1 to 0; the view is made visible first so
        // the fade-out is seen.
        float startAlpha = visible ? 0.0f : 1.0f;
        float endAlpha = visible ? 1.0f : 0.0f;
        mLayoutToastLoading.setAlpha(startAlpha);
        mLayoutToastLoading.setVisibility(View.VISIBLE);

        mLayoutToastLoading.animate().alpha(endAlpha).setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The toast becomes GONE only after the fade-out ends; a new fade-in
                        // replaces this listener through setListener.
                        if (!visible) {
                            mLayoutToastLoading.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The retry layout and the search-area button are never shown together, and the empty text and
     * loading toast are hidden in either case.
     */
    public void setLayoutRetryVisible(boolean visible) {
        mTextViewEmpty.setVisibility(View.GONE);
        mLayoutToastLoading.setVisibility(View.GONE);
        mLayoutRetry.setVisibility(visible ? View.VISIBLE : View.GONE);
        mButtonLoadPoi.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Chart topics hide both buttons whatever is passed. For other sources the location icon is
     * reset to plain GPS, and guests on the BOOKMARK source never get the search-area button.
     */
    public void setButtonLoadPoiVisibility(final boolean visible) {
        if(isRestaurantChart()){
            mButtonLoadPoi.setVisibility(View.GONE);
            mButtonOffer.setVisibility(View.GONE);
        } else {

            mIconLocationButton.setImageResource(R.drawable.ic_gps_on);
            mButtonLoadPoi.setVisibility(visible ? View.VISIBLE : View.GONE);

            if(visible ){
                mTextViewLocationNotDetected.setVisibility(View.GONE);
            }
            // Applied after the visibility above so it overrides visible=true.
            if (OpenSnapAuth.isGuest() && mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK) == 0)
                mButtonLoadPoi.setVisibility(View.GONE);
        }
    }

    /**
     * The checkbox is always hidden for BOOKMARK, OFFER and BOOKMARK_OFFER; other sources follow
     * the argument.
     */
    public void setButtonOfferVisibility(final boolean visible) {
        if (mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK) == 0
                || mPoiSource.compareTo(StorageConfig.ListSource.OFFER) == 0
                || mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK_OFFER) == 0) {

            mButtonOffer.setVisibility(View.GONE);
        } else {
            mButtonOffer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the single query pair that narrows results. Position 0 sends hasOfferOnly with
     * showOffer, except for OFFER, which always sends bookmarkedOnly=false; other positions send
     * bookmarkedOnly with showBookmark. Example: position 1 with showBookmark true gives
     * bookmarkedOnly=true.
     */
    private Pair<String, String> getBookmarkOrOffer(boolean showBookmark, boolean showOffer) {
        if (mSpinnerPosition == 0) {
            if (mPoiSource.compareTo(StorageConfig.ListSource.OFFER) == 0) {
                return new Pair<String, String>("bookmarkedOnly", "false");
            }
            return new Pair<String, String>("hasOfferOnly", showOffer ? "true" : "false");
        } else { // bookmark tab
            return new Pair<String, String>("bookmarkedOnly", showBookmark ? "true" : "false");
        }

    }

    /**
     * Cancels the pending request with the same tag, takes the current map centre, then dispatches
     * on mPoiSource. The BOOKMARK and BOOKMARK_OFFER builders always get showBookmark true, so
     * their responses are merged into the bookmarked groups. TOPIC_RestaurantChart matches no
     * branch; chart views re-filter locally through handlePoiModels.
     */
    public void downloadPois(boolean showBookmark, boolean showOffer) {
        // The tag differs only by the bookmark flag, so a new all-results request replaces a
        // pending all-results request but leaves a pending bookmarked one running.
        SnapApiClient.getInstance().cancel(
                PoiLocationFragmentV2.class.getName()
                        + (showBookmark ? "true" : "false"));
        // Without a map fragment the previous centre stays in use.
        PoiMapFragmentV2 poiMapFragment = getMapFragment();
        if (poiMapFragment != null) {
            mMapCenterLocation = poiMapFragment.getCurrentMapCenter();
        }
        if (mPoiSource.compareTo(StorageConfig.ListSource.TOPIC) == 0) {
            this.downloadPoiTopic(showBookmark, showOffer);
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.SEARCH) == 0) {
            this.downloadPoiSearch(showBookmark, showOffer);
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.NEW_POI) == 0) {
            this.downloadNewPois(showBookmark, showOffer);
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.NEARBY) == 0) {
            this.downloadNearbyPoi(showBookmark, showOffer);
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK) == 0) {
            this.downloadBookmarkPoi(true);
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.OFFER) == 0) {
            this.downloadOfferbyPoi(showBookmark, showOffer);
        } else if (mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK_OFFER) == 0) {
            this.downloadMyBookmarkOfferPoi(true);
        }

    }

    /**
     * Builds the topic request. Cuisine, feature, sort and Geo parameters are added only when the
     * host is a PoiLocationActivity, and in that case a missing map centre ends the method before
     * any request. The city, bounding box and bookmark or offer pair are always added while
     * attached.
     */
    private void downloadPoiTopic(final boolean showBookmark, final boolean showOffer) {
        String filterText = "";
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        if (getActivity() instanceof  PoiLocationActivity) {
            if (mPoiFilter != null) {
                ArrayList<SubCuisinesModel> selectedCuisine = null;
                // Each selected cuisine becomes its own CuisineIds pair, so three cuisines send
                // three repeated keys.
                if (mPoiFilter.selectedSubCuisines != null
                        && mPoiFilter.selectedSubCuisines.size() > 0) {
                    selectedCuisine = mPoiFilter.selectedSubCuisines;
                }

                if (selectedCuisine != null && selectedCuisine.size() > 0) {
                    filterText += "CsnID:";
                    for (int i = 0; i < selectedCuisine.size(); ++i) {
                        SubCuisinesModel cuisineModel = selectedCuisine.get(i);
                        Pair<String, String> cuisineIds = new Pair<String, String>(
                                "CuisineIds", cuisineModel.cuisineId + "");
                        filterText += cuisineModel.cuisineId;

                        if (i == selectedCuisine.size() - 1) {
                            filterText += ";";
                        } else {
                            filterText += ",";
                        }

                        params.add(cuisineIds);
                    }

                }

                if (mPoiFilter.selectedConditions != null && mPoiFilter.selectedConditions.size() > 0) {
                    filterText += "Feature:";
                    for (int i = 0; i < mPoiFilter.selectedConditions.size(); ++i) {
                        ConditionModel conditionModel = mPoiFilter.selectedConditions
                                .get(i);
                        // Condition entries go under Conditions and theme entries under Themes;
                        // other types add no parameter.
                        if (conditionModel.type == ConditionModel.Type.condition) {
                            params.add(new Pair<String, String>("Conditions",
                                    conditionModel.id + ""));
                        } else if (conditionModel.type == ConditionModel.Type.theme) {
                            params.add(new Pair<String, String>("Themes", conditionModel.id + ""));

                        }
                        filterText += conditionModel.id;
                        if (i == mPoiFilter.selectedConditions.size() - 1) {
                            filterText += ";";
                        } else {
                            filterText += ",";
                        }
                    }
                }
            }

            // Each sort choice maps to one SortBy value: Distance, ORScore, PublishTime or
            // Bookmark.
            if (mPoiFilter.sortBy != null) {
                if (mPoiFilter.sortBy == Filter.SortBy.Distance) {
                    Pair<String, String> orderBy = new Pair<String, String>(
                            "SortBy", "Distance");
                    filterText += "Sort: Distance;";
                    params.add(orderBy);
                } else if (mPoiFilter.sortBy == Filter.SortBy.TopRated) {
                    Pair<String, String> orderBy = new Pair<String, String>(
                            "SortBy", "ORScore");
                    filterText += "Sort: ORScore;";
                    params.add(orderBy);
                } else if (mPoiFilter.sortBy == Filter.SortBy.PublishTime) {

                    Pair<String, String> orderBy = new Pair<String, String>(
                            "SortBy", "PublishTime");
                    filterText += "Sort: PublishTime;";
                    params.add(orderBy);
                } else if (mPoiFilter.sortBy == Filter.SortBy.MostBooked) {
                    Pair<String, String> orderBy = new Pair<String, String>(
                            "SortBy", "Bookmark");
                    filterText += "Sort: Bookmark;";
                    params.add(orderBy);
                }
            }

            if (mMapCenterLocation == null) {
                return;
            }

            // Geo is the coordinate system name, latitude and longitude joined by commas, in that
            // order.
            Pair<String, String> geo = new Pair<String, String>("Geo",
                    LocationFinder.CoordinateSystem.WGS84
                                    .getName()
                            + "," + mMapCenterLocation.getLatitude()
                            + ","
                            + mMapCenterLocation.getLongitude() + "");

            params.add(geo);

            filterText += "CityID: "
                    + CityManager.getInstance(getActivity()).getLivingCityId() + ";";
            String displayText = Filter.getFilterDisplayText(getActivity(),
                    mPoiFilter);
            filterText += StringUtils.isEmpty(displayText) ? ""
                    : displayText;
        }

        if (getActivity() != null) {
            Pair<String, String> city = new Pair<String, String>("cityId",
                    CityManager.getInstance(getActivity()).getLivingCityId() + "");
            Pair<String, String> boundbox = null;

            // The bounding box is sent as the map's top_to_center and right_to_center values
            // joined by a comma; without a map fragment it is left out.
            if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
                PoiMapFragmentV2 map = (PoiMapFragmentV2) getChildFragmentManager()
                        .findFragmentById(R.id.map_container);
                double onscreendiameter = map.getCurrentDiameter();
                double e = Double.parseDouble(String.valueOf(onscreendiameter));

                SimpleArrayMap indexMap = map.getBoundingBox();
                boundbox = new Pair<String, String>("boundbox",
                        indexMap.get("top_to_center") + "," + indexMap.get("right_to_center"));
                }

            params.add(city);
            if(boundbox!=null){
                params.add(boundbox);
            }
            // Always the last parameter, so it follows the filter and location parameters.
            params.add(getBookmarkOrOffer(showBookmark, showOffer));
            SnapApiClient.getInstance().getTopicPoiOnMap(this.getActivity(), mTopicId, params, PoiLocationFragmentV2.class.getName() + (showBookmark ? "true" : "false"), new ApiCallback<SearchRestaurantApiModel>() {
                @Override
                public void onSuccess(int httpstatusCode, int errorCode, byte[] rawBytes, SearchRestaurantApiModel apiModel) {
                    // Responses arriving after the fragment is detached are dropped so no view is
                    // touched without an activity.
                    if (PoiLocationFragmentV2.this.getActivity() == null) {
                        return;
                    }
                    populateDownloadedData(apiModel.poiModels, showBookmark);
                }

                @Override
                public void onFailure(int httpStatusCode, int errorCode, Exception ex, SearchRestaurantApiModel errorModel) {
                    if (PoiLocationFragmentV2.this.getActivity() == null) {
                        return;
                    }
                    onRequestFailed(showBookmark);
                }
            });
        }
    }

    /**
     * Builds the search request from the keywords, filter and tags. Keyword, cuisine, feature, tag
     * and sort parameters need a PoiLocationActivity host, while Geo, cityId and the bounding box
     * are added for any host. Responses go to populateDownloadedData and failures to
     * onRequestFailed, as in the other builders.
     */
    private void downloadPoiSearch(final boolean showBookmark, final boolean showOffer) {
        String filterText = "";

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        if (getActivity() instanceof  PoiLocationActivity) {

            // Each keyword adds a SearchBys pair followed by its SearchVals pair, so the server
            // can match them by position.
            if (mSearchKeywords != null && mSearchKeywords.size() > 0) {
                for (int i = 0; i < mSearchKeywords.size(); ++i) {
                    SearchTipItemModel searchItem = mSearchKeywords.get(i);
                    // Amenity and Dish send itemId, Poi sends orPoiId, and the name-based types
                    // send the name.
                    if (searchItem.tipsType == SearchTipItemModel.SearchTipsType.Amenity) {

                        params.add(new Pair<String, String>("SearchBys",
                                "Amenity"));
                        params.add(new Pair<String, String>("SearchVals",
                                searchItem.itemId + ""));
                    } else if (searchItem.tipsType == SearchTipItemModel.SearchTipsType.Dish) {
                        params.add(new Pair<String, String>("SearchBys", "Dish"));
                        params.add(new Pair<String, String>("SearchVals",
                                searchItem.itemId + ""));
                    } else if (searchItem.tipsType == SearchTipItemModel.SearchTipsType.Poi) {
                        params.add(new Pair<String, String>("SearchBys", "Poi"));
                        params.add(new Pair<String, String>("SearchVals", searchItem.orPoiId
                                + ""));
                    } else if (searchItem.tipsType == SearchTipItemModel.SearchTipsType.DishName) {
                        params.add(new Pair<String, String>("SearchBys",
                                "DishName"));
                        params.add(new Pair<String, String>("SearchVals",
                                searchItem.name + ""));

                    } else if (searchItem.tipsType == SearchTipItemModel.SearchTipsType.FreeTextTag) {
                        params.add(new Pair<String, String>("SearchBys",
                                "FreeTextTag"));
                        params.add(new Pair<String, String>("SearchVals",
                                searchItem.name + ""));
                    } else if (searchItem.tipsType == SearchTipItemModel.SearchTipsType.Keyword) {
                        params.add(new Pair<String, String>("SearchBys",
                                "Keyword"));
                        params.add(new Pair<String, String>("SearchVals",
                                searchItem.name + ""));

                    } else {
                        // Unknown keyword types are sent as Keyword with their name.
                        params.add(new Pair<String, String>("SearchBys",
                                "Keyword"));
                        params.add(new Pair<String, String>("SearchVals",
                                searchItem.name));
                    }
                }
            }
            ArrayList<SubCuisinesModel> selectedCuisine = null;

            ArrayList<SubCuisinesModel> filterSelectedCuisines = mPoiFilter.selectedSubCuisines;
            if (filterSelectedCuisines != null
                    && filterSelectedCuisines.size() > 0) {
                selectedCuisine = filterSelectedCuisines;
            }
            if (mPoiFilter.selectedSubCuisines != null && mPoiFilter.selectedSubCuisines.size() > 0) {
                selectedCuisine = mPoiFilter.selectedSubCuisines;
            }

            if (selectedCuisine != null && selectedCuisine.size() > 0) {
                filterText += "CsnID:";
                for (int i = 0; i < selectedCuisine.size(); ++i) {
                    SubCuisinesModel cuisineModel = selectedCuisine.get(i);
                    Pair<String, String> cuisineIds = new Pair<String, String>(
                            "CuisineIds", cuisineModel.cuisineId + "");
                    filterText += cuisineModel.cuisineId;
                    if (i == selectedCuisine.size() - 1) {
                        filterText += ";";
                    } else {
                        filterText += ",";
                    }

                    params.add(cuisineIds);
                }

            }

            if (mPoiFilter.selectedConditions != null && mPoiFilter.selectedConditions.size() > 0) {
                filterText += "Feature:";
                for (int i = 0; i < mPoiFilter.selectedConditions.size(); ++i) {
                    ConditionModel conditionModel = mPoiFilter.selectedConditions
                            .get(i);
                    if (conditionModel.type == ConditionModel.Type.condition) {
                        params.add(new Pair<String, String>("Conditions",
                                conditionModel.id + ""));
                    } else if (conditionModel.type == ConditionModel.Type.theme) {
                        params.add(new Pair<String, String>("Themes", conditionModel.id + ""));

                    }
                    filterText += conditionModel.id;
                    if (i == mPoiFilter.selectedConditions.size() - 1) {
                        filterText += ";";
                    } else {
                        filterText += ",";
                    }
                }
            }

            // Each tag is sent as a Tag search pair after the keywords and filters.
            if (mTags != null && mTags.size() > 0) {
                for (int i = 0; i < mTags.size(); ++i) {

                    params.add(new Pair<String, String>("SearchBys", "Tag"));
                    params.add(new Pair<String, String>("SearchVals", mTags.get(i)
                            + ""));
                }
            }

            if (mPoiFilter.sortBy != null) {
                if (mPoiFilter.sortBy == Filter.SortBy.Distance) {
                    Pair<String, String> orderBy = new Pair<String, String>(
                            "SortBy", "Distance");

                    filterText += "Sort: Distance;";
                    params.add(orderBy);
                } else if (mPoiFilter.sortBy == Filter.SortBy.TopRated) {
                    Pair<String, String> orderBy = new Pair<String, String>(
                            "SortBy", "ORScore");

                    filterText += "Sort: ORScore;";
                    params.add(orderBy);
                } else if (mPoiFilter.sortBy == Filter.SortBy.PublishTime) {


                    Pair<String, String> orderBy = new Pair<String, String>(
                            "SortBy", "PublishTime");
                    filterText += "Sort: PublishTime;";
                    params.add(orderBy);
                } else if (mPoiFilter.sortBy == Filter.SortBy.MostBooked) {
                    Pair<String, String> orderBy = new Pair<String, String>(
                            "SortBy", "Bookmark");
                    filterText += "Sort: Bookmark;";
                    params.add(orderBy);
                }
            }

        }

        // Geo is skipped without a map centre, unlike the topic builder, which does not send the
        // request at all.
        if (mMapCenterLocation != null) {
                Pair<String, String> geo = new Pair<String, String>("Geo",
                        LocationFinder.CoordinateSystem.WGS84
                                        .getName()
                                + "," + mMapCenterLocation.getLatitude()
                                + ","
                                + mMapCenterLocation.getLongitude() + "");

            params.add(geo);
        }

        filterText += "CityID: "
                + CityManager.getInstance(getActivity()).getLivingCityId() + ";";
        String displayText = Filter.getFilterDisplayText(getActivity(),
                mPoiFilter);
        filterText += StringUtils.isEmpty(displayText) ? ""
                : displayText;

        // cityId here is the living city, not mCity.
        Pair<String, String> city = new Pair<String, String>("cityId",
                CityManager.getInstance(getActivity()).getLivingCityId() + "");
        Pair<String, String> boundbox = null;

        if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
            PoiMapFragmentV2 map = (PoiMapFragmentV2) getChildFragmentManager()
                    .findFragmentById(R.id.map_container);
            double onScreenDiameter = map.getCurrentDiameter();
            double e = Double.parseDouble(String.valueOf(onScreenDiameter));

            SimpleArrayMap indexMap = map.getBoundingBox();
            boundbox = new Pair<String, String>("boundbox",
                    indexMap.get("top_to_center") + "," + indexMap.get("right_to_center"));
            }

            params.add(city);
            if(boundbox!=null){
                params.add(boundbox);
            }

        params.add(getBookmarkOrOffer(showBookmark, showOffer));
        SnapApiClient.getInstance().searchPoiOnMap(this.getActivity(), params, PoiLocationFragmentV2.class.getName() + (showBookmark ? "true" : "false"), new ApiCallback<SearchRestaurantApiModel>(){
            @Override
            public void onSuccess(int httpstatusCode, int errorCode, byte[] rawBytes, SearchRestaurantApiModel apiModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }
                PoiLocationFragmentV2.this.populateDownloadedData(apiModel.poiModels, showBookmark);
            }

            @Override
            public void onFailure(int httpStatusCode, int errorCode, Exception ex, SearchRestaurantApiModel errorModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }
                onRequestFailed(showBookmark);
            }
        });

    }

    /**
     * Builds the new-POI request. It sends district, CategoryId, landmark, sort, Geo, bounding box
     * and the bookmark or offer pair, and passes the region of the living city as a regionId
     * header instead of a city parameter. An analytics event records the filter text whenever a
     * filter was applied.
     */
    private void downloadNewPois(final boolean showBookmark, final boolean showOffer) {
        String filterText = "";

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        // The district is sent only when it has a non-empty name.
        if (mPoiFilter.selectedDistrict != null) {
            if (!TextUtils.isEmpty(mPoiFilter.selectedDistrict.name)) {
                Pair<String, String> districtId = new Pair<String, String>(
                        "DistrictId", mPoiFilter.selectedDistrict.orDistrictId + "");
                filterText += "DistID: " + mPoiFilter.selectedDistrict.orDistrictId + ";";
                params.add(districtId);
            }

        }

        if (mPoiFilter.selectedSubCuisines != null && mPoiFilter.selectedSubCuisines.size() > 0) {
            filterText += "CsnID:";
            for (int i = 0; i < mPoiFilter.selectedSubCuisines.size(); ++i) {
                SubCuisinesModel cuisineModel = mPoiFilter.selectedSubCuisines.get(i);
                // Cuisines go under CategoryId for this request, unlike the CuisineIds key the
                // other builders use.
                Pair<String, String> cuisineIds = new Pair<String, String>(
                        "CategoryId", cuisineModel.cuisineId + "");
                filterText += cuisineModel.cuisineId;
                if (i == mPoiFilter.selectedSubCuisines.size() - 1) {
                    filterText += ";";
                } else {
                    filterText += ",";
                }

                params.add(cuisineIds);
            }
        }

        if (mPoiFilter.selectedLandmarks != null && mPoiFilter.selectedLandmarks.size() > 0) {
            filterText += "LndID:";
            for (int i = 0; i < mPoiFilter.selectedLandmarks.size(); ++i) {
                LandmarkModel landmarkModel = mPoiFilter.selectedLandmarks.get(i);
                Pair<String, String> landmarkIds = new Pair<String, String>(
                        "LandmarkId", landmarkModel.orLandmarkId + "");
                filterText += landmarkModel.orLandmarkId;
                if (i == mPoiFilter.selectedLandmarks.size() - 1) {
                    filterText += ";";
                } else {
                    filterText += ",";
                }

                params.add(landmarkIds);
            }
        }

        if (mPoiFilter.sortBy != null) {
            if (mPoiFilter.sortBy == Filter.SortBy.Distance) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "Distance");
                filterText += "Sort: Distance;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.TopRated) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "ORScore");
                filterText += "Sort: ORScore;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.PublishTime) {


                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "PublishTime");
                filterText += "Sort: PublishTime;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.MostBooked) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "Bookmark");
                filterText += "Sort: Bookmark;";
                params.add(orderBy);
            }
        }


        if (mMapCenterLocation != null) {

            Pair<String, String> geo = new Pair<String, String>("Geo",
                    LocationFinder.CoordinateSystem.WGS84
                                    .getName()
                            + "," + mMapCenterLocation.getLatitude() + ","
                            + mMapCenterLocation.getLongitude() + "");

            params.add(geo);

        }

        Pair<String, String> boundbox = null;

        if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
            PoiMapFragmentV2 map = (PoiMapFragmentV2) getChildFragmentManager()
                    .findFragmentById(R.id.map_container);
            double onscreendiameter = map.getCurrentDiameter();
            double d = Double.parseDouble(String.valueOf(onscreendiameter));
            SimpleArrayMap indexMap = map.getBoundingBox();
            boundbox = new Pair<String, String>("boundbox",
                    indexMap.get("top_to_center") + "," + indexMap.get("right_to_center"));
            }

        if(boundbox!=null){
            params.add(boundbox);
        }


        params.add(getBookmarkOrOffer(showBookmark, showOffer));

        // The header holds the region of the living city, not its city id.
        Map<String, String> headers = new HashMap<>();
        headers.put("regionId",
                CityManager.getInstance(getActivity()).getRegionIdOfCity(
                        CityManager.getInstance(getActivity()).getLivingCityId()) + "");

        String cityFilterText = "CityID:"
                + CityManager.getInstance(getActivity().getApplicationContext())
                .getLivingCityId() + ";";
        filterText += cityFilterText;

        // filterText equals the city part alone when no filter was applied; example: no filters
        // gives "CityID:12;" and no event, district 4 gives "DistID: 4;CityID:12;" and the event
        // is sent.
        if (!filterText.equals(cityFilterText)) {
            AnalyticsTracker.getInstance().trackEvent(this.getActivity(),
                    "Filter.Source", "Filter.NewPOI", filterText);
        }

        SnapApiClient.getInstance().getNewPoiOnMap(this.getActivity(), params,
                headers,
                PoiLocationFragmentV2.class.getName() + (showBookmark ? "true" : "false"), new ApiCallback<SearchRestaurantApiModel>() {
                    @Override
                    public void onSuccess(int httpstatusCode, int errorCode, byte[] rawBytes, SearchRestaurantApiModel apiModel) {
                        if (PoiLocationFragmentV2.this.getActivity() == null) {
                            return;
                        }
                        PoiLocationFragmentV2.this.populateDownloadedData(apiModel.poiModels, showBookmark);
                    }

                    @Override
                    public void onFailure(int httpStatusCode, int errorCode, Exception ex, SearchRestaurantApiModel errorModel) {
                        if (PoiLocationFragmentV2.this.getActivity() == null) {
                            return;
                        }
                        onRequestFailed(showBookmark);
                    }
                });
    }

    /**
     * Builds the nearby request from cuisine, feature and sort filters, then CityId, Geo, the
     * bounding box and the bookmark or offer pair.
     */
    protected void downloadNearbyPoi(final boolean showBookmark, final boolean showOffer) {
        String filterText = "";

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        if (mPoiFilter.selectedSubCuisines != null && mPoiFilter.selectedSubCuisines.size() > 0) {
            filterText += "CsnID:";
            for (int i = 0; i < mPoiFilter.selectedSubCuisines.size(); ++i) {
                SubCuisinesModel cuisineModel = mPoiFilter.selectedSubCuisines.get(i);
                Pair<String, String> cuisineIds = new Pair<String, String>(
                        "CuisineIds", cuisineModel.cuisineId + "");
                filterText += cuisineModel.cuisineId;
                if (i == mPoiFilter.selectedSubCuisines.size() - 1) {
                    filterText += ";";
                } else {
                    filterText += ",";
                }

                params.add(cuisineIds);
            }

        }

        if (mPoiFilter.selectedConditions != null && mPoiFilter.selectedConditions.size() > 0) {
            filterText += "Feature:";
            for (int i = 0; i < mPoiFilter.selectedConditions.size(); ++i) {
                ConditionModel conditionModel = mPoiFilter.selectedConditions
                        .get(i);
                if (conditionModel.type == ConditionModel.Type.condition) {
                    params.add(new Pair<String, String>("Conditions",
                            conditionModel.id + ""));
                } else if (conditionModel.type == ConditionModel.Type.theme) {
                    params.add(new Pair<String, String>("Themes", conditionModel.id + ""));

                }
                filterText += conditionModel.id;
                if (i == mPoiFilter.selectedConditions.size() - 1) {
                    filterText += ";";
                } else {
                    filterText += ",";
                }
            }
        }

        if (mPoiFilter.sortBy != null) {
            if (mPoiFilter.sortBy == Filter.SortBy.Distance) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "Distance");
                filterText += "Sort: Distance;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.TopRated) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "ORScore");
                filterText += "Sort: ORScore;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.PublishTime) {


                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "PublishTime");
                filterText += "Sort: PublishTime;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.MostBooked) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "Bookmark");
                filterText += "Sort: Bookmark;";
                params.add(orderBy);
            }
        }
        String cityFilterText = "CityID:"
                + CityManager.getInstance(getActivity().getApplicationContext())
                .getLivingCityId() + ";";
        filterText += cityFilterText;
        // CityId comes from mCity, so a city chosen through the search-area check or the dialog
        // reaches the server here.
        params.add(new Pair<String, String>("CityId", mCity + ""));
        if (mMapCenterLocation != null) {
            Pair<String, String> geo = new Pair<String, String>("Geo",
                    LocationFinder.CoordinateSystem.WGS84
                                    .getName()
                            + ","
                            + mMapCenterLocation.getLatitude()
                            + ","
                            + mMapCenterLocation.getLongitude() + "");
            params.add(geo);
        }

        Pair<String, String> boundbox = null;

        if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
            PoiMapFragmentV2 map = (PoiMapFragmentV2) getChildFragmentManager()
                    .findFragmentById(R.id.map_container);
            double onScreenDiameter = map.getCurrentDiameter();
            double e = Double.parseDouble(String.valueOf(onScreenDiameter));

            SimpleArrayMap indexMap = map.getBoundingBox();
            boundbox = new Pair<String, String>("boundbox",
                    indexMap.get("top_to_center") + "," + indexMap.get("right_to_center"));
            }


        if(boundbox!=null){
            params.add(boundbox);
        }


        params.add(getBookmarkOrOffer(showBookmark, showOffer));
        SnapApiClient.getInstance().getNearbyOnMap(this.getActivity(), params, PoiLocationFragmentV2.class.getName() + (showBookmark ? "true" : "false"), new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int httpstatusCode, int errorCode, byte[] rawBytes, SearchRestaurantApiModel apiModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }
                PoiLocationFragmentV2.this.populateDownloadedData(apiModel.poiModels, showBookmark);
            }

            @Override
            public void onFailure(int httpStatusCode, int errorCode, Exception ex, SearchRestaurantApiModel errorModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }
                onRequestFailed(showBookmark);
            }
        });
    }

    /**
     * Builds the bookmark request from cuisine, feature and sort filters, Geo and the bounding
     * box. It sends no city or bookmark or offer pair, and the caller always passes true, so the
     * response merges into the bookmarked groups.
     */
    protected void downloadBookmarkPoi(final boolean showBookmark) {
        String filterText = "";

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        if (mPoiFilter.selectedSubCuisines != null && mPoiFilter.selectedSubCuisines.size() > 0) {
            filterText += "CsnID:";
            for (int i = 0; i < mPoiFilter.selectedSubCuisines.size(); ++i) {
                SubCuisinesModel cuisineModel = mPoiFilter.selectedSubCuisines.get(i);
                Pair<String, String> cuisineIds = new Pair<String, String>(
                        "CuisineIds", cuisineModel.cuisineId + "");
                filterText += cuisineModel.cuisineId;
                if (i == mPoiFilter.selectedSubCuisines.size() - 1) {
                    filterText += ";";
                } else {
                    filterText += ",";
                }

                params.add(cuisineIds);
            }

        }

        if (mPoiFilter.selectedConditions != null && mPoiFilter.selectedConditions.size() > 0) {
            filterText += "Feature:";
            for (int i = 0; i < mPoiFilter.selectedConditions.size(); ++i) {
                ConditionModel conditionModel = mPoiFilter.selectedConditions
                        .get(i);
                if (conditionModel.type == ConditionModel.Type.condition) {
                    params.add(new Pair<String, String>("Conditions",
                            conditionModel.id + ""));
                } else if (conditionModel.type == ConditionModel.Type.theme) {
                    params.add(new Pair<String, String>("Themes", conditionModel.id + ""));

                }
                filterText += conditionModel.id;
                if (i == mPoiFilter.selectedConditions.size() - 1) {
                    filterText += ";";
                } else {
                    filterText += ",";
                }
            }
        }

        if (mPoiFilter.sortBy != null) {
            if (mPoiFilter.sortBy == Filter.SortBy.Distance) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "Distance");
                filterText += "Sort: Distance;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.TopRated) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "ORScore");
                filterText += "Sort: ORScore;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.PublishTime) {

                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "PublishTime");
                filterText += "Sort: PublishTime;";
                params.add(orderBy);

            } else if (mPoiFilter.sortBy == Filter.SortBy.MostBooked) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "Bookmark");
                filterText += "Sort: Bookmark;";
                params.add(orderBy);
            }
        }
        String cityFilterText = "CityID:"
                + CityManager.getInstance(getActivity().getApplicationContext())
                .getLivingCityId() + ";";
        filterText += cityFilterText;

        if (mMapCenterLocation != null) {

                Pair<String, String> geo = new Pair<String, String>("Geo",
                        LocationFinder.CoordinateSystem.WGS84
                                        .getName()
                                + ","
                                + mMapCenterLocation.getLatitude()
                                + ","
                                + mMapCenterLocation.getLongitude() + "");

                params.add(geo);

        }

        Pair<String, String> boundbox = null;

        if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
            PoiMapFragmentV2 map = (PoiMapFragmentV2) getChildFragmentManager()
                    .findFragmentById(R.id.map_container);
            double onScreenDiameter = map.getCurrentDiameter();
            double e = Double.parseDouble(String.valueOf(onScreenDiameter));

            SimpleArrayMap indexMap = map.getBoundingBox();
            boundbox = new Pair<String, String>("boundbox",
                    indexMap.get("top_to_center") + "," + indexMap.get("right_to_center"));
            }

            if(boundbox!=null){
                params.add(boundbox);
            }


        SnapApiClient.getInstance().getBookmarkOnMap(this.getActivity(), params, PoiLocationFragmentV2.class.getName() + (showBookmark ? "true" : "false"), new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int httpstatusCode, int errorCode, byte[] rawBytes, SearchRestaurantApiModel apiModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }
                PoiLocationFragmentV2.this.populateDownloadedData(apiModel.poiModels, showBookmark);
            }

            @Override
            public void onFailure(int httpStatusCode, int errorCode, Exception ex, SearchRestaurantApiModel errorModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }
                onRequestFailed(showBookmark);
            }
        });
    }

    /**
     * Same parameters as the bookmark request plus countryId from
     * selectedCountryIdForMyBookmarkOffer; it also sends no city or bookmark or offer pair.
     */
    protected void downloadMyBookmarkOfferPoi(final boolean showBookmark) {
        String filterText = "";

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        if (mPoiFilter.selectedSubCuisines != null && mPoiFilter.selectedSubCuisines.size() > 0) {
            filterText += "CsnID:";
            for (int i = 0; i < mPoiFilter.selectedSubCuisines.size(); ++i) {
                SubCuisinesModel cuisineModel = mPoiFilter.selectedSubCuisines.get(i);
                Pair<String, String> cuisineIds = new Pair<String, String>(
                        "CuisineIds", cuisineModel.cuisineId + "");
                filterText += cuisineModel.cuisineId;
                if (i == mPoiFilter.selectedSubCuisines.size() - 1) {
                    filterText += ";";
                } else {
                    filterText += ",";
                }

                params.add(cuisineIds);
            }

        }

        if (mPoiFilter.selectedConditions != null && mPoiFilter.selectedConditions.size() > 0) {
            filterText += "Feature:";
            for (int i = 0; i < mPoiFilter.selectedConditions.size(); ++i) {
                ConditionModel conditionModel = mPoiFilter.selectedConditions
                        .get(i);
                if (conditionModel.type == ConditionModel.Type.condition) {
                    params.add(new Pair<String, String>("Conditions",
                            conditionModel.id + ""));
                } else if (conditionModel.type == ConditionModel.Type.theme) {
                    params.add(new Pair<String, String>("Themes", conditionModel.id + ""));

                }
                filterText += conditionModel.id;
                if (i == mPoiFilter.selectedConditions.size() - 1) {
                    filterText += ";";
                } else {
                    filterText += ",";
                }
            }
        }

        if (mPoiFilter.sortBy != null) {
            if (mPoiFilter.sortBy == Filter.SortBy.Distance) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "Distance");
                filterText += "Sort: Distance;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.TopRated) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "ORScore");
                filterText += "Sort: ORScore;";
                params.add(orderBy);
            } else if (mPoiFilter.sortBy == Filter.SortBy.PublishTime) {

                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "PublishTime");
                filterText += "Sort: PublishTime;";
                params.add(orderBy);

            } else if (mPoiFilter.sortBy == Filter.SortBy.MostBooked) {
                Pair<String, String> orderBy = new Pair<String, String>(
                        "SortBy", "Bookmark");
                filterText += "Sort: Bookmark;";
                params.add(orderBy);
            }
        }
        String cityFilterText = "CityID:"
                + CityManager.getInstance(getActivity().getApplicationContext())
                .getLivingCityId() + ";";
        filterText += cityFilterText;

        if (mMapCenterLocation != null) {

            Pair<String, String> geo = new Pair<String, String>("Geo",
                    LocationFinder.CoordinateSystem.WGS84
                                    .getName()
                            + ","
                            + mMapCenterLocation.getLatitude()
                            + ","
                            + mMapCenterLocation.getLongitude() + "");

            params.add(geo);

        }

        Pair<String, String> boundbox = null;

        if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
            PoiMapFragmentV2 map = (PoiMapFragmentV2) getChildFragmentManager()
                    .findFragmentById(R.id.map_container);
            double onScreenDiameter = map.getCurrentDiameter();
            double e = Double.parseDouble(String.valueOf(onScreenDiameter));

            SimpleArrayMap indexMap = map.getBoundingBox();
            boundbox = new Pair<String, String>("boundbox",
                    indexMap.get("top_to_center") + "," + indexMap.get("right_to_center"));
        }

        if(boundbox!=null){
            params.add(boundbox);
        }

        params.add(new Pair<>("countryId", String.valueOf(selectedCountryIdForMyBookmarkOffer)));

        SnapApiClient.getInstance().getMyBookmarkedOfferOnMap(this.getActivity(), params, PoiLocationFragmentV2.class.getName() + (showBookmark ? "true" : "false"), new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int httpstatusCode, int errorCode, byte[] rawBytes, SearchRestaurantApiModel apiModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }
                PoiLocationFragmentV2.this.populateDownloadedData(apiModel.poiModels, showBookmark);
            }

            @Override
            public void onFailure(int httpStatusCode, int errorCode, Exception ex, SearchRestaurantApiModel errorModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }
                onRequestFailed(showBookmark);
            }
        });
    }

    /**
     * The offer request sends no filter parameters, only Geo, the bounding box and the bookmark or
     * offer pair, with the living city passed as the region argument.
     */
    protected void downloadOfferbyPoi(final boolean showBookmark, final boolean showOffer) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        int regionId = CityManager.getInstance(getActivity().getApplicationContext())
                .getLivingCityId();

        if (mMapCenterLocation != null) {
            Pair<String, String> geo = new Pair<String, String>("Geo",
                    LocationFinder.CoordinateSystem.WGS84
                                    .getName()
                            + ","
                            + mMapCenterLocation.getLatitude()
                            + ","
                            + mMapCenterLocation.getLongitude() + "");
            params.add(geo);
        }

        Pair<String, String> boundbox = null;

        if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
            PoiMapFragmentV2 map = (PoiMapFragmentV2) getChildFragmentManager()
                    .findFragmentById(R.id.map_container);
            double onScreenDiameter = map.getCurrentDiameter();
            double e = Double.parseDouble(String.valueOf(onScreenDiameter));

            SimpleArrayMap indexMap = map.getBoundingBox();
            boundbox = new Pair<String, String>("boundbox",
                    indexMap.get("top_to_center") + "," + indexMap.get("right_to_center"));
        }

        if(boundbox!=null){
            params.add(boundbox);
        }


        params.add(getBookmarkOrOffer(showBookmark, showOffer));

        SnapApiClient.getInstance().getOfferOnMap(this.getActivity(), regionId, params, PoiLocationFragmentV2.class.getName() + (showBookmark ? "true" : "false"), new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int httpstatusCode, int errorCode, byte[] rawBytes, SearchRestaurantApiModel apiModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }

                PoiLocationFragmentV2.this.populateDownloadedData(apiModel.poiModels, showBookmark);
            }

            @Override
            public void onFailure(int httpStatusCode, int errorCode, Exception ex, SearchRestaurantApiModel errorModel) {
                if (PoiLocationFragmentV2.this.getActivity() == null) {
                    return;
                }
                onRequestFailed(showBookmark);
            }
        });


    }

    /**
     * Shows the retry layout and clears the map only when both caches are empty, which is always
     * the case right after a reload cleared them. Otherwise the results already on screen stay.
     */
    public void onRequestFailed(boolean showBookmark) {
        mPoiDownloaded = false;
        // setLayoutRetryVisible also hides the loading toast at once, without the fade.
        if (mBookmarkedPois.size() == 0 && mCombinePois.size() == 0) {
            mTextViewEmpty.setVisibility(View.GONE);
            setPoiListVisible(false);
            setLayoutRetryVisible(true);

            PoiMapFragmentV2 poiMapFragment = null;
            if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
                poiMapFragment = (PoiMapFragmentV2) getChildFragmentManager().findFragmentById(R.id.map_container);
            }
            if (poiMapFragment != null) {
                poiMapFragment.clearMarkers();
            }
        }
    }

    /**
     * Merges a response into the caches and renders it. A bookmarked response removes POIs already
     * bookmarked, adds the old bookmarks back and regroups them into mBookmarkedPois. Any other
     * response removes POIs already in mCombinePois and regroups into mPois. The resulting POIs
     * are then appended to mCombinePois as new groups. An empty or null response renders the
     * caches as they are.
     */
    private void populateDownloadedData(ArrayList<PoiModel> poiModels, boolean showBookmark) {
        mPoiDownloaded = false;
        if (poiModels != null && poiModels.size() > 0) {
            ArrayList<PoiModel> items = new ArrayList<PoiModel>();
            // Example after a reload: response A, B, A2 with A2 at A's address gives mPois [[A,
            // A2], [B]], and mCombinePois becomes [[A, A2], [B]].
            if (showBookmark) {
                checkingSamePois(poiModels, mBookmarkedPois);
                if (mBookmarkedPois.size() > 0) {
                    for (ArrayList<PoiModel> tempPois : mBookmarkedPois) {
                        poiModels.addAll(tempPois);
                    }
                }
                // Old and new bookmarks are regrouped together, so a new bookmark at an old
                // bookmark's address joins that group.
                mBookmarkedPois = groupPoiByLocation(poiModels);
                for (ArrayList<PoiModel> tempPois : mBookmarkedPois) {
                    items.addAll(tempPois);
                }
            } else {
                checkingSamePois(poiModels, mCombinePois);
                mPois = groupPoiByLocation(poiModels);
                for (ArrayList<PoiModel> tempPois : mPois) {
                    items.addAll(tempPois);
                }
            }
            // Grouping covers only the newly added items, so a new POI at the address of an
            // existing combined group forms a separate group.
            checkingSamePois(items, mCombinePois);
            mCombinePois.addAll(groupPoiByLocation(items));
            // On position 1 only bookmarked responses are rendered; an all-results response just
            // updates the caches.
            if (mSpinnerPosition == 0) {
                populateMarkersAndPager(mCombinePois, false);
            } else if (mSpinnerPosition == 1) {
                if (showBookmark) {
                    populateMarkersAndPager(mBookmarkedPois, false);
                }
            }
        } else {

            // handlePoiModels shows the empty text when both caches are empty, or redraws the
            // cached groups.
            handlePoiModels(showBookmark);
        }
        // Fades the toast out and brings the search-area and offer buttons back whatever the
        // outcome.
        setLoadingToastVisible(false);
    }


    /**
     * Renders cached data without a request. With both caches empty it shows the empty message,
     * collapses the list and clears the markers. Position 0 shows the offer subset when the
     * checkbox is on and the combined groups otherwise; position 1 renders the bookmarked groups
     * only when the flag is true.
     */
    private void handlePoiModels(boolean show_bookmarked_only){

        // The empty text is set directly here, with the same messages checkToShowEmptyText uses.
        if (mBookmarkedPois.size() == 0 && mCombinePois.size() == 0) {
            setPoiListVisible(false);
            mTextViewEmpty.setVisibility(View.VISIBLE);

            if (mSpinnerPosition == 0) {
                mTextViewEmpty.setText(R.string.no_result_nearby);
            } else if (mSpinnerPosition == 1) {
                mTextViewEmpty.setText(R.string.no_result_bm_poi);
            }

            PoiMapFragmentV2 poiMapFragment = null;
            if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
                poiMapFragment = (PoiMapFragmentV2) getChildFragmentManager().findFragmentById(R.id.map_container);
            }
            if (poiMapFragment != null) {
                poiMapFragment.clearMarkers();
            }
        } else {

            if (mSpinnerPosition == 0) {

                if(isOfferClicked){
                    // The subset is built only when it is still null and then reused.
                    if (mCombineHasOfferPois == null) {
                        mCombineHasOfferPois = new ArrayList<>();
                        for (int i = 0; i < mCombinePois.size(); i++ ) {
                            ArrayList<PoiModel> tmpPois = new ArrayList<>();
                            for (int j = 0; j < mCombinePois.get(i).size(); j++) {
                                // A POI counts as having an offer when offerDisplayName is
                                // non-empty; groups left with none are dropped, so [[A with offer,
                                // B], [C]] becomes [[A]].
                                if (!StringUtils.isEmpty(mCombinePois.get(i).get(j).offerDisplayName)) {
                                    tmpPois.add(mCombinePois.get(i).get(j));
                                }
                            }

                            if (tmpPois.size() > 0) {
                                mCombineHasOfferPois.add(tmpPois);
                            }
                        }
                    }
                    populateMarkersAndPager(mCombineHasOfferPois, false);
                }
                else {
                    populateMarkersAndPager(mCombinePois, false);
                }

            } else if (mSpinnerPosition == 1) {
                if (show_bookmarked_only) {
                    populateMarkersAndPager(mBookmarkedPois, false);
                }
            }
        }
    }

    /**
     * Removes from newPoiModels, in place, each POI whose SnapPoiId or OrPoiId equals, by ==, that
     * of any POI in oldPois. Example: new [X(1), Y(2)] against old [[Z(2)]] removes Y and leaves
     * [X].
     */
    private void checkingSamePois(ArrayList<PoiModel> newPoiModels, ArrayList<ArrayList<PoiModel>> oldPois){
        // The scan runs backward over a copy, so each removal shifts only indices already checked
        // and i stays valid in the original list.
        ArrayList<PoiModel> filterData = new ArrayList<>(newPoiModels);
        for (int i = filterData.size() - 1; i >=0; i--){
            PoiModel newPoiModel = filterData.get(i);

            // The labelled break leaves both loops after the first match, so each new POI is
            // removed at most once.
            searchOldPois:
            for (ArrayList<PoiModel> tmpOldPoiModels: oldPois){
                for (PoiModel tmpOldPoiModel: tmpOldPoiModels){

                    //compare Snap POI ID & OR POI Id
                    if (tmpOldPoiModel.SnapPoiId == newPoiModel.SnapPoiId
                            || tmpOldPoiModel.OrPoiId == newPoiModel.OrPoiId){
                        newPoiModels.remove(i);
                        break searchOldPois;
                    }
                }
            }
        }
    }

    /**
     * Called with the permission result. On a grant it sets the location icon from the current map
     * mode and turns on the map's own location display; a denial changes nothing.
     */
    public void onRequestPermission(boolean isGranted){
        if(isGranted){
            PoiMapFragmentV2 poiMapFragment = null;
            if (getChildFragmentManager().findFragmentById(R.id.map_container) instanceof PoiMapFragmentV2) {
                poiMapFragment = (PoiMapFragmentV2) getChildFragmentManager().findFragmentById(R.id.map_container);
            }

            if(poiMapFragment != null){

                PoiMapBaseFragment.MapMode mapMode = poiMapFragment.getCurrentMapMode();

                if (mapMode == PoiMapBaseFragment.MapMode.Normal) {
                    mIconLocationButton
                            .setImageResource(R.drawable.ic_position_compass);
                } else if (mapMode == PoiMapBaseFragment.MapMode.Two_Point) {
                    mIconLocationButton.setImageResource(R.drawable.ic_position_error);
                } else if (mapMode == PoiMapBaseFragment.MapMode.Compass) {
                    mIconLocationButton.setImageResource(R.drawable.ic_gps_on);
                }

                // Runs only when a map fragment is present, after the icon has been updated.
                poiMapFragment.enableMapMyLocation(true);
            }

        }
    }
}
