/*
 * Shows the signed-in user's bookmarked restaurants as a paged waterfall list of photo items,
 * narrowed by the search and filter choices held by the host SearchResultActivity and by this
 * fragment's own filter setters. Setup in onViewCreated either shows a login empty view for
 * guests, or starts the first load, waiting for a fresh location first when the nearby district is
 * selected. requestApi turns the current selections into key/value query pairs and appends the
 * page results to the adapter. The load-more footer, applyFilter, the location callbacks, the map
 * entry points and the bookmark broadcast all restart or extend that flow. mPois, mAdapter,
 * nearbyLocation and the skip and cancel flags are the state these paths share.
 */
package com.norvitix.snap.activity.search.result;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UserPrefs;

/**
 * Implements the location listener so that requestLocation(this, true) reports back through
 * onReceivedLocation or onFailedLocation.
 */
public class SearchResultBookmarkFragment extends OpenSnapListSuperFragment implements LocationFinder.LocationListener {


    /**
     * Bound in onViewCreated, so it is null before the view exists.
     */
    private WaterfullView mWaterfullView;

    /**
     * Copied into the label of every list item built from a response or from map data.
     */
    private String mGALabel = "";

    /**
     * One-shot switch set from outside: the next requestApi sends a single Filter.Source analytics
     * event with the built label and then clears it.
     */
    public boolean needGA = false;

    /**
     * Sent to the API as GroupMaxItemCount; onCreate raises it from 4 to 7 on tablets.
     */
    private int mGroupMaxItemCount = 4;

    private MultiTypeListAdapter mAdapter;

    /**
     * POIs currently backing the list. It is reset when a first page arrives into an empty
     * adapter, replaced wholesale by updatePoiData, and exposed through getPoisData.
     */
    private ArrayList<PoiModel> mPois = new ArrayList<>();

    /**
     * Parent fragment notified after each non-empty result, so it can mark restaurants as loaded
     * and show its coachmark.
     */
    private SearchResultFragment searchResultFragment;

    /**
     * Created in onViewCreated and handed to every RestaurantPhotoListItem. A click remembers the
     * item's POI and asks the host to start a photo upload.
     */
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;


    private PoiModel mPoiForNewPhoto;

    private File mTempPhotoFile;

    private boolean mShouldUpdateMapFragment = false;
    /**
     * Set only by updateListWithNewLocation and not reset in this class. While true, requestApi
     * sends no district, nearby-geo or landmark parameters.
     */
    private boolean mShouldSkipDistrick = false;

    /**
     * Present only when the attached activity implements the interaction interface. Cleared on
     * detach so the map icon is not toggled on a detached activity.
     */
    private SearchResultFragment.FragmentInteractionListener mListener;

    /**
     * Point used for the Geo parameter. It comes from onReceivedLocation or is built from map
     * coordinates in updateListWithNewLocation.
     */
    private SnapLocation nearbyLocation;

    /**
     * Receiver returned by LocationFinder.requestLocation while waiting for a fix; it is
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mGPSReceiver;

    // Set when map data replaces the list; the next API result is then dropped.
    private boolean mRequestCanceled = false;

    /**
     * Footer row that drives paging: its callbacks request the next page at an offset equal to the
     * number of loaded items.
     */
    private OpenSnapLoadMoreListItem mLoadMoreItem;

    /**
     * Creates the fragment with an empty argument bundle. Filters, labels and the parent fragment
     * are supplied later through setters.
     */
    public static SearchResultBookmarkFragment newInstance() {
        SearchResultBookmarkFragment fragment = new SearchResultBookmarkFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setGALabel(String label) {
        mGALabel = label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets ask the server for larger groups per result, 7 items instead of 4.
        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }

        // Example: with 20 items loaded, scrolling to the footer calls requestApi(20). The count
        // check keeps onLoading from starting a page-0 request of its own, since onViewCreated,
        // applyFilter and the location callback already start the first page. Retry has no such
        // check, so a retry after a failed first page requests offset 0.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                if (adapter.getDataCount() > 0) {
                    requestApi(adapter.getDataCount());
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                requestApi(adapter.getDataCount());
            }
        };

        mAdapter = new MultiTypeListAdapter();
        // The footer is present from the start so a spinner shows while the first page loads.
        mAdapter.setLoading(mLoadMoreItem);


    }

    @Override
    public void onDestroy() {
        // Drops the location receiver, if one was registered, together with the fragment.
        unregisterReceiver(mGPSReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_bookmark, container, false);
    }

    /**
     * Keeps the activity as the interaction listener only when it implements the interface;
     * otherwise mListener stays null and the map icon is never shown from here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SearchResultFragment.FragmentInteractionListener) {
            mListener = (SearchResultFragment.FragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this class, which is the tag requestApi uses.
        // Responses for a view that is being torn down are therefore not delivered.
        SnapApiClient.getInstance().cancel(SearchResultBookmarkFragment.class);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfullView);
        mWaterfullView.setAdapter(mAdapter);
        // Registered with each view, as onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
        // With needAdd false, the first successful response does not call addPage; each later one
        // does, because the callback sets the flag back to true.
        setNeedAdd(false);

        // The upload request is only sent when the host activity implements UploadPhotoHost;
        // otherwise a click just records mPoiForNewPhoto.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem listItem) {
                mPoiForNewPhoto = listItem.restaurant;

                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };

        // Guests have no bookmarks to search: no request is made and the list shows the
        // bookmarked-topic login prompt instead.
        if (!OpenSnapAuth.isGuest()) {
            // Scrolling down (dy > 0) hides the activity's filter bar and scrolling up shows it.
            // isHidden limits this to one call per change of direction rather than one per scroll
            // event.
            mWaterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                boolean isHidden = false;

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
                                ((SearchResultActivity) (getActivity())).showFilter(false);
                            }
                        }
                    }
                }
            });

            // Casts without a type check, so this branch expects a SearchResultActivity host.
            DistrictsModel districtsModel = ((SearchResultActivity) (getActivity())).selectedDistrict;
            if (districtsModel != null && districtsModel.isNearBy) {
                SnapLocation lastLocation = LocationFinder.getInstance(getActivity()).getLastLocation();
                if (lastLocation != null) {
                    // A cached fix is reused only if it is at most one minute old. Example: a fix
                    // taken 30 s ago goes straight to onReceivedLocation and then requestApi(0);
                    // one taken 90 s ago starts a new location request instead.
                    if (System.currentTimeMillis() - lastLocation.getTime() > DateUtils.MINUTE_IN_MILLIS) {
                        mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                    } else {
                        onReceivedLocation(LocationFinder.getInstance(getActivity()), lastLocation);
                    }
                } else {
                    mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                }
            } else {

                // No nearby district is selected, so the first page loads at once without waiting
                // for a location.
                requestApi(0);
            }
        } else {
            // Removes the load-more footer so the empty view is the only content for guests.
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.TOPIC_BOOKMARKED, 0, true);
            mWaterfullView.getNoResultListitem().setGA("Search.Result", "Login", "");
        }
    }


    /**
     * The filter* fields below come from the filter screen. When set, each one takes precedence
     * over the matching selection stored on the activity; applyFilter then reloads the list.
     */
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;

    public void setCuisines(ArrayList<SubCuisinesModel> selectedSubCuisines) {
        filterSelectedSubCuisines = selectedSubCuisines;
    }

    private DistrictsModel filterSelectedDistrict;

    public void setDistrict(DistrictsModel selectedDistrictsModel) {
        filterSelectedDistrict = selectedDistrictsModel;
    }

    private ArrayList<LandmarkModel> filterSelectedLandmarks;

    public void setLandmarks(ArrayList<LandmarkModel> selectedLandmarks) {
        filterSelectedLandmarks = selectedLandmarks;
    }

    private ArrayList<ConditionModel> filterSelectedConditionModels;

    public void setConditions(ArrayList<ConditionModel> models) {
        filterSelectedConditionModels = models;
    }

    private String filterSourcesLabel;

    public void setFilterSourcesLabel(String label) {
        filterSourcesLabel = label;
    }

    /**
     * Does nothing for guests. Otherwise it resets the list to an empty adapter with a spinner
     * footer, then loads page 0 with the new filters.
     */
    public void applyFilter() {
        if (!OpenSnapAuth.isGuest()) {
            // Reset so the first page after refiltering does not add a paging entry.
            setNeedAdd(false);

            mAdapter.clear();
            mAdapter.setLoading(mLoadMoreItem);
            mWaterfullView.notifyDataSetChanged();

            // Distance sorting needs a position, so the request is sent from onReceivedLocation
            // once a fix newer than one minute is available.
            if (filterSortBy == Filter.SortBy.Distance) {
                final SnapLocation lastLocation = LocationFinder.getInstance(getActivity()).getLastLocation();
                if (lastLocation != null) {
                    if (System.currentTimeMillis() - lastLocation.getTime() > DateUtils.MINUTE_IN_MILLIS) {
                        mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                    } else {
                        onReceivedLocation(LocationFinder.getInstance(getActivity()), lastLocation);
                    }
                } else {
                    mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                }
            } else {
                requestApi(0);
            }
        }
    }

    /**
     * Chosen sort order; it is also overwritten with Distance by updateListWithNewLocation.
     */
    private Filter.SortBy filterSortBy;

    public void setSortBy(Filter.SortBy selectedSortBy) {
        filterSortBy = selectedSortBy;
    }

    /**
     * Builds the full query for one page starting at offset startAt, sends it, and handles the
     * response. Parameters are an ordered list of pairs, so a key such as SearchBys or
     * SnapLandmarkIds can appear many times. mapIconGA collects a compact description of the same
     * choices for analytics.
     */
    private void requestApi(int startAt) {

        String mapIconGA = "";

        ArrayList<Pair<String, String>> params = new ArrayList<>();
        if (getActivity() instanceof SearchResultActivity) {
            // Each search tip adds two entries in order, a SearchBys type followed by its
            // SearchVals value. Amenity and Dish send itemId, Poi sends orPoiId, and the
            // name-based types send the tip name. Any other type is sent as a Keyword.
            ArrayList<SearchTipItemModel> selectedTipsItem = ((SearchResultActivity) getActivity()).selectedSearchTips;
            if (selectedTipsItem != null && selectedTipsItem.size() > 0) {
                for (int i = 0; i < selectedTipsItem.size(); i++) {
                    SearchTipItemModel model = selectedTipsItem.get(i);
                    if (model.tipsType == SearchTipItemModel.SearchTipsType.Amenity) {
                        Pair<String, String> param;
                        param = new Pair<>("SearchBys", "Amenity");
                        params.add(param);
                        param = new Pair<>("SearchVals", "" + model.itemId);
                        params.add(param);
                    } else if (model.tipsType == SearchTipItemModel.SearchTipsType.Dish) {
                        Pair<String, String> param;
                        param = new Pair<>("SearchBys", "Dish");
                        params.add(param);
                        param = new Pair<>("SearchVals", "" + model.itemId);
                        params.add(param);
                    } else if (model.tipsType == SearchTipItemModel.SearchTipsType.Poi) {
                        Pair<String, String> param;
                        param = new Pair<>("SearchBys", "Poi");
                        params.add(param);
                        param = new Pair<>("SearchVals", "" + model.orPoiId);
                        params.add(param);
                    } else if (model.tipsType == SearchTipItemModel.SearchTipsType.DishName) {
                        Pair<String, String> param;
                        param = new Pair<>("SearchBys", "DishName");
                        params.add(param);
                        param = new Pair<>("SearchVals", "" + model.name);
                        params.add(param);
                    } else if (model.tipsType == SearchTipItemModel.SearchTipsType.FreeTextTag) {
                        Pair<String, String> param;
                        param = new Pair<>("SearchBys", "FreeTextTag");
                        params.add(param);
                        param = new Pair<>("SearchVals", "" + model.name);
                        params.add(param);
                    } else if (model.tipsType == SearchTipItemModel.SearchTipsType.Keyword) {
                        Pair<String, String> param;
                        param = new Pair<>("SearchBys", "Keyword");
                        params.add(param);
                        param = new Pair<>("SearchVals", "" + model.name);
                        params.add(param);
                    } else {
                        Pair<String, String> param;
                        param = new Pair<>("SearchBys", "Keyword");
                        params.add(param);
                        param = new Pair<>("SearchVals", model.name);
                        params.add(param);
                    }
                }
            }

            // District and landmark parameters are left out entirely once the list has been
            // re-centered from the map.
            if (!mShouldSkipDistrick) {
                DistrictsModel districtsModel = null;
                DistrictsModel sD = ((SearchResultActivity) (getActivity())).selectedDistrict;
                if (sD != null) {
                    districtsModel = sD;
                }
                // A district chosen in the filter replaces the one stored on the activity.
                if (filterSelectedDistrict != null) {
                    districtsModel = filterSelectedDistrict;
                }

                // A normal district is sent by id. The nearby pseudo-district instead sends a Geo
                // string, the WGS84 system name then latitude and longitude separated by commas,
                // plus SortBy Distance, and only when a location is known. With no location,
                // nothing district-related is sent.
                if (districtsModel != null && !districtsModel.isNearBy) {

                    Pair<String, String> param;
                    param = new Pair<>("SnapDistrictIds", "" + districtsModel.id);
                    params.add(param);
                    mapIconGA += "DistID: " + districtsModel.id + ";";
                } else if (districtsModel != null && districtsModel.isNearBy) {
                    if (nearbyLocation != null) {
                        String geo = "";
                        geo += LocationFinder.CoordinateSystem.WGS84.getName();
                        geo += "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude();
                        params.add(new Pair<>("Geo", "" + geo));
                        params.add(new Pair<>("SortBy", "Distance"));
                    }
                }


                ArrayList<LandmarkModel> oldLandmarks = null;
                ArrayList<LandmarkModel> sL = ((SearchResultActivity) (getActivity())).selectedLandmarks;
                if (sL != null) {
                    oldLandmarks = sL;
                }

                // The filter's landmark list wins whenever it is non-null, even if it is empty. An
                // empty filter list therefore suppresses the activity's landmarks, unlike the
                // cuisine rule below, which requires a non-empty list.
                if (filterSelectedLandmarks != null) {
                    oldLandmarks = filterSelectedLandmarks;
                }

                // Each landmark adds its own SnapLandmarkIds entry. Example for ids 5 and 9: the
                // label gains "LndID:5,9;".
                if (oldLandmarks != null && oldLandmarks.size() > 0) {
                    mapIconGA += "LndID:";
                    for (int i = 0; i < oldLandmarks.size(); i++) {
                        LandmarkModel model = oldLandmarks.get(i);
                        params.add(new Pair<>("SnapLandmarkIds", "" + model.id));
                        mapIconGA += model.id;
                        if (i == oldLandmarks.size() - 1) {
                            mapIconGA += ";";
                        } else {
                            mapIconGA += ",";
                        }
                    }
                }
            }

            // Cuisines from the activity or the filter are used only when their list is non-empty.
            // The filter list wins if both are non-empty.
            ArrayList<SubCuisinesModel> oldSubCuisinesModels = null;
            ArrayList<SubCuisinesModel> sSC = ((SearchResultActivity) (getActivity())).selectedSubCuisines;
            if (sSC != null && sSC.size() > 0) {
                oldSubCuisinesModels = sSC;
            }

            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                oldSubCuisinesModels = filterSelectedSubCuisines;
            }

            if (oldSubCuisinesModels != null && oldSubCuisinesModels.size() > 0) {
                mapIconGA += "CsnID:";
                for (int i = 0; i < oldSubCuisinesModels.size(); i++) {
                    SubCuisinesModel model = oldSubCuisinesModels.get(i);
                    params.add(new Pair<>("CuisineIds", "" + model.cuisineId));
                    mapIconGA += model.cuisineId;
                    if (i == oldSubCuisinesModels.size() - 1) {
                        mapIconGA += ";";
                    } else {
                        mapIconGA += ",";
                    }
                }
            }

            // Condition entries are sent as Conditions and theme entries as Themes. An entry of
            // any other type adds no parameter but still appears in the Feature part of the label.
            if (filterSelectedConditionModels != null && filterSelectedConditionModels.size() > 0) {

                mapIconGA += "Feature:";
                for (int i = 0; i < filterSelectedConditionModels.size(); i++) {
                    ConditionModel model = filterSelectedConditionModels.get(i);
                    if (model.type == ConditionModel.Type.condition) {
                        Pair<String, String> param;
                        param = new Pair<>("Conditions", "" + model.id);
                        params.add(param);
                    } else if (model.type == ConditionModel.Type.theme) {
                        Pair<String, String> param;
                        param = new Pair<>("Themes", "" + model.id);
                        params.add(param);
                    }

                    mapIconGA += model.id;
                    if (i == filterSelectedConditionModels.size() - 1) {
                        mapIconGA += ";";
                    } else {
                        mapIconGA += ",";
                    }
                }
            }


            // Each selected tag adds a SearchBys Tag entry followed by its SearchVals value, after
            // the tips and filters above.
            ArrayList<String> tags = ((SearchResultActivity) getActivity()).selectedTag;
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    Pair<String, String> param;

                    param = new Pair<>("SearchBys", "Tag");
                    params.add(param);
                    param = new Pair<>("SearchVals", "" + tags.get(i));
                    params.add(param);

                }
            }

        }

        if (filterSortBy != null) {
            // Distance sort sends Geo only if a location is known; without one, SortBy Distance is
            // sent alone.
            if (filterSortBy == Filter.SortBy.Distance) {
                Pair<String, String> param;
                param = new Pair<>("SortBy", "Distance");
                mapIconGA += "Sort: Distance;";
                params.add(param);

                if (nearbyLocation != null) {
                    String geo = "";
                    geo += LocationFinder.CoordinateSystem.WGS84.getName();
                    geo += "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude();
                    params.add(new Pair<>("Geo", "" + geo));
                }
            } else if (filterSortBy == Filter.SortBy.TopRated) {

                Pair<String, String> param;
                param = new Pair<>("SortBy", "ORScore");
                mapIconGA += "Sort: ORScore;";
                params.add(param);
            } else if (filterSortBy == Filter.SortBy.PublishTime) {

                Pair<String, String> param;
                param = new Pair<>("SortBy", "PublishTime");
                mapIconGA += "Sort: PublishTime;";
                params.add(param);
            } else if (filterSortBy == Filter.SortBy.MostBooked) {

                Pair<String, String> param;
                param = new Pair<>("SortBy", "Bookmark");
                mapIconGA += "Sort: Bookmark;";
                params.add(param);
            }
        }

        // The living city id is appended to the label on every call; it is sent as cityId below as
        // well.
        mapIconGA += "CityID: " + CityManager.getInstance(getActivity()).getLivingCityId() + ";";

        if (!StringUtils.isEmpty(filterSourcesLabel)) {
            mapIconGA += filterSourcesLabel;
        }
        // The event fires at most once per setting of needGA, so later pages do not log it again.
        if (needGA) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.search.MyBookmark", mapIconGA);
            needGA = false;
        }

        Pair<String, String> param;
        // Paging is offset based: startAt is the number of items already loaded and rows is the
        // fixed large page size.
        param = new Pair<>("startAt", "" + startAt);
        params.add(param);

        param = new Pair<>("rows", "" + StorageConfig.largePageSize);
        params.add(param);

        param = new Pair<>("cityId", "" + CityManager.getInstance(getActivity()).getLivingCityId());
        params.add(param);

        param = new Pair<>("GroupMaxItemCount", "" + mGroupMaxItemCount);
        params.add(param);

        // Limits the search to the user's bookmarked restaurants.
        param = new Pair<>("bookmarkedOnly", "true");
        params.add(param);


        // The request is tagged with this class so the cancel calls in onDestroyView,
        // updateListWithNewLocation and updatePoiData can abort it.
        SnapApiClient.getInstance().searchRestaurantPhotos(getActivity(), params, SearchResultBookmarkFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int requestID, int statusCode, byte[] rawData, SearchRestaurantApiModel model) {
                // The response may arrive after the fragment has left its activity; the view and
                // adapter are then left untouched.
                if (getActivity() == null) {
                    return;
                }



                if (model != null && model.poiModels != null && model.poiModels.size() > 0) {
                    // An empty adapter means this is a first page, so POIs from an earlier search
                    // are dropped before adding the new ones.
                    if (mAdapter.getDataCount() == 0) {
                        mPois.clear();
                    }
                    // The flag is consumed by a single response: that one is not shown nor kept
                    // in mPois, and the next response is displayed normally.
                    if (mRequestCanceled) {
                        mRequestCanceled = false;
                        return;
                    }
                    mPois.addAll(model.poiModels);

                    final ArrayList<PoiModel> poiModels = model.poiModels;
                    ArrayList<ListItem> items = new ArrayList<>();
                    for (PoiModel poiModel : poiModels) {
                        // Each POI becomes one photo-list item tagged for bookmarked-search
                        // analytics; initSubItem runs after type and label are set.
                        RestaurantPhotoListItem restaurantPhotoListItem = new RestaurantPhotoListItem(poiModel, UserPrefs.getUserId(), UserPrefs.getSsoUserId(), getActivity(), SearchResultBookmarkFragment.this, mPhotoUploadListener);
                        restaurantPhotoListItem.type = RestaurantPhotoListItem.GAType.isSearchResultBookmarked;
                        restaurantPhotoListItem.label = mGALabel;
                        restaurantPhotoListItem.initSubItem();
                        items.add(restaurantPhotoListItem);
                    }
                    mAdapter.addAll(items);



                    // A full page suggests more results remain, so the footer stays to trigger the
                    // next request; a shorter page removes it. Example: with a page size of N,
                    // receiving N items keeps paging, while N minus 1 ends it.
                    if (poiModels.size() >= StorageConfig.largePageSize) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                    mWaterfullView.notifyDataSetChanged();



                    // The parent is only told about non-empty results; empty or failed loads do
                    // not notify it.
                    if (searchResultFragment != null) {
                        searchResultFragment.searchResultRestaurantLoaded(true);
                        searchResultFragment.notifyShowCoachmark();
                    }

                    // Skipped for the first response after setNeedAdd(false) and run for every
                    // later one.
                    if (isNeedAdd()) {
                        addPage();

                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }
                    setNeedAdd(true);

                    // The map icon appears only once at least one bookmarked restaurant has
                    // loaded.
                    if (mListener != null) {
                        mListener.showMapIcon(true);
                    }
                } else {
                    // A null or empty response ends paging. The no-result view appears only if
                    // nothing is listed, so an empty later page leaves earlier results in place.
                    mAdapter.setLoading(null);

                    if (mAdapter.getItemCount() == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI, 0, false, -1, R.string.no_result_search);
                    }
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int requestID, int statusCode, Exception exception, SearchRestaurantApiModel errorResponseMdoel) {
                if (getActivity() == null) {
                    return;
                }

                mLoadMoreItem.showRetryButton(true);
            }
        });
    }

    public void setSearchResultFragment(SearchResultFragment fragment) {
        searchResultFragment = fragment;
    }

    /**
     * Rebuilds the analytics label without sending a request. It applies the same district,
     * landmark and cuisine precedence as requestApi, but ignores mShouldSkipDistrick, conditions,
     * sort and city, and adds the names of the search tips. Example: district 3, cuisines 7 and 8,
     * and tips named a and b give "DistID: 3;CsnID:7,8;Keywords:a,b". Any exception is printed and
     * the label built so far is returned.
     */
    public String getMapIconGA() {
        String mapIconGA = "";

        try {
            DistrictsModel districtsModel = null;
            DistrictsModel sD = ((SearchResultActivity) (getActivity())).selectedDistrict;
            if (sD != null) {
                districtsModel = sD;
            }

            if (filterSelectedDistrict != null) {
                districtsModel = filterSelectedDistrict;
            }

            // The nearby pseudo-district contributes nothing to this label.
            if (districtsModel != null && !districtsModel.isNearBy) {
                Pair<String, String> param;
                param = new Pair<>("SnapDistrictIds", "" + districtsModel.id);
                mapIconGA += "DistID: " + districtsModel.id + ";";
            }

            ArrayList<LandmarkModel> oldLandmarks = null;
            ArrayList<LandmarkModel> sL = ((SearchResultActivity) (getActivity())).selectedLandmarks;
            if (sL != null) {
                oldLandmarks = sL;
            }

            if (filterSelectedLandmarks != null) {
                oldLandmarks = filterSelectedLandmarks;
            }

            if (oldLandmarks != null && oldLandmarks.size() > 0) {
                mapIconGA += "LndID:";
                for (int i = 0; i < oldLandmarks.size(); i++) {
                    LandmarkModel model = oldLandmarks.get(i);
                    Pair<String, String> param;
                    param = new Pair<>("SnapLandmarkIds", "" + model.id);
                    mapIconGA += model.id;
                    if (i == oldLandmarks.size() - 1) {
                        mapIconGA += ";";
                    } else {
                        mapIconGA += ",";
                    }
                }
            }

            ArrayList<SubCuisinesModel> oldSubCuisinesModels = null;
            ArrayList<SubCuisinesModel> sSC = ((SearchResultActivity) (getActivity())).selectedSubCuisines;
            if (sSC != null && sSC.size() > 0) {
                oldSubCuisinesModels = sSC;
            }

            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                oldSubCuisinesModels = filterSelectedSubCuisines;
            }

            if (oldSubCuisinesModels != null && oldSubCuisinesModels.size() > 0) {
                mapIconGA += "CsnID:";
                for (int i = 0; i < oldSubCuisinesModels.size(); i++) {
                    SubCuisinesModel model = oldSubCuisinesModels.get(i);
                    Pair<String, String> param;
                    param = new Pair<>("CuisineIds", "" + model.cuisineId);
                    mapIconGA += model.cuisineId;
                    if (i == oldSubCuisinesModels.size() - 1) {
                        mapIconGA += ";";
                    } else {
                        mapIconGA += ",";
                    }
                }
            }

            ArrayList<SearchTipItemModel> selectedTipsItem = ((SearchResultActivity) getActivity()).selectedSearchTips;
            if (selectedTipsItem != null && selectedTipsItem.size() > 0) {
                // Every tip type adds its name followed by a comma.
                String keywords = "";
                for (int i = 0; i < selectedTipsItem.size(); i++) {
                    SearchTipItemModel model = selectedTipsItem.get(i);
                    if (model.tipsType == SearchTipItemModel.SearchTipsType.Amenity) {
                        keywords += model.name + ",";
                    } else if (model.tipsType == SearchTipItemModel.SearchTipsType.DishName) {
                        keywords += model.name + ",";
                    } else if (model.tipsType == SearchTipItemModel.SearchTipsType.FreeTextTag) {
                        keywords += model.name + ",";
                    } else if (model.tipsType == SearchTipItemModel.SearchTipsType.Keyword) {
                        keywords += model.name + ",";
                    } else {
                        keywords += model.name + ",";
                    }
                }
                // Drops the trailing comma left by the loop above.
                if (!StringUtils.isEmpty(keywords)) {
                    mapIconGA += "Keywords:" + keywords.substring(0, keywords.length() - 1);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mapIconGA;
    }

    @Override
    public void onReceivedLocation(LocationFinder locationFinder, SnapLocation location) {
        nearbyLocation = location;
        requestApi(0);
    }

    @Override
    public void onFailedLocation(LocationFinder locationFinder) {
        mLoadMoreItem.showRetryButton(true);
    }

    /**
     * Re-centers the list on a point chosen on the map. Any in-flight request is cancelled,
     * sorting switches to distance around that point, and district and landmark filters are turned
     * off for this and every later request. The list is emptied and reloaded from offset 0.
     */
    public void updateListWithNewLocation(double latitude, double longitude) {
        SnapApiClient.getInstance().cancel(SearchResultBookmarkFragment.class);
        mShouldUpdateMapFragment = true;
        mShouldSkipDistrick = true;
        filterSortBy = Filter.SortBy.Distance;

        nearbyLocation = new SnapLocation("");
        nearbyLocation.setLatitude(latitude);
        nearbyLocation.setLongitude(longitude);

        mAdapter.clear();
        // Clears a retry state left by an earlier failure so the footer shows a spinner again.
        mLoadMoreItem.showRetryButton(false);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();

        requestApi(0);
    }

    /**
     * Full reload: empties both the adapter and mPois, then requests page 0.
     */
    private void clearAll() {
        mAdapter.clear();
        mPois.clear();
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
        requestApi(0);
    }

    /**
     * Shows POIs supplied by the map in place of an API page. mRequestCanceled makes the next
     * non-empty API response be ignored. The footer is removed, so no further pages load. An empty
     * list shows the no-result view instead.
     */
    public void updatePoiData(ArrayList<PoiModel> poiModels) {
        mRequestCanceled = true;

        if (poiModels.size() > 0) {
            // In-flight requests are cancelled only when there are POIs to show.
            SnapApiClient.getInstance().cancel(SearchResultBookmarkFragment.class);
            mPois.clear();
            mPois.addAll(poiModels);
            ArrayList<ListItem> items = new ArrayList<>();
            for (PoiModel poiModel : poiModels) {
                RestaurantPhotoListItem restaurantPhotoListItem = new RestaurantPhotoListItem(poiModel, UserPrefs.getUserId(), UserPrefs.getSsoUserId(), getActivity(), SearchResultBookmarkFragment.this, mPhotoUploadListener);
                restaurantPhotoListItem.type = RestaurantPhotoListItem.GAType.isSearchResultBookmarked;
                restaurantPhotoListItem.label = mGALabel;
                restaurantPhotoListItem.initSubItem();
                items.add(restaurantPhotoListItem);
            }
            mAdapter.setLoading(null);
            mAdapter.addAll(items);
        } else {
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI, 0, false, -1, R.string.no_result_search);
        }

        mWaterfullView.notifyDataSetChanged();
    }

    // Updates bookmark buttons while the bookmark tab is shown, otherwise reloads the list.
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the parent fragment is missing or the pager is on another tab, the whole list
            // is reloaded so it reflects the new bookmark state when next viewed.
            final SearchResultFragment fragment = (SearchResultFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.pagerViewFragmentContainer);
            if (fragment == null || fragment.getViewPagerCurrentPosition() != SearchResultFragment.Index.BookmarkedPoi.ordinal()) {
                clearAll();
            } else {
                // The id is read from snap_id, falling back to or_id. Either one is matched
                // against both SnapPoiId and OrPoiId of each item.
                int poiIDInMessage = intent.getIntExtra("snap_id", -1);
                if (poiIDInMessage == -1) {
                    poiIDInMessage = intent.getIntExtra("or_id", -1);
                }
                boolean bookmarked = intent.getBooleanExtra("bookmarked", false);
                // Nothing to update without a valid id or with an empty adapter.
                if (poiIDInMessage == -1 || mAdapter == null || mAdapter.getDataCount() <= 0) {
                    return;
                }
                // All matching items are updated, not just the first, and only their bookmark
                // button state changes; the list itself is not reloaded.
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem listItem = mAdapter.get(i);
                    if (listItem instanceof RestaurantPhotoListItem && ((RestaurantPhotoListItem) listItem).restaurant != null &&
                            (((RestaurantPhotoListItem) listItem).restaurant.SnapPoiId == poiIDInMessage || ((RestaurantPhotoListItem) listItem).restaurant.OrPoiId == poiIDInMessage)) {
                        if (bookmarked) {
                            ((RestaurantPhotoListItem) listItem).currentViewHolder.buttonBookmark.showFollowed();
                        } else {
                            ((RestaurantPhotoListItem) listItem).currentViewHolder.buttonBookmark.showFollow();
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns the fragment's own list instance, so it reflects later loads and clears.
     */
    public ArrayList<PoiModel> getPoisData() {

        return mPois;
    }
}
