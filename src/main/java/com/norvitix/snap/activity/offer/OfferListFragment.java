/*
 * Shows a city's offers as two paged lists, all offers and bookmarked offers, and lets the user
 * filter them, open one, or view them on a map. The host activity switches lists through
 * onSpinnerItemSelected and passes filter results back through setPoiFilter. Both lists and the
 * location callbacks load data through doDownload, which builds the query parameters, calls the
 * offer API and appends results to a cache list and an adapter. The cache lists, offsets and done
 * flags are shared state that these paths read and reset. A local broadcast keeps bookmark buttons
 * in step with changes made elsewhere.
 */
package com.norvitix.snap.activity.offer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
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
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;
import com.norvitix.snap.lib.network.models.api.FilterStatisticApiModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapListModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.CountryCode;
import unnamed.CountryCodeMapper;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.LocationFinder;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

public class OfferListFragment extends OpenSnapListSuperFragment implements LocationFinder.LocationListener {

    /**
     * Key under which hosts can find this fragment; it is not used inside the class itself.
     */
    public static final String TAG = "OfferListFragment";

    /**
     * 0 means the all-offers list and 1 means the bookmark list, matching the SpinnerIndex
     * ordinals; onOptionsItemSelected and the download callback compare against these raw numbers.
     */
    private int mCurrentSpinnerIndex;

    /**
     * Last filter given to setPoiFilter; null until then, which makes doDownload send no filter
     * parameters.
     */
    private Filter poiFilter;

    /**
     * Rows asked for per request; it starts at the page size, so a response at least this long is
     * read as a full page.
     */
    private int mRows = StorageConfig.pageSize;
    /**
     * Offsets sent as startat for each list; each grows by the number of items received, so the
     * next request continues where the last ended.
     */
    private int mStartAt = 0;
    private int mBookmarkStartAt = 0;

    private InteractionListener mListener;

    /**
     * Set when a response arrives, and read by onCreateOptionsMenu to decide whether the map
     * action is shown.
     */
    private boolean mIsListDone;
    private boolean mIsBookmarkedListDone;

    /**
     * City region used in doDownload to pick the second coordinate code sent with the location.
     */
    private int mRegionId;
    private CountryCode mCountryEnum;
    private String mTitle;

    /**
     * Ordinals of these constants are the spinner positions that the host reports and that
     * mCurrentSpinnerIndex holds.
     */
    public enum SpinnerIndex {
        DEFAULT,
        BOOKMARK,
    }

    // View Components
    private LinearLayout mLayoutFilter;
    private TextView mTextViewFilterDesc;
    private OpenSnapRecyclerViewAdapter mAdapter;
    private OpenSnapRecyclerViewAdapter mBookmarkAdapter;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private OpenSnapLoadMoreListItem mBookmarkLoadMoreItem;
    private WaterfullView mWaterfullView;
    private WaterfullView mWaterfullBookMarkView;
    /**
     * Caches of every item loaded per list; they outlive adapter clears, so switching back to the
     * full list can rebuild it without a new request.
     */
    private ArrayList<OfferListItem> mDownloadedItems;
    private ArrayList<OfferListItem> mBookmarkDownloadedItems;

    /**
     * Filter statistics from the last successful statistic request, passed to the filter screen;
     * null until that request succeeds.
     */
    public FilterStatisticModel filterStatisticModel;

    /**
     * The title goes into the arguments, is read back in onViewCreated and is later sent to the
     * map screen.
     */
    public static OfferListFragment newInstance(String title) {
        OfferListFragment fragment = new OfferListFragment();

        Bundle args = new Bundle();
        args.putString("title", title);


        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cache lists are created here, before any view exists, so the methods that read their
     * sizes never see them as null.
     */
    public OfferListFragment() {
        mDownloadedItems = new ArrayList<>();
        mBookmarkDownloadedItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the map action in onCreateOptionsMenu would not be added to the action
        // bar.
        setHasOptionsMenu(true);

        // Registered when the view is created and unregistered in onDestroyView, so the receiver
        // is active only while the views it updates exist.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                offerBookmarkedReceiver, new IntentFilter("broadcast_bookmark_offer"));

        return inflater.inflate(R.layout.fragment_offer_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this class, which covers both the offer list and the
        // filter statistic calls, so no callback lands on a destroyed view.
        SnapApiClient.getInstance().cancel(OfferListFragment.class);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(offerBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CityManager cityManager;
        // Views must be bound before initEvents, which sets listeners on mLayoutFilter and
        // mWaterfullView.
        initViews(view);

        cityManager = CityManager.getInstance(getActivity().getApplicationContext());
        mRegionId = cityManager.getRegionIdOfCity(cityManager.getLivingCityId());

        // initEvents may start the first download here; doDownload only builds and sends the
        // request, and the adapters it uses are read in its callbacks.
        initEvents();
        mCountryEnum = CountryCodeMapper.countryFromCode(CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId());
        if (mListener != null) {
            // The list spinner stays hidden until the first page of the full list comes back with
            // items.
            mListener.setShowSpinner(false);
        }

        mAdapter = new OpenSnapRecyclerViewAdapter();
        mBookmarkAdapter = new OpenSnapRecyclerViewAdapter();

        // Each load-more footer calls doDownload for its own list; onLoading only fetches once a
        // first page is cached, because that first page is requested elsewhere.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                if (mDownloadedItems.size() > 0) {
                    doDownload(false);
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                doDownload(false);
            }
        };

        mBookmarkLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                if (mBookmarkDownloadedItems.size() > 0) {
                    doDownload(true);
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                doDownload(true);
            }
        };

        mAdapter.setLoading(mLoadMoreItem);
        mBookmarkAdapter.setLoading(mBookmarkLoadMoreItem);

        mWaterfullView.setAdapter(mAdapter);
        mWaterfullBookMarkView.setAdapter(mBookmarkAdapter);


        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof InteractionListener) {
            mListener = (InteractionListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendGA();
    }

    /**
     * Page is the downloaded count divided by pageSize, at least 1. If that were 20: 45 items
     * gives page 2, and 10 items gives 0, raised to 1.
     */
    public void sendGA() {
        boolean isBookmarked = false;
        if (mListener != null) {
            isBookmarked = (mCurrentSpinnerIndex == SpinnerIndex.BOOKMARK.ordinal());
        }

        int page;
        String labelAction = "";
        if (isBookmarked) {
            labelAction = "Bookmark.";
            page = mBookmarkDownloadedItems.size() / StorageConfig.pageSize;
        } else {
            labelAction = "List.";
            page = mDownloadedItems.size() / StorageConfig.pageSize;
        }

        if (page == 0) {
            page = 1;
        }
        setCurrentPage(page);

        // A visible filter description means a filter with display text is active, so the page is
        // tracked under the filter path.
        if (mTextViewFilterDesc.getVisibility() == View.VISIBLE) {
            AnalyticsTracker.getInstance().trackPage(getActivity(), ".Offer.Filter." + labelAction + CityManager.getInstance(getActivity()).getLivingCityId(), this);
        } else {
            AnalyticsTracker.getInstance().trackPage(getActivity(), ".Offer." + labelAction + CityManager.getInstance(getActivity()).getLivingCityId(), this);
        }

    }

    @Override
    public void onDetach() {
        // Cleared so that callbacks arriving after detach do not call into the old activity.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.poi_list_fragment, menu);

        // The map action is shown once the full list has loaded, or once the bookmark list has
        // loaded while either cache holds items.
        boolean isEnable = mIsListDone;
        if (mIsBookmarkedListDone) {
            if (mDownloadedItems.size() > 0 || mBookmarkDownloadedItems.size() > 0) {
                isEnable = true;
            }
        }
        menu.findItem(R.id.action_map).setVisible(isEnable);

        if (isEnable) {
            // The coach mark only appears when there is a map action for it to point at.
            showCoachMark();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (id == R.id.action_map) {
            ArrayList poiModelList = new ArrayList<>();

            // Builds the POI list from the offers of whichever list is shown; for the bookmark
            // list the POIs are copied one by one into the empty list created above.
            if (mCurrentSpinnerIndex == 0) {
                if (mDownloadedItems != null) {
                    ArrayList<OfferSnapModel> offerList = new ArrayList<>();
                    for (int i = 0; i < mDownloadedItems.size(); i++) {
                        offerList.add(mDownloadedItems.get(i).offer);
                    }

                    poiModelList = OfferSnapModel.getPoisFromOffers(offerList);
                }
            } else if (mCurrentSpinnerIndex == 1) {

                if (mBookmarkDownloadedItems != null) {

                    ArrayList<OfferSnapModel> offerList = new ArrayList<>();
                    for (int i = 0; i < mBookmarkDownloadedItems.size(); i++) {
                        offerList.add(mBookmarkDownloadedItems.get(i).offer);
                    }

                    ArrayList bookmarkPoiList = OfferSnapModel.getPoisFromOffers(offerList);
                    for (int i = 0; i < bookmarkPoiList.size(); i++) {
                        poiModelList.add(bookmarkPoiList.get(i));
                    }

                }
            }

            // The map screen is opened only when at least one POI came out of the offers;
            // otherwise the tap does nothing.
            if (poiModelList != null && poiModelList.size() > 0) {
                Intent intent = new Intent(getActivity(), PoiLocationActivity.class);
                intent.putExtra("filter", poiFilter);
                intent.putExtra("data", poiModelList);
                intent.putExtra("title", mTitle);
                intent.putExtra("poi_source", StorageConfig.ListSource.OFFER.name());
                // The location is sent only when one was received through onReceivedLocation.
                if (nearbyLocation != null) {
                    intent.putExtra("latitude", nearbyLocation.getLatitude());
                    intent.putExtra("longitude", nearbyLocation.getLongitude());
                }

                // Without a listener the map is told to show all offers, not only bookmarked ones.
                intent.putExtra("bookmarked_only", mListener != null ? (mListener.getSpinnerPosition() == SpinnerIndex.BOOKMARK.ordinal()) : false);
                intent.putExtra("gaLabel", "sr:NewPOI");

                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCoachMark() {
        if (getActivity() == null) {
            return;
        }

        // Shown only the first time, keyed by this class name. Bubble height is the theme
        // dimension less a quarter: if it were 56 px, 56 - 14 = 42. Width is the screen width less
        // 24 dp.
        if (!CoachmarkManager.isCoachmarkDisplayed(getActivity(), OfferListFragment.class.getName())) {
            ArrayList<CoachmarkBubble> bubbles = new ArrayList<>();
            int magicActionBarHeight = ViewAnimations.resolveThemeDimension(getActivity());
            int dismissHeight = magicActionBarHeight - (magicActionBarHeight / 4);
            int dismissWidth = DeviceUtils.getScreenWidth(getActivity()) - ViewAnimations.dpToPx(getResources(), 24);
            CoachmarkBubble menuCoachmarkBubble = new CoachmarkBubble(dismissWidth, dismissHeight, getString(R.string.coach_mark_view_map_topic));
            bubbles.add(menuCoachmarkBubble);
            CoachmarkManager.displayCoachmark(getActivity(), bubbles, OfferListFragment.class.getName());
        }
    }


    // Binders
    private void initViews(View view) {
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfullView);
        mWaterfullBookMarkView = (WaterfullView) view.findViewById(R.id.waterfullBookMarkView);
        mLayoutFilter = (LinearLayout) view.findViewById(R.id.layoutFilter);
        mTextViewFilterDesc = (TextView) view.findViewById(R.id.textViewFilterDesc);
    }

    /**
     * Opening an offer logs its coupon id and passes the offer model to the detail screen as a
     * parcelable.
     */
    private ListItemClickListener<OfferListItem> mItemOnClickListener = new ListItemClickListener<OfferListItem>() {
        @Override
        public void onClickListener(OfferListItem item) {

            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Offer.Listing", "Coupon.Details", "CpnID:" + item.offer.couponId);

            Bundle extras = new Bundle();
            extras.putParcelable("offerModel", item.offer);

            Intent intent = new Intent();
            intent.setClass(getActivity(), OfferDetailActivity.class);
            intent.putExtras(extras);
            startActivity(intent);

        }
    };

    /**
     * Applies a bookmark change for one coupon to the matching items in mAdapter. It updates the
     * model flag and, if the item is bound to a view, that item's button. A missing coupon_id
     * gives -1, which skips the scan.
     */
    private BroadcastReceiver offerBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int couponId = intent.getIntExtra("coupon_id", -1);
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);

            if (mAdapter != null && mAdapter.getDataCount() > 0 && couponId != -1) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem item = mAdapter.get(i);
                    if (item instanceof OfferListItem) {
                        OfferListItem offerListItem = (OfferListItem) item;
                        // Ids are compared as strings; the item's couponId is turned into text by
                        // string concatenation.
                        if (offerListItem.offer != null && (offerListItem.offer.couponId + "").equals(String.valueOf(couponId))) {
                            offerListItem.offer.isBookmarked = isBookmarked;
                            if (isBookmarked && offerListItem.currentViewHolder != null) {
                                offerListItem.currentViewHolder.buttonBookmark.showFollowed();
                            } else if (offerListItem.currentViewHolder != null) {
                                offerListItem.currentViewHolder.buttonBookmark.showFollow();
                            }
                        }
                    }

                }
            }
        }
    };

    private void initEvents() {

        // The filter screen gets the offer filter type, the last statistics and the current
        // filter, so it can open with the active choices.
        mLayoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.setClass(getActivity(), GlobalFilterActivity.class);
                FilterCondition filterCondition = new FilterCondition(FilterCondition.FilterType.Offer);
                Bundle extras = new Bundle();
                extras.putParcelable("filterCondition", filterCondition);
                extras.putParcelable("filterStatistic", filterStatisticModel);
                extras.putParcelable("filter", poiFilter);

                intent.putExtras(extras);
                // The request goes through the host activity, so the result with SearchPoiRequestCode
                // reaches the activity, not this fragment.
                getActivity().startActivityForResult(intent, OpenSnapFilterActivty.SearchPoiRequestCode);
                getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                        R.anim.hold);
            }
        });

        // Hides the filter bar while scrolling down and shows it again on scrolling up; isHidden
        // keeps each direction from restarting the same animation.
        mWaterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isHidden;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    if (isHidden) {
                        isHidden = false;
                        ViewAnimations.slideBottomMargin(mLayoutFilter, 200, ViewAnimations.dpToPx(getResources(), 12), true);
                    }
                } else if (dy > 0) {
                    if (!isHidden) {
                        isHidden = true;
                        ViewAnimations.slideBottomMargin(mLayoutFilter, 200, ViewAnimations.dpToPx(getResources(), 12), false);
                    }
                }
            }
        });

        // A last location older than one minute is not used: the list loads without coordinates. A
        // newer one goes through onReceivedLocation, which also sets distance sorting.
        SnapLocation location = LocationFinder.getInstance(getActivity()).getLastLocation();
        if (location != null) {
            if (System.currentTimeMillis() - location.getTime() > 1 * 60 * 1000) { // 1 mins
                doDownload(false);
            } else {
                onReceivedLocation(LocationFinder.getInstance(getActivity()), location);
            }
        } else {
            doDownload(false);
        }

        // Statistics are requested separately from the list, so the filter screen can get counts
        // even if the list request fails.
        requestFilterStatistic();
    }

    /**
     * Loads the next page of one list. The parameters are the filter's own, then bookmarkedOnly,
     * optional location and sort, then offset and row count. The success callback appends to that
     * list's cache and adapter and moves its offset.
     */
    protected void doDownload(final boolean isBookmark) {
        // Returns before any request when isFragmentAvailable reports false.
        if (!isFragmentAvailable()) {
            return;
        }
        ArrayList<Pair<String, String>> params;
        params = new ArrayList<>();

        String logString = "";
        if(poiFilter != null) {
            Filter filter = new Filter();
            // The filter's parameter list replaces the empty one, so every later parameter is
            // appended after the filter's.
            params = filter.applyFilter(poiFilter);
            logString += filter.getFilterGA();
        }

        params.add(new Pair("bookmarkedOnly", (isBookmark ? "true" : "false")));

        // Location is sent only for the full list. The Geo value is the WGS84 code, latitude,
        // longitude, then a second code, which becomes the BD09 code when the region maps to
        // China.
        if (nearbyLocation != null && !isBookmark) {
            String nearbyCoordSys = LocationFinder.CoordinateSystem.WGS84.getCode() + "";
            String nearbyLongi = LocationFinder.CoordinateSystem.WGS84.getCode() + "";

            if (CountryCodeMapper.countryFromCode(mRegionId) == CountryCode.CN) {
                nearbyLongi = LocationFinder.CoordinateSystem.BD09.getCode() + "";
            }

            String nearbyGeo = nearbyCoordSys + "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude() + "," + nearbyLongi;
            params.add(new Pair("Geo", nearbyGeo + ""));

            // With a location and no chosen sort, results are sorted by distance; when a sort is
            // chosen, the block below adds it instead, so SortBy is added at most once.
            if (filterSoryBy == null) {
                params.add(new Pair("SortBy", "Distance"));
            }
        }

        if (filterSoryBy != null) {
            if (filterSoryBy == Filter.SortBy.Distance) {
                params.add(new Pair("SortBy", "Distance"));
            } else if (filterSoryBy == Filter.SortBy.TopRated) {
                params.add(new Pair("SortBy", "ORScore"));
            } else if (filterSoryBy == Filter.SortBy.PublishTime) {
                params.add(new Pair("SortBy", "PublishTime"));
            } else if (filterSoryBy == Filter.SortBy.MostBooked) {
                params.add(new Pair("SortBy", "Bookmark"));
                logString += "Sort: Bookmark;";
            }
        }

        // The city part is always appended, so the filter event is sent only when a filter or the
        // bookmark sort added text. With no filter and PublishTime sorting, logString equals ga
        // and nothing is tracked.
        String ga = "CityID:" + CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId() + ";";
        logString += ga;

        if (!logString.equals(ga)) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.Offer", logString);
        }

        params.add(new Pair("startat", isBookmark ? String.valueOf(mBookmarkStartAt) : String.valueOf(mStartAt)));
        params.add(new Pair("rows", String.valueOf(mRows)));


        int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
        SnapApiClient.getInstance().getOfferList(getActivity(), cityId, params, OfferListFragment.class, new ApiCallback<OfferSnapListModel>() {
            @Override
            public void onSuccess(int statusCode, int tag, byte[] rawResponse, OfferSnapListModel parsedObject) {
                if (getActivity() == null) {
                    return;
                }
                // The done flag is set for the list the host shows now, which is read from the
                // listener, not from isBookmark.
                if (mListener != null) {
                    if (mListener.getSpinnerPosition() == SpinnerIndex.BOOKMARK.ordinal()) {
                        mIsBookmarkedListDone = true;
                    } else if (mListener.getSpinnerPosition() == SpinnerIndex.DEFAULT.ordinal()) {
                        mIsListDone = true;
                    }
                }
                if (!isBookmark) {

                    if (parsedObject != null) {

                        ArrayList<OfferListItem> newList = new ArrayList<>();

                        for (OfferSnapModel model : parsedObject.offerList) {
                            OfferListItem nextItem = new OfferListItem(getActivity(), model, mItemOnClickListener);
                            nextItem.setUserLocation(nearbyLocation);
                            newList.add(nextItem);
                        }

                        mDownloadedItems.addAll(newList);
                        // The offset grows by the count received: if the page size were 20, two
                        // full pages give startat 40 for the third request.
                        mStartAt = mStartAt + newList.size();

                        // Unlike sendGA this page number is not raised to 1. Pages are tracked
                        // here only from the second full page on, since onResume already tracked
                        // the first.
                        int currentPage = mDownloadedItems.size() / StorageConfig.pageSize;
                        setCurrentPage(currentPage);

                        if (currentPage > 1) {
                            sendGA();
                        }

                        // Items are always cached, but the adapter is filled only while the full
                        // list is shown; switching back rebuilds it from the cache.
                        if (mCurrentSpinnerIndex == 0) {

                            mAdapter.addAll(newList);

                            // A short page means the server has no more, so the load-more footer
                            // is removed.
                            if (newList.size() >= StorageConfig.pageSize) {
                                mAdapter.setLoading(mLoadMoreItem);
                            } else {
                                mAdapter.setLoading(null);
                            }
                            mWaterfullView.notifyDataSetChanged();

                            ViewAnimations.slideBottomMargin(mLayoutFilter, 250, ViewAnimations.dpToPx(getResources(), 12), true);
                        }
                    } else {
                        mLoadMoreItem.showRetryButton(true);
                        mWaterfullView.notifyDataSetChanged();
                        ViewAnimations.slideBottomMargin(mLayoutFilter, 250, ViewAnimations.dpToPx(getResources(), 12), false);
                    }

                    // The empty view is shown only when nothing has been loaded at all, not when a
                    // later page comes back empty.
                    if (mDownloadedItems.size() < 1) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.OFFERS, 0, false, -1, R.string.no_offer);
                        mWaterfullView.notifyDataSetChanged();
                    }

                    if (mListener != null && mAdapter.getDataCount() > 0) {
                        mListener.setShowSpinner(true);
                    }
                } else {

                    if (parsedObject != null) {
                        ArrayList<OfferListItem> bookmarkedListItems = new ArrayList<>();

                        for (OfferSnapModel model : parsedObject.offerList) {
                            bookmarkedListItems.add(new OfferListItem(getActivity(), model, mItemOnClickListener));
                        }

                        mBookmarkDownloadedItems.addAll(bookmarkedListItems);

                        mBookmarkAdapter.addAll(bookmarkedListItems);
                        mBookmarkStartAt = mBookmarkStartAt + bookmarkedListItems.size();

                        int currentPage = mBookmarkDownloadedItems.size() / StorageConfig.pageSize;
                        setCurrentPage(currentPage);
                        if (currentPage > 1) {
                            sendGA();
                        }

                        // This compares against mRows while the default list uses pageSize.
                        // mRows starts at that same value, so both mean a full page.
                        if (bookmarkedListItems.size() >= mRows) {
                            mBookmarkAdapter.setLoading(mBookmarkLoadMoreItem);
                        } else {
                            mBookmarkAdapter.setLoading(null);
                        }
                        mWaterfullBookMarkView.notifyDataSetChanged();

                    }

                    // With no bookmarks at all, the footer is removed before the empty view is
                    // shown, so it does not keep asking for more.
                    if (mBookmarkDownloadedItems.size() == 0) {
                        mBookmarkAdapter.setLoading(null);
                        mWaterfullBookMarkView.setShowEmptyView(NoResultListitem.Type.BM_OFFER, 0, false, -1, R.string.no_result_bm_offers);
                        mWaterfullBookMarkView.notifyDataSetChanged();
                    }
                }

                // Rebuilds the menu so that onCreateOptionsMenu sees the new done flags and cache
                // sizes.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onFailure(int statusCode, int tag, Exception error, OfferSnapListModel parsedObject) {
                if (getActivity() == null) {
                    return;
                }
                if (!isBookmark) {
                    mLoadMoreItem.showRetryButton(true);
                    mWaterfullView.notifyDataSetChanged();

                    ViewAnimations.slideBottomMargin(mLayoutFilter, 250, ViewAnimations.dpToPx(getResources(), 12), false);

                    // The spinner is hidden only if the full list has nothing to show; an error on
                    // a later page leaves it visible.
                    if (mListener != null && mAdapter.getDataCount() == 0) {
                        mListener.setShowSpinner(false);
                    }
                } else {
                    mBookmarkLoadMoreItem.showRetryButton(true);
                    mWaterfullBookMarkView.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sort order sent by doDownload; set from a filter or to Distance when a location arrives, and
     * null until then.
     */
    private Filter.SortBy filterSoryBy;

    private void requestFilterStatistic() {
        int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
        SnapApiClient.getInstance().getOfferFilterStatistic(getActivity(), cityId, OfferListFragment.class,
                new ApiCallback<FilterStatisticApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int tag, byte[] rawResponse, FilterStatisticApiModel parsedObject) {
                        // Statistics are kept only while the fragment is available and the
                        // response carries items; a failure leaves the old value.
                        if (isFragmentAvailable()) {

                            if (parsedObject != null) {
                                if (parsedObject.items != null) {
                                    filterStatisticModel = parsedObject.items;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int tag, Exception error, FilterStatisticApiModel parsedObject) {
                    }
                });
    }

    /**
     * A null filter is ignored. Otherwise the full list is reset to offset 0, its cache and
     * adapter are emptied, and both statistics and the first page are requested again. The
     * bookmark list is left as it is.
     */
    public void setPoiFilter(Filter filter) {
        if (filter != null) {
            poiFilter = filter;
            ViewAnimations.slideBottomMargin(mLayoutFilter, 250, ViewAnimations.dpToPx(getResources(), 12), false);

            filterSoryBy = filter.sortBy;

            String desc = Filter.getFilterDisplayText(getActivity(), filter);
            if (!StringUtils.isEmpty(desc)) {
                mTextViewFilterDesc.setText(desc);
                mTextViewFilterDesc.setVisibility(View.VISIBLE);
            } else {
                mTextViewFilterDesc.setVisibility(View.GONE);
            }
            mDownloadedItems.clear();
            mAdapter.clear();
            mAdapter.setLoading(mLoadMoreItem);
            mWaterfullView.notifyDataSetChanged();
            mStartAt = 0;
            requestFilterStatistic();
            doDownload(false);
        }
    }

    public void onSpinnerItemSelected(int index) {

        // The bookmark branch always reloads from offset 0, while any other index rebuilds the
        // full list from its cache without a request.
        if (mCurrentSpinnerIndex != index) {
            mCurrentSpinnerIndex = index;
        }

        int cityId = CityManager.getInstance(getActivity()).getLivingCityId();

        switch (mCurrentSpinnerIndex) {
            case 1:
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Offer.Listing", "Bkm", "cityID:" + cityId);
                mBookmarkStartAt = 0;
                mBookmarkDownloadedItems.clear();
                mBookmarkAdapter.clear();
                mBookmarkAdapter.setLoading(mBookmarkLoadMoreItem);
                doDownload(true);

                mWaterfullView.setVisibility(View.GONE);
                mWaterfullBookMarkView.setVisibility(View.VISIBLE);

                ViewAnimations.slideBottomMargin(mLayoutFilter, 250, ViewAnimations.dpToPx(getResources(), 12), false);

                sendGA();
                break;
            default:
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Offer.Listing", "showAll", "cityID:" + cityId);
                if (mAdapter != null) {
                    mAdapter.clear();

                    mAdapter.addAll(mDownloadedItems);
                    // Load-more is kept when the cached count is an exact multiple of
                    // pageSize. If that were 20: 40 items keeps it, 45 drops it, and 0 keeps
                    // it.
                    if (mDownloadedItems.size() % StorageConfig.pageSize == 0) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }

                    mWaterfullView.notifyDataSetChanged();
                }

                mWaterfullView.setVisibility(View.VISIBLE);
                mWaterfullBookMarkView.setVisibility(View.GONE);

                ViewAnimations.slideBottomMargin(mLayoutFilter, 250, ViewAnimations.dpToPx(getResources(), 12), true);

                sendGA();
                break;
        }
    }

    private SnapLocation nearbyLocation;

    /**
     * A fresh location switches sorting to distance and reloads the full list. The existing cache
     * and offset are not reset here.
     */
    @Override
    public void onReceivedLocation(LocationFinder locationFinder, SnapLocation snapLocation) {
        filterSoryBy = Filter.SortBy.Distance;
        nearbyLocation = snapLocation;
        doDownload(false);
    }

    @Override
    public void onFailedLocation(LocationFinder locationFinder) {
        doDownload(false);
    }

    /**
     * Implemented by the host activity, which owns the list spinner: it reports the shown position
     * and is told when the spinner may be shown.
     */
    public interface InteractionListener {
        void setShowSpinner(boolean show);

        int getSpinnerPosition();
    }
}
