/*
 * Shows restaurants near the device in a paged waterfall list with two modes, all results or
 * bookmarked only, chosen by the host activity's spinner. At startup the fragment checks location
 * permission and service, then uses a last fix under one minute old or starts a GPS receiver.
 * onReceivedLocation resolves the city at that point and may ask the user to switch living city.
 * requestNearby then sends the filter, coordinates, page size and the mode's offset, and each
 * response is appended to that mode's cached item list before the adapter is rebuilt from the list
 * of the visible mode. Filter changes, map results and bookmark broadcasts reset or patch the
 * shared lists, offsets and flags.
 */
package com.norvitix.snap.activity.nearby;

import android.support.v4.content.ContextCompat;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.OpenSnapSwipeRefreshLayout;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.locations.SnapLocation;

import java.io.File;
import java.util.ArrayList;

import android.support.v7.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.SnapApiClient;
import unnamed.DeviceUtils;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.StringUtils;
import unnamed.OpenSnapAuth;
import unnamed.ResponseCallback;
import unnamed.LoginLauncher;
import unnamed.LocationFinder;
import unnamed.SnapUserApi;
import unnamed.StorageConfig;
import unnamed.UserPrefs;
import unnamed.ViewAnimations;

/**
 * NearByActivity embedded fragment.
 */
public class NearbyRestaurantFragment extends OpenSnapListSuperFragment implements LocationFinder.LocationListener {

    /**
     * Implemented by the host activity and picked up in onAttach. Its spinner position is compared
     * against Index ordinals throughout, and setShowSpinner hides the spinner until results exist.
     */
    public interface InteractionListener {
        void setShowSpinner(boolean showSpinner);

        int getSpinnerPosition();
    }

    /**
     * Ordinals line up with spinner positions: 0 is the full nearby list and 1 is the
     * bookmarked-only list.
     */
    enum Index {
        Normal,
        Bookmarked

    }

    protected WaterfullView mWaterfullView;
    protected OpenSnapSwipeRefreshLayout mRefreshLayout;

    /**
     * Created once in onViewCreated, and only if a listener is attached, so it keeps its items
     * when the view is recreated. It holds a copy of whichever cached list is visible.
     */
    protected OpenSnapRecyclerViewAdapter mAdapter;
    private LinearLayout filterBtn;
    private TextView filterBtnLabel;
    /**
     * Footer item given to the adapter through setLoading to drive paging. Passing null instead
     * removes the footer, which stops further page loads.
     */
    protected OpenSnapLoadMoreListItem mLoadMoreItem;
    /**
     * Built in onViewCreated and handed to every RestaurantPhotoListItem so that tapping an item
     * can start a photo upload for that restaurant.
     */
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;

    private InteractionListener mListener;

    private File mTempPhotoFile;
    /**
     * Records the restaurant whose upload was last requested, set just before the host is asked to
     * start the upload.
     */
    private PoiModel mPoiForNewPhoto;

    private String mTitle;

    /**
     * Paging offset sent as StartAt for the full list. Each response advances it by the number of
     * POIs returned, and it resets to 0 on a new location or filter.
     */
    private int mStartAt = 0;
    /**
     * Same role as mStartAt for the bookmarked list. It is also reset by bookmark broadcasts and
     * when the bookmarked tab is reloaded.
     */
    private int mSBookmarkedStartAt = 0;
    /**
     * Sent as Rows. Also divides the cached list sizes to work out the page number reported to
     * analytics.
     */
    private int mRows = StorageConfig.largePageSize;

    private boolean isEmptyViewGPS = false;
    private boolean isFirstTime = true;
    /**
     * Raised by setPoiFilter so the next requestNearby sends exactly one filter analytics event,
     * after which it is cleared.
     */
    private boolean needGA = false;
    /**
     * Sent as GroupMaxItemCount. It stays 4 on phones and becomes 7 on tablets in onCreate.
     */
    private int mGroupMaxItemCount = 4;

    /**
     * Receiver returned by LocationFinder.requestLocation. It is unregistered before a new
     * request, in onPause and in onDestroy.
     */
    private BroadcastReceiver mGPSReceiver;
    private Filter poiFilter;
    /**
     * Raw POI models behind the shown list. It is cleared when a response arrives while the
     * adapter is empty, and it is replaced wholesale by updatePoiData.
     */
    private ArrayList<PoiModel> mPois = new ArrayList<>();

    private boolean mShouldUpdateMapFragment = false;
    private boolean mRequestCanceled = false;
    /**
     * Becomes true after the first successful full-list response. Until then onCreateOptionsMenu
     * keeps the map menu item hidden.
     */
    private boolean normalListLoaded = false;
    private boolean bookmarkedListLoaded = false;
    /**
     * Set by the bookmark broadcast. The next switch to the bookmarked tab then drops the cached
     * bookmarked items and their offset so they are fetched again.
     */
    private boolean reloadBookmarkTab;
    /**
     * Set when a bookmark changes while the full list is visible. The next bookmarked response
     * then clears the stale bookmarked items before appending.
     */
    private boolean clearBookmarkedList = false;
    /**
     * Cached items per mode. These lists, not the adapter, carry data across tab switches; the
     * adapter is refilled from one of them each time.
     */
    private ArrayList<RestaurantPhotoListItem> restaurantPhotoListItems;
    private ArrayList<RestaurantPhotoListItem> bookmarkedPoiListItems;

    /**
     * isShowLocationNoService marks that no city was found at the user's location.
     * isLocationNoServiceShown keeps that empty page from being set up twice.
     */
    private boolean isShowLocationNoService = false;
    private boolean isLocationNoServiceShown =  false;

    /**
     * The footer callbacks request only when this is true. It becomes true after the first
     * successful response.
     */
    boolean allowLoadMore;
    /**
     * location is the query point, and updateListWithNewLocation can move it. userLocation is a
     * separate instance used for item distances and the map screen's coordinates.
     */
    SnapLocation location;
    SnapLocation userLocation;

    public static final String TAG = "NearbyRestaurantFragment";
    /**
     * Each list gets its own request tag, so the in-flight request of one list can be cancelled
     * without touching the other.
     */
    public static final String TAG_BOOKMARKED = TAG + "_bookmarked";

    /**
     * The title travels in the arguments. onViewCreated reads it into mTitle, and it is later
     * passed to the map screen.
     */
    public static NearbyRestaurantFragment newInstance(String title) {
        NearbyRestaurantFragment fragment = new NearbyRestaurantFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    public NearbyRestaurantFragment() {
        // Required empty public constructor
    }

    /**
     * requestNearby does nothing while this is false. It is reset in onCreate and set by either
     * location callback, success or failure.
     */
    boolean isReceivedGPSStatus;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        isReceivedGPSStatus = false;
        // On a fresh instance location is still null, so the footer cannot request anything before
        // the first location-driven response.
        allowLoadMore = location != null;
        restaurantPhotoListItems = new ArrayList<>();
        bookmarkedPoiListItems = new ArrayList<>();
        // Both footer callbacks load the next page of whichever list the spinner currently shows,
        // using that list's offset.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {

                if (allowLoadMore && mListener != null) {
                    if (mListener.getSpinnerPosition() == Index.Normal.ordinal()) { //Normal
                        requestNearby(false);
                    }
                    else {
                        requestNearby(true);
                    }

                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                if (allowLoadMore && mListener != null) {

                    if (mListener.getSpinnerPosition() == Index.Normal.ordinal()) { //Normal
                        requestNearby(false);
                    }
                    else {
                        requestNearby(true);
                    }

                }
            }
        };

        // Tablets request up to 7 items per group instead of 4.
        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }

    }

    /**
     * Without fine location permission this only asks the host to request it and returns. With
     * permission it starts a fresh location request with this fragment as listener, so the result
     * arrives in onReceivedLocation or onFailedLocation.
     */
    public void startGPSReceiverListener() {
        if (ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            FragmentActivity activity = getActivity();
            if (activity instanceof OpenSnapSuperActivity) {
                ((OpenSnapSuperActivity)activity).requestLocationPermission();
            }
            return;
        }
        else {
            // Unregistering the previous receiver first keeps only one GPS receiver active at a
            // time.
            if (mGPSReceiver != null) {
                unregisterReceiver(mGPSReceiver);
            }

            mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
        }
    }

    /**
     * Shows the no-permission empty page only when the view exists, permission is missing and the
     * host is an OpenSnapSuperActivity. The filter button is hidden in every case.
     */
    public void showNoGPSPermission() {
        if (mWaterfullView != null) {
            if(ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    getActivity() instanceof OpenSnapSuperActivity) {
                String noReadPermission1 = getString(R.string.no_read_external_permission_subtitle);
                // The subtitle is the first string plus a space plus the privacy string. For a
                // 3-character first string and the combined "abc xyz", the span runs from 3 to 7,
                // so the space and the second string are clickable.
                String noReadPermission2 = noReadPermission1 + " " + getString(R.string.no_read_external_permission_privacy);

                Spannable span = Spannable.Factory.getInstance()
                        .newSpannable(noReadPermission2);
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof OpenSnapSuperActivity) {
                            ((OpenSnapSuperActivity)activity).showLocationPermissionDialog();
                        }
                    }
                };
                span.setSpan(clickSpan, noReadPermission1.length(), noReadPermission2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mWaterfullView.setShowEmptyViewType(NoResultListitem.Type.NO_GPS_PERMISSION);
                mWaterfullView.setShowEmptyViewTitle(R.string.no_gps_permission);
                mWaterfullView.setShowEmptyViewSubtitle(span);
                mWaterfullView.setShowEmptyViewActionBtn(false);
                mWaterfullView.showEmptyView();
                // Removing the footer stops page loads while the empty page is shown.
                mAdapter.setLoading(null);
                mWaterfullView.notifyDataSetChanged();
            }
        }
        if (filterBtn != null)
            filterBtn.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_nearby_restaurant, container, false);


    }

    /**
     * Casts the host without checking, so this must only be called while attached to an
     * OpenSnapSuperActivity.
     */
    public void onFragmentResume() {
        ActionBar actionBar = ((OpenSnapSuperActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(getString(R.string.nearby));
    }

    /**
     * Swaps the adapter contents to the cached list of the chosen tab and re-adds the footer so
     * paging continues from that list's offset. Bookmarked mode needs a logged-in user; guests are
     * sent to login and the spinner is reset to the full list.
     */
    public void onSpinnerChanged(Spinner spinner, int position) {

        if (position == Index.Normal.ordinal()) {
            int currentCityID = CityManager.getInstance(getActivity()).getLivingCityId();
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Nearby", "showAll", "cityID:" + currentCityID);

            // internalUse is true only right after the guest redirect set the spinner back to 0.
            // In that case the adapter still holds the full list, so the rebuild is skipped once
            // and the flag is cleared.
            if (!internalUse) {
                SnapApiClient.getInstance().cancel(TAG);
                mAdapter.clear();
                mAdapter.addAll(restaurantPhotoListItems);
                if (restaurantPhotoListItems.size() > 0) {
                    filterBtn.setVisibility(View.VISIBLE);
                }
                mAdapter.setLoading(mLoadMoreItem);
                mWaterfullView.notifyDataSetChanged();
            }

            internalUse = false;
            sendGA();
        }
        else if (position == Index.Bookmarked.ordinal()) {
            int currentCityID = CityManager.getInstance(getActivity()).getLivingCityId();
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Nearby", "Bkm", "cityID:" + currentCityID);

            // guests have to log in first
            if (!OpenSnapAuth.isGuest()) {
                // A bookmark changed since the bookmarked list was cached, so the list and its
                // offset are dropped and paging restarts at 0.
                if (reloadBookmarkTab) {
                    bookmarkedPoiListItems.clear();
                    mSBookmarkedStartAt = 0;
                    reloadBookmarkTab = false;
                    bookmarkedListLoaded = false;
                }
                // Cancels any pending bookmarked request before refilling the adapter, so the
                // restarted paging does not race an older response.
                SnapApiClient.getInstance().cancel(TAG_BOOKMARKED);
                mAdapter.clear();
                mAdapter.addAll(bookmarkedPoiListItems);
                if (bookmarkedPoiListItems.size() > 0) {
                    filterBtn.setVisibility(View.VISIBLE);
                }
                mAdapter.setLoading(mLoadMoreItem);
                mWaterfullView.notifyDataSetChanged();
                sendGA();
            }
            else {
                LoginLauncher.launch(getActivity());
                // If setSelection calls back into onSpinnerChanged, internalUse makes that pass
                // only clear the flag and send analytics.
                internalUse = true;
                spinner.setSelection(0);
                AnalyticsTracker.getInstance().trackEventWithoutLabel(getActivity(), "Nearby", "Login");

            }
        }

    }
    /**
     * One-shot flag shared between the guest redirect and the next position-0 spinner callback.
     */
    boolean internalUse = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterBtn = (LinearLayout) view.findViewById(R.id.filter_btn);
        filterBtnLabel = (TextView) view.findViewById(R.id.filter_btn_text);
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfull_view);
        mRefreshLayout = (OpenSnapSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);


        // Runs only on the first view creation with a listener. The spinner stays hidden until
        // onSuccess finds data to show.
        if (mListener != null && mAdapter == null) {
            mListener.setShowSpinner(false);
            mAdapter = new OpenSnapRecyclerViewAdapter();
            mAdapter.setLoading(mLoadMoreItem);

        }
        mWaterfullView.setAdapter(mAdapter);
        // Registered with each view, as onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));

        // Slides the filter button away on downward scroll (dy > 0) and back on upward scroll,
        // using the same 200 and 12 dp arguments. isHidden makes each direction animate once
        // instead of on every scroll event; dy of 0 changes nothing.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            boolean isHidden;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    if (isHidden) {
                        isHidden = false;
                        ViewAnimations.slideBottomMargin(filterBtn, 200, ViewAnimations.dpToPx(getResources(), 12), true);
                    }
                } else if (dy > 0) {
                    if (!isHidden) {
                        isHidden = true;
                        ViewAnimations.slideBottomMargin(filterBtn, 200, ViewAnimations.dpToPx(getResources(), 12), false);
                    }
                }

            }

        };
        mWaterfullView.setOnScrollListener(scrollListener);

        // Opens the filter screen with a NearBy condition and the current filter, which may be
        // null. It is started through the activity, so the result reaches the host's
        // onActivityResult rather than this fragment.
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent();
                intent.setClass(getActivity(), GlobalFilterActivity.class);
                FilterCondition filterCondition = new FilterCondition(FilterCondition.FilterType.NearBy);

                Bundle bundle = new Bundle();
                bundle.putParcelable("filterCondition", filterCondition);
                bundle.putParcelable("filter", poiFilter);

                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, OpenSnapFilterActivty.SearchPoiRequestCode);
                getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                        R.anim.hold);
            }
        });
        // Stores the tapped restaurant and asks the host to start the upload, but only if the host
        // implements UploadPhotoHost.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                mPoiForNewPhoto = item.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    UploadPhotoHost host = (UploadPhotoHost) getActivity();
                    // Set dialog title
                    host.startUploadPhoto(
                            mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };


        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
        }

        // Shows a no-service page that was requested before the view existed, for example by
        // showBrowseAnotherCityDialog with a null city.
        if (isShowLocationNoService && !isLocationNoServiceShown) {
            showLocationNoServiceEmptyPage();
        }

        // With permission and location enabled, a last fix younger than 60000 ms is used directly
        // and anything older or missing starts a new request. A fix taken 90 seconds ago gives
        // 90000 > 60000, so GPS is queried again.
        if (ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            if (LocationFinder.getInstance(getActivity()).isLocationEnabled()) {
                SnapLocation loc = LocationFinder.getInstance(
                        getActivity()).getLastLocation();
                if (loc != null) {
                    if (System.currentTimeMillis() - loc.getTime() > 60000) {
                        startGPSReceiverListener();
                    }
                    else {
                        onReceivedLocation(LocationFinder.getInstance(getActivity()), loc);
                    }
                }
                else {
                    startGPSReceiverListener();
                }
            }
            else {
                // Location services are off, so the no-GPS empty page is shown with no request and
                // the filter button is hidden.
                mWaterfullView.setShowEmptyView(
                    NoResultListitem.Type.NO_GPS, 0, true, R.string.no_result_nearby_no_gps,
                    -1
                );
                mWaterfullView.notifyDataSetChanged();
                filterBtn.setVisibility(View.GONE);
            }

        }
        else {
            // Without permission only the host's permission request runs. The list stays as it is
            // until initRequestNearBy or another call starts loading.
            FragmentActivity activity = getActivity();
            if (activity instanceof OpenSnapSuperActivity) {
                ((OpenSnapSuperActivity)activity).requestLocationPermission();
            }
        }
    }

    /**
     * When the city is known, a non-cancelable dialog forces a choice, and either button loads the
     * list. Confirming also saves the living city locally and on the server and sets RESULT_OK on
     * a NearbyActivity host. A null city marks the no-service page as pending.
     */
    private void showBrowseAnotherCityDialog(final City city) {
        if (null != city) {
            final LanguageManager languageProvider = LanguageManager.getInstance(getActivity());
            // The "%@" placeholder in the message is replaced with the city name in the UI locale.
            String message = getString(R.string.dialog_message_browse_another_city)
                    .replace("%@", city.getCityName(languageProvider.getUiLocale()));
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.dialog_positive_button_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (getActivity() != null && getActivity() instanceof NearbyActivity) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                    CityManager.getInstance(getActivity()).saveLivingCity(
                            city.getCityId(), CityManager.getInstance(getActivity()).getCityName(
                                    city.getCityId(), languageProvider.getUiLocale()));
                    SnapUserApi.getInstance().setLivingCity(getActivity(), String.valueOf(city.getCityId()), null);
                    requestNearby(false);

                }
            });
            builder.setNegativeButton(getString(R.string.enlarge_delete_dialog_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestNearby(false);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
        else {
            isShowLocationNoService = true;
            // The page can only be drawn once the view and adapter exist. Otherwise the pending
            // flag lets onViewCreated draw it later.
            if (mWaterfullView != null && mAdapter != null && !isLocationNoServiceShown) {
                showLocationNoServiceEmptyPage();
            }
        }
    }

    /**
     * Drops the footer so nothing pages behind the empty page, and records that it has been shown.
     */
    private void showLocationNoServiceEmptyPage(){
        isLocationNoServiceShown = true;
        mAdapter.setLoading(null);
        mWaterfullView.setShowEmptyView(
                NoResultListitem.Type.NEARBY, 0, false, -1,
                R.string.map_location_not_detected
                );
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Runs only once the view exists. isEmptyViewGPS is true when location is enabled but no fix
     * has been taken yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWaterfullView != null) {
            sendGA();
            if (LocationFinder.getInstance(getActivity()).isLocationEnabled() && location == null) {
                isEmptyViewGPS = true;
            }
            else
                isEmptyViewGPS = false;
        }

    }

    @Override
    public void onPause() {
        // unregister broadcast receiver for GPS
        super.onPause();
        // Stops location callbacks while paused.
        unregisterReceiver(mGPSReceiver);
    }

    /**
     * Uses the Activity overload. A host that does not implement InteractionListener leaves
     * mListener null, which disables paging and tab switching.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof InteractionListener) {
            mListener = (InteractionListener) activity;
        }

    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mGPSReceiver);
        super.onDestroy();
    }

    /**
     * Cancels both list requests and undoes the broadcast registration made in onViewCreated, so
     * no callback touches the destroyed view.
     */
    @Override
    public void onDestroyView() {
        SnapApiClient.getInstance().cancel(TAG);
        SnapApiClient.getInstance().cancel(TAG_BOOKMARKED);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                poiBookmarkedReceiver);
        super.onDestroyView();
    }

    /**
     * Reports the visible screen with a page number of list size divided by mRows, at least 1.
     * With mRows at 20, 45 items give page 2 and 10 items give 0, which becomes 1. The screen name
     * gains "filter." when the filter label is visible and "Bookmark." for the bookmarked tab, and
     * ends with the living city id.
     */
    public void sendGA() {

        int page;
        String bookmarkStr = "";

        // check from normal nor bookmarked list
        boolean isBookMarkedList = false;
        if (mListener != null) {
            isBookMarkedList = mListener.getSpinnerPosition() == Index.Bookmarked.ordinal();
        }

        if (isBookMarkedList) {
            bookmarkStr = "Bookmark.";
            page = this.bookmarkedPoiListItems.size() / mRows;

        }
        else {
            page = this.restaurantPhotoListItems.size() / mRows;
        }
        if (page == 0) {
            page = 1;
        }
        setCurrentPage(page);


        if (filterBtnLabel.getVisibility() == View.VISIBLE) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".SR1.Near.filter." + bookmarkStr + CityManager.getInstance(getActivity()).getLivingCityId(), this);
        } else {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".SR1.Near." + bookmarkStr + CityManager.getInstance(getActivity()).getLivingCityId(), this);
        }
    }

    /**
     * The map item appears only after the full list has loaded once, and the coach mark pointing
     * at it is offered at the same time. onSuccess calls invalidateOptionsMenu to re-run this
     * method.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_result, menu);
        if (normalListLoaded) {
            menu.findItem(R.id.search_result_poi_location_menu).setVisible(true);
            showCoachMark();
        }
        else {
            menu.findItem(R.id.search_result_poi_location_menu).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The map item opens PoiLocationActivity with every cached restaurant. The full list comes
     * first, followed by bookmarked ones whose OrPoiId is not already present. Other items, and
     * this one as well, fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This is called when the Home (Up) button is pressed
            // in the Action Bar.
            getActivity().onBackPressed();
        }
        else if (id == R.id.search_result_poi_location_menu && mPois != null) {
            Intent intent = new Intent(getActivity(), PoiLocationActivity.class);
            intent.putExtra("filter", poiFilter);
            ArrayList<PoiModel> tempModels = new ArrayList<>();
            for (int i = 0; i < this.restaurantPhotoListItems.size(); i++) {
                tempModels.add(this.restaurantPhotoListItems.get(i).restaurant);
            }

            for (int i = 0; i < this.bookmarkedPoiListItems.size(); i++) {
                boolean isContained = false;
                for (int j = 0; j < tempModels.size(); j++) {
                    // Matching is by OrPoiId only, so a bookmarked entry whose OrPoiId matches a
                    // full-list entry is left out.
                    if (this.bookmarkedPoiListItems.get(i).restaurant.OrPoiId == tempModels.get(j).OrPoiId) {
                        isContained = true;
                        break;
                    }
                }
                if (!isContained) tempModels.add(this.bookmarkedPoiListItems.get(i).restaurant);
            }
            intent.putExtra("data", tempModels);
            intent.putExtra("title", mTitle);
            intent.putExtra("poi_source", StorageConfig.ListSource.NEARBY.name());
            // Coordinates are sent only once a location has been received. They come from
            // userLocation, not from the possibly moved query point.
            if (userLocation != null) {
                intent.putExtra("latitude", userLocation.getLatitude());
                intent.putExtra("longitude", userLocation.getLongitude());
            }
            intent.putExtra("bookmarked_only", mListener!=null ?
                    mListener.getSpinnerPosition() == Index.Bookmarked.ordinal()
                    : false);
            intent.putExtra("gaLabel", "sr:Nearby");
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restarts loading from scratch with the same permission, service and freshness checks as
     * onViewCreated. Nothing happens before the adapter exists.
     */
    public void initRequestNearBy() {
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.setLoading(mLoadMoreItem);
            mWaterfullView.notifyDataSetChanged();
            if (ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (LocationFinder.getInstance(getActivity()).isLocationEnabled()) {
                    SnapLocation loc = LocationFinder.getInstance(
                            getActivity()).getLastLocation();

                    if (loc != null) {
                        if (System.currentTimeMillis() - loc.getTime() > 60000) {
                            startGPSReceiverListener();
                        }
                        else {
                            onReceivedLocation(LocationFinder.getInstance(getActivity()), loc);
                        }
                    } else {
                        startGPSReceiverListener();
                    }
                }
                else {
                    mWaterfullView.setShowEmptyView(
                            NoResultListitem.Type.NO_GPS, 0,
                            true, R.string.no_result_nearby_no_gps, -1);
                    mWaterfullView.notifyDataSetChanged();
                    filterBtn.setVisibility(View.GONE);
                }
            }
            else {
                FragmentActivity activity = getActivity();
                if (activity instanceof OpenSnapSuperActivity) {
                    ((OpenSnapSuperActivity)activity).requestLocationPermission();
                }
            }

        }

    }

    /**
     * Builds and sends one page request for the full or bookmarked list. It returns silently until
     * a location result or failure has arrived, or while the fragment is unavailable. A null
     * location shows the no-GPS page instead of sending anything.
     */
    protected void requestNearby(final boolean bookmarked) {

        String ga = "";
        ArrayList<Pair<String, String>> paramList = new ArrayList<>();

        if (isReceivedGPSStatus && isFragmentAvailable()) {
            // Send ga event to judge whether user have filter operation

            if (poiFilter != null) {
                Filter filter = new Filter();
                // The filter's own parameters become the start of the list, and the fixed
                // parameters below are appended after them.
                paramList = filter.applyFilter(poiFilter);
                ga += filter.getFilterGA();
            }
            // The analytics label ends with "CityID:<id>;", after any filter description.
            ga += "CityID:"+ currentLocationCityId + ";";
            if (needGA) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.Nearby", ga);
                needGA = false;
            }

            // Reached after onFailedLocation. The footer is removed so the load-more callbacks
            // cannot keep retrying without coordinates.
            if (location == null) {
                mAdapter.setLoading(null);

                isEmptyViewGPS = true;
                mWaterfullView.setShowEmptyView(
                        NoResultListitem.Type.NO_GPS, 0,
                        true, R.string.no_result_nearby_no_gps, -1);
                mWaterfullView.notifyDataSetChanged();
                filterBtn.setVisibility(View.GONE);
                return;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String geo = "";
            geo += LocationFinder.CoordinateSystem.WGS84.getCode();
            // Geo is the coordinate system code followed by latitude and longitude. Latitude 25.0
            // and longitude 121.5 give "<code>,25.0,121.5".
            geo += "," + latitude + "," + longitude;
            paramList.add(new Pair<String, String>("CityId", "" + currentLocationCityId));
            paramList.add(new Pair<String, String>("Geo", "" + geo));
            paramList.add(new Pair<String, String>("Rows", "" + mRows));
            paramList.add(new Pair<String, String>("GroupMaxItemCount", "" + mGroupMaxItemCount));

            String tag;
            if (!bookmarked) {
                // Each list sends its own offset and bookmarkedOnly value under its own tag.
                paramList.add(new Pair<String, String>("StartAt", "" + mStartAt));
                paramList.add(new Pair<String, String>("bookmarkedOnly", "false"));
                tag = TAG;
            }
            else {
                tag = TAG_BOOKMARKED;
                paramList.add(new Pair<String, String>("StartAt", "" + mSBookmarkedStartAt));
                paramList.add(new Pair<String, String>("bookmarkedOnly", "true"));
            }


            SnapApiClient.getInstance().getExploreNearby(getActivity(), paramList, tag, new ResponseCallback<SearchRestaurantApiModel>() {


                @Override
                public void onSuccess(int ID, int flag, byte[] raw, SearchRestaurantApiModel response) {
                    // The response arrived after the fragment was detached, so it is dropped.
                    if (getActivity() == null) return;
                    if (response != null && response.poiModels != null) {
                        // Check if first request
                        if (mAdapter.getDataCount() == 0) {
                            // An empty adapter means this is the first page for the current view,
                            // so mPois restarts. This runs before the mRequestCanceled check.
                            mPois.clear();
                        }

                        // updatePoiData raises mRequestCanceled, so the first response to arrive
                        // after it leaves the visible lists and mPois alone. The flag is then
                        // lowered so later responses are applied again.
                        if (mRequestCanceled) {
                            mRequestCanceled = false;
                            return;
                        }
                        mPois.addAll(response.poiModels);

                        ArrayList<PoiModel> poiModels = response.poiModels;
                        ArrayList<RestaurantPhotoListItem> list = new ArrayList<>();
                        for (PoiModel poiModel : poiModels) {
                            // Each POI becomes a list item carrying the user ids, the user
                            // location for distance display and the nearby analytics type.
                            // initSubItem runs after these are set.
                            RestaurantPhotoListItem item = new RestaurantPhotoListItem(
                                    poiModel, UserPrefs.getUserId(), UserPrefs.getSsoUserId(),
                                    getActivity(), NearbyRestaurantFragment.this, mPhotoUploadListener);
                            item.setUserLocation(userLocation);
                            item.type = RestaurantPhotoListItem.GAType.isNearby;
                            item.initSubItem();
                            list.add(item);
                        }

                        // The response always goes into its own list, even if the user has
                        // switched tabs meanwhile. The offset grows by the returned count: with
                        // offset 0 and 20 POIs returned, the next StartAt is 20.
                        if (!bookmarked) {
                            restaurantPhotoListItems.addAll(list);
                            normalListLoaded = true;
                            mStartAt += response.poiModels.size();
                        }
                        else {
                            // A bookmark change while on the full list left stale bookmarked items
                            // behind, so they are discarded before this fresh first page is added.
                            if (NearbyRestaurantFragment.this.clearBookmarkedList) {
                                bookmarkedPoiListItems.clear();
                                NearbyRestaurantFragment.this.clearBookmarkedList = false;
                            }
                            bookmarkedPoiListItems.addAll(list);
                            mSBookmarkedStartAt += response.poiModels.size();
                            bookmarkedListLoaded = true;
                        }

                        // Rebuilds the options menu so the map item can appear now that
                        // normalListLoaded may be true.
                        getActivity().invalidateOptionsMenu();
                        if (mListener != null) {
                            // The adapter is refilled from the visible tab's list. A response for
                            // the hidden tab only updates that tab's cache.
                            if (mListener.getSpinnerPosition() == Index.Normal.ordinal()) {
                                mAdapter.clear();
                                mAdapter.addAll(restaurantPhotoListItems);

                                // A list of exactly one full page counts as page 0, so the first
                                // page sends no screen analytics. With mRows at 20: 20 items give
                                // 1 with remainder 0, so 0 and no report; 25 items stay 1 and
                                // report; 40 items give 2 and report.
                                int page = restaurantPhotoListItems.size()/ mRows;
                                if (page == 1 && restaurantPhotoListItems.size()% mRows == 0) {
                                    page = 0;
                                }
                                setCurrentPage(page);
                                if (page > 0)
                                    sendGA();
                            }
                            else {
                                mAdapter.clear();
                                mAdapter.addAll(bookmarkedPoiListItems);

                                int page = bookmarkedPoiListItems.size()/ mRows;
                                if (page == 1 && bookmarkedPoiListItems.size()% mRows == 0) {
                                    page = 0;
                                }
                                setCurrentPage(page);
                                if (page > 0)
                                    sendGA();
                            }
                        }


                        if (mAdapter.getDataCount() > 0) {
                            filterBtn.setVisibility(View.VISIBLE);
                        }

                        if (mListener != null) {
                            if (mAdapter.getDataCount() > 0) mListener.setShowSpinner(true);
                        }


                        int spinnerIndex = mListener.getSpinnerPosition();

                        // A full page suggests more results. The footer is kept or removed only
                        // when the response belongs to the visible tab, so the other tab's footer
                        // state is not disturbed.
                        boolean isScrollable = poiModels.size() >= StorageConfig.largePageSize;
                        if (isScrollable) {
                            if (spinnerIndex == Index.Normal.ordinal()) {
                                if (!bookmarked)
                                    mAdapter.setLoading(mLoadMoreItem);
                            }
                            else {
                                if (bookmarked)
                                    mAdapter.setLoading(mLoadMoreItem);
                            }
                        }
                        else if (spinnerIndex == Index.Normal.ordinal() ? !bookmarked : bookmarked) {
                            mAdapter.setLoading(null);
                        }
                        mWaterfullView.notifyDataSetChanged();
                        allowLoadMore = true;

                        // Shows the no-result page only when the visible tab's own response left
                        // its list empty.
                        if (mListener != null) {
                            int spinner = mListener.getSpinnerPosition();
                            if (spinner == Index.Normal.ordinal()) {
                                if (!bookmarked && restaurantPhotoListItems.size() < 1) {
                                    mAdapter.setLoading(null);

                                    mWaterfullView.setShowEmptyView(
                                            NoResultListitem.Type.NEARBY, 0, false, -1,
                                            R.string.no_result_nearby
                                    );
                                    mWaterfullView.notifyDataSetChanged();
                                }
                            }
                            else if (spinner == Index.Bookmarked.ordinal()) {
                                if (bookmarked && bookmarkedPoiListItems.size() < 1) {
                                    mAdapter.setLoading(null);

                                    mWaterfullView.setShowEmptyView(
                                            NoResultListitem.Type.NEARBY, 0, false, -1,
                                            R.string.no_result_nearby
                                    );
                                    mWaterfullView.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }

                // The footer switches to a retry button that routes back through onRetryPressed.
                // The spinner is hidden if nothing is shown yet.
                @Override
                public void onFailure(int ID, int flag, Exception ex, SearchRestaurantApiModel response) {
                    if (getActivity() == null) return;
                    mLoadMoreItem.showRetryButton();
                    mWaterfullView.notifyDataSetChanged();
                    if (mListener != null) {
                        if (mAdapter.getDataCount() == 0) {
                            mListener.setShowSpinner(false);
                        }
                    }
                }

            });

        }

    }

    /**
     * Shown at most once per fragment class name. The bubble sits 24 dp left of the screen's right
     * edge, at three quarters of the theme dimension: a value of 56 gives 56 - 14 = 42.
     */
    private void showCoachMark() {
        if (getActivity() == null || !isAdded() || CoachmarkManager.isCoachmarkDisplayed(getActivity(), NearbyRestaurantFragment.class.getName())) return;
        ArrayList<CoachmarkBubble> bubbles = new ArrayList<>();
        int minDimen = ViewAnimations.resolveThemeDimension(getActivity());
        int dimen = minDimen - (minDimen/4);
        int screenWidth = DeviceUtils.getScreenWidth(getActivity());
        int x = screenWidth - ViewAnimations.dpToPx(getResources(), 24);
        bubbles.add(
                new CoachmarkBubble(x, dimen, getString(R.string.coach_mark_view_map_topic)));
        CoachmarkManager.displayCoachmark(getActivity(), bubbles, NearbyRestaurantFragment.class.getName());
    }

    /**
     * A null filter is ignored. Otherwise both lists, offsets and loaded flags reset, the label
     * shows the filter text or is hidden when the text is empty, and the visible tab reloads from
     * offset 0. With no listener nothing is requested.
     */
    public void setPoiFilter(Filter filter) {
        if (filter != null) {
            normalListLoaded = false;
            bookmarkedListLoaded = false;
            mStartAt = 0;
            mSBookmarkedStartAt = 0;
            this.poiFilter = filter;
            String filterText = Filter.getFilterDisplayText(getActivity(), poiFilter);
            if (!StringUtils.isEmpty(filterText)) {
                filterBtnLabel.setText(filterText);
                filterBtnLabel.setVisibility(View.VISIBLE);
            }
            else {
                filterBtnLabel.setVisibility(View.GONE);
            }

            restaurantPhotoListItems.clear();
            bookmarkedPoiListItems.clear();
            mAdapter.clear();
            mAdapter.setLoading(mLoadMoreItem);
            mWaterfullView.notifyDataSetChanged();
            needGA = true;
            if (mListener != null) {
                if (mListener.getSpinnerPosition() == Index.Normal.ordinal()) {
                    requestNearby(false);
                }
                else {
                    requestNearby(true);
                }
            }

        }

    }

    /**
     * Acts only on the first fix while no query point is set; later fixes just mark the GPS status
     * as received. The city at the location is looked up with longitude first.
     */
    @Override
    public void onReceivedLocation(LocationFinder source, SnapLocation location) {
        isReceivedGPSStatus = true;

        if (location != null && this.location == null) {
            if (mListener != null) {
                Location tempLocation = new Location("");
                tempLocation.setLatitude(location.getLatitude());
                tempLocation.setLongitude(location.getLongitude());
            }
            // new location received
            if (this.location != null && this.location.getLatitude() == location.getLatitude()
                    && this.location.getLongitude() == location.getLongitude()) {
                // if has reload new list
                if (mAdapter.getDataCount() > 0) return;
            }

            // Offsets and loaded flags reset because results for a new point start over at offset
            // 0.
            this.userLocation = new SnapLocation(location);
            this.location = location;
            mStartAt = 0;
            mSBookmarkedStartAt = 0;
            normalListLoaded = false;
            bookmarkedListLoaded = false;
            if (this.userLocation != null) {
                int livingCityId = CityManager.getInstance(getActivity()).getRegionIdAtLocation(
                        this.userLocation.getLongitude(), this.userLocation.getLatitude());
                int currentSelectedCityId = CityManager.getInstance(getActivity()).getLivingCityId();

                // The query uses the located city even when the user declines switching living
                // city in the dialog.
                this.currentLocationCityId = livingCityId;
                // If the located city differs from the living city, the dialog decides first and
                // its buttons trigger the request. Otherwise the request goes out at once.
                if (livingCityId != currentSelectedCityId) {
                    City city = CityManager.getInstance(getActivity()).findCityById(livingCityId);
                    showBrowseAnotherCityDialog(city);
                }
                else {
                    requestNearby(false);
                }
            }

        }
    }

    /**
     * Clears the query point and falls back to the living city. Since isReceivedGPSStatus is now
     * true but location is null, requestNearby shows the no-GPS page.
     */
    @Override
    public void onFailedLocation(LocationFinder source) {
        this.location = null;
        isReceivedGPSStatus = true;
        this.currentLocationCityId = CityManager.getInstance(getActivity()).getLivingCityId();
        requestNearby(false);
    }

    /**
     * Sent as CityId and included in the filter analytics label.
     */
    private int currentLocationCityId;

    /**
     * Moves the query point to the given coordinates, sorted by distance. It drops district and
     * landmark filters, clears both lists and offsets, and leaves only the footer with retry
     * hidden, so the next load through its callbacks starts at offset 0. location must already be
     * set.
     */
    public void updateListWithNewLocation(final double latitude, final double longitude) {
        // Change filter to nearby instead of filter
        // Change filter's sort by to distance
        SnapApiClient.getInstance().cancel(TAG);
        SnapApiClient.getInstance().cancel(TAG_BOOKMARKED);
        mShouldUpdateMapFragment = true;
        if (poiFilter == null) {
            poiFilter = new Filter();
        }
        poiFilter.sortBy = Filter.SortBy.Distance;
        // Change location
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Update location filter
        poiFilter.selectedDistrict = null;
        poiFilter.selectedLandmarks = null;
        String filterText = Filter.getFilterDisplayText(getActivity(), poiFilter);
        filterBtnLabel.setText(filterText);
        filterBtnLabel.setVisibility(View.VISIBLE);
        // Clean up lists, start again
        restaurantPhotoListItems.clear();
        bookmarkedPoiListItems.clear();
        mStartAt = 0;
        mSBookmarkedStartAt = 0;
        normalListLoaded = false;
        bookmarkedListLoaded = false;
        // Send new request
        mAdapter.clear();
        mLoadMoreItem.showRetryButton(false);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();

    }

    /**
     * Set query result to location screen without making another request
     */
    public void updatePoiData(ArrayList<PoiModel> poiModels) {
        // Raised before anything else so the next successful response is discarded rather than
        // overwriting these results.
        mRequestCanceled = true;
        // Non-empty results replace mPois and are appended to the adapter without the footer. The
        // cached per-tab lists and their offsets are not changed.
        if (poiModels.size() > 0) {
            SnapApiClient.getInstance().cancel(TAG);
            SnapApiClient.getInstance().cancel(TAG_BOOKMARKED);
            mPois.clear();
            mPois.addAll(poiModels);
            ArrayList<RestaurantPhotoListItem> list = new ArrayList<RestaurantPhotoListItem>();
            for (PoiModel poiModel : poiModels) {
                RestaurantPhotoListItem item = new RestaurantPhotoListItem(
                        poiModel, UserPrefs.getUserId(), UserPrefs.getSsoUserId(),
                        getActivity(), NearbyRestaurantFragment.this, mPhotoUploadListener);
                item.setUserLocation(userLocation);
                item.type = RestaurantPhotoListItem.GAType.isNearby;
                item.initSubItem();
                list.add(item);
            }
            mAdapter.setLoading(null);

            mAdapter.addAll(list);

            filterBtn.setVisibility(View.VISIBLE);
        }
        else {
            // An empty result shows the no-result page and hides the filter button.
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(
                    NoResultListitem.Type.NEARBY, 0, false, -1,
                    R.string.no_result_nearby
            );
            filterBtn.setVisibility(View.GONE);
        }
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Tracks bookmark changes made elsewhere in the app. The POI id comes from "snap_id" or else
     * "or_id", and -1 means neither was sent, in which case the intent is ignored.
     */
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int poiId = intent.getIntExtra("snap_id", -1);
            if (poiId == -1) poiId = intent.getIntExtra("or_id", -1);
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
            if (poiId != -1) {
                if (restaurantPhotoListItems != null && restaurantPhotoListItems.size() > 0) {
                    for (int i = 0; i < restaurantPhotoListItems.size(); i++) {
                        ListItem item = restaurantPhotoListItems.get(i);
                            if (item instanceof RestaurantPhotoListItem) {
                                if (((RestaurantPhotoListItem) item).restaurant != null) {
                                    // Matches either id field, updates the bookmark flag in place
                                    // and refreshes that position. The index lines up with the
                                    // adapter when it holds the full list.
                                    if (((RestaurantPhotoListItem) item).restaurant.SnapPoiId == poiId
                                            || ((RestaurantPhotoListItem) item).restaurant.OrPoiId == poiId) {
                                        ((RestaurantPhotoListItem) item).restaurant.isBookmarked = isBookmarked;
                                        mAdapter.notifyItemChanged(i);
                                    }
                                }
                            }

                    }
                }

                // Any valid id changes what the bookmarked tab should contain, so it reloads on
                // the next switch to it.
                reloadBookmarkTab = true;

                if (mListener != null) {
                    // While the full list is visible, any pending bookmarked page is cancelled and
                    // its offset reset. clearBookmarkedList makes the next bookmarked response
                    // start from an empty list.
                    if (mListener.getSpinnerPosition() == Index.Normal.ordinal()) {
                        SnapApiClient.getInstance().cancel(TAG_BOOKMARKED);
                        mSBookmarkedStartAt = 0;
                        clearBookmarkedList = true;
                    }
                }


            }

        }
    };
}
