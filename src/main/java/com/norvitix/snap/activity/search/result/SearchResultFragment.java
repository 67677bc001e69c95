/*
 * Runs the search results screen as a three-tab pager of restaurant, dish and
 * bookmarked-restaurant result fragments, which are created in onCreate and handed out by the
 * pager adapter. It reads the search selections (district, landmarks, cuisines, keywords, tags)
 * from the hosting SearchResultActivity to build an analytics label, an action-bar subtitle and
 * the options sent to the filter screen. Filters chosen elsewhere come back through setPoiFilter
 * and setDishFilter, which store them, push their fields into the child fragments and reload them;
 * the restaurant and bookmark tabs share one POI filter. Tab changes drive the filter button,
 * analytics, the coachmark and the map menu item, while a location listener keeps the latest user
 * position for the map screen.
 */
package com.norvitix.snap.activity.search.result;

import unnamed.DeviceUtils;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.nearby.PoiLocationActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.splashscreen.DeepLinkActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;

import unnamed.CityManager;
import unnamed.LocationFinder;
import unnamed.StringUtils;
import unnamed.OpenSnapAuth;
import unnamed.LocationFinder;
import unnamed.StorageConfig;
import unnamed.AnalyticsTracker;
import unnamed.ViewAnimations;

/**
 * Casts its host to SearchResultActivity and OpenSnapSuperActivity in several places, so it must
 * be attached to an activity of that type; it registers itself with LocationFinder as the listener
 * for position updates.
 */
public class SearchResultFragment extends OpenSnapSuperFragment implements LocationFinder.LocationListener {
    public static final String TAG = "SearchResultFragment";
    // views
    private LinearLayout filterBtn;
    private TextView filterBtnLabel;
    private TextView filterBtnTitle;
    private SearchResultRestaurantFragment mSearchResultRestaurantFragment;
    private SearchResultDishFragment mSearchResultDishFragment;
    private SearchResultBookmarkFragment mSearchResultBookmarkFragment;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Receiver returned by LocationFinder.requestLocation in onCreate; it stays null when no
     * request is made there, and onDestroy hands it to unregisterReceiver.
     */
    private BroadcastReceiver mGPSReceiver;
    /**
     * Latest user position, holding only latitude and longitude; it is filled by
     * onReceivedLocation and read only when opening the map screen.
     */
    private Location mUserLocation;
    /**
     * Title of the current tab's filter (restaurant or dish), set by setFilterTitle and passed to
     * the filter screen as "filterTitle".
     */
    private String filterTitle;
    /**
     * Analytics label describing the current search, rebuilt in onCreateView and sent with every
     * tab-change event.
     */
    private String mGALabel = "";

    /**
     * Filter shared by the restaurant and bookmark tabs; it stays null until a filter result or
     * the map action creates it.
     */
    private Filter poiFilter;
    private Filter dishFilter;

    /**
     * Text shown under the filter button; the POI text is used by both the restaurant and bookmark
     * tabs, the dish text only by the dish tab. Empty means no filter has been applied for that
     * kind.
     */
    private String poiFilterBtnText;
    private String dishFilterBtnText;
    /**
     * Set by showMapIcon; it is true only when the restaurant or bookmark tab is current and that
     * tab has at least one POI.
     */
    private boolean needDisplayMap = false;
    /**
     * Keeps the map menu item hidden on the first menu build unless needDisplayMap is already
     * true; cleared the first time the item is shown.
     */
    private boolean mFirstTime = true;
    /**
     * Set by the restaurant tab through searchResultRestaurantLoaded; the coachmark is only shown
     * once this is true.
     */
    private boolean isLoaded = false;

//    constructors

    public static SearchResultFragment newInstance(Bundle bundle) {
        // The bundle becomes the fragment arguments, read back in onCreate for
        // "selectedSearchTips" and "sr1action".
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the map item can be shown or hidden.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            selectedSearchTips = getArguments().getParcelableArrayList("selectedSearchTips");
            // The starting tab code defaults to the POI ordinal, so an absent value opens the
            // restaurant tab.
            sr1Action = getArguments().getInt("sr1action", DeepLinkActivity.SR1ACTION.POI.ordinal());
        }

        // The child fragments are created once here and reused by the pager adapter, so
        // setPoiFilter, setDishFilter and the map action can reach them before their views exist.
        mSearchResultRestaurantFragment = SearchResultRestaurantFragment.newInstance();
        mSearchResultRestaurantFragment.setSearchResultFragment(this);

        mSearchResultDishFragment = SearchResultDishFragment.newInstance("", "");
        mSearchResultBookmarkFragment = SearchResultBookmarkFragment.newInstance();
        mSearchResultBookmarkFragment.setSearchResultFragment(this);

        // A cached location counts as fresh when it is at most 60 000 ms old; for example a fix
        // taken 45 s ago is used at once, while one taken 90 s ago, or no cached fix at all,
        // starts a new request with this fragment as listener. Nothing happens when location is
        // disabled, so mUserLocation stays null.
        if (LocationFinder.getInstance(getActivity()).isLocationEnabled()) {
            final SnapLocation lastLocation = LocationFinder.getInstance(getActivity()).getLastLocation();
            if (lastLocation != null) {
                if (System.currentTimeMillis() - lastLocation.getTime() > 60 * 1000) {
                    mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                }
                else {
                    onReceivedLocation(LocationFinder.getInstance(getActivity()), lastLocation);
                }
            }
            else {
                mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Releases the location receiver from onCreate before the fragment is torn down.
        unregisterReceiver(mGPSReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        (getActivity()).invalidateOptionsMenu();

        // All search selections come from the hosting activity's public fields, not from this
        // fragment's arguments.
        DistrictsModel selectedDistrict = ((SearchResultActivity) getActivity()).selectedDistrict;
        ArrayList<SearchTipItemModel> selectedSearchTipss = ((SearchResultActivity) getActivity()).selectedSearchTips;
        ArrayList<LandmarkModel> selectedLandmarks = ((SearchResultActivity) getActivity()).selectedLandmarks;
        ArrayList<SubCuisinesModel> selectedSubCuisiness = ((SearchResultActivity) getActivity()).selectedSubCuisines;
        ArrayList<String> selectedTags = ((SearchResultActivity) getActivity()).selectedTag;

        // Builds the label from scratch each time the view is created. With district 5, landmarks
        // 12 and 30, keyword "noodle" and city 2 it becomes "DistID: 5; LndID: 12, 30; Keywords:
        // noodle; CityID: 2;". Each list adds its prefix only when non-empty, a comma between
        // items and "; " after the last; the city part is always appended.
        mGALabel = "";
        if (selectedDistrict != null) {
            mGALabel += String.format("DistID: %s; ", selectedDistrict.id + "");
        }
        if (selectedLandmarks != null) {
            if (selectedLandmarks.size() > 0) {
                mGALabel += String.format("LndID:");
            }
            for (int i = 0; i < selectedLandmarks.size(); i++) {
                mGALabel += " " + selectedLandmarks.get(i).orLandmarkId;
                if (i == selectedLandmarks.size() - 1) {
                    mGALabel += "; ";
                } else {
                    mGALabel += ",";
                }
            }
        }
        if (selectedSubCuisiness != null) {
            if (selectedSubCuisiness.size() > 0) {
                mGALabel += String.format("CsnID:");
            }
            for (int i = 0; i < selectedSubCuisiness.size(); i++) {
                mGALabel += " " + selectedSubCuisiness.get(i).cuisineId;
                if (i == selectedSubCuisiness.size() - 1) {
                    mGALabel += "; ";
                } else {
                    mGALabel += ",";
                }
            }
        }
        if (selectedSearchTipss != null) {
            if (selectedSearchTipss.size() > 0) {
                mGALabel += String.format("Keywords:");
            }
            for (int i = 0; i < selectedSearchTipss.size(); i++) {
                mGALabel += " " + selectedSearchTipss.get(i).name;
                if (i == selectedSearchTipss.size() - 1) {
                    mGALabel += "; ";
                } else {
                    mGALabel += ",";
                }
            }
        }
        mGALabel += "CityID: " + (CityManager.getInstance(getActivity())).getLivingCityId() + ";";
        // The same label goes to all three tabs so their own analytics carry the search context.
        mSearchResultRestaurantFragment.setGALabel(mGALabel);
        mSearchResultDishFragment.setGALabel(mGALabel);
        mSearchResultBookmarkFragment.setGALabel(mGALabel);


        String title = null;
        String subTitle = null;
        // Stays true while no single keyword, landmark or cuisine was found; the checks run in
        // that order and the first list with exactly one item supplies the name.
        boolean isKeywordSearch = true;

        if (selectedSearchTipss != null && selectedSearchTipss.size() == 1) {
            isKeywordSearch = false;
            title = selectedSearchTipss.get(0).name;
        }
        if (selectedLandmarks != null && selectedLandmarks.size() == 1 && isKeywordSearch) {
            isKeywordSearch = false;
            title = selectedLandmarks.get(0).name;
        }
        if (selectedSubCuisiness != null && selectedSubCuisiness.size() == 1 && isKeywordSearch) {
            isKeywordSearch = false;
            title = selectedSubCuisiness.get(0).name;
        }
        if (selectedDistrict != null) {
            subTitle = selectedDistrict.name;
        }
        // A single tag is considered only when no single keyword, landmark or cuisine matched. If
        // the chosen name is empty, the district subtitle is dropped; for example one district and
        // two keywords ends with a null subtitle, while one district and one keyword keeps the
        // district name.
        if (StringUtils.isEmpty(selectedTags != null && selectedTags.size() == 1 && isKeywordSearch ? selectedTags.get(0) : title)) {
            if (StringUtils.isEmpty(subTitle)) {
                title = getString(R.string.title_activity_search_result);
            } else {
                subTitle = null;
            }
        }
        ActionBar actionbar = ((OpenSnapSuperActivity) getActivity()).getSupportActionBar();
        if (actionbar != null) {
            // The title is always the generic search-results string; only the subtitle varies with
            // the search.
            actionbar.setTitle(getString(R.string.title_activity_search_result));
            actionbar.setSubtitle(subTitle);
        }

        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The adapter is built on the activity's fragment manager and returns the instances made
        // in onCreate.
        mViewPager.setAdapter(new SearchPagerAdapter(getActivity().getSupportFragmentManager()));
        // A limit of 3 keeps all three pages alive, so each tab keeps its loaded list when the
        // user switches tabs.
        mViewPager.setOffscreenPageLimit(3);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, R.id.tabTitle);
        mSlidingTabLayout.setNeedFixWidth(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.tab_indicator));
        mSlidingTabLayout.setViewPager(mViewPager);
        filterBtn = (LinearLayout) view.findViewById(R.id.filter_btn);
        filterBtnTitle = (TextView) view.findViewById(R.id.filter_title);
        filterBtnLabel = (TextView) view.findViewById(R.id.filter_label);

        // Each tab switch resets the filter button title and visibility, shows the filter label
        // only when that tab's filter text is non-empty, and sends an event plus a screen view
        // whose name marks whether a filter is active.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                if (position == Index.Poi.ordinal()) {
                    setFilterTitle(true);
                    showFilter(true);
                    notifyShowCoachmark();
                    AnalyticsTracker.getInstance().sendEvent(getActivity(), "Search.Result", "Restaurant", mGALabel);
                    if (!StringUtils.isEmpty(poiFilterBtnText)) {
                        filterBtnLabel.setText(poiFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.Restaurant.filter." + CityManager.getInstance(getActivity()).getLivingCityId(), mSearchResultRestaurantFragment);
                    } else {
                        filterBtnLabel.setVisibility(View.GONE);
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.Restaurant." + CityManager.getInstance(getActivity()).getLivingCityId(), mSearchResultRestaurantFragment);
                    }
                } else if (position == Index.Dish.ordinal()) {
                    setFilterTitle(false);
                    showFilter(true);
                    AnalyticsTracker.getInstance().sendEvent(getActivity(), "Search.Result", "Dish", mGALabel);
                    if (!StringUtils.isEmpty(dishFilterBtnText)) {
                        filterBtnLabel.setText(dishFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.Dish.filter." + CityManager.getInstance(getActivity()).getLivingCityId(), mSearchResultDishFragment);
                    } else {
                        filterBtnLabel.setVisibility(View.GONE);
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.Dish." + CityManager.getInstance(getActivity()).getLivingCityId(), mSearchResultDishFragment);
                    }
                } else {
                    //myBookmark Fragment
                    if (!OpenSnapAuth.isGuest()) {
                        setFilterTitle(true);
                        showFilter(true);
                    } else {
                        showFilter(false);
                    }
                    notifyShowCoachmark();
                    AnalyticsTracker.getInstance().sendEvent(getActivity(), "Search.Result", "MyBookmark", mGALabel);
                    if (!StringUtils.isEmpty(poiFilterBtnText)) {
                        filterBtnLabel.setText(poiFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.MyBookmark.filter." + CityManager.getInstance(getActivity()).getLivingCityId(), mSearchResultBookmarkFragment);
                    } else {
                        filterBtnLabel.setVisibility(View.GONE);
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.MyBookmark." + CityManager.getInstance(getActivity()).getLivingCityId(), mSearchResultBookmarkFragment);
                    }
                }
                // The map icon is asked for on the restaurant and bookmark tabs only; showMapIcon
                // still hides it when that tab has no POIs.
                showMapIcon(position == Index.Poi.ordinal() || position == Index.BookmarkedPoi.ordinal());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark tab opens the POI filter with poiFilter, because it shares that
                // filter with the restaurant tab. Results come back to the activity under
                // SearchPoiRequestCode or SearchDishRequestCode, since the activity starts the request.
                if(mViewPager.getCurrentItem()==Index.Poi.ordinal()||mViewPager.getCurrentItem()==Index.BookmarkedPoi.ordinal()){
                    DistrictsModel selectedDistrict = ((SearchResultActivity) getActivity()).selectedDistrict;
                    ArrayList<LandmarkModel> selectedLandmarks = ((SearchResultActivity) getActivity()).selectedLandmarks;
                    // The filter screen offers location choices only when the search has neither a
                    // district nor any landmark, and cuisine choices only when no sub-cuisine was
                    // selected, so criteria fixed by the search are not offered again.
                    boolean showLocation = (selectedDistrict == null && (selectedLandmarks == null || selectedLandmarks.size() <= 0));
                    ArrayList<SubCuisinesModel> selectedSubCuisines = ((SearchResultActivity) getActivity()).selectedSubCuisines;
                    boolean showCuisines = (selectedSubCuisines == null || selectedSubCuisines.size() <= 0);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GlobalFilterActivity.class);
                    FilterCondition filterCondition = new FilterCondition(FilterCondition.FilterType.SearchPoi);
                    filterCondition.showLocation = showLocation;
                    filterCondition.showCuisines = showCuisines;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filterCondition", filterCondition);
                    bundle.putParcelable("filter", poiFilter);
                    bundle.putBoolean("fromNearby", ((SearchResultActivity) getActivity()).fromNearby);
                    bundle.putString("filterTitle",filterTitle);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, OpenSnapFilterActivty.SearchPoiRequestCode);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.hold);
                }else if(mViewPager.getCurrentItem()==Index.Dish.ordinal()){
                    DistrictsModel selectedDistrict = ((SearchResultActivity) getActivity()).selectedDistrict;
                    ArrayList<LandmarkModel> selectedLandmarks = ((SearchResultActivity) getActivity()).selectedLandmarks;
                    boolean showLocation = (selectedDistrict == null && (selectedLandmarks == null || selectedLandmarks.size() <= 0));
                    ArrayList<SubCuisinesModel> selectedSubCuisines = ((SearchResultActivity) getActivity()).selectedSubCuisines;
                    boolean showCuisines = (selectedSubCuisines == null || selectedSubCuisines.size() <= 0);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GlobalFilterActivity.class);
                    FilterCondition filterCondition = new FilterCondition(FilterCondition.FilterType.SearchDish);
                    filterCondition.showLocation = showLocation;
                    filterCondition.showCuisines = showCuisines;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filterCondition", filterCondition);
                    bundle.putParcelable("filter", dishFilter);
                    bundle.putBoolean("fromNearby", ((SearchResultActivity) getActivity()).fromNearby);
                    bundle.putString("filterTitle",filterTitle);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, OpenSnapFilterActivty.SearchDishRequestCode);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.hold);
                }

            }
        });
        // The starting tab follows the sr1action argument; the filter title is set directly so the
        // button text matches the tab shown first.
        if (sr1Action == DeepLinkActivity.SR1ACTION.DISH.ordinal()) {
            mViewPager.setCurrentItem(Index.Dish.ordinal());
            setFilterTitle(false);
        } else {
            setFilterTitle(true);
        }
    }

    public void notifyShowCoachmark() {
        // Shows the map coachmark only while the restaurant tab is current and its data has
        // loaded, and only once per CoachmarkManager key, which is this class name.
        if (getActivity() != null && isAdded() && mViewPager != null && mViewPager.getCurrentItem() == Index.Poi.ordinal()&&isLoaded) {
            if (!CoachmarkManager.isCoachmarkDisplayed(getActivity(), SearchResultFragment.class.getName())) {
                final ArrayList<CoachmarkBubble> bubbles = new ArrayList<>();
                int top = ViewAnimations.resolveThemeDimension(getActivity());
                // The bubble sits three quarters down the value from resolveThemeDimension; for 56
                // px that gives 56 - 14 = 42 px. Its x is the screen width less 24 dp, for example
                // 1080 - 72 = 1008 px at three pixels per dp.
                int verticalMargin = top - (top/4);
                int screenwidth = DeviceUtils.getScreenWidth(getActivity());
                int horizontalMargin = ViewAnimations.dpToPx(getResources(),24f);
                CoachmarkBubble coachmarkBubbleMore = new CoachmarkBubble(screenwidth - horizontalMargin, verticalMargin, getString(R.string.coach_mark_view_map_topic));
                bubbles.add(coachmarkBubbleMore);
                CoachmarkManager.displayCoachmark(getActivity(), bubbles, SearchResultFragment.class.getName());
            }
        }
    }

    /**
     * Returns -1 before the view exists, otherwise the pager index matching an Index ordinal.
     */
    public int getViewPagerCurrentPosition() {
        if (mViewPager != null)
            return mViewPager.getCurrentItem();
        else
        return -1;
    }

    public void searchResultRestaurantLoaded(boolean b){
        // Called from the restaurant tab; notifyShowCoachmark does nothing until this has been set
        // to true.
        isLoaded = b;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_result, menu);
        // The item is hidden when needDisplayMap is false and the pager is missing, another tab is
        // current, or this is the first build. Once shown, mFirstTime stays false, so on later
        // builds the restaurant tab shows it even when needDisplayMap is false.
        if (!needDisplayMap&&(mViewPager==null||mViewPager.getCurrentItem() != Index.Poi.ordinal()||mFirstTime)) {
            (menu.findItem(R.id.action_filter_map)).setVisible(false);
        }else {
            (menu.findItem(R.id.action_filter_map)).setVisible(true);
            mFirstTime = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (id == R.id.action_filter_map) {
            // The map gets the bookmark tab's POIs when that tab is current, and the restaurant
            // tab's POIs in every other case, including the dish tab.
            boolean bookmarkedOnly = false;
            ArrayList<PoiModel> data = new ArrayList<>();
            if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
                bookmarkedOnly = true;
            }
            if (!bookmarkedOnly) {
                data.addAll(mSearchResultRestaurantFragment.getPoisData());
            }
            else {
                data.addAll(mSearchResultBookmarkFragment.getPoisData());
            }
            DistrictsModel selectedDistrict = ((SearchResultActivity) getActivity()).selectedDistrict;
            ArrayList<SearchTipItemModel> selectedSearchTipss = ((SearchResultActivity) getActivity()).selectedSearchTips;
            ArrayList<LandmarkModel> selectedLandmarks = ((SearchResultActivity) getActivity()).selectedLandmarks;
            ArrayList<SubCuisinesModel> selectedSubCuisiness = ((SearchResultActivity) getActivity()).selectedSubCuisines;
            ArrayList<String> selectedTags = ((SearchResultActivity) getActivity()).selectedTag;
            // The search's district, landmarks and cuisines are written into the shared POI filter
            // only when non-null, so a missing selection keeps what the filter already holds; the
            // filter is created here if none exists yet.
            if (poiFilter == null)
                poiFilter = new Filter();
            if (selectedDistrict != null) {
                poiFilter.selectedDistrict = selectedDistrict;
            }
            if (selectedLandmarks != null) {
                poiFilter.selectedLandmarks = selectedLandmarks;
            }
            if (selectedSubCuisiness != null) {
                poiFilter.selectedSubCuisines = selectedSubCuisiness;
            }
            Intent intent = new Intent(getActivity(), PoiLocationActivity.class);
            intent.putExtra("filter", poiFilter);
            intent.putExtra("data", data);
            intent.putExtra("title", getString(R.string.title_activity_search_result));
            if (selectedSearchTipss != null)
                intent.putExtra("keywords", selectedSearchTipss);
            intent.putExtra("poi_source", StorageConfig.ListSource.SEARCH.name());
            // Coordinates are added only when a location has been received; otherwise the map
            // screen gets no latitude or longitude extras.
            if (mUserLocation != null) {
                intent.putExtra("latitude", mUserLocation.getLatitude());
                intent.putExtra("longitude", mUserLocation.getLongitude());
            }
            intent.putExtra("bookmarked_only", bookmarkedOnly);
            intent.putExtra("gaLabel", "sr:SR1");
            startActivity(intent);
        }
        // Both handled and unhandled items fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks LocationFinder for a fresh fix on every resume; this fragment is not passed as
        // listener here, so this call does not update mUserLocation.
        LocationFinder.getInstance(getActivity()).requestLocation(null, true);
        sendGA();
    }

    /**
     * Sends one screen view for the current tab named ".SR1.<tab>[.filter].<cityId>"; for example
     * the dish tab with dish filter text in city 3 gives ".SR1.Dish.filter.3". The child fragment
     * is passed along when present, otherwise sendScreenViewWithType is used with type 1. Nothing
     * is sent before the pager exists.
     */
    public void sendGA(){
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() == Index.Poi.ordinal()) {
                if (!StringUtils.isEmpty(poiFilterBtnText)) {
                    if(mSearchResultRestaurantFragment!=null)
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.Restaurant.filter." + (CityManager.getInstance(getActivity())).getLivingCityId(), mSearchResultRestaurantFragment);
                    else
                        AnalyticsTracker.getInstance().sendScreenViewWithType(getActivity(), ".SR1.Restaurant.filter." + (CityManager.getInstance(getActivity())).getLivingCityId(), 1);
                } else {
                    if(mSearchResultRestaurantFragment!=null)
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.Restaurant." + (CityManager.getInstance(getActivity())).getLivingCityId(), mSearchResultRestaurantFragment);
                    else
                        AnalyticsTracker.getInstance().sendScreenViewWithType(getActivity(), ".SR1.Restaurant." + (CityManager.getInstance(getActivity())).getLivingCityId(), 1);
                }
            } else if (mViewPager.getCurrentItem() == Index.Dish.ordinal()) {
                if (!StringUtils.isEmpty(dishFilterBtnText)) {
                    if(mSearchResultDishFragment!=null)
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.Dish.filter." + (CityManager.getInstance(getActivity())).getLivingCityId(), mSearchResultDishFragment);
                    else
                        AnalyticsTracker.getInstance().sendScreenViewWithType(getActivity(), ".SR1.Dish.filter." + (CityManager.getInstance(getActivity())).getLivingCityId(), 1);
                } else {
                    if(mSearchResultDishFragment!=null)
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.Dish." + (CityManager.getInstance(getActivity())).getLivingCityId(), mSearchResultDishFragment);
                    else
                        AnalyticsTracker.getInstance().sendScreenViewWithType(getActivity(), ".SR1.Dish." + (CityManager.getInstance(getActivity())).getLivingCityId(), 1);
                }
            } else if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
                if (!StringUtils.isEmpty(poiFilterBtnText)) {
                    if(mSearchResultBookmarkFragment!=null)
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.MyBookmark.filter." + (CityManager.getInstance(getActivity())).getLivingCityId(), mSearchResultBookmarkFragment);
                    else
                        AnalyticsTracker.getInstance().sendScreenViewWithType(getActivity(), ".SR1.MyBookmark.filter." + (CityManager.getInstance(getActivity())).getLivingCityId(), 1);
                } else {
                    if(mSearchResultBookmarkFragment!=null)
                        AnalyticsTracker.getInstance().sendScreenView(getActivity(), ".SR1.MyBookmark." + (CityManager.getInstance(getActivity())).getLivingCityId(), mSearchResultBookmarkFragment);
                    else
                        AnalyticsTracker.getInstance().sendScreenViewWithType(getActivity(), ".SR1.MyBookmark." + (CityManager.getInstance(getActivity())).getLivingCityId(), 1);
                }
            }
        }
    }

    public void onFragmentResume() {
        // Resets only the action-bar title; the subtitle set in onCreateView is left as it is.
        ActionBar actionbar = ((OpenSnapSuperActivity) getActivity()).getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(getString(R.string.title_activity_search_result));
        }
    }

    public void showFilter(boolean needshow) {
        // Does nothing once the fragment is detached, because the animation needs resources from
        // the activity.
        if (getActivity() == null || !isAdded())
            return;
        // Passes 200 and 12 dp converted to pixels to slideBottomMargin, with needshow choosing
        // whether the button slides in or out.
        ViewAnimations.slideBottomMargin(filterBtn, 200, ViewAnimations.dpToPx(getResources(), 12), needshow);
    }

    private void setFilterTitle(boolean isPoi){
        if(isPoi){
            filterTitle = getString(R.string.filter_restaurant);
        }else{
            filterTitle = getString(R.string.filter_dish);
        }
        // filterTitle is stored as well as shown, because the filter button sends it to the filter
        // screen.
        filterBtnTitle.setText(filterTitle);
    }

    /**
     * With gpsFilter false the given filter replaces dishFilter and its sort, rating, price range
     * and label go to the dish tab. With gpsFilter true only district, landmarks and cuisines are
     * copied into the existing filter, or into a new one. In both cases the location and cuisine
     * fields go to the dish tab, which then restarts at its first page and reloads. A null filter
     * changes nothing.
     */
    public void setDishFilter(Filter filter,boolean gpsFilter) {
        if (filter != null) {
            if(!gpsFilter){
                this.dishFilter = filter;
                if(mSearchResultDishFragment!=null){
                    mSearchResultDishFragment.setNeedAdd(false);
                    mSearchResultDishFragment.setSortBy(filter.sortBy);
                    mSearchResultDishFragment.setRating(filter.rating);
                    mSearchResultDishFragment.setPrice(filter.priceMin,filter.priceMax);
                    mSearchResultDishFragment.setFilterSourcesLabel(filter.gaLabel);
                }
            }else{
                if(this.dishFilter==null)
                    this.dishFilter = new Filter();
                this.dishFilter.selectedDistrict = filter.selectedDistrict;
                this.dishFilter.selectedLandmarks = filter.selectedLandmarks;
                this.dishFilter.selectedSubCuisines = filter.selectedSubCuisines;
            }
            if(mSearchResultDishFragment!=null){
                mSearchResultDishFragment.setDistrict(filter.selectedDistrict);
                mSearchResultDishFragment.setLandmarks(filter.selectedLandmarks);
                mSearchResultDishFragment.setCuisines(filter.selectedSubCuisines);
            }
            if(mViewPager.getCurrentItem()==Index.Dish.ordinal()){
                // Marks the reload for analytics only when the dish tab is the one on screen.
                mSearchResultDishFragment.needGA = true;
            }
            mSearchResultDishFragment.resetPage();
            mSearchResultDishFragment.applyFilter();
            // The label text is derived from the stored dishFilter, so after a location-only
            // update it still reflects the earlier sort and price choices.
            dishFilterBtnText = Filter.getFilterDisplayText(getActivity(), this.dishFilter);
            filterBtnLabel.setText(dishFilterBtnText);
            filterBtnLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like setDishFilter but drives both the restaurant and bookmark tabs from one filter;
     * it does nothing unless the filter and both child fragments exist. The promotion choice goes
     * only to the restaurant tab.
     */
    public void setPoiFilter(Filter filter,boolean gpsFilter) {
        if (filter != null&&mSearchResultRestaurantFragment!=null&&mSearchResultBookmarkFragment!=null) {
            if(!gpsFilter){
                this.poiFilter = filter;
                mSearchResultRestaurantFragment.setNeedAdd(false);
                mSearchResultRestaurantFragment.setSortBy(filter.sortBy);
                mSearchResultRestaurantFragment.setConditions(filter.selectedConditions);
                mSearchResultRestaurantFragment.setOfferPromotion(filter.selectedPromotionModel);
                mSearchResultRestaurantFragment.setFilterSourcesLabel(filter.gaLabel);

                mSearchResultBookmarkFragment.setNeedAdd(false);
                mSearchResultBookmarkFragment.setSortBy(filter.sortBy);
                mSearchResultBookmarkFragment.setConditions(filter.selectedConditions);
                mSearchResultBookmarkFragment.setFilterSourcesLabel(filter.gaLabel);
            }else{
                // When no POI filter exists yet, the given object itself becomes poiFilter, so the
                // three copies below write its own fields back.
                if(this.poiFilter==null)
                    this.poiFilter = filter;
                this.poiFilter.selectedDistrict = filter.selectedDistrict;
                this.poiFilter.selectedLandmarks = filter.selectedLandmarks;
                this.poiFilter.selectedSubCuisines = filter.selectedSubCuisines;
            }
            if (mSearchResultRestaurantFragment != null){
                mSearchResultRestaurantFragment.setDistrict(filter.selectedDistrict);
                mSearchResultRestaurantFragment.setLandmarks(filter.selectedLandmarks);
                mSearchResultRestaurantFragment.setCuisines(filter.selectedSubCuisines);
                // Each tab is flagged for analytics only if it is the one currently shown, so a
                // reload in the hidden tab sends no extra event.
                if(mViewPager.getCurrentItem()==Index.Poi.ordinal()){
                    mSearchResultRestaurantFragment.needGA = true;
                }
                mSearchResultRestaurantFragment.resetPage();
                mSearchResultRestaurantFragment.applyFilter();
            }

            if (mSearchResultBookmarkFragment != null){
                mSearchResultBookmarkFragment.setDistrict(filter.selectedDistrict);
                mSearchResultBookmarkFragment.setLandmarks(filter.selectedLandmarks);
                mSearchResultBookmarkFragment.setCuisines(filter.selectedSubCuisines);
                if(mViewPager.getCurrentItem()==Index.BookmarkedPoi.ordinal()){
                    mSearchResultBookmarkFragment.needGA = true;
                }
                mSearchResultBookmarkFragment.resetPage();
                mSearchResultBookmarkFragment.applyFilter();
            }
            // One label text serves both POI tabs, which is why the restaurant and bookmark tabs
            // both read poiFilterBtnText.
            poiFilterBtnText = Filter.getFilterDisplayText(getActivity(), this.poiFilter);
            filterBtnLabel.setText(poiFilterBtnText);
            filterBtnLabel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Moving to a new position drops the district and landmark choices and switches to distance
     * sort, keeping cuisines, then reapplies the filter through the full, non-GPS path. With no
     * POI filter yet, only the coordinates are forwarded. The dish and bookmark tabs do not get
     * the coordinates.
     */
    public void updateListWithNewLocation(double latitude, double longitude) {
        if (mSearchResultRestaurantFragment != null) {
            if (this.poiFilter != null) {
                //set null to reset landmark and district
                this.poiFilter.selectedDistrict = null;
                this.poiFilter.selectedLandmarks = null;
                this.poiFilter.sortBy = Filter.SortBy.Distance;
                setPoiFilter(poiFilter, false);
            }
            mSearchResultRestaurantFragment.updateListWithNewLocation(latitude, longitude);

        }
    }

    public SearchResultRestaurantFragment getRestaurantFragment() {
        return mSearchResultRestaurantFragment;
    }

    /**
     * Ordinals 0, 1 and 2 are the pager positions, tab titles and adapter pages, so the order must
     * stay in step with SearchPagerAdapter.
     */
    public enum Index {
        Poi, Dish, BookmarkedPoi
    }

    /**
     * Keyword choices and starting tab code read from the fragment arguments in onCreate.
     */
    private ArrayList<SearchTipItemModel> selectedSearchTips;
    private int sr1Action;

    /**
     * Calls getString in its constructor, so it must be built while the fragment is attached, as
     * onViewCreated does.
     */
    class SearchPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<String> titleArr = new ArrayList<String>();

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles are added in Index order, so getPageTitle(position) matches the page for that
            // position.
            titleArr.add(getString(R.string.restaurant));
            titleArr.add(getString(R.string.dish));
            titleArr.add(getString(R.string.mybookmark));
        }

        public CharSequence getPageTitle(int position) {
            return titleArr.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three Index values and the three titles.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances made in onCreate rather than new ones, so the outer fragment's
            // references stay the fragments on screen.
            if (position == Index.Poi.ordinal()) {
                return mSearchResultRestaurantFragment;
            } else if (position == Index.Dish.ordinal())
                return mSearchResultDishFragment;
            else {
                return mSearchResultBookmarkFragment;
            }
        }

    }

    @Override
    public void onReceivedLocation(LocationFinder host, SnapLocation location) {
        // Only latitude and longitude are copied into a Location with an empty provider; a null
        // location leaves the last known position as it was.
        if (location != null) {
            Location savelocation = new Location("");
            savelocation.setLatitude(location.getLatitude());
            savelocation.setLongitude(location.getLongitude());
            mUserLocation = savelocation;
        }
    }

    @Override
    public void onFailedLocation(LocationFinder host) {

    }

    public void showMapIcon(boolean needShowMap) {
        ArrayList<PoiModel> poisData = null;
        // The dish tab leaves poisData null, so the map is never marked as shown there; for
        // example the restaurant tab with zero POIs also gives false.
        if (mViewPager.getCurrentItem() == Index.Poi.ordinal()) {
            poisData = mSearchResultRestaurantFragment.getPoisData();
        } else if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
            poisData = mSearchResultBookmarkFragment.getPoisData();
        }
        needDisplayMap = needShowMap && poisData != null && poisData.size() > 0;
        //invoke onCreateOptionsMenu
        (getActivity()).invalidateOptionsMenu();
    }

    /**
     * Declares a showMapIcon(boolean) callback with the same signature as the method above.
     */
    public interface FragmentInteractionListener{
        public void showMapIcon(boolean needShowMap);
    }

    /**
     * Forwards new POI data to the restaurant tab only; the bookmark tab is not updated here.
     */
    public void updatePoiData(ArrayList<PoiModel> data){
        if(mSearchResultRestaurantFragment!=null)
            mSearchResultRestaurantFragment.updatePoiData(data);
    }
}
