/*
 * Shows a topic's dish photos in a paged waterfall grid and keeps each photo row in step with like
 * and bookmark changes broadcast elsewhere in the app. The load-more item calls doDownload, which
 * builds query pairs from this fragment's filter fields and the host activity's search selections,
 * requests one page at offset mStart, and appends the result. Filter setters only store values;
 * applyFilter clears the list and restarts at offset 0, and a distance sort first waits for a
 * location callback. While the static addListitemToView flag is false, a loaded page is held in
 * tempitem and only reaches the list when addListitemToView() is called. The three local broadcast
 * receivers live from onCreateView to onDestroyView, and every list reset puts headerItem back
 * first.
 */
package com.norvitix.snap.activity.topic.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.PhotoUrlResolver;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;

/**
 * Acts as the header-effect client by supplying the header placeholder view, and as the location
 * listener that receives the position needed for a distance sort.
 */
public class TopicDishFragment extends OpenSnapListSuperFragment implements HeaderImageEffectClient, LocationFinder.LocationListener {
    /**
     * Static, so every instance shares it. When it is false, a successful page is stored in
     * tempitem instead of the adapter. This class only ever sets it to true, in
     * addListitemToView().
     */
    public static boolean addListitemToView = false;
    /**
     * Always the first adapter item; clearing paths re-add it before anything else.
     */
    public HeaderImageEffectItem headerItem;
    /**
     * Its current reference is passed to createListener in onViewCreated, so it has to be assigned
     * before then to be used.
     */
    public RecyclerView.OnScrollListener onScrollListener;
    /**
     * One-shot switch: the next doDownload sends the filter analytics event once and then clears
     * it.
     */
    public boolean needGA = false;
    private boolean mIsSubTopicVisible;
    private WaterfullView mWaterfullView;
    private MultiTypeListAdapter adapter;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    /**
     * Every photo model loaded so far, in order, including a page still held in tempitem. It
     * drives the enlarge index and is what onSaveInstanceState saves.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    /**
     * A page shorter than this ends paging. If it were 20, a 20-photo reply keeps the loader and a
     * 7-photo reply removes it.
     */
    private int mRows = StorageConfig.pageSize;
    /**
     * Offset of the next request. It only advances when items actually enter the adapter, so a
     * held page does not move it.
     */
    private int mStart = 0;
    private TopicModel mTopic;
    private int mCityId;
    private Filter.SortBy filterSortBy;
    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> poiOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> profileOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> photoLikedListener;
    private ArrayList<LandmarkModel> filterSelectedLandmarks;
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
    private DistrictsModel filterSelectedDistrict;
    /**
     * 0 means no rating filter; doDownload only sends Rating when it is non-zero.
     */
    private int filterRating;
    /**
     * Both price bounds start at -1 in onViewCreated, and -1 in the minimum means no price filter.
     */
    private int filterMinPrice;
    private int filterMaxPrice;
    /**
     * Receiver returned by LocationFinder.requestLocation, kept so onDestroy can unregister it.
     */
    private BroadcastReceiver mGPSReceiver;
    private HeaderImageEffectHost mHeaderEffectHost;
    private String filterSourcesLabel;
    /**
     * Where the screen was opened from; the Bookmark entry leaves cityId out of the request.
     */
    private TopicDetailFragment.Point mPoint;
    /**
     * Set by onReceivedLocation and sent as Geo only when no district is chosen.
     */
    private SnapLocation nearbyLocation;
    /**
     * Read by onCreateOptionsMenu; it turns true after a non-empty page and false after an empty
     * result or a failure.
     */
    private boolean showShare = false;
    /**
     * A page held while addListitemToView is false; a later held page replaces it.
     */
    private ArrayList<SnapPhotoListItem> tempitem;
    /**
     * On "broadcast_LIKE_photo", updates every row whose SnapPhotoId matches the sent id: it sets
     * the liked flag, moves LikeCount by one in that direction and redraws the row. A missing or
     * empty id, no adapter, or an empty adapter ends the scan early.
     */
    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // `email` holds the "id" extra, which is compared with SnapPhotoId. A missing "liked"
            // extra reads as false, so it counts as an unlike and decrements.
            String email = intent.getStringExtra("id");
            boolean objectId = intent.getBooleanExtra("liked", false);

            if (StringUtils.isEmpty(email)) {
                return;
            }
            if (adapter == null) {
                return;
            }
            if (adapter.getDataCount() <= 0) {
                return;
            }
            // The loop does not stop at the first match, so every row showing the same photo is
            // updated.
            for (int i = 0; i < adapter.getDataCount(); i++) {
                ListItem item = adapter.get(i);
                if (item instanceof SnapPhotoListItem) {
                    if (((SnapPhotoListItem) item).model != null) {
                        if (((SnapPhotoListItem) item).model.SnapPhotoId.equals(email)) {
                            ((SnapPhotoListItem) item).model.IsLikedPhoto = objectId;
                            if (objectId) {
                                ((SnapPhotoListItem) item).model.LikeCount++;
                            } else {
                                ((SnapPhotoListItem) item).model.LikeCount--;
                            }
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
    /**
     * Same scan as photoLikedReceiver for "broadcast_bookmark_photo", but it sets isBookmarked and
     * bookmarkCount. Only a null id is skipped here; an empty id still scans.
     */
    private BroadcastReceiver photoBookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String email = intent.getStringExtra("id");
            // A missing "bookmarked" extra reads as false and decrements bookmarkCount.
            boolean objectId = intent.getBooleanExtra("bookmarked", false);

            if (email != null) {
                if (adapter != null) {
                    if (adapter.getDataCount() > 0) {
                        for (int i = 0; i < adapter.getDataCount(); i++) {
                            ListItem item = adapter.get(i);
                            if (item instanceof SnapPhotoListItem) {
                                if (((SnapPhotoListItem) item).model != null) {
                                    if (((SnapPhotoListItem) item).model.SnapPhotoId.equals(email)) {
                                        ((SnapPhotoListItem) item).model.isBookmarked = objectId;
                                        if (objectId) {
                                            ((SnapPhotoListItem) item).model.bookmarkCount++;
                                        } else {
                                            ((SnapPhotoListItem) item).model.bookmarkCount--;
                                        }
                                        adapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles "broadcast_bookmark_poi" by setting the restaurant-level bookmark flag on each row
     * whose Poi.SnapPoiId matches. No count changes.
     */
    private BroadcastReceiver bookmarkPoiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "snap_id" becomes 0 and then only matches rows whose POI id is 0.
            int snapid = intent.getIntExtra("snap_id", 0);
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);
            if (adapter == null) {
                return;
            }
            // Every item whose POI id matches is updated. It iterates getItemCount(),
            // not getDataCount() like the receivers above.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.get(i) instanceof SnapPhotoListItem) {
                    SnapPhotoListItem item = (SnapPhotoListItem) adapter.get(i);
                    if (item.model.Poi != null) {
                        if (item.model.Poi.SnapPoiId == snapid) {
                            item.model.Poi.isBookmarked = bookmarked;
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * The point is stored as its ordinal and read back through values()[...] in onViewCreated, so
     * the order of the Point constants must stay fixed. point must not be null because ordinal()
     * is called on it.
     */
    public static TopicDishFragment newInstance(TopicModel topicModel, boolean isSubTopicVisible, int mCityId, TopicDetailFragment.Point point) {
        TopicDishFragment fragment = new TopicDishFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_data", topicModel);
        args.putBoolean("sub_topic_visibility", isSubTopicVisible);
        args.putInt("cityId", mCityId);
        args.putInt("Point", point.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers the three receivers here. onDestroyView unregisters them, so they only run while
     * the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver,
                new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkReceiver,
                new IntentFilter("broadcast_bookmark_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkPoiReceiver,
                new IntentFilter("broadcast_bookmark_poi")
        );
        // The layout must contain R.id.waterfull_view, which onViewCreated looks up and casts.
        return inflater.inflate(R.layout.fragment_waterfull_view, container, false);
    }

    /**
     * Saves the loaded models so onViewCreated can rebuild the rows without a request. A page held
     * in tempitem is included because onSuccess adds to mPhotos before it checks the flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("data", mPhotos);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfull_view);
        // Stops the first page from reporting a new page; onSuccess sets it true after each
        // successful page.
        setNeedAdd(false);

        // Large tablets get 4 columns and other tablets 3. Phones keep the layout's own span
        // count. The cast assumes the view uses a StaggeredGridLayoutManager.
        if (DeviceUtils.isTablet(getActivity())) {
            if (DeviceUtils.isLargeTablet(getActivity())) {
                StaggeredGridLayoutManager layoutmanager = (StaggeredGridLayoutManager) mWaterfullView.getLayoutManager();
                layoutmanager.setSpanCount(4);
            } else {
                StaggeredGridLayoutManager layoutmanager = (StaggeredGridLayoutManager) mWaterfullView.getLayoutManager();
                layoutmanager.setSpanCount(3);
            }
        }
        if (getArguments() != null) {
            mTopic = (TopicModel) getArguments().getSerializable("topic_data");
            mIsSubTopicVisible = getArguments().getBoolean("sub_topic_visibility");
            mCityId = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());//if cityId not deliver to target fragment default cityId equal to livingCityId
            // A missing "Point" argument gives index 0, the first Point constant.
            mPoint = TopicDetailFragment.Point.values()[getArguments().getInt("Point", 0)];
        }
        // -1 marks no price filter until setPrice is called.
        filterMinPrice = -1;
        filterMaxPrice = -1;
        // Both a normal load and a retry call doDownload, which requests the page starting at the
        // current mStart.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                doDownload();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                doDownload();
            }
        };
        photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                // The photo is found by identity (==), not equals. If no model matches, the index
                // stays 0, and if several match, the last one wins.
                int curIndex = 0;
                for (int i = 0; i < mPhotos.size(); i++) {
                    if (mPhotos.get(i) == item.model) {
                        curIndex = i;
                    }
                }
                AnalyticsTracker.getInstance().track(getActivity(), "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + mTopic.id);
                // Passes the whole mPhotos list with the tapped index, so the viewer can page
                // through every loaded photo, and uses the resolved thumbnail URL for the
                // transition.
                startEnlargeActivity(item.currentViewHolder.imageView, PhotoUrlResolver.getInstance(getActivity()).resolveUrls(item.model.PhotoUrls, item.model.PhotoUrl).thumbnail, curIndex, mPhotos, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + mTopic.id);
            }
        };
        poiOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                CityManager.getInstance(getActivity()).getLivingCityId();
                AnalyticsTracker.getInstance().track(getActivity(), "Topic.3rd.Level", "SR2", "TpID3: " + mTopic.id);
                // Label example: POI 12 in city 3 under topic 7 gives "POIID: 12; CityID:3;
                // TpID3:7".
                AnalyticsTracker.getInstance().track(getActivity(), "SR2.Source", "3rd.Topic.Dish.Tab", String.format("POIID: %s; CityID:%s; TpID3:%s", "" + item.model.Poi.OrPoiId, "" + item.model.cityId, "" + mTopic.id));
                // The POI's OrRegionId goes in as the districtId argument and becomes the
                // "regionId" extra.
                startSr2Activity(item.model.Poi.Name, item.model.Poi.OrPoiId, item.model.Poi.OrRegionId);
            }
        };

        profileOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("sso_user_id", item.model.Author.SSOUserId);
                intent.putExtra("snap_user_id", item.model.Author.SnapUserId);
                intent.putExtra("user_name", item.model.Author.Username);
                startActivity(intent);
            }
        };

        photoLikedListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                // Sends the current IsLikedPhoto value. Neither callback touches the list, so the
                // row's flag and count change only through photoLikedReceiver.
                SnapApiClient.getInstance().likePhoto(getActivity(), item.model.SnapPhotoId, item.model.IsLikedPhoto, new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int apiId, int statusCode, byte[] rawResponse, Boolean params) {
                        // The reply can arrive after the fragment has detached; it returns early
                        // then.
                        if (getActivity() == null) {
                            return;
                        }
                        params.booleanValue();
                    }

                    @Override
                    public void onFailure(int apiId, int statusCode, Exception exception, Boolean params) {
                        if (getActivity() == null) {
                            return;
                        }
                    }
                });
            }
        };
        adapter = new MultiTypeListAdapter();
        if (mIsSubTopicVisible) {
            // The header's shrink height depends on whether the sub-topic bar is shown.
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.topic_detail_header_bgpic_shrink_height));
        } else {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.topic_detail_header_bgpic_shrink_height_withoff_SubTopic));
        }

        adapter.add(headerItem);

        // Restores the rows from saved models and moves mStart past them, so the next load
        // continues after them. These rows are added whatever addListitemToView is.
        if (savedInstanceState != null) {
            mPhotos = savedInstanceState.getParcelableArrayList("data");
            ArrayList<SnapPhotoListItem> _data = new ArrayList<>();
            for (PhotoModel photo : mPhotos) {
                SnapPhotoListItem temp = new SnapPhotoListItem(photo, getActivity(), photoOnClickListener, poiOnClickListener, profileOnClickListener, photoLikedListener);
                temp.isTopic = true;
                temp.topicID = mTopic.id;
                _data.add(temp);
            }
            adapter.addAll(_data);
            mStart += _data.size();
        }

        // Puts the loader after the data; per applyFilter's note it starts the request, which here
        // fetches the first page.
        adapter.setLoading(mLoadMoreItem);
        // The header host is found by the tag "TopicDetailFragment"; if no fragment has that tag,
        // it stays null.
        TopicDetailFragment fragment = (TopicDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (fragment != null) {
            mHeaderEffectHost = fragment;
        }
        mWaterfullView.setAdapter(adapter);
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, onScrollListener));
    }

    /**
     * The location receiver is released here, at onDestroy, not with the view.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mGPSReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share action stays hidden until a page has loaded and invalidActionBar(true) has
        // run.
        if (!showShare) {
            MenuItem menuItem = menu.findItem(R.id.topic_share);
            menuItem.setVisible(false);
        }
    }

    /**
     * Cancels requests tagged with this class before the views go, then unregisters the broadcast
     * receivers that onCreateView registered.
     */
    @Override
    public void onDestroyView() {
        SnapApiClient.getInstance().cancel(TopicDishFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoBookmarkReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkPoiReceiver);
        super.onDestroyView();
    }


    /**
     * Stores the flag and rebuilds the options menu, which calls onCreateOptionsMenu again to read
     * showShare.
     */
    private void invalidActionBar(boolean showShare) {

        this.showShare = showShare;

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Like the other setters below, it only stores the value; it takes effect at the next
     * doDownload, normally through applyFilter.
     */
    public void setSortBy(Filter.SortBy filterCriteria) {
        filterSortBy = filterCriteria;
    }

    public void setRating(int rating) {
        filterRating = rating;
    }

    public void setPrice(int minPrice, int maxprice) {
        filterMinPrice = minPrice;
        filterMaxPrice = maxprice;
    }

    public void setCuisines(ArrayList<SubCuisinesModel> selectedCuisines) {
        filterSelectedSubCuisines = selectedCuisines;
    }

    public void setDistrict(DistrictsModel district) {
        filterSelectedDistrict = district;
    }

    public void setLandmarks(ArrayList<LandmarkModel> landmark) {
        filterSelectedLandmarks = landmark;
    }

    public void setFilterSourcesLabel(String label) {
        filterSourcesLabel = label;
    }

    /**
     * Resets the list and restarts at offset 0. For a distance sort the list holds only the header
     * and the request waits for the location callback. Otherwise the load-more item starts it.
     */
    public void applyFilter() {
        // Cancels first so a late reply under the old filters cannot append to the cleared list.
        SnapApiClient.getInstance().cancel(TopicDishFragment.class);
        adapter.clear();
        mPhotos.clear();
        adapter.add(headerItem);
        // With a distance sort no loader is added, so nothing loads until onReceivedLocation calls
        // doDownload directly or onFailedLocation adds the loader.
        if (filterSortBy != Filter.SortBy.Distance) {
            adapter.setLoading(mLoadMoreItem);
        }
        mWaterfullView.notifyDataSetChanged();
        // Applies the host's current header height again after the list reset.
        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
        mStart = 0;
        if (filterSortBy == Filter.SortBy.Distance) { //if filterSortBy is distance, get location first then apply filter
            // The returned receiver is kept so onDestroy can unregister it.
            mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
        }
    }

    /**
     * Builds the query in this order: search tips, then district or Geo, then landmarks and
     * cuisines (only under TopicDetailActivity), then sort, rating, price, startAt, rows, Lang and
     * cityId. tagLog collects a label for the analytics event at the same time.
     */
    private void doDownload() {
        if (getActivity() == null) {
            return;
        }

        String tagLog = "";
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        if (getActivity() instanceof TopicDetailActivity) {

            ArrayList<SearchTipItemModel> selectedTipsItems = ((TopicDetailActivity) (getActivity())).selectedSearchTips;
            if (selectedTipsItems != null && selectedTipsItems.size() > 0) {
                for (int i = 0; i < selectedTipsItems.size(); i++) {
                    SearchTipItemModel tempModel = selectedTipsItems.get(i);
                    // Each tip adds a SearchBys/SearchVals pair, so these keys can repeat. For
                    // example, two tips give four pairs, with DishName tips labelled "DishName"
                    // and all others "Keyword".
                    if (tempModel.tipsType == SearchTipItemModel.SearchTipsType.DishName) {
                        Pair<String, String> akShopId = new Pair<>("SearchBys", "DishName");
                        Pair<String, String> name = new Pair<>("SearchVals", "" + tempModel.name);
                        params.add(akShopId);
                        params.add(name);
                    } else {
                        Pair<String, String> akShopId = new Pair<>("SearchBys", "Keyword");
                        Pair<String, String> name = new Pair<>("SearchVals", tempModel.name);
                        params.add(akShopId);
                        params.add(name);
                    }
                }
            }
            DistrictsModel district = null;
            DistrictsModel districtTips = ((TopicDetailActivity) (getActivity())).selectedDistrict;
            if (districtTips != null) {
                district = districtTips;
            }
            // A district chosen in this fragment's filter overrides the one in the activity's
            // search tips.
            if (filterSelectedDistrict != null) {
                district = filterSelectedDistrict;
            }

            // District and Geo exclude each other. Geo is only sent when there is no district and
            // a location has arrived, as "<WGS84 name>,lat,lng".
            if (district != null) {
                Pair<String, String> dist = new Pair<>("SnapDistrictIds", "" + district.id);
                tagLog = tagLog + "DistID: " + district.id + ";";
                params.add(dist);
            } else {
                if (nearbyLocation != null) {
                    String geo = "" + LocationFinder.CoordinateSystem.WGS84.getName();
                    geo = geo + "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude();
                    Pair<String, String> param = new Pair<>("Geo", "" + geo);
                    params.add(param);
                }
            }

            ArrayList<LandmarkModel> selectedLandmarks = null;
            ArrayList<LandmarkModel> filterLandmartTips = ((TopicDetailActivity) (getActivity())).selectedLandmarks;
            if (filterLandmartTips != null && filterLandmartTips.size() > 0) {
                selectedLandmarks = filterLandmartTips;
            }
            // The fragment's landmarks replace the activity's, but only when the list is
            // non-empty; an empty list falls back to the activity's.
            if (filterSelectedLandmarks != null && filterSelectedLandmarks.size() > 0) {
                selectedLandmarks = filterSelectedLandmarks;
            }

            if (selectedLandmarks != null && selectedLandmarks.size() > 0) {
                // Landmarks 5 and 9 add two SnapLandmarkIds pairs and "LndID:5,9;" to tagLog.
                tagLog = tagLog + "LndID:";
                for (int i = 0; i < selectedLandmarks.size(); i++) {
                    LandmarkModel landmarkModel = selectedLandmarks.get(i);
                    Pair<String, String> landmarkId = new Pair<>("SnapLandmarkIds", "" + landmarkModel.id);
                    tagLog = tagLog + landmarkModel.id;
                    if (i == selectedLandmarks.size() - 1) {
                        tagLog = tagLog + ";";
                    } else {
                        tagLog = tagLog + ",";
                    }
                    params.add(landmarkId);
                }
            }
            ArrayList<SubCuisinesModel> selectedSubCuisines = null;
            ArrayList<SubCuisinesModel> subCuisinesList = ((TopicDetailActivity) (getActivity())).selectedSubCuisines;
            if (subCuisinesList != null && subCuisinesList.size() > 0) {
                selectedSubCuisines = subCuisinesList;
            }

            // Same override rule as landmarks; the cuisineId of each entry is sent as CuisineIds.
            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                selectedSubCuisines = filterSelectedSubCuisines;
            }

            if (selectedSubCuisines != null && selectedSubCuisines.size() > 0) {
                tagLog = tagLog + "CsnID:";
                for (int i = 0; i < selectedSubCuisines.size(); i++) {
                    SubCuisinesModel selectedSubCuisinesModel = selectedSubCuisines.get(i);
                    Pair<String, String> cuisine = new Pair<>("CuisineIds", "" + selectedSubCuisinesModel.cuisineId);
                    tagLog = tagLog + selectedSubCuisinesModel.cuisineId;
                    if (i == selectedSubCuisines.size() - 1) {
                        tagLog = tagLog + ";";
                    } else {
                        tagLog = tagLog + ",";
                    }
                    params.add(cuisine);

                }
            }
        }

        // Only LikeCount and PublishTime add a SortBy pair. A distance sort adds none here and
        // relies on the Geo pair.
        if (filterSortBy != null) {
            if (filterSortBy == Filter.SortBy.LikeCount) {
                Pair<String, String> sortby_LikeCount = new Pair<>("SortBy", "LikeCount");
                tagLog = tagLog + "Sort: LikeCount;";
                params.add(sortby_LikeCount);
            } else if (filterSortBy == Filter.SortBy.PublishTime) {
                Pair<String, String> sortBy_PublisherTime = new Pair<>("SortBy", "PublishTime");
                tagLog = tagLog + "Sort: PublishTime;";
                params.add(sortBy_PublisherTime);
            }
        }
        if (filterRating != 0) {
            // Sent as a one-value range: a rating of 4 becomes "4,4".
            Pair<String, String> rating = new Pair<>("Rating", filterRating + "," + filterRating);
            tagLog = tagLog + "DishRate: " + filterRating + ";";
            params.add(rating);
        }
        // Only the minimum is checked. Bounds 50 and 200 become "50,200".
        if (filterMinPrice != -1) {
            Pair<String, String> price = new Pair<>("Price", filterMinPrice + "," + filterMaxPrice);
            params.add(price);
        }
        // The label uses the living city, while the cityId parameter below uses mCityId.
        tagLog += "CityID: " + CityManager.getInstance(getActivity()).getLivingCityId() + ";";
        if (!StringUtils.isEmpty(filterSourcesLabel)) {
            tagLog += filterSourcesLabel;
        }
        if (needGA) {
            AnalyticsTracker.getInstance().track(getActivity(), "Filter.Source", "Filter.Topic.Dish", tagLog);
            needGA = false;
        }
        LanguageManager languageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
        // startAt and rows make the page window. With mStart 40 and mRows 20, the request asks for
        // items 40 to 59.
        Pair<String, String> pair_start = new Pair<>("startAt", mStart + "");
        Pair<String, String> pair_row = new Pair<>("rows", mRows + "");
        Pair<String, String> pair_Lang = new Pair<>("Lang", languageManager.getLanguage().getLangCode() + "");
        params.add(pair_start);
        params.add(pair_row);
        params.add(pair_Lang);
        if (mPoint != TopicDetailFragment.Point.Bookmark) {
            Pair<String, String> pair_city = new Pair<>("cityId", mCityId + "");
            params.add(pair_city);
        }
        // The request is tagged with this class so cancel() in applyFilter,
        // reloadWithDifferentTopic and onDestroyView can drop it.
        SnapApiClient.getInstance().getTopicDish(getActivity(), mTopic.id, params, TopicDishFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int apiId, int statusCode, byte[] rawResponse, SearchPhotoApiModel params) {
                if (getActivity() == null) {
                    return;
                }
                if (params != null && params.photoModels != null && params.photoModels.size() > 0) {

                    ArrayList<PhotoModel> data = params.photoModels;
                    ArrayList<SnapPhotoListItem> _data = new ArrayList<>();

                    for (PhotoModel photo : data) {
                        SnapPhotoListItem temp = new SnapPhotoListItem(photo, getActivity(), photoOnClickListener, poiOnClickListener, profileOnClickListener, photoLikedListener);
                        temp.isTopic = true;
                        temp.topicID = mTopic.id;
                        _data.add(temp);
                    }
                    // mPhotos grows even when the page is held, so the enlarge index and saved
                    // state already include it.
                    mPhotos.addAll(data);
                    if (addListitemToView) {
                        adapter.addAll(_data);
                        mStart += _data.size();

                        // A full page keeps the loader for the next request; a shorter page
                        // removes it and ends paging.
                        if (data.size() >= mRows) {
                            adapter.setLoading(mLoadMoreItem);
                        } else {
                            adapter.setLoading(null);
                        }
                        mWaterfullView.notifyDataSetChanged();
                    } else {
                        // mStart is not advanced here; addListitemToView() does that when it shows
                        // the held page.
                        tempitem = _data;
                    }

                    // The page count rounds up. For example, 45 photos with 20 rows gives 2 with a
                    // remainder of 5, so the page is 3. On the first page since creation,
                    // isNeedAdd() is false and this step is skipped.
                    if (isNeedAdd()) {
                        int page = (mPhotos.size() / mRows);
                        if ((mPhotos.size() % mRows) > 0) {
                            page++;
                        }
                        setCurrentPage(page);
                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }
                    setNeedAdd(true);
                    invalidActionBar(true);    //show share icon button
                } else {
                    // An empty page after earlier pages only removes the loader. Only a topic with no
                    // photos at all shows the empty view.
                    if (mPhotos.size() < 1) {
                        // No rows at all: the loader is removed, and the empty view is placed
                        // under the header's current height.
                        adapter.setLoading(null);
                        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_search);
                        adapter.add(0, headerItem);
                        mWaterfullView.notifyDataSetChanged();
                        invalidActionBar(false);  //hide share icon buttom
                    } else {
                        adapter.setLoading(null);
                        mWaterfullView.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int apiId, int statusCode, Exception exception, SearchPhotoApiModel params) {
                if (getActivity() == null) {
                    return;
                }
                // After a failure the loader shows a retry button. Retrying calls doDownload with
                // the unchanged mStart, so the same page is asked for again.
                adapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
                invalidActionBar(false);  //hide share icon buttom
            }
        });
    }

    /**
     * Sets the static flag so later pages go straight into the list, then shows any held page with
     * the same loader rule as onSuccess and moves mStart past it.
     */
    public void addListitemToView() {
        addListitemToView = true;

        if (tempitem != null) {
            adapter.addAll(tempitem);
            mStart += tempitem.size();

            if (tempitem.size() >= mRows) {
                adapter.setLoading(mLoadMoreItem);
            } else {
                adapter.setLoading(null);
            }
            mWaterfullView.notifyDataSetChanged();
            // The list is cleared before the reference is dropped; after this, a second call adds
            // nothing.
            tempitem.clear();
            tempitem = null;
        }
    }

    /**
     * Opens the restaurant screen with its name, id and region; the "Tp3" extra is always
     * "Explore".
     */
    protected void startSr2Activity(String name, int poiId, String districtId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), Sr2Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("poiId", poiId);
        bundle.putString("regionId", districtId);
        bundle.putString("Tp3", "Explore");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * getChildAt(0) is the first child view currently attached, which is the header row only while
     * it is on screen.
     */
    @Override
    public View getHeaderPlaceHolder() {
        return mWaterfullView.getChildAt(0);
    }

    /**
     * Stores the position and downloads at once, because applyFilter left out the loader for a
     * distance sort.
     */
    @Override
    public void onReceivedLocation(LocationFinder finder, SnapLocation location) {
        nearbyLocation = location;
        doDownload();
    }

    /**
     * Without a location the loader is added again, so the list loads without a Geo pair.
     */
    @Override
    public void onFailedLocation(LocationFinder finder) {
        if (getActivity() == null) {
            return;
        }
        adapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * In-flight requests are cancelled first, so a late page of the old topic is not appended.
     * A held page is dropped. Filters and the shared flag are left as they are.
     */
    public void reloadWithDifferentTopic(TopicModel model) {
        // Offset 0 and the new topic are set before the loader is added, so the first load asks
        // for page one of the new topic.
        SnapApiClient.getInstance().cancel(TopicDishFragment.class);
        tempitem = null;
        mStart = 0;
        mTopic = model;
        mPhotos.clear();
        adapter.clear();
        adapter.add(headerItem);
        adapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

}
