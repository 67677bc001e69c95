/*
 * Shows a topic's restaurants as a paged, scrolling list below a shared header. Each page comes
 * from the topic-by-restaurant API, and each returned POI becomes a photo list item. onViewCreated
 * reads the arguments and builds an adapter holding the header item and a load-more item; reaching
 * that item, or pressing its retry, runs doDownload, which builds filter, sort, paging, language
 * and city parameters and appends the result. A page is held in tempitem until the static
 * addListitemToView flag and the related editor picks (delivered through notifyToLoad) both allow
 * it to be shown. Filter, sort and location changes restart paging through clearAll, updatePoiData
 * swaps in a supplied list, and a local broadcast keeps bookmark flags current.
 */
package com.norvitix.snap.activity.topic.detail;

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
import com.norvitix.snap.activity.editorPick.EditorPickDetailActivity;
import com.norvitix.snap.activity.editorPick.EditorRelatedTopicListItem;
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

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.BaseListItem;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.SnapApiClient;
import unnamed.LocationFinder;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.TopicSummaryModel;
import unnamed.UserPrefs;

public class TopicRestaurantFragment extends OpenSnapListSuperFragment implements HeaderImageEffectClient, LocationFinder.LocationListener {

    /**
     * Static, so it is shared by every instance. Once addListitemToView() sets it, pages that
     * arrive go straight into the adapter instead of being parked in tempitem; the shown code
     * never sets it back to false.
     */
    public static boolean addListitemToView = false;
    private WaterfullView mWaterfullView;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private MultiTypeListAdapter mAdapter;
    //paging
    private int mRows = StorageConfig.largePageSize;
    /**
     * Offset sent as "startAt". It grows by the number of POIs in each page and goes back to 0 in
     * clearAll and reloadWithDifferentTopic.
     */
    private int mStart = 0;
    /**
     * Sent as GroupMaxItemCount; onViewCreated raises it to 7 on tablets.
     */
    private int mGroupMaxItemCount = 4;
    public HeaderImageEffectItem headerItem;
    private HeaderImageEffectHost mHeaderEffectHost;
    private TopicModel mTopic;
    public boolean needGA = false;
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;
    private PoiModel mPoiForNewPhoto;
    private boolean mShouldSkipDistrick = false;
    /**
     * Set by updatePoiData so that the next non-empty API response is thrown away once; onSuccess
     * clears it again when it does so.
     */
    private boolean mRequestCanceled = false;
    /**
     * Used both for the Geo parameter when sorting by distance and by each list item to show its
     * distance.
     */
    private SnapLocation nearbyLocation;
    private int mCity;
    private boolean mIsSubTopicVisible;
    private TopicDetailFragment.FragmentInteractionListener mListener;
    private TopicDetailFragment.Point mPoint;
    private BroadcastReceiver mGPSReceiver;

    private Filter.SortBy filterSortBy;
    private Filter filter;
    private String filterSourcesLabel;

    private ArrayList<TopicSummaryModel> relatedEditorPick;
    /**
     * Items of a page that arrived before display was allowed; addListitemToView() adds them to
     * the adapter and sets this back to null.
     */
    private ArrayList<BaseListItem> tempitem;
    /**
     * Position of the next related editor pick that updateItemList will use.
     */
    private int currentRelatedEditorPickIndex = 0;
    private boolean isRelatedEditorPickReady = false;
    private ListItemClickListener<EditorRelatedTopicListItem> editorPickOnclicListener;
    public RecyclerView.OnScrollListener onScrollListener;
    /**
     * Becomes true after the first non-empty page and is reset in onViewCreated; notifyToLoad
     * checks it to decide whether a parked page can be shown.
     */
    private boolean isDataReady = false;
    /**
     * POIs added up across pages; onSuccess uses the total to work out the current page, and
     * getPoisData returns it.
     */
    private ArrayList<PoiModel> poiModels = new ArrayList<>();

    /**
     * Point is stored as its ordinal and turned back into the enum through Point.values() in
     * onViewCreated.
     */
    public static TopicRestaurantFragment newInstance(TopicModel topicModel, boolean shouldShowSubTopicList, int cityId, TopicDetailFragment.Point point) {
        TopicRestaurantFragment fragment = new TopicRestaurantFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_data", topicModel);
        args.putBoolean("sub_topic_visibility", shouldShowSubTopicList);
        args.putInt("cityId", cityId);
        args.putInt("Point", point.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public TopicRestaurantFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts from the last known fix so items can show distances before any new location
        // request is made.
        if ((LocationFinder.getInstance(getActivity()).getLastLocation() != null)) {
            nearbyLocation = LocationFinder.getInstance(getActivity()).getLastLocation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
        return inflater.inflate(R.layout.fragment_waterful_view, container, false);
    }

    @Override
    public void onDestroyView() {
        // Requests are tagged with this class in doDownload, so this stops pending pages from
        // reaching a view that is gone.
        SnapApiClient.getInstance().cancel(TopicRestaurantFragment.class);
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
        // Drops the GPS receiver that applyFilter got from requestLocation.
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
        isDataReady = false;
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterful_view);
        // Tablets ask for 7 grouped items per restaurant instead of 4.
        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }
        if (getArguments() != null) {
            mTopic = (TopicModel) getArguments().getSerializable("topic_data");
            mIsSubTopicVisible = getArguments().getBoolean("sub_topic_visibility");
            // Falls back to the user's living city when no cityId argument was given.
            mCity = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());
            // A missing "Point" argument reads as 0, which selects the first constant.
            mPoint = TopicDetailFragment.Point.values()[getArguments().getInt("Point", 0)];
        }
        // With this false, the first successful page does not call setCurrentPage or newPage;
        // onSuccess sets it to true so every later page does.
        setNeedAdd(false);
        // Both callbacks call doDownload, so reaching the item fetches the next page from mStart,
        // and retry asks for the same offset again.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                doDownload();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                doDownload();
            }
        };

        mAdapter = new MultiTypeListAdapter();
        // The header is taller when the sub-topic tab is shown.
        if (mIsSubTopicVisible) {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.topic_detail_header_height));
        } else {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.topic_detail_header_not_show_subtab_height));
        }
        // The header is always the first adapter item, and every reset path adds it back before
        // setting the load-more item.
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        // The header effect host is the TopicDetailFragment found by this tag; if it isn't found,
        // mHeaderEffectHost stays unset.
        TopicDetailFragment topic = (TopicDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (topic != null) {
            mHeaderEffectHost = topic;
        }
        mWaterfullView.setAdapter(mAdapter);
        // The listener wraps the public onScrollListener, so that field has to be set before
        // onViewCreated runs to be included.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, onScrollListener));
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                // Stores the tapped restaurant, then asks the host activity to start a photo
                // upload only if it implements UploadPhotoHost.
                mPoiForNewPhoto = item.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };
        editorPickOnclicListener = new ListItemClickListener<EditorRelatedTopicListItem>() {
            @Override
            public void onClickListener(EditorRelatedTopicListItem item) {
                // Records the tap with the topic id, then opens the detail screen with the pick
                // passed as a serializable extra.
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Others", "RelatedTopic", "TpID:" + item.editorPick.id);
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorPickDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("editorPick", item.editorPick);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
    }

    /**
     * Resets paging for a new topic. It cancels pending requests, drops any parked page of the old
     * topic, and puts back the header and load-more item, so the first page of the new topic loads
     * when that item is reached.
     */
    public void reloadWithDifferentTopic(TopicModel model) {
        SnapApiClient.getInstance().cancel(TopicRestaurantFragment.class);
        tempitem = null;
        mStart = 0;
        mTopic = model;
        poiModels.clear();
        mAdapter.clear();
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * These setters only store values; they take effect on the next doDownload, usually after
     * applyFilter restarts paging.
     */
    public void setSortBy(Filter.SortBy sortBy) {
        filterSortBy = sortBy;
    }

    public void setFilterSourcesLabel(String filterSourcesLabel) {
        this.filterSourcesLabel = filterSourcesLabel;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Setting mStart to 0 and putting back the load-more item makes the next load fetch page one
     * with the current filter and sort.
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

    public void applyFilter() {
        // Distance sorting needs a position. A last fix younger than one minute (60000 ms) is used
        // at once; an older or missing fix starts a request whose result comes back through
        // onReceivedLocation. For example, a fix 90000 ms old leads to a request. Any other sort
        // restarts the list immediately.
        if (filterSortBy == Filter.SortBy.Distance) {
            SnapLocation sl = LocationFinder.getInstance(getActivity()).getLastLocation();
            if (sl != null) {
                if (System.currentTimeMillis() - sl.getTime() > 1 * 60 * 1000) {
                    mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                } else {
                    onReceivedLocation(LocationFinder.getInstance(getActivity()), sl);
                }
            } else {
                mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
            }
        } else {
            clearAll();
        }
    }

    /**
     * Builds the query in this order: filter parameters, sort, paging, language, group size, and
     * then city. At the same time it builds an analytics string describing the same choices.
     */
    private void doDownload() {
        String ga = "";
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        if (getActivity() instanceof TopicDetailActivity) {
            if (filter != null) {
                // Filter parameters are applied only inside TopicDetailActivity; a new Filter
                // turns the stored filter into parameters and analytics text, and its list
                // replaces params.
                Filter tempFilter = new Filter();
                params = tempFilter.applyFilter(filter);
                ga += tempFilter.getFilterGA();
            }
        }
        if (filterSortBy != null) {
            if (filterSortBy == Filter.SortBy.Distance) {
                Pair<String, String> param = new Pair<>("SortBy", "Distance");
                ga += "Sort: Distance;";
                params.add(param);
                // The Geo value is "coordinate system name,latitude,longitude". Without a known
                // location, SortBy=Distance is sent without Geo.
                if (nearbyLocation != null) {
                    String geoCodeTypeName = "";
                    geoCodeTypeName += LocationFinder.CoordinateSystem.WGS84.getName();
                    geoCodeTypeName += "," + nearbyLocation.getLatitude();
                    geoCodeTypeName += "," + nearbyLocation.getLongitude();
                    param = new Pair<>("Geo", "" + geoCodeTypeName);
                    params.add(param);
                }
            } else if (filterSortBy == Filter.SortBy.TopRated) {
                Pair<String, String> param = new Pair<>("SortBy", "ORScore");
                ga += "Sort: ORScore;";
                params.add(param);
            } else if (filterSortBy == Filter.SortBy.PublishTime) {
                Pair<String, String> param = new Pair<>("SortBy", "PublishTime");
                ga += "Sort: PublishTime;";
                params.add(param);
            } else if (filterSortBy == Filter.SortBy.MostBooked) {
                Pair<String, String> param = new Pair<>("SortBy", "Bookmark");
                ga += "Sort: Bookmark;";
                params.add(param);
            }
        }
        ga += "CityID: " + CityManager.getInstance(getActivity()).getLivingCityId() + ";";
        if (!StringUtils.isEmpty(filterSourcesLabel)) {
            ga += filterSourcesLabel;
        }
        // needGA is a one-shot flag: the filter event is tracked for one request and then cleared,
        // so later pages don't track it again.
        if (needGA) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.Topic.Restaurant", ga);
            needGA = false;
        }
        if (getActivity() == null) {
            return;
        }
        LanguageManager languageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
        Pair<String, String> startAt = new Pair<>("startAt", "" + mStart);
        Pair<String, String> rows = new Pair<>("rows", "" + mRows);
        Pair<String, String> lang = new Pair<>("Lang", "" + languageManager.getLanguage().getLangCode());
        Pair<String, String> groupMaxItemCount = new Pair<>("GroupMaxItemCount", "" + mGroupMaxItemCount);
        params.add(startAt);
        params.add(rows);
        params.add(lang);
        params.add(groupMaxItemCount);
        // The cityId parameter is left out when the screen was opened from the Bookmark point.
        if (mPoint != TopicDetailFragment.Point.Bookmark) {
            Pair<String, String> cityId = new Pair<>("cityId", "" + mCity);
            params.add(cityId);
        }

        // Tagging the request with this class lets the cancel calls elsewhere in this fragment
        // stop it.
        SnapApiClient.getInstance().getTopicDishByRestaurant(getActivity(), mTopic.id, params, TopicRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] rawResponse, SearchRestaurantApiModel response) {
                if (getActivity() == null) {
                    return;
                }
                // A null response or an empty list goes to the else branch, which either shows the
                // empty view or ends paging.
                if (response != null && response.poiModels != null && response.poiModels.size() > 0) {
                    // This is the one response updatePoiData asked to drop; clearing the flag lets
                    // later pages through.
                    if (mRequestCanceled) {
                        mRequestCanceled = false;
                        return;
                    }
                    ArrayList<PoiModel> poiModels = response.poiModels;
                    ArrayList<BaseListItem> items = new ArrayList<>();
                    for (PoiModel poiModel : poiModels) {
                        RestaurantPhotoListItem restaurantPhotoListItem = new RestaurantPhotoListItem(poiModel, UserPrefs.getUserId(), UserPrefs.getSsoUserId(), getActivity(), TopicRestaurantFragment.this, mPhotoUploadListener);
                        restaurantPhotoListItem.setUserLocation(nearbyLocation);
                        restaurantPhotoListItem.type = RestaurantPhotoListItem.GAType.isTopic;
                        restaurantPhotoListItem.topicID = mTopic.id;
                        restaurantPhotoListItem.initSubItem();
                        items.add(restaurantPhotoListItem);
                    }
                    // Counts POIs only, before any picks are inserted. For example, 20 POIs from
                    // startAt 0 make the next startAt 20.
                    mStart += items.size();
                    // A page of 20 or more POIs gets picks at index 10 and index 21; after the
                    // first insert the list has 21 items, so index 21 falls after the 20th POI. A
                    // page of 10 to 19 POIs gets one pick at index 10, and smaller pages get none.
                    if (isRelatedEditorPickReady && relatedEditorPick != null && relatedEditorPick.size() > 0) {
                        if (items.size() >= 20) {
                            updateItemList(items, 10);
                            updateItemList(items, 21);
                        } else if (items.size() >= 10) {
                            updateItemList(items, 10);
                        }
                    }
                    TopicRestaurantFragment.this.poiModels.addAll(poiModels);
                    // set current page
                    if (isNeedAdd()) {
                        // Page number is the total divided by mRows, rounded up. For example, with
                        // mRows 20 and 45 POIs, 45/20 is 2 with remainder 5, so the page is 3.
                        int currentPage = TopicRestaurantFragment.this.poiModels.size() / mRows;
                        if (TopicRestaurantFragment.this.poiModels.size() % mRows > 0) {
                            currentPage++;
                        }
                        setCurrentPage(currentPage);
                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }
                    setNeedAdd(true);
                    isDataReady = true;
                    // isDataReady was just set to true, so this depends only on the static flag
                    // and on whether the picks are ready. Otherwise the page is parked in
                    // tempitem, replacing any page parked before it.
                    if (addListitemToView && isDataReady && isRelatedEditorPickReady) {
                        mAdapter.addAll(items);
                        // This poiModels is the response's list, which hides the field here, so a
                        // full page keeps the load-more item.
                        if (poiModels.size() >= mRows) {
                            mAdapter.setLoading(mLoadMoreItem);
                        } else {
                            mAdapter.setLoading(null);
                        }
                        mWaterfullView.notifyDataSetChanged();
                    } else {
                        tempitem = items;
                    }
                    if (mListener != null) {
                        mListener.showMapIcon(true);
                    }
                } else {
                    // set empty view
                    if (poiModels.size() < 1) {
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
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception e, SearchRestaurantApiModel response) {
                if (getActivity() == null) {
                    return;
                }

                if (mListener != null) {
                    mListener.showMapIcon(false);
                }
                // Puts the load-more item back with its retry button showing; retry calls
                // doDownload with the same mStart.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();

            }
        });
    }

    /**
     * Each call uses up one pick. The pick is inserted only if its type is trending and the list
     * has at least i items; otherwise it is skipped but still counted as used.
     */
    private void updateItemList(ArrayList<BaseListItem> items, int i) {
        if (currentRelatedEditorPickIndex < relatedEditorPick.size()) {
            TopicSummaryModel item = relatedEditorPick.get(currentRelatedEditorPickIndex);
            if (item.objectType.equals(TopicModel.ObjectType.trending)) {
                EditorRelatedTopicListItem relatedListItem = new EditorRelatedTopicListItem(getActivity(), item, editorPickOnclicListener);
                if (items.size() >= i) {
                    items.add(i, relatedListItem);
                }
            }
            currentRelatedEditorPickIndex++;
        }
    }

    /**
     * Sets the shared flag and shows any parked page. The page keeps the load-more item if it has
     * at least mRows items, and this count includes any inserted pick rows.
     */
    public void addListitemToView() {
        addListitemToView = true;
        if (tempitem != null) {
            mAdapter.addAll(tempitem);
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
        // The header placeholder is whatever view is first among the waterfall view's children.
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onReceivedLocation(LocationFinder finder, SnapLocation sl) {
        if (sl != null) {
            nearbyLocation = new SnapLocation(sl);
            clearAll();
        }
    }

    @Override
    public void onFailedLocation(LocationFinder finder) {

    }

    /**
     * Cancels any pending page, switches to distance sorting at the given coordinates, hides the
     * retry button, and restarts paging from offset 0.
     */
    public void updateListWithNewLocation(double lat, double lng) {
        SnapApiClient.getInstance().cancel(TopicRestaurantFragment.class);
        mShouldSkipDistrick = true;
        filterSortBy = Filter.SortBy.Distance;
        nearbyLocation = new SnapLocation("");
        nearbyLocation.setLatitude(lat);
        nearbyLocation.setLongitude(lng);
        mLoadMoreItem.showRetryButton(false);
        clearAll();
    }

    /**
     * Replaces the list with the given POIs and no paging. mRequestCanceled is set even when the
     * list is empty, so the next non-empty API response is dropped. The load-more item is removed,
     * so no further pages are fetched.
     */
    public void updatePoiData(ArrayList<PoiModel> pois) {
        mRequestCanceled = true;
        if (pois.size() > 0) {
            SnapApiClient.getInstance().cancel(TopicRestaurantFragment.class);
            poiModels.clear();
            poiModels.addAll(pois);

            ArrayList<BaseListItem> items = new ArrayList<>();
            for (PoiModel poiModel : pois) {
                RestaurantPhotoListItem restaurantPhotoListItem = new RestaurantPhotoListItem(poiModel, UserPrefs.getUserId(), UserPrefs.getSsoUserId(), getActivity(), TopicRestaurantFragment.this, mPhotoUploadListener);
                restaurantPhotoListItem.setUserLocation(nearbyLocation);
                restaurantPhotoListItem.type = RestaurantPhotoListItem.GAType.isTopic;
                restaurantPhotoListItem.topicID = mTopic.id;
                restaurantPhotoListItem.initSubItem();
                items.add(restaurantPhotoListItem);
            }
            mAdapter.clear();
            mAdapter.add(headerItem);
            mAdapter.setLoading(null);
            mAdapter.addAll(items);
        } else {
            mAdapter.setLoading(null);
            mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_search);
            mAdapter.add(0, headerItem);
        }
        mWaterfullView.notifyDataSetChanged();
    }

    public ArrayList<PoiModel> getPoisData() {
        return poiModels;
    }

    /**
     * Reads the POI id from "snap_id", or from "or_id" when that is missing, with -1 meaning no
     * id, which is ignored. Each row whose restaurant has a matching SnapPoiId or OrPoiId gets the
     * new bookmark flag and is redrawn.
     */
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int poiId = intent.getIntExtra("snap_id", -1);
            if(poiId == -1)
            {
                poiId = intent.getIntExtra("or_id", -1);
            }
            boolean isBookmarkd = intent.getBooleanExtra("bookmarked", false);

            if (poiId != -1 && mAdapter != null && mAdapter.getDataCount() > 0) {

                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem item = mAdapter.get(i);
                    if (item instanceof RestaurantPhotoListItem && ((RestaurantPhotoListItem) item).restaurant != null) {
                        if (((RestaurantPhotoListItem) item).restaurant.SnapPoiId == poiId || ((RestaurantPhotoListItem) item).restaurant.OrPoiId == poiId) {
                            ((RestaurantPhotoListItem) item).restaurant.isBookmarked = isBookmarkd;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * Stores the picks and whether they are ready. If a page has already loaded, it shows the
     * parked page at once; picks are only inserted into pages that arrive after they are ready.
     */
    public void notifyToLoad(final ArrayList<TopicSummaryModel> relatedEditorPicks, boolean isReady) {
        this.relatedEditorPick = relatedEditorPicks;
        this.isRelatedEditorPickReady = isReady;
        if(isRelatedEditorPickReady && isDataReady){
            addListitemToView();
        }
    }
}
