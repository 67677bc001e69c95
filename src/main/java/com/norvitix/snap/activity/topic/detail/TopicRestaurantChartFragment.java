/*
 * Shows a topic's restaurants as a ranked, paged list, with a header row on top and a load-more
 * row that starts each request. When the load-more row reports loading or retry, doDownload builds
 * query pairs from the filter, sort order, language, group size and city. Its API callback wraps
 * each returned PoiModel in a RestaurantPhotoListItem numbered by mIndex, then appends it to both
 * the adapter and poiModels. clearAll and reloadWithDifferentTopic reset the list to header plus
 * load-more row and reset the paging counters. Distance sorting first makes sure a recent location
 * exists, and a local broadcast receiver keeps the bookmark flags of shown rows in step.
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
import com.norvitix.snap.activity.editorPick.EditorPickDetailActivity;
import com.norvitix.snap.activity.editorPick.EditorRelatedTopicListItem;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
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
import unnamed.CityManager;
import unnamed.SnapApiClient;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.StringUtils;
import unnamed.ResponseCallback;
import unnamed.LocationFinder;
import unnamed.StorageConfig;
import unnamed.TopicSummaryModel;
import unnamed.UserPrefs;

public class TopicRestaurantChartFragment extends OpenSnapSuperFragment implements HeaderImageEffectClient, LocationFinder.LocationListener {

    private ListItemClickListener<EditorRelatedTopicListItem> editorPickOnclicListener;
    private MultiTypeListAdapter mAdapter;
    private WaterfullView mWaterfullView;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private TopicDetailFragment.Point mPoint;
    /**
     * When true, the next doDownload sends one analytics event carrying the built filter label;
     * doDownload then sets it back to false.
     */
    public boolean needGA = false;
    /**
     * Pixel height handed to the header item; read from the arguments, falling back to
     * R.dimen.header_height.
     */
    private int headerHeight;
    public HeaderImageEffectItem headerItem;
    public RecyclerView.OnScrollListener onScrollListener;
    private Filter.SortBy filterSortBy;

    private String filterSourcesLabel;

    private boolean mIsSubTopicVisible;

    private TopicDetailFragment.FragmentInteractionListener mListener;
    private boolean mShouldSkipDistrick = false;

    private int mCity;

    /**
     * When set, the next non-empty response is dropped and the flag is cleared, so exactly one
     * reply is skipped.
     */
    private boolean mRequestCanceled = false;

    /**
     * Location used for the Geo parameter and given to each row for distance display; replaced by
     * a copy whenever a fix is received.
     */
    private SnapLocation nearbyLocation;
    private ArrayList<TopicSummaryModel> relatedEditorPick;
    private int currentRelatedEditorPickIndex = 0;
    private PoiModel mPoiForNewPhoto;
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Tries snap_id first and falls back to or_id; -1 means neither extra was present, and
            // then no row is touched.
            int poiId = intent.getIntExtra("snap_id", -1);
            if (poiId == -1) {
                poiId = intent.getIntExtra("or_id", -1);
            }
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
            if (poiId != -1 && mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem item = mAdapter.get(i);
                    if (item instanceof RestaurantPhotoListItem) {
                        if (((RestaurantPhotoListItem) item).restaurant != null) {
                            // The broadcast id is compared against both SnapPoiId and OrPoiId, so
                            // a row matching either id takes the new flag, and each matching row
                            // is refreshed on its own.
                            if (((RestaurantPhotoListItem) item).restaurant.SnapPoiId == poiId
                                    || ((RestaurantPhotoListItem) item).restaurant.OrPoiId == poiId) {
                                ((RestaurantPhotoListItem) item).restaurant.isBookmarked = isBookmarked;
                                mAdapter.notifyItemChanged(i);
                            }
                        }

                    }
                }
            }
        }
    };
    private Filter filter;

    /**
     * Sent as GroupMaxItemCount; stays 4 unless onViewCreated finds a large tablet, which raises
     * it to 7.
     */
    private int mGroupMaxItemCount = 4;
    private TopicModel mTopic;

    private int mRows = StorageConfig.largePageSize;
    /**
     * mStart counts restaurants loaded so far, and mIndex is the 1-based rank for the next
     * restaurant; both are reset together to 0 and 1.
     */
    private int mStart = 0;
    private int mIndex = 1;

    /**
     * Raw models in arrival order, returned by getPoisData; whether it is empty decides if an
     * empty response shows the no-result view.
     */
    private ArrayList<PoiModel> poiModels = new ArrayList<>();
    private HeaderImageEffectHost mHeaderEffectHost;
    /**
     * Receiver returned by the last requestLocation call, released in onDestroy.
     */
    private BroadcastReceiver mGPSReceiver;

    public TopicRestaurantChartFragment() {
    }

    public static TopicRestaurantChartFragment newInstance(TopicModel param1, boolean isSubTopicVisible, int cityId, TopicDetailFragment.Point point, int headerHeight) {
        TopicRestaurantChartFragment fragment = new TopicRestaurantChartFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_data", param1);
        args.putBoolean("sub_topic_visibility", isSubTopicVisible);
        args.putInt("cityId", cityId);
        // Point is stored as its ordinal and turned back by values()[index] in onViewCreated, so
        // the enum constant order must not change between the two.
        args.putInt("Point", point.ordinal());
        args.putInt("headerHeight", headerHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the last known fix at creation so the first Distance-sorted request can already
        // send Geo.
        if ((LocationFinder.getInstance(getActivity()).getLastLocation() != null)) {
            nearbyLocation = LocationFinder.getInstance(getActivity()).getLastLocation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so bookmark updates are applied only
        // while the list view exists.
        LocalBroadcastManager.getInstance(
                getActivity()).registerReceiver(poiBookmarkedReceiver,
                new IntentFilter(
                        "broadcast_bookmark_poi"));
        return inflater.inflate(R.layout.fragment_topic_restaurant_chart, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class so their callbacks do not write into a list
        // whose view is gone.
        SnapApiClient.getInstance().cancel(TopicRestaurantChartFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mListener stays null unless the host activity implements the interface; the map-icon
        // calls check for null.
        if (activity instanceof TopicDetailFragment.FragmentInteractionListener) {
            mListener = (TopicDetailFragment.FragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver kept from the last location request.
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
        mWaterfullView = (WaterfullView) view.findViewById(R.id.list_view);
        if (DeviceUtils.isLargeTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }

        // The mTopic == null guard makes arguments apply once per instance, so a topic set by
        // reloadWithDifferentTopic survives view recreation.
        if (getArguments() != null && mTopic == null) {
            mTopic = (TopicModel) getArguments().getSerializable("topic_data");
            mIsSubTopicVisible = getArguments().getBoolean("sub_topic_visibility");
            // Falls back to the user's living city when no cityId argument exists.
            mCity = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());
            int index = getArguments().getInt("Point", 0);
            mPoint = TopicDetailFragment.Point.values()[index];
            headerHeight = getArguments().getInt("headerHeight", getResources().getDimensionPixelSize(R.dimen.header_height));
        }
        // Reaching this row and pressing its retry button both start the next request.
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
        // The header item is the first adapter row; clearAll, reloadWithDifferentTopic and the
        // empty-result path put it back at position 0.
        headerItem = new HeaderImageEffectItem(mWaterfullView, headerHeight);
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        // The header host is looked up by fragment tag; clearAll and the empty-result branch call
        // it, so they need this lookup to succeed.
        TopicDetailFragment topicDetailFragment = (TopicDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (topicDetailFragment != null) {
            mHeaderEffectHost = topicDetailFragment;
        }

        mWaterfullView.setAdapter(mAdapter);
        // The listener mixes the header effect with onScrollListener as it is at this moment, so
        // an external listener must be set before the view is created to be included.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, onScrollListener));
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem listItem) {
                // Remembers the tapped restaurant and asks the host to upload a photo only when
                // the activity implements UploadPhotoHost.
                mPoiForNewPhoto = listItem.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };

        // Opens EditorPickDetailActivity with the tapped item's editor pick passed as the
        // serializable extra "editorPick".
        editorPickOnclicListener = new ListItemClickListener<EditorRelatedTopicListItem>() {
            @Override
            public void onClickListener(EditorRelatedTopicListItem listItem) {
                Intent i = new Intent();
                i.setClass(getActivity(), EditorPickDetailActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("editorPick", listItem.editorPick);
                i.putExtras(data);
                startActivity(i);
            }
        };

    }

    public void setSortBy(Filter.SortBy sortBy) {
        this.filterSortBy = sortBy;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void clearAll() {
        // Rebuilds the list as header plus load-more row, so the next load starts from the first
        // page again with reset counters.
        mAdapter.clear();
        poiModels.clear();
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
        // Re-applies the host's current header height after the rows were replaced.
        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
        mStart = 0;
        mIndex = 1;
    }

    public void applyFilter() {
        // Distance sorting needs a fix: a cached one under a minute old is used right away, e.g. a
        // fix 90 s old gives 90000 > 60000 and triggers a new request. The list resets only once
        // onReceivedLocation runs. Other sort orders reset the list at once.
        if (filterSortBy == Filter.SortBy.Distance) {
            SnapLocation location = LocationFinder.getInstance(getActivity()).getLastLocation();
            if (location != null) {
                // request a fresh fix when the cached one is older than a minute
                if (System.currentTimeMillis() - location.getTime() > 60 * 1000) {
                    mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                } else {
                    onReceivedLocation(LocationFinder.getInstance(getActivity()), location);
                }
            } else {
                // No cached fix at all, so one is requested and the list waits for it.
                mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
            }
        } else {
            clearAll();
        }
    }

    private void doDownload() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        String gaLabel = "";
        // Filter parameters are added only under TopicDetailActivity; a fresh Filter turns the
        // stored filter into pairs and also supplies its analytics label.
        if (getActivity() instanceof TopicDetailActivity) {
            if (filter != null) {
                Filter filter1 = new Filter();
                params = filter1.applyFilter(filter);
                gaLabel += filter1.getFilterGA();
            }
        }
        // Maps the sort order to SortBy values: Distance, ORScore for TopRated, PublishTime, and
        // Bookmark for MostBooked; a null order adds no SortBy pair.
        if (filterSortBy != null) {
            if (filterSortBy == Filter.SortBy.Distance) {
                Pair<String, String> _sortBy = new Pair<String, String>("SortBy", "Distance");
                gaLabel += "Sort: Distance;";
                params.add(_sortBy);
                if (nearbyLocation != null) {
                    // Geo is the coordinate system name, latitude and longitude joined by commas,
                    // and is sent only when nearbyLocation is known.
                    String poiGeo = "" + LocationFinder.CoordinateSystem.WGS84.getName();
                    poiGeo += "," + nearbyLocation.getLatitude();
                    poiGeo += "," + nearbyLocation.getLongitude();
                    params.add(new Pair<String, String>("Geo", "" + poiGeo));
                }


            } else if (filterSortBy == Filter.SortBy.TopRated) {
                Pair<String, String> _sortBy = new Pair<String, String>("SortBy", "ORScore");
                gaLabel += "Sort: ORScore;";
                params.add(_sortBy);
            } else if (filterSortBy == Filter.SortBy.PublishTime) {
                Pair<String, String> _sortBy = new Pair<String, String>("SortBy", "PublishTime");
                gaLabel += "Sort: PublishTime;";
                params.add(_sortBy);
            } else if (filterSortBy == Filter.SortBy.MostBooked) {
                Pair<String, String> _sortBy = new Pair<String, String>("SortBy", "Bookmark");
                gaLabel += "Sort: Bookmark;";
                params.add(_sortBy);
            }

        }
        // For TopRated in city 5 the label grows to "Sort: ORScore;CityID: 5;", followed by any
        // sources label.
        gaLabel += "CityID: " + CityManager.getInstance(getActivity()).getLivingCityId() + ";";

        if (!StringUtils.isEmpty(filterSourcesLabel)) {
            gaLabel += filterSourcesLabel;
        }
        if (needGA) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.Topic.Restaurant", gaLabel);
        }
        // Cleared even when no event was sent, so only the download right after needGA is set gets
        // tracked.
        needGA = false;

        if (getActivity() == null) {
            return;
        }
        LanguageManager languageProvider = LanguageManager.getInstance(getActivity().getApplicationContext());
        Pair<String, String> languageParam = new Pair<String, String>("Lang", languageProvider.getLanguage().getLangCode() + "");
        Pair<String, String> groupMaxCount = new Pair<String, String>("GroupMaxItemCount", mGroupMaxItemCount + "");
        params.add(languageParam);
        params.add(groupMaxCount);
        // The cityId pair is left out for the Bookmark point, so that list is not narrowed to one
        // city.
        if (mPoint != TopicDetailFragment.Point.Bookmark) {
            params.add(new Pair<String, String>("cityId", mCity + ""));
        }

        // The request is tagged with this class so onDestroyView and reloadWithDifferentTopic can
        // cancel it.
        SnapApiClient.getInstance().getTopicDishByRestaurant(getActivity(), mTopic.id, params, TopicRestaurantChartFragment.class, new ResponseCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] responseBody, SearchRestaurantApiModel apiModel) {
                if (getActivity() == null) {
                    return;
                }

                // Only a non-empty page is appended; a null model, null list or zero size all take
                // the empty branch.
                if (apiModel != null && apiModel.poiModels != null && apiModel.poiModels.size() > 0) {
                    if (mRequestCanceled) {
                        mRequestCanceled = false;
                        return;
                    }

                    ArrayList<PoiModel> poisData = apiModel.poiModels;
                    ArrayList<RestaurantPhotoListItem> itemsToAdd = new ArrayList<RestaurantPhotoListItem>();
                    for (PoiModel model : poisData) {
                        // Ranks continue across pages because mIndex is not reset between
                        // requests: after a first page of 20 the next page starts at rank 21.
                        model.chartRank = mIndex;
                        RestaurantPhotoListItem photoListItem = new RestaurantPhotoListItem(
                                model, UserPrefs.getUserId(), UserPrefs.getSsoUserId(),
                                getActivity(), TopicRestaurantChartFragment.this,
                                mPhotoUploadListener);
                        photoListItem.setUserLocation(nearbyLocation);
                        photoListItem.type = RestaurantPhotoListItem.GAType.isShowChartRank;
                        photoListItem.topicID = mTopic.id;
                        photoListItem.initSubItem();
                        itemsToAdd.add(photoListItem);
                        mIndex++;
                    }
                    mStart += itemsToAdd.size();
                    poiModels.addAll(poisData);
                    mAdapter.addAll(itemsToAdd);
                    // Removes the load-more row after a non-empty page; it returns only through
                    // clearAll, reloadWithDifferentTopic or a failure.
                    mAdapter.setLoading(null);
                    mWaterfullView.notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.showMapIcon(true);
                    }
                } else {
                    // An empty reply shows the no-result view only when nothing was loaded yet;
                    // after earlier pages it leaves the list as it is.
                    if (poiModels.size() < 1) {
                        mAdapter.setLoading(null);
                        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_search);
                        // The header is reinserted at position 0 so it stays above the empty view.
                        mAdapter.add(0, headerItem);
                        mWaterfullView.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception error, SearchRestaurantApiModel apiModel) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the map icon is hidden and the load-more row comes back with a retry
                // button, which calls doDownload again.
                if (mListener != null) {
                    mListener.showMapIcon(false);
                }
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the first visible child, which is the header row only while the list is scrolled
        // to its top.
        return mWaterfullView.getChildAt(0);
    }

    public ArrayList<PoiModel> getPoisData() {
        return poiModels;
    }

    public void reloadWithDifferentTopic(TopicModel topic) {
        // Cancels pending requests first so a late reply for the old topic is not appended to the
        // new list; unlike clearAll, it leaves the header height alone.
        SnapApiClient.getInstance().cancel(TopicRestaurantChartFragment.class);
        mStart = 0;
        mIndex = 1;
        mTopic = topic;
        poiModels.clear();
        mAdapter.clear();
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

    @Override
    public void onReceivedLocation(LocationFinder locationHost, SnapLocation location) {
        // A null fix is ignored; otherwise a copy is kept and the list is reset so the next
        // request sends the new Geo.
        if (location != null) {
            nearbyLocation = new SnapLocation(location);
            clearAll();
        }
    }

    @Override
    public void onFailedLocation(LocationFinder locationHost) {

    }
}
