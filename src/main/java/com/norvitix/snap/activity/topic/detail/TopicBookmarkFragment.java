/*
 * Shows a topic's bookmarked restaurants as a paged waterfall list below a collapsing header.
 * Pages come from SnapApiClient.getTopicDishByRestaurant with filter, sort, paging and language
 * parameters, and are turned into RestaurantPhotoListItem rows. Every reset empties the adapter,
 * puts headerItem back at position 0, re-adds the load-more row, notifies the view and returns
 * mStart to 0. The load-more row's callbacks then call doDownload for signed-in users or show a
 * login empty view for guests. A local bookmark broadcast, location updates, filter changes and
 * externally supplied POI lists all go through that same reset-then-load cycle or patch rows in
 * place.
 */
package com.norvitix.snap.activity.topic.detail;

import unnamed.DeviceUtils;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;

import unnamed.SnapApiClient;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.StringUtils;
import unnamed.OpenSnapAuth;
import unnamed.ResponseCallback;
import unnamed.LocationFinder;
import unnamed.StorageConfig;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.UserPrefs;

/**
 * Acts as the header-effect client for the parent TopicDetailFragment and as a LocationFinder
 * listener for distance sorting.
 */
public class TopicBookmarkFragment extends OpenSnapListSuperFragment implements HeaderImageEffectClient, LocationFinder.LocationListener {

    private WaterfullView mWaterfullView;
    private MultiTypeListAdapter mAdapter;
    private OpenSnapLoadMoreListItem mLoadMoreItem;

    private HeaderImageEffectHost mHeaderEffectHost;

    /**
     * Page size sent as "rows". A returned page at least this long keeps the load-more row; a
     * shorter one ends paging.
     */
    private int mRows = StorageConfig.largePageSize;
    /**
     * Holds a built page while addListitemToView is false, until addListitemToView() appends it
     * and sets this back to null.
     */
    private ArrayList<RestaurantPhotoListItem> tempitem;
    /**
     * Offset sent as "startAt". It grows only by the number of rows actually appended to the
     * adapter and is reset to 0 by every reset path.
     */
    private int mStart = 0;
    /**
     * Sent as "GroupMaxItemCount": 4 here, raised to 7 on tablets in onViewCreated.
     */
    private int mGroupMaxItemCount = 4;
    /**
     * Static, so one value is shared by every instance of this fragment. While false, downloaded
     * pages are parked in tempitem instead of being shown.
     */
    public static boolean addListitemToView = false;

    /**
     * One-shot switch: the next doDownload sends the filter analytics event, then clears it.
     */
    public boolean needGA = false;
    /**
     * Position used for the "Geo" parameter and for each row's distance. It is seeded in onCreate
     * and replaced by location callbacks or updateListWithNewLocation.
     */
    private SnapLocation nearbyLocation;
    private boolean mShouldSkipDistrick = false;
    /**
     * Set by updatePoiData so that one later non-empty download result is thrown away instead of
     * being mixed into the supplied list.
     */
    private boolean mRequestCanceled = false;


    private Filter filter;
    private Filter.SortBy filterSortBy;
    private String filterSourcesLabel;

    private TopicModel mTopic;
    private boolean mIsSubTopicVisible;
    private int mCity;
    private TopicDetailFragment.Point mPoint;
    private BroadcastReceiver mGPSReceiver;

    public RecyclerView.OnScrollListener onScrollListener;


    private TopicDetailFragment.FragmentInteractionListener mListener;
    private TopicDetailFragment parentFragment;

    public HeaderImageEffectItem headerItem;

    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;
    private PoiModel mPoiForNewPhoto;

    /**
     * Every POI received so far, across pages or from updatePoiData. Its emptiness decides whether
     * an empty result shows the no-result view. getPoisData returns this same list.
     */
    private ArrayList<PoiModel> poiModels = new ArrayList<PoiModel>();

    /**
     * Point is stored as its ordinal, and onViewCreated turns it back with Point.values(), so the
     * enum order must stay stable.
     */
    public static TopicBookmarkFragment newInstance(TopicModel topicData, boolean isVisible, int cityId, TopicDetailFragment.Point point) {
        TopicBookmarkFragment fragment = new TopicBookmarkFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_data", topicData);
        args.putBoolean("sub_topic_visibility", isVisible);
        args.putInt("cityId", cityId);
        args.putInt("Point", point.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public TopicBookmarkFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds nearbyLocation from the last known fix so a distance sort can send "Geo" before
        // any new location arrives.
        if ((LocationFinder.getInstance(getActivity()).getLastLocation() != null)) {
            nearbyLocation = LocationFinder.getInstance(getActivity()).getLastLocation();
        }
    }

    /**
     * Reacts to "broadcast_bookmark_poi". If the parent is showing the bookmarked-POI tab, it
     * updates matching rows in place. Otherwise, for signed-in users, it resets the list so it is
     * fetched again from offset 0.
     */
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (parentFragment != null && parentFragment.getTopicDetailFragmentCurrentView() == TopicDetailFragment.Index.BookmarkedPoi.ordinal()) {
                // find snapPoiId
                int snapPoiId = intent.getIntExtra("snap_id", -1);
                // Falls back to the "or_id" extra when "snap_id" is missing. -1 means neither
                // extra was present.
                if (snapPoiId == -1) {
                    snapPoiId = intent.getIntExtra("or_id", -1);
                }
                // find bookmarked
                boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
                if (snapPoiId != -1) {
                    if (mAdapter != null) {
                        if (mAdapter.getDataCount() > 0) {
                            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                ListItem item = mAdapter.get(i);
                                if (item instanceof RestaurantPhotoListItem) {
                                    if (((RestaurantPhotoListItem) item).restaurant != null) {
                                        // The id is compared to both SnapPoiId and OrPoiId, so
                                        // either id form in the broadcast finds the row. Every
                                        // matching row is updated and redrawn, not just the first.
                                        if ((((RestaurantPhotoListItem) item).restaurant.SnapPoiId == snapPoiId ||
                                                ((RestaurantPhotoListItem) item).restaurant.OrPoiId == snapPoiId)) {
                                            // set new bookmarked values for poi
                                            ((RestaurantPhotoListItem) item).restaurant.isBookmarked = isBookmarked;
                                            // update UI
                                            mAdapter.notifyItemChanged(i);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (!OpenSnapAuth.isGuest()) {
                // Reset branch: after this the list holds only the header and the load-more row,
                // and mStart is 0, so the next load starts from the first page.
                mAdapter.clear();
                poiModels.clear();
                mAdapter.add(headerItem);
                mAdapter.setLoading(mLoadMoreItem);
                mWaterfullView.notifyDataSetChanged();
                mStart = 0;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered per view here and unregistered in onDestroyView, so the receiver lives
        // exactly as long as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
        return inflater.inflate(R.layout.fragment_waterful_list_no_headerview, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class, the same tag doDownload uses, before the view
        // goes away.
        SnapApiClient.getInstance().cancel(TopicBookmarkFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof TopicDetailFragment.FragmentInteractionListener) {
            mListener = (TopicDetailFragment.FragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mGPSReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWaterfullView = (WaterfullView) view.findViewById(R.id.list_content);
        // The first successful page must not call addPage. onSuccess sets this back to true, so
        // only later pages report a new page.
        this.setNeedAdd(false);

        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }

        // All arguments come from newInstance. cityId defaults to the user's living city, and
        // Point defaults to ordinal 0.
        if (getArguments() != null) {
            mTopic = (TopicModel) getArguments().getSerializable("topic_data");
            mIsSubTopicVisible = getArguments().getBoolean("sub_topic_visibility");
            mCity = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());
            mPoint = TopicDetailFragment.Point.values()[getArguments().getInt("Point", 0)];
        }

        // Both callbacks behave the same way. Signed-in users fetch the next page. Guests get the
        // TOPIC_BOOKMARKED empty view with a login analytics tag, since bookmarks need an account.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {

            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                if (!OpenSnapAuth.isGuest()) {
                    doDownload();

                } else {
                    // Removes the loading row first. The header is then put back at position 0 so
                    // the empty view sits under it at the host's header height.
                    mAdapter.setLoading(null);
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.TOPIC_BOOKMARKED, mHeaderEffectHost.getHeaderHeight(), true);
                    mWaterfullView.getNoResultListitem().setGA("Topic.3rd.Level", "Login", mTopic.id + "");
                    mAdapter.add(0, headerItem);
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                if (!OpenSnapAuth.isGuest()) {
                    doDownload();

                } else {
                    mAdapter.setLoading(null);
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.TOPIC_BOOKMARKED, mHeaderEffectHost.getHeaderHeight(), true);
                    mWaterfullView.getNoResultListitem().setGA("Topic.3rd.Level", "Login", mTopic.id + "");
                    mAdapter.add(0, headerItem);
                    mWaterfullView.notifyDataSetChanged();
                }
            }
        };

        mAdapter = new MultiTypeListAdapter();

        // A visible sub-topic bar needs the taller header, filter_header_height_2. Otherwise
        // filter_header_height_1 is used.
        if (mIsSubTopicVisible) {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.filter_header_height_2));
        } else {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.filter_header_height_1));
        }
        // The header is always adapter position 0. getHeaderPlaceHolder relies on this by
        // returning the view's first child.
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);

        // The parent is found by fragment tag. If it is missing, mHeaderEffectHost stays null and
        // every later header-height call depends on it.
        parentFragment = (TopicDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (parentFragment != null) {
            mHeaderEffectHost = parentFragment;
        }

        mWaterfullView.setAdapter(mAdapter);
        // The scroll listener drives the header image effect and also forwards to the public
        // onScrollListener field, so that field must be set before this runs.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, onScrollListener));

        // Keeps the tapped restaurant in mPoiForNewPhoto and opens the upload flow only when the
        // host activity is an UploadPhotoHost.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {

            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                mPoiForNewPhoto = item.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };
    }

    /**
     * Switches topics: cancels requests in flight, drops any parked page and stored models, then
     * resets to header plus loading row so the new topic loads from offset 0.
     */
    public void reloadWithDifferentTopic(TopicModel topicData) {
        SnapApiClient.getInstance().cancel(TopicBookmarkFragment.class);
        tempitem = null;
        mStart = 0;
        mTopic = topicData;
        poiModels.clear();
        mAdapter.clear();
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setSortBy(Filter.SortBy filterSortBy) {
        this.filterSortBy = filterSortBy;
    }

    public void setFilterSourcesLabel(String filterSourcesLabel) {
        this.filterSourcesLabel = filterSourcesLabel;
    }

    /**
     * The shared reset. It also reapplies the host's current header height so the header stays
     * consistent after the rows vanish.
     */
    public void clearAll() {
        mAdapter.clear();
        poiModels.clear();
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());

        mStart = 0;
    }

    /**
     * Guests are ignored. A distance sort first needs a location, and the reset happens in
     * onReceivedLocation. Every other sort resets right away.
     */
    public void applyFilter() {
        if (!OpenSnapAuth.isGuest()) {
            if (filterSortBy == Filter.SortBy.Distance) {
                SnapLocation location = LocationFinder.getInstance(getActivity()).getLastLocation();
                if (location != null) {
                    // request a fresh location when the last one is older than a minute
                    if ((System.currentTimeMillis() - location.getTime()) > 60000) {
                        // For example, a fix taken 90 s ago gives 90000 > 60000, so a new one is
                        // requested. Its receiver is kept for unregistering in onDestroy.
                        mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                    } else {
                        // A fix under a minute old is used directly, through the same callback a
                        // fresh fix would take.
                        onReceivedLocation(LocationFinder.getInstance(getActivity()), location);
                    }
                } else {
                    mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                }
            } else {
                clearAll();
            }
        }
    }

    /**
     * Builds the query and the analytics string, then requests the page at mStart. The results go
     * through onSuccess and onFailure below.
     */
    private void doDownload() {
        String strFilterGA = "";
        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        // use common filter apply method
        if (getActivity() instanceof TopicDetailActivity && filter != null) {
            Filter mFilter = new Filter();
            param = mFilter.applyFilter(filter);
            strFilterGA += mFilter.getFilterGA();
        }
        if (filterSortBy != null) {
            if (filterSortBy == Filter.SortBy.Distance) {
                Pair<String, String> sortByDistance = new Pair<String, String>("SortBy", "Distance");
                strFilterGA += "Sort: Distance;";
                param.add(sortByDistance);
                // "Geo" is the coordinate-system name, latitude and longitude joined by commas,
                // for example "<name>,10.5,20.25". It is left out when no location is known.
                if (nearbyLocation != null) {
                    String geoVal = "" + LocationFinder.CoordinateSystem.WGS84.getName();
                    geoVal += "," + nearbyLocation.getLatitude();
                    geoVal += "," + nearbyLocation.getLongitude();
                    Pair<String, String> poi = new Pair<String, String>("Geo", "" + geoVal);
                    param.add(poi);
                }
            } else if (filterSortBy == Filter.SortBy.TopRated) {
                Pair<String, String> sortByTopRated = new Pair<String, String>("SortBy", "ORScore");
                strFilterGA += "Sort: ORScore;";
                param.add(sortByTopRated);
            } else if (filterSortBy == Filter.SortBy.PublishTime) {
                Pair<String, String> sortByPublishTime = new Pair<String, String>("SortBy", "PublishTime");
                strFilterGA += "Sort: PublishTime;";
                param.add(sortByPublishTime);
            } else if (filterSortBy == Filter.SortBy.MostBooked) {
                Pair<String, String> sortByBookmark = new Pair<String, String>("SortBy", "Bookmark");
                strFilterGA += "Sort: Bookmark;";
                param.add(sortByBookmark);
            }
        }
        // The analytics string always ends with the city, then any sources label, for example
        // "Sort: ORScore;CityID: 3;".
        strFilterGA += "CityID: " + CityManager.getInstance(getActivity()).getLivingCityId() + ";";
        if (!StringUtils.isEmpty(filterSourcesLabel)) {
            strFilterGA += filterSourcesLabel;
        }
        if (needGA) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.Topic.MyBookmark", strFilterGA);
            needGA = false;
        }
        // Stops before the request if the fragment has lost its activity, since the language
        // lookup and the call need it.
        if (getActivity() == null)
            return;
        LanguageManager manager = LanguageManager.getInstance(getActivity().getApplicationContext());

        // Paging, language, group size and the bookmarkedOnly flag are always added after the
        // filter and sort pairs.
        Pair<String, String> offset = new Pair<String, String>("startAt", "" + mStart);
        Pair<String, String> rows = new Pair<String, String>("rows", "" + mRows);
        Pair<String, String> lang = new Pair<String, String>("Lang", "" + manager.getLanguage().getLangCode());
        Pair<String, String> itemCount = new Pair<String, String>("GroupMaxItemCount", "" + mGroupMaxItemCount);
        Pair<String, String> bookmarkOnly = new Pair<String, String>("bookmarkedOnly", "true");
        param.add(offset);
        param.add(rows);
        param.add(lang);
        param.add(itemCount);
        param.add(bookmarkOnly);
        // The city limit is added only when the screen was not opened from the Bookmark point.
        if (mPoint != TopicDetailFragment.Point.Bookmark) {
            Pair<String, String> cityParam = new Pair<String, String>("cityId", "" + mCity);
            param.add(cityParam);
        }

        SnapApiClient.getInstance().getTopicDishByRestaurant(getActivity(), mTopic.id, param, TopicBookmarkFragment.class, new ResponseCallback<SearchRestaurantApiModel>() {


            @Override
            public void onSuccess(int statusCode, int requestId, byte[] rawData, SearchRestaurantApiModel data) {
                if (getActivity() == null) {
                    return;
                }
                // A non-empty page is built into rows. An empty or missing page means the list is
                // empty or has reached its end.
                if (data != null && data.poiModels != null && data.poiModels.size() > 0) {
                    // The flag is used up only here, so exactly one non-empty result after
                    // updatePoiData is dropped.
                    if (mRequestCanceled) {
                        mRequestCanceled = false;
                        return;
                    }
                    ArrayList<PoiModel> models = data.poiModels;
                    ArrayList<RestaurantPhotoListItem> list = new ArrayList<RestaurantPhotoListItem>();
                    for (PoiModel poiModel : models) {
                        // Each row gets the user ids, this fragment, the upload listener and the
                        // current location. It is tagged isTopicBookmark for analytics and
                        // initialised with initSubItem.
                        RestaurantPhotoListItem item = new RestaurantPhotoListItem(poiModel, UserPrefs.getUserId(), UserPrefs.getSsoUserId(), getActivity(), TopicBookmarkFragment.this, mPhotoUploadListener);
                        item.setUserLocation(nearbyLocation);
                        item.type = RestaurantPhotoListItem.GAType.isTopicBookmark;
                        item.topicID = mTopic.id;
                        item.initSubItem();
                        list.add(item);
                    }
                    // The models are stored even when the rows are parked, so poiModels can run
                    // ahead of what the adapter shows.
                    poiModels.addAll(models);
                    if (addListitemToView) {
                        mAdapter.addAll(list);
                        mStart = mStart + list.size();
                        // For example, with mRows 20: a 20-item page moves mStart from 0 to 20 and
                        // keeps the load-more row, while a 12-item page removes it and ends
                        // paging.
                        if (models.size() >= mRows) {
                            mAdapter.setLoading(mLoadMoreItem);
                        } else {
                            mAdapter.setLoading(null);
                        }
                        mWaterfullView.notifyDataSetChanged();
                    } else {
                        tempitem = list;
                    }
                    // addPage and the paging listener run for every successful page except the
                    // first after onViewCreated.
                    if (isNeedAdd()) {
                        addPage();
                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }
                    setNeedAdd(true);

                    if (mListener != null) {
                        mListener.showMapIcon(true);
                    }
                } else if (poiModels.size() < 1) {
                    mAdapter.setLoading(null);
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_search);
                    mAdapter.add(0, headerItem);
                    mWaterfullView.notifyDataSetChanged();
                } else {
                    mAdapter.setLoading(null);
                    mWaterfullView.notifyDataSetChanged();
                }


            }


            @Override
            public void onFailure(int statusCode, int requestId, Exception error, SearchRestaurantApiModel rawData) {
                if (getActivity() == null) {
                    return;
                }
                if (mListener != null) {
                    mListener.showMapIcon(false);
                }
                // On failure the load-more row stays and shows its retry button. A retry goes
                // through onRetryPressed and downloads again from the same mStart.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns on direct display and flushes any parked page, using the same offset and end-of-list
     * rule as onSuccess.
     */
    public void addListitemToView() {
        addListitemToView = true;
        if (tempitem != null) {
            mAdapter.addAll(tempitem);
            mStart = mStart + tempitem.size();
            if (tempitem.size() >= mRows) {
                mAdapter.setLoading(mLoadMoreItem);
            } else {
                mAdapter.setLoading(null);
            }
            mWaterfullView.notifyDataSetChanged();
            tempitem.clear();
            tempitem = null;
        }
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Relies on the header row being position 0 of the adapter.
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onReceivedLocation(LocationFinder host, SnapLocation location) {
        // Keeps a copy of the fix and resets the list, so a distance-sorted load starts from
        // offset 0 with "Geo" set. A null location is ignored.
        if (location != null) {
            nearbyLocation = new SnapLocation(location);
            clearAll();
        }
    }

    @Override
    public void onFailedLocation(LocationFinder host) {
        //do nothing
    }

    /**
     * Forces a distance sort around the given coordinates. Pending requests are cancelled and the
     * retry state cleared before resetting, so the next load uses the new point.
     */
    public void updateListWithNewLocation(double lati, double longi) {
        SnapApiClient.getInstance().cancel(TopicBookmarkFragment.class);
        mShouldSkipDistrick = true;
        filterSortBy = Filter.SortBy.Distance;
        nearbyLocation = new SnapLocation("");
        nearbyLocation.setLatitude(lati);
        nearbyLocation.setLongitude(longi);
        mLoadMoreItem.showRetryButton(false);
        clearAll();
    }

    /**
     * Shows a POI list supplied by the caller instead of a download. The flag also drops the next
     * non-empty download result. An empty list shows the no-result view instead.
     */
    public void updatePoiData(ArrayList<PoiModel> models) {
        mRequestCanceled = true;
        if (models.size() > 0) {
            SnapApiClient.getInstance().cancel(TopicBookmarkFragment.class);
            poiModels.clear();
            poiModels.addAll(models);
            ArrayList<RestaurantPhotoListItem> list = new ArrayList<RestaurantPhotoListItem>();
            for (PoiModel poiModel : models) {
                RestaurantPhotoListItem item = new RestaurantPhotoListItem(poiModel, UserPrefs.getUserId(), UserPrefs.getSsoUserId(), getActivity(), this, mPhotoUploadListener);
                item.setUserLocation(nearbyLocation);
                // These rows are tagged isTopic for analytics, unlike downloaded rows, which use
                // isTopicBookmark.
                item.type = RestaurantPhotoListItem.GAType.isTopic;
                item.topicID = mTopic.id;
                item.initSubItem();
                list.add(item);
            }
            mAdapter.setLoading(null);
            mAdapter.addAll(list);

        } else {
            mAdapter.setLoading(null);
            mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_search);
            mAdapter.add(0, headerItem);
        }
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, so callers see later pages and resets.
     */
    public ArrayList<PoiModel> getPoisData() {
        return poiModels;
    }


}
