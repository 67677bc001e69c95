/*
 * Shows a topic's friend restaurant results as a paged waterfall list under a parallax header,
 * loading pages from the topic-friends API with the filters and sort order set on it from outside.
 * Each download is built from the current filter fields, the paging offset mStart and the topic,
 * and each response either appends list items or, while the static addListitemToView flag is
 * false, holds them in tempitem until addListitemToView() releases them. Filter setters only store
 * values; applyFilter, a location update or a topic change resets the adapter to header plus
 * load-more row, and that row's hooks call doDownload again. An empty first result swaps in a
 * no-friend row filled with user avatars, and a local bookmark broadcast keeps the shown bookmark
 * flags in step.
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
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.lib.network.models.api.SearchUserApiV3Model;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;

import unnamed.CityManager;
import unnamed.SnapApiClient;
import unnamed.ListItem;
import unnamed.LanguageManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.StringUtils;
import unnamed.ResponseCallback;
import unnamed.LocationFinder;
import unnamed.StorageConfig;
import unnamed.UserPrefs;

public class TopicFriendFragment extends OpenSnapListSuperFragment implements HeaderImageEffectClient, LocationFinder.LocationListener {

    private MultiTypeListAdapter mAdapter;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private WaterfullView mWaterfullView;

    private TopicModel mTopic;
    private TopicDetailFragment.Point mPoint;

    /**
     * Page size sent as the rows parameter; a response with at least this many items is treated as
     * possibly having another page.
     */
    private int mRows = StorageConfig.largePageSize;
    /**
     * Offset of the next page, sent as startAt; it grows only when items are actually added to the
     * adapter, not while a page waits in tempitem.
     */
    private int mStart = 0;
    /**
     * Sent as GroupMaxItemCount; raised to 7 on tablets in onViewCreated.
     */
    private int mGroupMaxItemCount = 4;

    /**
     * A downloaded page held back while addListitemToView is false; each new page replaces the
     * previous one rather than adding to it.
     */
    private ArrayList<RestaurantPhotoListItem> tempitem;
    /**
     * Static, so one value is shared by every instance of this fragment; once set true by
     * addListitemToView() it makes later responses go straight into the adapter.
     */
    public static boolean addListitemToView = false;

    public boolean isFirstFilter = true;
    private NoFriendResultListitem noFriendResultListitem;

    /**
     * Location used for the Geo parameter, set either from LocationFinder or from coordinates
     * passed to updateListWithNewLocation.
     */
    private SnapLocation nearbyLocation;

    /**
     * Receiver returned by the location request in applyFilter and released in onDestroy.
     */
    private BroadcastReceiver mGPSReceiver;

    /**
     * Every POI received since the adapter was last empty, cleared when a response arrives while
     * the adapter holds no data.
     */
    private ArrayList<PoiModel> mPois = new ArrayList<>();
    private boolean mShouldUpdateMapFragment = false;
    /**
     * Once set by updateListWithNewLocation, doDownload leaves out the district and landmark
     * parameters.
     */
    private boolean mShouldSkipDistrick = false;

    /**
     * Packs the arguments that onViewCreated reads back; the Point enum is stored by its ordinal
     * and restored through values(), so the enum order must match on both sides.
     */
    public static TopicFriendFragment newInstance(TopicModel param_topic, boolean isSubTopicVisible, int cityId, TopicDetailFragment.Point point) {
        TopicFriendFragment fragment = new TopicFriendFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_data", param_topic);
        args.putBoolean("sub_topic_visibility", isSubTopicVisible);
        args.putInt("cityId", cityId);
        args.putInt("Point", point.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Updates the bookmark flag on any shown restaurant whose Snap or OR POI id matches the
     * broadcast, e.g. an intent carrying only or_id 42 marks every item with SnapPoiId or OrPoiId
     * 42.
     */
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int poiId = intent.getIntExtra("snap_id", -1);
            // The snap_id extra wins; or_id is read only when snap_id is absent, and with neither
            // present nothing is changed.
            if(poiId == -1){
                poiId = intent.getIntExtra("or_id", -1);
            }
            boolean isBookMark = intent.getBooleanExtra("bookmarked", false);
            if (poiId != -1 && mAdapter != null && mAdapter.getDataCount() > 0) {
                for(int i=0; i<mAdapter.getDataCount(); i++){
                    ListItem item = mAdapter.get(i);
                    if(item instanceof RestaurantPhotoListItem){
                        // Items without a restaurant have no ids to compare and are passed over.
                        if(((RestaurantPhotoListItem) item).restaurant == null){
                            continue;
                        }
                        if(((RestaurantPhotoListItem) item).restaurant.SnapPoiId == poiId ||
                                ((RestaurantPhotoListItem) item).restaurant.OrPoiId == poiId) {
                            ((RestaurantPhotoListItem) item).restaurant.isBookmarked = isBookMark;
                            // Only the changed position is redrawn, so the rest of the waterfall
                            // keeps its layout.
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered on each view creation and paired with the unregister in onDestroyView, so the
        // receiver lives exactly as long as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
        return inflater.inflate(R.layout.fragment_topic_restaurant, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this class, including the empty-page avatar search, so
        // no callback reaches a destroyed view.
        SnapApiClient.getInstance().cancelRequests(TopicFriendFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        // Hands mGPSReceiver, set only when applyFilter requested a location, to the superclass
        // for unregistering.
        unregisterReceiver(mGPSReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first successful page skips addPage; onSuccess sets this back to true, so only later
        // pages report a new page.
        setNeedAdd(false);
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfallView);
        noFriendResultListitem = new NoFriendResultListitem(getActivity(), mWaterfullView);
        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }

        if(getArguments() != null){
            mTopic = (TopicModel) getArguments().getSerializable("topic_data");
            mIsSubTopicVisible = getArguments().getBoolean("sub_topic_visibility");
            // Falls back to the user's living city when the bundle has no cityId.
            mCity = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());
            // Defaults to the first Point value when no ordinal was stored.
            mPoint = TopicDetailFragment.Point.values()[getArguments().getInt("Point", 0)];
        }

        // Both the first load and every further page come through this row: reaching it and
        // pressing retry both call doDownload with the current mStart.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem host) {
                doDownload();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem host) {
                doDownload();
            }
        };

        mAdapter = new MultiTypeListAdapter();
        // For Parallex Effect
        if (mIsSubTopicVisible) {
            // Header height depends on whether the host shows a sub-topic banner, so the list
            // content starts below the right amount of header.
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.topic_header_with_banner));
        } else {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.topic_header_without_banner));
        }
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        // The parallax host is the detail fragment found by tag; if it is absent mHeaderEffectHost
        // keeps its previous value.
        TopicDetailFragment topicDetailFragment = (TopicDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (topicDetailFragment != null) {
            mHeaderEffectHost = topicDetailFragment;
        }
        mWaterfullView.setAdapter(mAdapter);
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, onScrollListener));

        // Tapping upload on a restaurant remembers that POI and asks the host activity to start
        // the upload; a host not implementing UploadPhotoHost makes the tap do nothing.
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

    private int mCity;
    public HeaderImageEffectItem headerItem;

    private HeaderImageEffectHost mHeaderEffectHost;

    public RecyclerView.OnScrollListener onScrollListener;

    private PoiModel mPoiForNewPhoto;

    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;

    private boolean mIsSubTopicVisible;

    /**
     * Cancelling first stops a response for the old topic from being appended after the reset;
     * clearing poiModels lets the empty-state check in onSuccess fire again for the new topic.
     */
    public void reloadWithDifferentTopic(TopicModel topicModel){
        SnapApiClient.getInstance().cancelRequests(TopicFriendFragment.class);
        mStart = 0;
        tempitem = null;
        mTopic = topicModel;
        poiModels.clear();
        // Re-adding the header and load-more row leaves the load-more row to trigger the first
        // download for the new topic.
        mAdapter.clear();
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
    private DistrictsModel filterSelectedDistrict;
    private ArrayList<LandmarkModel> filterSelectedLandmarks;
    private ArrayList<ConditionModel> filterSelectedConditionModels;
    private Filter.SortBy filterSortBy;
    private String filterSourcesLabel;

    /**
     * Each setter only stores its value; nothing is reloaded until applyFilter runs.
     */
    public void setCuisines(ArrayList<SubCuisinesModel> models) {
        filterSelectedSubCuisines = models;
    }

    public void setDistrict(DistrictsModel district) {
        filterSelectedDistrict = district;
    }

    public void setLandmarks(ArrayList<LandmarkModel> landmarks) {
        filterSelectedLandmarks = landmarks;
    }

    public void setConditions(ArrayList<ConditionModel> conditions) {
        filterSelectedConditionModels = conditions;
    }

    public void setSortBy(Filter.SortBy sortby) {
        filterSortBy = sortby;
    }

    public void setFilterSourcesLabel(String label) {
        filterSourcesLabel = label;
    }

    /**
     * Resets the list to header plus load-more row so the next download starts at offset 0 with
     * the current filters; unlike reloadWithDifferentTopic it neither cancels requests nor drops
     * tempitem, and it also re-applies the header height.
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
     * All POIs accepted since the last reset; its size decides whether an empty response means no
     * results at all or just the end of the list.
     */
    private ArrayList<PoiModel> poiModels = new ArrayList<>();

    /**
     * Distance sorting needs a current fix: a last location under 60 s old is reused at once, e.g.
     * one 45 000 ms old is below 60 000 and goes straight to onReceivedLocation, while an older or
     * missing one waits for a new fix, whose arrival calls clearAll. Other sorts reload
     * immediately.
     */
    public void applyFilter() {
        if (filterSortBy == Filter.SortBy.Distance) {
            SnapLocation lastLocation = LocationFinder.getInstance(getActivity()).getLastLocation();
            if (lastLocation != null) {
                if (System.currentTimeMillis() - lastLocation.getTime() > 60* 1000) {
                    mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                } else {
                    onReceivedLocation(LocationFinder.getInstance(getActivity()), lastLocation);
                }
            } else {
                mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
            }
        } else {
            clearAll();
        }
    }


    /**
     * Builds a list of key/value pairs, where one key may repeat once per value, then requests the
     * next page for the current topic and handles the response.
     */
    private void doDownload() {
        String trackingString = "";
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        // District, landmark, cuisine and condition filters are sent only when hosted in
        // TopicDetailActivity; sort, paging, language and city apply everywhere.
        if (getActivity() instanceof TopicDetailActivity) {
            // District
            DistrictsModel district = null;
            if (!mShouldSkipDistrick) {
                if (filterSelectedDistrict != null) {
                    district = filterSelectedDistrict;
                }
                // A real district is sent by id, while the nearby pseudo-district is sent as a Geo
                // point and is dropped when no location is known yet.
                if (district != null && !district.isNearBy) {
                    Pair<String, String> distrctsId = new Pair<>("SnapDistrictIds", district.id + "");
                    trackingString = "DistID: " + district.id + ";";
                    params.add(distrctsId);
                } else if (district != null && nearbyLocation != null) {
                    // geo parameter in WGS84
                    String geo = LocationFinder.CoordinateSystem.WGS84.getName() + "";
                    // The Geo value has the form "<coordinate system
                    // name>,<latitude>,<longitude>".
                    geo += "," + nearbyLocation.getLatitude();
                    geo += "," + nearbyLocation.getLongitude();
                    Pair<String, String> param = new Pair<>("Geo", geo + "");
                    params.add(param);
                }
                // landmark
                if (filterSelectedLandmarks != null && filterSelectedLandmarks.size() > 0) {
                    // Landmark ids are joined into the tracking text, e.g. ids 3 and 7 give
                    // "LndID:3,7;", while each id becomes its own SnapLandmarkIds pair.
                    trackingString += "LndID:";
                    for (int i = 0; i < filterSelectedLandmarks.size(); i++) {
                        LandmarkModel landmark = filterSelectedLandmarks.get(i);
                        Pair<String, String> param = new Pair<>("SnapLandmarkIds", landmark.id + "");
                        trackingString += landmark.id;
                        if (i == filterSelectedLandmarks.size() - 1) {
                            trackingString += ";";
                        } else {
                            trackingString += ",";
                        }
                        params.add(param);
                    }
                }
            }
            // Subcuisines
            ArrayList<SubCuisinesModel> cuisines = null;
            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                cuisines = filterSelectedSubCuisines;
            }
            if (cuisines != null && cuisines.size() > 0) {
                trackingString += "CsnID:";
                for (int i = 0; i < cuisines.size(); i++) {
                    SubCuisinesModel subCuisinesModel = cuisines.get(i);
                    Pair<String, String> param = new Pair<>("CuisineIds", subCuisinesModel.cuisineId + "");
                    trackingString += subCuisinesModel.cuisineId;
                    if (i == cuisines.size() - 1) {
                        trackingString += ";";
                    } else {
                        trackingString += ",";
                    }
                    params.add(param);
                }
            }
            // condition
            if (filterSelectedConditionModels != null && filterSelectedConditionModels.size() > 0) {
                trackingString += "Feature:";
                for (int i = 0; i < filterSelectedConditionModels.size(); i++) {
                    ConditionModel conditionModel = filterSelectedConditionModels.get(i);
                    /*
                     * Request key depends on the condition type:
                     * condition -> Conditions=condition-id
                     * theme -> Themes=theme-id
                     */
                    if (conditionModel.type == ConditionModel.Type.condition) {
                        // Condition models of any type other than condition or theme add no
                        // request parameter but still appear in the tracking text.
                        Pair<String, String> param = new Pair<>("Conditions", conditionModel.id + "");
                        params.add(param);
                    } else if (conditionModel.type == ConditionModel.Type.theme) {
                        Pair<String, String> param = new Pair<>("Themes", conditionModel.id + "");
                        params.add(param);
                    }
                    trackingString += conditionModel.id;
                    if (i == filterSelectedConditionModels.size() - 1) {
                        trackingString += ";";
                    } else {
                        trackingString += ",";
                    }
                }
            }

        }
        // Sort by
        if (filterSortBy != null) {
            // Each sort option maps to the server's SortBy value, e.g. TopRated is sent as ORScore
            // and MostBooked as Bookmark.
            if (filterSortBy == Filter.SortBy.Distance) {
                Pair<String, String> param = new Pair<>("SortBy", "Distance");
                trackingString += "Sort: Distance;";
                params.add(param);
                // Without a known location the Distance sort is sent with no Geo point.
                if (nearbyLocation != null) {
                    // geo parameter in WGS84
                    String geo = LocationFinder.CoordinateSystem.WGS84.getName() + "";
                    geo += "," + nearbyLocation.getLatitude();
                    geo += "," + nearbyLocation.getLongitude();
                    Pair<String, String> geoparam = new Pair<>("Geo", geo + "");
                    params.add(geoparam);
                }
            } else if (filterSortBy == Filter.SortBy.TopRated) {
                Pair<String, String> param = new Pair<>("SortBy", "ORScore");
                trackingString += "Sort: ORScore;";
                params.add(param);
            } else if (filterSortBy == Filter.SortBy.PublishTime) {
                Pair<String, String> param = new Pair<>("SortBy", "PublishTime");
                trackingString += "Sort: PublishTime;";
                params.add(param);
            } else if (filterSortBy == Filter.SortBy.MostBooked) {
                Pair<String, String> param = new Pair<>("SortBy", "Bookmark");
                trackingString += "Sort: Bookmark;";
                params.add(param);
            }
        }
        // City
        int cityID = CityManager.getInstance(getActivity()).getLivingCityId();
        // The tracking text always uses the living city, while the cityId parameter below uses the
        // city passed in the arguments.
        trackingString += "CityID: " + cityID + ";";
        if (!StringUtils.isEmpty(filterSourcesLabel)) {
            trackingString += filterSourcesLabel;
        }

        // Without an attached activity no request is sent and the load-more row stays as it is.
        if (getActivity() != null) {
            LanguageManager languageProvider = LanguageManager.getInstance(getActivity().getApplicationContext());
            Pair<String, String> start = new Pair<>("startAt", mStart + "");
            Pair<String, String> rows = new Pair<>("rows", mRows + "");
            Pair<String, String> lang = new Pair<>("Lang", languageProvider.getLanguage().getLangCode() + "");
            Pair<String, String> groupItem = new Pair<>("GroupMaxItemCount", mGroupMaxItemCount + "");
            params.add(start);
            params.add(rows);
            params.add(lang);
            params.add(groupItem);

            // Bookmark mode sends no cityId, so results are not restricted to one city.
            if(mPoint != TopicDetailFragment.Point.Bookmark){
                Pair<String, String> cityId = new Pair<>("cityId", mCity + "");
                params.add(cityId);
            }

            SnapApiClient.getInstance().getTopicFriends(getActivity(), mTopic.id, params, TopicFriendFragment.class, new ResponseCallback<SearchRestaurantApiModel>() {
                @Override
                public void onSuccess(int statusCode, int status, byte[] rawResponse, SearchRestaurantApiModel data) {
                    // Stops a response that arrives after the fragment is gone from touching the
                    // adapter.
                    if (isFragmentAvailable() == false) {
                        return;
                    }
                    if (data != null && data.poiModels != null && data.poiModels.size() > 0) {
                        if (mAdapter.getDataCount() == 0) {
                            mPois.clear();
                        }
                        // Items are built for every POI even when they are only buffered, each
                        // tagged as a friend result with the topic id.
                        mPois.addAll(data.poiModels);
                        ArrayList<RestaurantPhotoListItem> listItems = new ArrayList<>();
                        for (PoiModel poi : data.poiModels) {
                            RestaurantPhotoListItem item = new RestaurantPhotoListItem(poi, UserPrefs.getUserId(), UserPrefs.getSsoUserId(), getActivity(), TopicFriendFragment.this, mPhotoUploadListener);
                            item.type = RestaurantPhotoListItem.GAType.isFriend;
                            item.topicID = mTopic.id;
                            item.initSubItem();
                            listItems.add(item);
                        }
                        poiModels.addAll(data.poiModels);
                        if (addListitemToView) {
                            mAdapter.addAll(listItems);
                            mStart += listItems.size();
                            // A full page keeps the load-more row so scrolling fetches the next
                            // offset; a shorter page is taken as the last and removes it.
                            if (data.poiModels.size() >= mRows) {
                                mAdapter.setLoading(mLoadMoreItem);
                            } else {
                                mAdapter.setLoading(null);
                            }
                            mWaterfullView.notifyDataSetChanged();
                        } else {
                            // Held until addListitemToView() runs; mStart is not advanced here, so
                            // that method adds the page size instead.
                            tempitem = listItems;
                        }

                        // Skipped for the first page after onViewCreated, then true for every
                        // later success.
                        if (isNeedAdd()) {
                            addPage();
                            if (mPagingInteractionListener != null) {
                                mPagingInteractionListener.newPage();
                            }
                        }
                        setNeedAdd(true);
                    } else {
                        // The no-friend row and avatar lookup appear only when nothing has been
                        // loaded since the last reset. An empty page after earlier results only
                        // removes the load-more row.
                        if (poiModels.size() < 1) {
                            getEmptyPageAvatar();
                            mAdapter.setLoading(null);
                            mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                            noFriendResultListitem.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                            mAdapter.add(noFriendResultListitem);
                            mWaterfullView.notifyDataSetChanged();
                        } else {
                            mAdapter.setLoading(null);
                            mWaterfullView.notifyDataSetChanged();
                        }
                    }
                }

                // Shows the retry button on the load-more row; retrying repeats the same request
                // because mStart was not changed.
                @Override
                public void onFailure(int statusCode, int status, Exception e, SearchRestaurantApiModel data) {
                    if(getActivity() == null){
                        return;
                    }
                    mAdapter.setLoading(mLoadMoreItem);
                    mLoadMoreItem.showRetryButton();
                    mWaterfullView.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Lets later responses go straight to the list and flushes any page buffered before this call,
     * with the same paging rule as onSuccess: a full page keeps the load-more row, a shorter one
     * removes it.
     */
    public void addListitemToView() {
        addListitemToView = true;
        if (tempitem != null) {
            mAdapter.addAll(tempitem);
            mStart += tempitem.size();
            if (tempitem.size() >= mRows) {
                mAdapter.setLoading(mLoadMoreItem);
            } else {
                mAdapter.setLoading(null);
            }
            mWaterfullView.notifyDataSetChanged();
            // Clearing and nulling the buffer makes a second call add nothing.
            tempitem.clear();
            tempitem = null;
        }
    }


    // Loads user avatars shown in the empty result item
    private int EMPTY_LIST_AVATAR = 6;

    /**
     * Searches users in the living city and its country, tagged with this class so onDestroyView
     * cancels it; on failure the no-friend row stays without avatars.
     */
    private void getEmptyPageAvatar() {
        int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
        int countryId = CityManager.getInstance(getActivity()).getCountryOfCity(cityId).getCountryId();
        SnapApiClient.getInstance().searchUsers(getActivity(), "", cityId, countryId, 0, EMPTY_LIST_AVATAR, EMPTY_LIST_AVATAR, true, TopicFriendFragment.class, new ResponseCallback<SearchUserApiV3Model>() {
            @Override
            public void onSuccess(int statusCode, int status, byte[] rawResponse, SearchUserApiV3Model data) {
                if (isFragmentAvailable() == false) {
                    return;
                }
                // Avatars are dropped when the response or its user list is missing.
                if (data != null && data.users != null && noFriendResultListitem != null) {
                    noFriendResultListitem.setData(data.users);
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int status, Exception e, SearchUserApiV3Model data) {

            }
        });
    }


    @Override
    public View getHeaderPlaceHolder() {
        // Returns the waterfall's first attached child as the header placeholder, or null when no
        // child is attached.
        if (mWaterfullView.getChildAt(0) != null) {
            return mWaterfullView.getChildAt(0);
        } else {
            return null;
        }
    }

    /**
     * Every fix received after a location request lands here and reloads the list so the next
     * download sends the new Geo point.
     */
    @Override
    public void onReceivedLocation(LocationFinder host, SnapLocation snapLocation) {
        nearbyLocation = snapLocation;
        clearAll();
    }

    @Override
    public void onFailedLocation(LocationFinder host) {

    }

    /**
     * Cancels pending requests so an older response is not appended, switches to Distance sort
     * around the given point and reloads; district and landmark filters stay out of every later
     * download.
     */
    public void updateListWithNewLocation(double latitude, double longitude){
        SnapApiClient.getInstance().cancelRequests(TopicFriendFragment.class);
        this.mShouldUpdateMapFragment = true;
        this.mShouldSkipDistrick = true;
        filterSortBy = Filter.SortBy.Distance;
        nearbyLocation = new SnapLocation("");
        nearbyLocation.setLatitude(latitude);
        nearbyLocation.setLongitude(longitude);

        clearAll();
    }
}
