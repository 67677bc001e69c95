/*
 * Shows dish search results as a paged, staggered photo grid inside SearchResultActivity.
 * requestApi turns the host activity's search selections into name/value pairs, lets filter values
 * set through the setters take priority, and calls SnapApiClient.searchPhotos. A successful call
 * appends a SnapPhotoListItem for each photo to the adapter and to mPhotos, then decides whether a
 * load-more footer stays. The footer asks for the next page, using the current item count as the
 * offset. Filter changes go through the setters and then applyFilter, which clears the list and
 * starts again from offset 0; a nearby district or a distance sort first waits for a location from
 * LocationFinder. Four local broadcast receivers, alive between onCreateView and onDestroyView,
 * copy like, rating and bookmark changes from other screens into the visible items.
 */
package com.norvitix.snap.activity.search.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.PhotoUrlResolver;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UserPrefs;

/**
 * Listens for locations so that requests started in onViewCreated and applyFilter can wait for a
 * position; onReceivedLocation and onFailedLocation then either load the first page or show the
 * retry button.
 */
public class SearchResultDishFragment extends OpenSnapListSuperFragment implements LocationFinder.LocationListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * When true, the next requestApi sends one filter analytics event with the built label and
     * then sets this back to false, so each time it is set yields one event.
     */
    public boolean needGA = false;

    /**
     * Last location delivered by LocationFinder; requestApi sends it as the Geo parameter only
     * when no district, or the nearby district, is in effect.
     */
    private SnapLocation nearbyLocation;
    /**
     * Together with filterMinPrice, -1 means no price filter; requestApi sends Price only when
     * neither bound is -1.
     */
    private int filterMaxPrice;
    /**
     * Overrides the activity's sub-cuisine selection, but only when non-null and non-empty.
     */
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
    private Filter.SortBy filterSortBy;
    private int filterMinPrice;
    private String mParam1;
    private String mParam2;
    /**
     * Footer row that loads the next page and can show a retry button after a failure.
     */
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    /**
     * Receiver handed back by LocationFinder.requestLocation; onDestroy passes it to
     * unregisterReceiver.
     */
    private BroadcastReceiver mGPSReceiver;
    /**
     * When non-null, this replaces the activity's selectedDistrict in requestApi, including the
     * case where it is the nearby option.
     */
    private DistrictsModel filterSelectedDistrict;
    /**
     * When non-null, this replaces the activity's landmarks even if empty, so an empty list here
     * means no landmark parameters at all.
     */
    private ArrayList<LandmarkModel> filterSelectedLandmarks;

    /**
     * Click handlers built once in onCreate; photoOnClickListener is the one handed to each
     * SnapPhotoListItem in requestApi.
     */
    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> photoLikedListener;
    private ListItemClickListener<SnapPhotoListItem> poiOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> profileOnClickListener;
    private WaterfullView mWaterfullView;
    private MultiTypeListAdapter adapter;
    /**
     * 0 means no rating filter; any other value is sent as a single-value range.
     */
    private int filterRating;
    /**
     * Extra text appended to the filter analytics label when not empty.
     */
    private String filterSourcesLabel;
    /**
     * Copied into each new list item's label when results arrive; items already built keep the
     * value they were created with.
     */
    private String mGALabel;
    /**
     * Photo models in the same order as the adapter's photo items; the enlarge screen gets this
     * list and an index into it, so it is cleared and appended in step with the adapter.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();

    /**
     * Handles "broadcast_LIKE_photo" with extras "id" and "liked". Every item whose photo id
     * matches gets the new flag and a count change of one, e.g. liked=true turns LikeCount 4 into
     * 5. The loop does not break, so duplicate entries of one photo all change.
     */
    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            boolean liked = intent.getBooleanExtra("liked", false);

            // Does nothing for an empty id or an empty adapter; items without a model are skipped
            // inside the loop.
            if (!StringUtils.isEmpty(id) && adapter != null && adapter.getDataCount() > 0) {
                for (int i = 0; i < adapter.getDataCount(); i++) {
                    ListItem snapPhotoListItem = adapter.get(i);
                    if (snapPhotoListItem instanceof SnapPhotoListItem && ((SnapPhotoListItem) snapPhotoListItem).model != null) {
                        if (((SnapPhotoListItem) snapPhotoListItem).model.SnapPhotoId.equals(id)) {
                            ((SnapPhotoListItem) snapPhotoListItem).model.IsLikedPhoto = liked;
                            if (liked) {
                                ((SnapPhotoListItem) snapPhotoListItem).model.LikeCount++;
                            } else {
                                ((SnapPhotoListItem) snapPhotoListItem).model.LikeCount--;
                            }
                            // Rebinds just this position rather than the whole grid.
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles "broadcast_Rate_photo"; a missing "rating" extra reads as 5. Only the first item
     * with a matching photo id is updated, because of the break.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("photoId");
            int rating = intent.getIntExtra("rating", 5);

            if (adapter != null) {
                // Runs over getItemCount, unlike the other receivers; the instanceof check passes
                // over rows that are not photo items.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem phgitoListItem = (SnapPhotoListItem) adapter.get(i);
                        if (phgitoListItem.model.SnapPhotoId.equals(photoId)) {
                            phgitoListItem.model.Rating = rating;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles "broadcast_bookmark_photo" in the same way as the like receiver: every match gets
     * the flag and bookmarkCount moves by one, e.g. 2 becomes 1 on un-bookmark.
     */
    private BroadcastReceiver photoBookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("id");
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);

            if (photoId != null && adapter != null && adapter.getDataCount() > 0) {
                for (int i = 0; i < adapter.getDataCount(); i++) {
                    ListItem snapPhotoListItem = adapter.get(i);
                    if (snapPhotoListItem instanceof SnapPhotoListItem && ((SnapPhotoListItem) snapPhotoListItem).model != null) {
                        if (((SnapPhotoListItem) snapPhotoListItem).model.SnapPhotoId.equals(photoId)) {
                            ((SnapPhotoListItem) snapPhotoListItem).model.isBookmarked = isBookmarked;
                            if (isBookmarked) {
                                ((SnapPhotoListItem) snapPhotoListItem).model.bookmarkCount++;
                            } else {
                                ((SnapPhotoListItem) snapPhotoListItem).model.bookmarkCount--;
                            }
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles "broadcast_bookmark_poi"; a missing "snap_id" reads as 0. It sets isBookmarked on
     * the POI of the first photo whose official POI id matches, then stops.
     */
    private BroadcastReceiver bookmarkPoiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int poiId = intent.getIntExtra("snap_id", 0);
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);

            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem phgitoListItem = (SnapPhotoListItem) adapter.get(i);
                        // Photos with no official POI, such as unofficial or home-cooked ones,
                        // cannot match and are skipped.
                        if (phgitoListItem.model.Poi != null) {
                            if (phgitoListItem.model.Poi.SnapPoiId == poiId) {
                                phgitoListItem.model.Poi.isBookmarked = isBookmarked;
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Puts both strings into the fragment arguments, so they are still there when the system
     * re-creates the fragment; onCreate reads them back.
     */
    public static SearchResultDishFragment newInstance(String param1, String param2) {
        SearchResultDishFragment fragment = new SearchResultDishFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be set before results arrive to reach the items, since requestApi copies it into each
     * item when it builds it.
     */
    public void setGALabel(String galabel) {
        this.mGALabel = galabel;
    }

    public SearchResultDishFragment() {
        // Required empty public constructor
    }

    /**
     * Creates state that lasts for the fragment instance and not for one view: the price
     * sentinels, the footer, the click listeners and the adapter. onViewCreated reuses the adapter
     * each time a view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both bounds start as the "unset" sentinel, so no Price parameter goes out until setPrice
        // supplies real values.
        filterMinPrice = -1;
        filterMaxPrice = -1;

        // The footer's callbacks are the only path to pages after the first. The offset is the
        // number of loaded items, e.g. 20 photos shown gives requestApi(20).
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem openSnapLoadMoreListItem) {
                // With an empty list, or when the last entry is not a photo, nothing is requested;
                // the first page is requested from onViewCreated, applyFilter or the location
                // callback instead.
                if (adapter.getDataCount() > 0 && adapter.get(adapter.getDataCount() - 1) instanceof SnapPhotoListItem) {
                    SnapPhotoListItem snapPhotoListItem = (SnapPhotoListItem) adapter.get(adapter.getDataCount() - 1);
                    requestApi(adapter.getDataCount());
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem loadMoreListItem) {
                if (adapter.getDataCount() > 0) {
                    SnapPhotoListItem snapPhotoListItem = (SnapPhotoListItem) adapter.get(adapter.getDataCount() - 1);
                    requestApi(adapter.getDataCount());
                } else {
                    requestApi(0);
                }
            }
        };

        // Opens the enlarge screen on the tapped photo's position in mPhotos.
        this.photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                int enlargePhotoIndex = 0;
                // Compares by reference, which works because mPhotos holds the same PhotoModel
                // objects the items were built from; with no match the index stays 0.
                for (int i = 0; i < mPhotos.size(); i++) {
                    if (mPhotos.get(i) == item.model) {
                        enlargePhotoIndex = i;
                    }
                }
                // Placed after the index search and before any use of the activity, so a tap after
                // detaching does nothing.
                if (getActivity() == null) {
                    return;
                }
                // Three branches choose the analytics label and pass the same label to
                // startEnlargeActivity: official POI id, unofficial POI id, or, with no POI,
                // "Homecooking" plus whether the author is the current user.
                if (item.model.Poi != null) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Search.Result", "Enlarge.Photo", "ORPOIID: " + item.model.Poi.OrPoiId + ";" + "CityID:" + item.model.cityId + ";");
                    startEnlargeActivity(item.currentViewHolder.imageView, PhotoUrlResolver.getInstance(getActivity()).resolveUrls(item.model.PhotoUrls, item.model.PhotoUrl).thumbnail, enlargePhotoIndex, mPhotos, "Search.Result", "Enlarge.Photo", "ORPOIID: " + item.model.Poi.OrPoiId + ";" + "CityID:" + item.model.cityId + ";");
                } else if (item.model.unOfficialPoi != null) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Search.Result", "Enlarge.Photo", "UNPOIID: " + item.model.unOfficialPoi.poiId + ";" + "CityID:" + item.model.cityId + ";");
                    startEnlargeActivity(item.currentViewHolder.imageView, PhotoUrlResolver.getInstance(getActivity()).resolveUrls(item.model.PhotoUrls, item.model.PhotoUrl).thumbnail, enlargePhotoIndex, mPhotos, "Search.Result", "Enlarge.Photo", "UNPOIID: " + item.model.unOfficialPoi.poiId + ";" + "CityID:" + item.model.cityId + ";");
                } else {
                    // True only when an author is present and their id equals the logged-in user's
                    // id; otherwise the label says "Others".
                    boolean fromSelf = item.model.Author != null && item.model.Author.SnapUserId.equals(UserPrefs.getUserId());
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Search.Result", "Enlarge.photo", "sr: " + (fromSelf ? "Self" : "Others") + "; Homecooking");
                    startEnlargeActivity(item.currentViewHolder.imageView, PhotoUrlResolver.getInstance(getActivity()).resolveUrls(item.model.PhotoUrls, item.model.PhotoUrl).thumbnail, enlargePhotoIndex, mPhotos, "Search.Result", "Enlarge.photo", "sr: " + (fromSelf ? "Self" : "Others") + "; Homecooking", EnlargeActivity.ScrollAction.NONE);
                }
            }
        };

        // Opens Sr2Activity for the photo's official POI; it reads model.Poi directly, so it fits
        // only items that have one.
        this.poiOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                startSr2Activity(item.model.Poi.Name, item.model.Poi.OrPoiId, item.model.Poi.OrRegionId);
            }
        };

        // Opens the author's profile with the SSO id, Snap id and username as extras.
        this.profileOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("sso_user_id", item.model.Author.SSOUserId);
                intent.putExtra("snap_user_id", item.model.Author.SnapUserId);
                intent.putExtra("user_name", item.model.Author.Username);
                startActivity(intent);
            }
        };

        // Sends the item's current IsLikedPhoto flag to likePhoto; both callbacks return at once
        // if the fragment has lost its activity.
        this.photoLikedListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                SnapApiClient.getInstance().likePhoto(getActivity(), item.model.SnapPhotoId, item.model.IsLikedPhoto, new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int status, int object, byte[] responseBytes, Boolean liked) {
                        if (getActivity() == null) {
                            return;
                        }
                        boolean isLiked = liked;
                    }

                    @Override
                    public void onFailure(int status, int object, Exception e, Boolean liked) {
                        if (getActivity() == null) {
                            return;
                        }
                    }
                });
            }
        };


        // Created here and not in onCreateView, so loaded items and the receivers' null checks
        // refer to one adapter for the whole fragment life.
        adapter = new MultiTypeListAdapter();
    }

    /**
     * Releases the location receiver, which may have been obtained in onViewCreated or
     * applyFilter.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mGPSReceiver);
        super.onDestroy();
    }

    /**
     * Each view lifetime registers the four receivers once; onDestroyView unregisters the same
     * instances, so the pair stays balanced across view re-creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setNeedAdd(false);
        // These action strings must match exactly what the senders broadcast, or updates from
        // other screens never reach this list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likePhotoPickReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkReceiver, new IntentFilter("broadcast_bookmark_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkPoiReceiver, new IntentFilter("broadcast_bookmark_poi"));
        return inflater.inflate(R.layout.fragment_search_result_dish, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfullView);

        // Tablets get 4 columns in landscape and 3 in portrait; phones keep the span count set by
        // the layout.
        if (DeviceUtils.isTablet(getActivity())) {
            if (DeviceUtils.isLandscape(getActivity())) {
                ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(4);
            } else {
                ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(3);
            }
        }
        mWaterfullView.setAdapter(adapter);
        // Hides the host's filter bar on downward scroll and shows it on upward scroll; isHidden
        // makes showFilter run once per change of direction rather than on every scroll event, and
        // dy of 0 changes nothing.
        mWaterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isHidden;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    if (isHidden) {
                        isHidden = false;
                        if (getActivity() != null && getActivity() instanceof SearchResultActivity) {
                            ((SearchResultActivity) getActivity()).showFilter(true);
                        }
                    }
                } else if (dy > 0) {
                    if (!isHidden) {
                        isHidden = true;
                        if (getActivity() != null && getActivity() instanceof SearchResultActivity) {
                            ((SearchResultActivity) getActivity()).showFilter(false);
                        }
                    }
                }
            }
        });

        // Puts the footer in place before the first request, so a loading row shows while the
        // first page is fetched.
        adapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();

        // A nearby district delays the first page until a location arrives; onReceivedLocation
        // then calls requestApi(0) with nearbyLocation set.
        DistrictsModel selectedDistrict = ((SearchResultActivity) getActivity()).selectedDistrict;
        if (selectedDistrict != null && selectedDistrict.isNearBy) {
            mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
        } else {
            requestApi(0);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels searches tagged with this class in requestApi, so their callbacks stop before
        // the receivers and view go away.
        SnapApiClient.getInstance().cancel(SearchResultDishFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likePhotoPickReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoBookmarkReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkPoiReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds a list of name/value pairs for the photo search, in which keys may repeat, together
     * with an analytics label. startAt is the paging offset: 0 for a fresh list, or the current
     * item count for the next page.
     */
    private void requestApi(int startAt) {
        String gaLabel = "";
        ArrayList<android.util.Pair<String, String>> params = new ArrayList<>();
        // Activity-level selections are read only when the host is a SearchResultActivity;
        // otherwise just the sort, rating, price and paging pairs are sent.
        if (getActivity() instanceof SearchResultActivity) {
            ArrayList<SearchTipItemModel> searchTipItemModels = ((SearchResultActivity) getActivity()).selectedSearchTips;
            if (searchTipItemModels != null && searchTipItemModels.size() > 0) {
                for (int i = 0; i < searchTipItemModels.size(); i++) {
                    SearchTipItemModel searchTipItemModel = searchTipItemModels.get(i);
                    // Each tip adds a SearchBys/SearchVals pair, in order: DishName for dish tips
                    // and Keyword for any other type, so two tips give four pairs.
                    if (searchTipItemModel.tipsType == SearchTipItemModel.SearchTipsType.DishName) {
                        Pair<String, String> pairs = new android.util.Pair<String, String>("SearchBys", "DishName");
                        Pair<String, String> pairs2 = new android.util.Pair<String, String>("SearchVals", searchTipItemModel.name + "");
                        params.add(pairs);
                        params.add(pairs2);
                    } else {
                        Pair<String, String> pairs = new android.util.Pair<String, String>("SearchBys", "Keyword");
                        Pair<String, String> pairs2 = new android.util.Pair<String, String>("SearchVals", searchTipItemModel.name);
                        params.add(pairs);
                        params.add(pairs2);
                    }
                }
            }

            // The filter district, when set, wins over the activity's district.
            DistrictsModel districtsModel = null;
            DistrictsModel selectedDistrict = ((SearchResultActivity) getActivity()).selectedDistrict;
            if (selectedDistrict != null) {
                districtsModel = selectedDistrict;
            }

            if (filterSelectedDistrict != null) {
                districtsModel = filterSelectedDistrict;
            }
            // A real district sends SnapDistrictIds and goes into the label. The nearby option, or
            // no district, falls back to Geo when a location is known; with neither, no place
            // parameter is sent.
            if (districtsModel != null && !districtsModel.isNearBy) {
                android.util.Pair<String, String> pairs = new android.util.Pair<String, String>("SnapDistrictIds", districtsModel.id + "");
                gaLabel += "DistID: " + districtsModel.id + ";";
                params.add(pairs);
            } else if (nearbyLocation != null) {
                // The Geo value is the WGS84 system name followed by latitude and longitude, all
                // joined by commas.
                String geoParam = "" + LocationFinder.CoordinateSystem.WGS84.getName();
                geoParam += "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude();
                android.util.Pair<String, String> pairs = new android.util.Pair<String, String>("Geo", geoParam + "");
                params.add(pairs);
            }

            // Filter landmarks replace the activity's landmarks whenever the filter list is
            // non-null.
            ArrayList<LandmarkModel> selectedLandmarks = null;
            ArrayList<LandmarkModel> currentSelectedLandmarks = ((SearchResultActivity) getActivity()).selectedLandmarks;
            if (currentSelectedLandmarks != null) {
                selectedLandmarks = currentSelectedLandmarks;
            }

            if (filterSelectedLandmarks != null) {
                selectedLandmarks = filterSelectedLandmarks;
            }

            // One SnapLandmarkIds pair per landmark; ids 3 and 7 add "LndID:3,7;" to the label.
            if (selectedLandmarks != null && selectedLandmarks.size() > 0) {
                gaLabel += "LndID:";
                for (int i = 0; i < selectedLandmarks.size(); i++) {
                    LandmarkModel landmarkModel = selectedLandmarks.get(i);
                    Pair<String, String> pairs = new android.util.Pair<String, String>("SnapLandmarkIds", landmarkModel.id + "");
                    gaLabel += landmarkModel.id;
                    if (i == selectedLandmarks.size() - 1) {
                        gaLabel += ";";
                    } else {
                        gaLabel += ",";
                    }
                    params.add(pairs);
                }
            }

            // Unlike landmarks, both cuisine sources must be non-empty to count, so an empty
            // filter list falls back to the activity's selection.
            ArrayList<SubCuisinesModel> selectedSubCuisines = null;
            ArrayList<SubCuisinesModel> currentSelectedSubCuisines = ((SearchResultActivity) getActivity()).selectedSubCuisines;
            if (currentSelectedSubCuisines != null && currentSelectedSubCuisines.size() > 0) {
                selectedSubCuisines = currentSelectedSubCuisines;
            }

            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                selectedSubCuisines = filterSelectedSubCuisines;
            }
            // One CuisineIds pair per sub-cuisine's cuisineId; ids 2 and 5 give "CsnID:2,5;".
            if (selectedSubCuisines != null && selectedSubCuisines.size() > 0) {
                gaLabel += "CsnID:";
                for (int i = 0; i < selectedSubCuisines.size(); i++) {
                    SubCuisinesModel cuisinesModel = selectedSubCuisines.get(i);
                    Pair<String, String> pairs = new android.util.Pair<String, String>("CuisineIds", cuisinesModel.cuisineId + "");
                    params.add(pairs);

                    gaLabel += cuisinesModel.cuisineId;
                    if (i == selectedSubCuisines.size() - 1) {
                        gaLabel += ";";
                    } else {
                        gaLabel += ",";
                    }
                }
            }

            // append tags
            ArrayList<String> tags = ((SearchResultActivity) getActivity()).selectedTag;
            // Each selected tag adds a SearchBys=Tag pair followed by its SearchVals pair.
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    Pair<String, String> pairs = new android.util.Pair<String, String>("SearchBys", "Tag");
                    Pair<String, String> pairs2 = new android.util.Pair<String, String>("SearchVals", tags.get(i) + "");
                    params.add(pairs);
                    params.add(pairs2);
                }
            }

        }

        // append sort by
        if (filterSortBy != null) {
            // Only LikeCount and PublishTime produce a SortBy pair; any other value, Distance
            // included, adds none here.
            if (filterSortBy == Filter.SortBy.LikeCount) {
                Pair<String, String> pairs = new android.util.Pair<String, String>("SortBy", "LikeCount");
                gaLabel += "Sort: LikeCount;";
                params.add(pairs);
            } else if (filterSortBy == Filter.SortBy.PublishTime) {
                Pair<String, String> pairs = new android.util.Pair<String, String>("SortBy", "PublishTime");
                gaLabel += "Sort: PublishTime;";
                params.add(pairs);
            }
        }

        // append rating
        if (filterRating != 0) {
            // A rating is sent as a range of one value, e.g. 4 becomes "4,4".
            Pair<String, String> pairs = new android.util.Pair<String, String>("Rating", filterRating + "," + filterRating);
            gaLabel += "DishRate: " + filterRating + ";";
            params.add(pairs);
        }

        // append price
        if (filterMinPrice != -1 && filterMaxPrice != -1) {
            Pair<String, String> pairs = new android.util.Pair<String, String>("Price", filterMinPrice + "," + filterMaxPrice);
            params.add(pairs);
        }

        // The living city id always goes into the label, followed by the optional sources label.
        gaLabel += "CityID: " + CityManager.getInstance(getActivity()).getLivingCityId() + ";";
        if (!StringUtils.isEmpty(filterSourcesLabel)) {
            gaLabel += filterSourcesLabel;
        }
        if (needGA) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.search.Dish", gaLabel);
            needGA = false;
        }
        // The paging and city pairs always come last: offset, page size from StorageConfig, and
        // the living city id.
        Pair<String, String> pairs = new android.util.Pair<String, String>("startAt", startAt + "");
        Pair<String, String> pairs2 = new android.util.Pair<String, String>("rows", StorageConfig.pageSize + "");
        Pair<String, String> pairs3 = new android.util.Pair<String, String>("cityId", CityManager.getInstance(getActivity()).getLivingCityId() + "");

        params.add(pairs);
        params.add(pairs2);
        params.add(pairs3);
        SnapApiClient.getInstance().searchPhotos(getActivity(), params, SearchResultDishFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int status, int object, byte[] responseBytes, SearchPhotoApiModel model) {
                // A null or empty response removes the footer and sets the dish no-result view,
                // whatever the startAt offset was.
                if (model == null || model.photoModels == null || model.photoModels.size() <= 0) {
                    adapter.setLoading(null);
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, 0, false, -1, R.string.no_result_search);
                    mWaterfullView.notifyDataSetChanged();
                    return;
                }
                ArrayList<PhotoModel> photoModels = model.photoModels;
                ArrayList<ListItem> listItems = new ArrayList<>();
                for (PhotoModel photoModel : photoModels) {
                    SnapPhotoListItem snapPhotoListItem = new SnapPhotoListItem(photoModel, getActivity(), photoOnClickListener, SearchResultDishFragment.this);
                    snapPhotoListItem.isSearchResult = true;
                    snapPhotoListItem.label = mGALabel;
                    listItems.add(snapPhotoListItem);
                }
                adapter.addAll(listItems);
                // A full page means more may follow: with a page size of 20, 20 results keep the
                // footer and 13 remove it.
                if (photoModels.size() >= StorageConfig.pageSize) {
                    adapter.setLoading(mLoadMoreItem);
                } else {
                    adapter.setLoading(null);
                }
                // isNeedAdd is false for the first page after onCreateView or applyFilter, so
                // addPage and newPage run only for later pages; setting it true afterwards makes
                // the next success count as a new page.
                if (isNeedAdd()) {
                    addPage();
                    if (mPagingInteractionListener != null) {
                        mPagingInteractionListener.newPage();
                    }
                }
                setNeedAdd(true);
                // Appended in the same order as the adapter items, so enlarge indexes keep
                // pointing at the right photo.
                mPhotos.addAll(photoModels);
                mWaterfullView.notifyDataSetChanged();

            }

            // The retry button on the footer calls requestApi again from the current count.
            @Override
            public void onFailure(int status, int object, Exception e, SearchPhotoApiModel model) {
                mLoadMoreItem.showRetryButton(true);
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }


    /**
     * Filter setters only store values; they take effect on the next requestApi, which applyFilter
     * starts.
     */
    public void setSortBy(Filter.SortBy sortBy) {
        this.filterSortBy = sortBy;
    }

    public void setRating(int rating) {
        this.filterRating = rating;
    }

    public void setPrice(int minPrice, int maxPrice) {
        this.filterMinPrice = minPrice;
        this.filterMaxPrice = maxPrice;
    }

    public void setCuisines(ArrayList<SubCuisinesModel> selectedCuisines) {
        this.filterSelectedSubCuisines = selectedCuisines;
    }

    public void setDistrict(DistrictsModel selectedDistrict) {
        this.filterSelectedDistrict = selectedDistrict;

    }

    public void setLandmarks(ArrayList<LandmarkModel> selectedLandmarks) {
        this.filterSelectedLandmarks = selectedLandmarks;
    }

    public void setFilterSourcesLabel(String filterLabel) {
        this.filterSourcesLabel = filterLabel;
    }

    /**
     * Restarts the search with the stored filters: it clears items and photos, shows the footer,
     * and requests offset 0. A Distance sort first waits for a fresh location. With no adapter it
     * does nothing.
     */
    public void applyFilter() {
        if (adapter != null) {
            // Keeps the first page after a reset from being counted as a new page.
            setNeedAdd(false);
            adapter.clear();
            mPhotos.clear();
            adapter.setLoading(mLoadMoreItem);
            mWaterfullView.notifyDataSetChanged();

            if (filterSortBy == Filter.SortBy.Distance) {
                mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
            } else {
                requestApi(0);
            }
        }
    }

    /**
     * Opens Sr2Activity with the POI's name, id and region, and a fixed "Explore" label.
     */
    protected void startSr2Activity(String name, int poiId, String orRegionId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), Sr2Activity.class);
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putInt("poiId", poiId);
        b.putString("gaLabel", "Explore");
        b.putString("regionId", orRegionId);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Each delivered location is stored and starts again from offset 0.
     */
    @Override
    public void onReceivedLocation(LocationFinder locationFinder, SnapLocation location) {
        nearbyLocation = location;
        requestApi(0);
    }

    @Override
    public void onFailedLocation(LocationFinder locationFinder) {
        mLoadMoreItem.showRetryButton(true);
        mWaterfullView.notifyDataSetChanged();
    }
}
