/*
 * Shows restaurant search results as a paged list in a waterfall view. Query parameters come from
 * the host SearchResultActivity's selections and the fragment's own filter fields. onViewCreated
 * starts the first page, either directly or after a location fix, and the load-more footer then
 * asks for each further page with the current item count as offset. Successful responses become
 * RestaurantPhotoListItems in mAdapter, and their PoiModels are kept in mPois. applyFilter,
 * updateListWithNewLocation and updatePoiData reset or replace that content from outside, and the
 * shared mRequestCanceled flag stops a late response from overwriting a list handed in by
 * updatePoiData.
 */
package com.norvitix.snap.activity.search.result;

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
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.OfferPromotionModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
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
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UserPrefs;

/**
 * Use the {@link SearchResultRestaurantFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class SearchResultRestaurantFragment extends OpenSnapListSuperFragment implements LocationFinder.LocationListener {
    /**
     * Set in onAttach only when the activity implements the listener interface, and cleared in
     * onDetach. It is used only to show the map icon after a page loads.
     */
    private SearchResultFragment.FragmentInteractionListener mListener;

    /**
     * Footer item shared by every request path. setLoading(mLoadMoreItem) shows it and
     * setLoading(null) removes it, which stops further paging until a reset puts it back.
     */
    private OpenSnapLoadMoreListItem mLoadMoreItem;

    private WaterfullView mWaterfullView;
    private MultiTypeListAdapter mAdapter;

    private BroadcastReceiver mGPSReceiver;

    /**
     * One-shot switch: requestApi sends the analytics event only while this is true and then sets
     * it back to false. A caller wanting another tracked search must set it again before the next
     * request.
     */
    public boolean needGA = false;
    private String mGALabel = "";
    /**
     * Sent as GroupMaxItemCount with every request; onCreate raises it from 4 to 7 on tablets.
     */
    private int mGroupMaxItemCount = 4;

    /**
     * Handed to every RestaurantPhotoListItem created in the success callback and in
     * updatePoiData.
     */
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;

    /**
     * Mirrors the PoiModels behind the list. It is cleared when a first page arrives into an empty
     * adapter and replaced wholesale by updatePoiData.
     */
    private ArrayList<PoiModel> mPois = new ArrayList<PoiModel>();
    /**
     * Restaurant of the most recently tapped add-photo item, passed on to the upload host.
     */
    private PoiModel mPoiForNewPhoto;

    public SearchResultRestaurantFragment() {
        // Required empty public constructor
    }

    /**
     * Sets an empty Bundle so later argument reads have a non-null bundle to work on.
     */
    public static SearchResultRestaurantFragment newInstance() {
        SearchResultRestaurantFragment fragment = new SearchResultRestaurantFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setGALabel(String label) {
        mGALabel = label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }

        // onLoading does nothing while the adapter holds no data, so the first page only ever
        // comes from an explicit requestApi(0). onRetryPressed always re-requests from the current
        // data count, including 0.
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
        mAdapter.setLoading(mLoadMoreItem);
        
        // The receiver is registered with the local broadcast manager here and removed in
        // onDestroy, so it lives for the fragment's whole lifetime, not just while its view
        // exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_restaurant, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SearchResultFragment.FragmentInteractionListener) {
            mListener = (SearchResultFragment.FragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDestroy() {
        // mGPSReceiver holds the receiver from the last requestLocation call. It stays null when
        // no location was ever requested.
        unregisterReceiver(mGPSReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so later network callbacks cannot reach a detached activity through the
        // listener.
        mListener = null;
    }
    
    @Override
    public void onDestroyView() {
        // Cancels in-flight searches before the view goes away. The bookmark receiver registered
        // in onCreate is removed in onDestroy.
        SnapApiClient.getInstance().cancel(SearchResultRestaurantFragment.class);
        super.onDestroyView();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built in onCreate, so a recreated view binds to the same adapter and
        // items as before.
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfullview);
        mWaterfullView.setAdapter(mAdapter);
        // With needAdd false, the first successful response skips addPage; the success callback
        // then sets it true so later pages call addPage.
        setNeedAdd(false);
        
        // Hides the host's filter bar while scrolling down and shows it while scrolling up.
        // isHidden makes each direction change call showFilter only once, and dy of 0 changes
        // nothing.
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

        DistrictsModel selectedDistrict = ((SearchResultActivity) getActivity()).selectedDistrict;
        // A nearby district needs a position before the first request. A fix 30 s old is reused at
        // once through onReceivedLocation, while one 90 s old, or none at all, triggers
        // requestLocation. The answer then arrives in onReceivedLocation or onFailedLocation.
        if (selectedDistrict != null && selectedDistrict.isNearBy) {
            SnapLocation l = LocationFinder.getInstance(getActivity()).getLastLocation();
            if (l != null) {
                // Ask for a fresh fix when the last known location is older than a minute
                if (System.currentTimeMillis() - l.getTime() > 60000L) {
                    mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                } else {
                    onReceivedLocation(LocationFinder.getInstance(getActivity()), l);
                }
            } else {
                mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
            }
        } else {
            // Any other case loads the first page at offset 0 right away.
            requestApi(0);
        }

        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {

            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                // Start Add photo
                mPoiForNewPhoto = item.restaurant;
                // The tapped restaurant is stored even when the host cannot upload, in which case
                // nothing else happens.
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };
    }

    // Filter variable and functions
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
    /**
     * When non-null, overrides the activity's selectedDistrict in both requestApi and
     * getMapIconGA.
     */
    private DistrictsModel filterSelectedDistrict;
    private ArrayList<LandmarkModel> filterSelectedLandmarks;
    private ArrayList<ConditionModel> filterSelectedConditionModels;
    private ArrayList<OfferPromotionModel> filterSelectedPromotionModel;
    /**
     * Distance makes applyFilter wait for a location; updateListWithNewLocation also forces it to
     * Distance.
     */
    private Filter.SortBy filterSortBy;
    /**
     * Appended unchanged to the end of the analytics label when not empty.
     */
    private String filterSourcesLabel;

    /**
     * The setters only store values and nothing is requested until applyFilter. Null falls back to
     * the activity's selection. For cuisines an empty list also falls back, but for landmarks a
     * non-null empty list wins and sends no landmarks at all.
     */
    public void setCuisines(ArrayList<SubCuisinesModel> selectedSubCuisines) {
        this.filterSelectedSubCuisines = selectedSubCuisines;
    }

    public void setDistrict(DistrictsModel district) {
        this.filterSelectedDistrict = district;
    }

    public void setLandmarks(ArrayList<LandmarkModel> landmarks) {
        this.filterSelectedLandmarks = landmarks;
    }

    public void setConditions(ArrayList<ConditionModel> conditions) {
        this.filterSelectedConditionModels = conditions;
    }

    public void setOfferPromotion(ArrayList<OfferPromotionModel> offerPromotion) {
        this.filterSelectedPromotionModel = offerPromotion;
    }

    public void setFilterSourcesLabel(String filterSourcesLabel) {
        this.filterSourcesLabel = filterSourcesLabel;
    }

    /**
     * Does nothing before onCreate, since mAdapter is still null then. Otherwise it restarts the
     * search from offset 0 with the footer restored.
     */
    public void applyFilter() {
        if (mAdapter != null) {
            setNeedAdd(false);
            // Cleared so that a flag left by updatePoiData does not make the new first page be
            // thrown away.
            mRequestCanceled = false;
            mAdapter.clear();
            mAdapter.setLoading(mLoadMoreItem);
            mWaterfullView.notifyDataSetChanged();
            // Distance sort needs a position, so the request waits for onReceivedLocation unless
            // the last fix is less than a minute old. If the location request fails,
            // onFailedLocation shows the retry button.
            if (filterSortBy == Filter.SortBy.Distance) {
                SnapLocation l = LocationFinder.getInstance(getActivity()).getLastLocation();
                if (l != null) {
                    if (System.currentTimeMillis() - l.getTime() > 60000L) {
                        mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                    } else {
                        onReceivedLocation(LocationFinder.getInstance(getActivity()), l);
                    }
                } else {
                    mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
                }
            } else {
                // Every other sort order can be requested at once, because it needs no position.
                requestApi(0);
            }
        }
    }

    public void setSortBy(Filter.SortBy sortBy) {
        this.filterSortBy = sortBy;
    }

    /**
     * Once updateListWithNewLocation sets this, later requests from this fragment leave out the
     * district, nearby Geo and landmark parameters.
     */
    private boolean mShouldSkipDistrick = false;

    /**
     * rows is the offset sent as startAt, not a page size. params is a list, not a map, so keys
     * may repeat, and each SearchBys pair is directly followed by its SearchVals pair. ga_s_label
     * is built alongside and only used for the analytics event.
     */
    private void requestApi(int rows) {
        String ga_s_label = "";
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // Activity selections are read only when the host is a SearchResultActivity; otherwise
        // only the sort, paging and city parameters are sent.
        if (getActivity() instanceof SearchResultActivity) {
            ArrayList<SearchTipItemModel> selectedSearchTips = ((SearchResultActivity) getActivity()).selectedSearchTips;
            if (selectedSearchTips != null && selectedSearchTips.size() > 0) {
                for (int i = 0; i < selectedSearchTips.size(); i++) {
                    SearchTipItemModel s = selectedSearchTips.get(i);
                    // Amenity and Dish tips send itemId, Poi sends orPoiId, and the name-based
                    // types send name. Any other type is sent as Keyword with the raw name, so a
                    // null name there stays null instead of becoming the text "null".
                    if (s.tipsType == SearchTipItemModel.SearchTipsType.Amenity) {
                        Pair<String, String> searchBy = new Pair<String, String>("SearchBys", "Amenity");
                        Pair<String, String> searchVal = new Pair<String, String>("SearchVals", s.itemId + "");
                        params.add(searchBy);
                        params.add(searchVal);
                    } else if (s.tipsType == SearchTipItemModel.SearchTipsType.Dish) {
                        Pair<String, String> searchBy = new Pair<String, String>("SearchBys", "Dish");
                        Pair<String, String> searchVal = new Pair<String, String>("SearchVals", s.itemId + "");
                        params.add(searchBy);
                        params.add(searchVal);
                    } else if (s.tipsType == SearchTipItemModel.SearchTipsType.Poi) {
                        Pair<String, String> searchBy = new Pair<String, String>("SearchBys", "Poi");
                        Pair<String, String> searchVal = new Pair<String, String>("SearchVals", s.orPoiId + "");
                        params.add(searchBy);
                        params.add(searchVal);
                    } else if (s.tipsType == SearchTipItemModel.SearchTipsType.DishName) {
                        Pair<String, String> searchBy = new Pair<String, String>("SearchBys", "DishName");
                        Pair<String, String> searchVal = new Pair<String, String>("SearchVals", s.name + "");
                        params.add(searchBy);
                        params.add(searchVal);
                    } else if (s.tipsType == SearchTipItemModel.SearchTipsType.FreeTextTag) {
                        Pair<String, String> searchBy = new Pair<String, String>("SearchBys", "FreeTextTag");
                        Pair<String, String> searchVal = new Pair<String, String>("SearchVals", s.name + "");
                        params.add(searchBy);
                        params.add(searchVal);
                    } else if (s.tipsType == SearchTipItemModel.SearchTipsType.Keyword) {
                        Pair<String, String> searchBy = new Pair<String, String>("SearchBys", "Keyword");
                        Pair<String, String> searchVal = new Pair<String, String>("SearchVals", s.name + "");
                        params.add(searchBy);
                        params.add(searchVal);
                    } else {
                        Pair<String, String> searchBy = new Pair<String, String>("SearchBys", "Keyword");
                        Pair<String, String> searchVal = new Pair<String, String>("SearchVals", s.name);
                        params.add(searchBy);
                        params.add(searchVal);
                    }
                }
            }
            if (!mShouldSkipDistrick) {
                DistrictsModel tempDis = null;
                DistrictsModel dis = ((SearchResultActivity) getActivity()).selectedDistrict;
                if (dis != null) {
                    tempDis = dis;
                }
                // The filter's district replaces the activity's district whenever it is set.
                if (filterSelectedDistrict != null) {
                    tempDis = filterSelectedDistrict;
                }
                // A concrete district with id 12 sends SnapDistrictIds=12 and adds "DistID: 12;"
                // to the label. A nearby district sends Geo as the WGS84 name, latitude and
                // longitude joined by commas, plus SortBy=Distance. A nearby district with no
                // location yet sends neither.
                if (tempDis != null && !tempDis.isNearBy) {
                    Pair<String, String> p = new Pair<String, String>("SnapDistrictIds", tempDis.id + "");
                    ga_s_label += "DistID: " + tempDis.id + ";";
                    params.add(p);
                } else if (tempDis != null && nearbyLocation != null) {
                    String geoStr = "" + LocationFinder.CoordinateSystem.WGS84.getName();
                    geoStr += "," + nearbyLocation.getLatitude();
                    geoStr += "," + nearbyLocation.getLongitude();
                    Pair<String, String> p = new Pair<String, String>("Geo", geoStr + "");
                    params.add(p);
                    Pair<String, String> p1 = new Pair<String, String>("SortBy", "Distance");
                    params.add(p1);
                }

                ArrayList<LandmarkModel> tempLm = null;
                ArrayList<LandmarkModel> landmarkModels = ((SearchResultActivity) getActivity()).selectedLandmarks;
                if (landmarkModels != null) {
                    tempLm = landmarkModels;
                }
                if (filterSelectedLandmarks != null) {
                    tempLm = filterSelectedLandmarks;
                }
                // Landmark ids 3 and 7 add two SnapLandmarkIds pairs and the label text
                // "LndID:3,7;".
                if (tempLm != null && tempLm.size() > 0) {
                    ga_s_label += "LndID:";
                    for (int i = 0; i < tempLm.size(); i++) {
                        LandmarkModel l = tempLm.get(i);
                        Pair<String, String> p = new Pair<String, String>("SnapLandmarkIds", l.id + "");
                        ga_s_label += l.id;
                        if (i == tempLm.size() - 1) {
                            ga_s_label += ";";
                        } else {
                            ga_s_label += ",";
                        }
                        params.add(p);
                    }
                }
            }
            ArrayList<SubCuisinesModel> tempSc = null;
            ArrayList<SubCuisinesModel> subCuisinesModels = ((SearchResultActivity) getActivity()).selectedSubCuisines;
            if (subCuisinesModels != null && subCuisinesModels.size() > 0) {
                tempSc = subCuisinesModels;
            }
            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                tempSc = filterSelectedSubCuisines;
            }
            // Each sub-cuisine sends its parent cuisineId, so two sub-cuisines of one cuisine send
            // that id twice.
            if (tempSc != null && tempSc.size() > 0) {
                ga_s_label += "CsnID:";
                for (int i = 0; i < tempSc.size(); i++) {
                    SubCuisinesModel sc = tempSc.get(i);
                    Pair<String, String> p = new Pair<String, String>("CuisineIds", sc.cuisineId + "");
                    ga_s_label += sc.cuisineId;
                    if (i == tempSc.size() - 1) {
                        ga_s_label += ";";
                    } else {
                        ga_s_label += ",";
                    }
                    params.add(p);
                }
            }

            if (filterSelectedConditionModels != null && filterSelectedConditionModels.size() > 0) {
                ga_s_label += "Feature:";
                for (int i = 0; i < filterSelectedConditionModels.size(); i++) {
                    ConditionModel sc = filterSelectedConditionModels.get(i);
                    // Conditions and themes go to separate keys by type. An entry of any other
                    // type adds no parameter but still appears in the label.
                    if (sc.type == ConditionModel.Type.condition) {
                        Pair<String, String> p = new Pair<String, String>("Conditions", sc.id + "");
                        params.add(p);
                    } else if (sc.type == ConditionModel.Type.theme) {
                        Pair<String, String> p = new Pair<String, String>("Themes", sc.id + "");
                        params.add(p);
                    }
                    ga_s_label += sc.id;
                    if (i == filterSelectedConditionModels.size() - 1) {
                        ga_s_label += ";";
                    } else {
                        ga_s_label += ",";
                    }
                }
            }

            // Promotion ids 5 and 9 send two PromotionId pairs and add "OfferID:5,9;" to the
            // label.
            if (filterSelectedPromotionModel != null && filterSelectedPromotionModel.size() > 0) {
                ga_s_label += "OfferID:";
                for (int i = 0; i < filterSelectedPromotionModel.size(); i++) {
                    OfferPromotionModel p = filterSelectedPromotionModel.get(i);
                    Pair<String, String> p1 = new Pair<String, String>("PromotionId", p.promotionId + "");
                    params.add(p1);
                    ga_s_label += p.promotionId;
                    if (i == filterSelectedPromotionModel.size() - 1) {
                        ga_s_label += ";";
                    } else {
                        ga_s_label += ",";
                    }
                }
            }
            ArrayList<String> selectedTag = ((SearchResultActivity) getActivity()).selectedTag;
            // Each tag adds its own SearchBys=Tag and SearchVals pair, after all the tip pairs.
            if (selectedTag != null && selectedTag.size() > 0) {
                for (int i = 0; i < selectedTag.size(); i++) {
                    Pair<String, String> s = new Pair<String, String>("SearchBys", "Tag");
                    Pair<String, String> t = new Pair<String, String>("SearchVals", selectedTag.get(i) + "");
                    params.add(s);
                    params.add(t);
                }
            }
        }
        // Maps the filter sort to the server's names: TopRated becomes ORScore and MostBooked
        // becomes Bookmark. Distance adds Geo only when a location is known.
        if (filterSortBy != null) {
            if (filterSortBy == Filter.SortBy.Distance) {
                Pair<String, String> p = new Pair<String, String>("SortBy", "Distance");
                ga_s_label += "Sort: Distance;";
                params.add(p);
                if (nearbyLocation != null) {
                    String geoStr = "" + LocationFinder.CoordinateSystem.WGS84.getName();
                    geoStr += "," + nearbyLocation.getLatitude();
                    geoStr += "," + nearbyLocation.getLongitude();
                    Pair<String, String> p1 = new Pair<String, String>("Geo", geoStr + "");
                    params.add(p1);
                }
            } else if (filterSortBy == Filter.SortBy.TopRated) {
                Pair<String, String> p = new Pair<String, String>("SortBy", "ORScore");
                ga_s_label += "Sort: ORScore;";
                params.add(p);
            } else if (filterSortBy == Filter.SortBy.PublishTime) {
                Pair<String, String> p = new Pair<String, String>("SortBy", "PublishTime");
                ga_s_label += "Sort: PublishTime;";
                params.add(p);
            } else if (filterSortBy == Filter.SortBy.MostBooked) {
                Pair<String, String> p = new Pair<String, String>("SortBy", "Bookmark");
                ga_s_label += "Sort: Bookmark;";
                params.add(p);
            }
        }

        // The city always ends the label before the optional sources text, and it is also sent as
        // the cityId parameter below.
        ga_s_label += "CityID: " + CityManager.getInstance(getActivity()).getLivingCityId() + ";";
        if (!StringUtils.isEmpty(filterSourcesLabel)) {
            ga_s_label += filterSourcesLabel;
        }

        if (needGA) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.search.Restaurant", ga_s_label);
            needGA = false;
        }

        // Paging is offset-based: startAt is the number of rows already shown. With pageSize
        // 20 and two full pages loaded, the next call sends startAt=40, rows=20.
        Pair<String, String> startAt = new Pair<String, String>("startAt", rows + "");
        Pair<String, String> limit = new Pair<String, String>("rows", StorageConfig.pageSize + "");
        Pair<String, String> cityId = new Pair<String, String>("cityId", CityManager.getInstance(getActivity()).getLivingCityId() + "");
        Pair<String, String> groupMaxItemCount = new Pair<String, String>("GroupMaxItemCount", mGroupMaxItemCount + "");
        params.add(startAt);
        params.add(limit);
        params.add(cityId);
        params.add(groupMaxItemCount);
        // The request is tagged with this class, so the cancel calls in onDestroyView,
        // updateListWithNewLocation and updatePoiData drop it.
        SnapApiClient.getInstance().searchRestaurantPhotos(getActivity(), params, SearchResultRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorType, byte[] responseBody, SearchRestaurantApiModel responseModel) {
                // Responses arriving after the fragment has left its activity are ignored, since
                // the list items need a context.
                if (getActivity() == null) {
                    return;
                }
                if (responseModel != null && responseModel.poiModels != null && responseModel.poiModels.size() > 0) {
                    // An empty adapter means this is the first page of a fresh search. This reset
                    // runs before the mRequestCanceled check, so even a skipped response clears
                    // mPois here.
                    if (mAdapter.getDataCount() == 0) {
                        mPois.clear();
                    }
                    // updatePoiData sets this flag so that a response already in flight does not
                    // overwrite the list it supplied. The first non-empty response after that is
                    // skipped and the flag reset. Its pois are not appended to mPois.
                    if (mRequestCanceled) {
                        mRequestCanceled = false;
                        return;
                    }
                    mPois.addAll(responseModel.poiModels);
                    ArrayList<PoiModel> poiModels = responseModel.poiModels;
                    ArrayList<ListItem> items = new ArrayList<ListItem>();
                    for (PoiModel p : poiModels) {
                        // Each item gets the current user ids, this fragment and the shared upload
                        // listener. type and label are set before initSubItem is called.
                        RestaurantPhotoListItem photoItem = new RestaurantPhotoListItem(p, UserPrefs.getUserId(), UserPrefs.getSsoUserId(), getActivity(), SearchResultRestaurantFragment.this, mPhotoUploadListener);
                        photoItem.type = RestaurantPhotoListItem.GAType.isSearchResult;
                        photoItem.label = mGALabel;
                        photoItem.initSubItem();
                        items.add(photoItem);
                    }
                    mAdapter.addAll(items);
                    // A page shorter than pageSize is taken as the last one, so the load-more
                    // footer is removed. A full page keeps it, even if the next page turns out
                    // empty.
                    if (poiModels.size() >= StorageConfig.pageSize) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }

                    mWaterfullView.notifyDataSetChanged();

                    // Tells the parent search fragment the restaurant tab has results, so it can
                    // show its coachmark.
                    if (searchResultFragment != null) {
                        searchResultFragment.searchResultRestaurantLoaded(true);
                        searchResultFragment.notifyShowCoachmark();
                    }
                    // On the first page needAdd is still false, so nothing happens. From the
                    // second page on, addPage runs and the paging listener is told of the new
                    // page.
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
                } else {
                    // A null or empty response ends paging. The no-result view appears only if
                    // nothing was loaded before, so an empty page after a full one keeps the
                    // existing items.
                    mAdapter.setLoading(null);
                    if (mAdapter.getItemCount() == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI, 0, false, -1, R.string.no_result_search);
                    }
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int errorType, Exception error, SearchRestaurantApiModel errorResponse) {
                if (getActivity() == null) {
                    return;
                }
                // The footer switches to its retry button, whose press calls requestApi with the
                // current data count.
                mLoadMoreItem.showRetryButton(true);
            }
        });
    }

    /**
     * Last position from onReceivedLocation or updateListWithNewLocation, used to build the Geo
     * parameter.
     */
    private SnapLocation nearbyLocation;

    /**
     * Parent fragment told when results load; it may be null, and every use is guarded.
     */
    private SearchResultFragment searchResultFragment;

    public void setSearchResultFragment(SearchResultFragment searchResultFragment) {
        this.searchResultFragment = searchResultFragment;
    }

    /**
     * Builds the same district, landmark and cuisine label parts as requestApi, then adds tip
     * names as keywords. It leaves out conditions, promotions, sort and city. Any exception, such
     * as a host that is not a SearchResultActivity, is printed and the label built so far is
     * returned.
     */
    public String getMapIconGA() {
        String ga_s_label = "";
        try {
            DistrictsModel tempDis = null;
            DistrictsModel dis = ((SearchResultActivity) getActivity()).selectedDistrict;
            if (dis != null) {
                tempDis = dis;
            }
            if (filterSelectedDistrict != null) {
                tempDis = filterSelectedDistrict;
            }
            // A nearby district adds nothing to this label, unlike requestApi's Geo branch.
            if (tempDis != null && !tempDis.isNearBy) {
                Pair<String, String> p = new Pair<String, String>("SnapDistrictIds", tempDis.id + "");
                ga_s_label += "DistID: " + tempDis.id + ";";
            }

            ArrayList<LandmarkModel> tempLm = null;
            ArrayList<LandmarkModel> landmarkModels = ((SearchResultActivity) getActivity()).selectedLandmarks;
            if (landmarkModels != null) {
                tempLm = landmarkModels;
            }
            if (filterSelectedLandmarks != null) {
                tempLm = filterSelectedLandmarks;
            }
            if (tempLm != null && tempLm.size() > 0) {
                ga_s_label += "LndID:";
                for (int i = 0; i < tempLm.size(); i++) {
                    LandmarkModel l = tempLm.get(i);
                    Pair<String, String> p = new Pair<String, String>("SnapLandmarkIds", l.id + "");
                    ga_s_label += l.id;
                    if (i == tempLm.size() - 1) {
                        ga_s_label += ";";
                    } else {
                        ga_s_label += ",";
                    }
                }
            }

            ArrayList<SubCuisinesModel> tempSc = null;
            ArrayList<SubCuisinesModel> subCuisinesModels = ((SearchResultActivity) getActivity()).selectedSubCuisines;
            if (subCuisinesModels != null && subCuisinesModels.size() > 0) {
                tempSc = subCuisinesModels;
            }
            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                tempSc = filterSelectedSubCuisines;
            }
            if (tempSc != null && tempSc.size() > 0) {
                ga_s_label += "CsnID:";
                for (int i = 0; i < tempSc.size(); i++) {
                    SubCuisinesModel sc = tempSc.get(i);
                    Pair<String, String> p = new Pair<String, String>("CuisineIds", sc.cuisineId + "");
                    ga_s_label += sc.cuisineId;
                    if (i == tempSc.size() - 1) {
                        ga_s_label += ";";
                    } else {
                        ga_s_label += ",";
                    }
                }
            }

            ArrayList<SearchTipItemModel> selectedSearchTips = ((SearchResultActivity) getActivity()).selectedSearchTips;
            if (selectedSearchTips != null && selectedSearchTips.size() > 0) {
                String keywords = "";
                // Every tip type contributes its name plus a comma. The final comma is cut off, so
                // "a,b," becomes "Keywords:a,b".
                for (int i = 0; i < selectedSearchTips.size(); i++) {
                    SearchTipItemModel s = selectedSearchTips.get(i);
                    if (s.tipsType == SearchTipItemModel.SearchTipsType.Amenity) {
                        keywords += s.name + ",";
                    } else if (s.tipsType == SearchTipItemModel.SearchTipsType.DishName) {
                        keywords += s.name + ",";
                    } else if (s.tipsType == SearchTipItemModel.SearchTipsType.FreeTextTag) {
                        keywords += s.name + ",";
                    } else if (s.tipsType == SearchTipItemModel.SearchTipsType.Keyword) {
                        keywords += s.name + ",";
                    } else {
                        keywords += s.name + ",";
                    }
                }
                if (!StringUtils.isEmpty(keywords)) {
                    ga_s_label += "Keywords:" + keywords.substring(0, keywords.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ga_s_label;
    }

    @Override
    public void onReceivedLocation(LocationFinder finder, SnapLocation location) {
        this.nearbyLocation = location;
        requestApi(0);
    }

    @Override
    public void onFailedLocation(LocationFinder finder) {
        // Retry then calls requestApi from the current count without waiting for a position, using
        // whatever nearbyLocation already holds.
        mLoadMoreItem.showRetryButton(true);
    }

    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id is read from snap_id and falls back to or_id. It is matched against both
            // SnapPoiId and OrPoiId of each item, so either kind of id finds the restaurant.
            int poiId = intent.getIntExtra("snap_id", -1);
            if (poiId == -1) {
                poiId = intent.getIntExtra("or_id", -1);
            }
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
            // Only items with a bound view holder are updated. Items off screen keep whatever
            // bookmark state they were built with.
            if (poiId != -1 && mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem listItem = mAdapter.get(i);
                    if (listItem instanceof RestaurantPhotoListItem && ( (RestaurantPhotoListItem) listItem).restaurant != null
                            && (((RestaurantPhotoListItem) listItem).restaurant.SnapPoiId == poiId || ((RestaurantPhotoListItem) listItem).restaurant.OrPoiId == poiId)) {
                        if (listItem instanceof RestaurantPhotoListItem && ((RestaurantPhotoListItem) listItem).currentViewHolder != null && ((RestaurantPhotoListItem) listItem).currentViewHolder.buttonBookmark != null) {
                            if (isBookmarked) {
                                ((RestaurantPhotoListItem) listItem).currentViewHolder.buttonBookmark.showFollowed();
                            } else {
                                ((RestaurantPhotoListItem) listItem).currentViewHolder.buttonBookmark.showFollow();
                            }
                        }
                    }
                }
            }
        }
    };

	/**
	 * Cancels pending searches, switches to distance sort around the given point, and from then on
	 * leaves out district and landmark filters. It then reloads from offset 0 with the retry
	 * button reset. needAdd is left as it was, so if it is already true the first response of the
	 * new list calls addPage.
	 */
	public void updateListWithNewLocation(double latitude, double longitude) {
		SnapApiClient.getInstance().cancel(SearchResultRestaurantFragment.class);
        
        mShouldSkipDistrick = true;
        filterSortBy = Filter.SortBy.Distance;
        nearbyLocation = new SnapLocation("");
        nearbyLocation.setLatitude(latitude);
        nearbyLocation.setLongitude(longitude);
        mAdapter.clear();
        mLoadMoreItem.showRetryButton(false);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
        requestApi(0);
	}
	
    /**
     * Set by updatePoiData and cleared either by applyFilter or by the first non-empty response
     * that it causes to be skipped.
     */
    private boolean mRequestCanceled = false;

    /**
     * Replaces the list with pois supplied by the caller and ends paging, since the footer is
     * removed. An empty list does not clear the adapter: existing items stay, and only the footer
     * removal and the no-result view are applied. The skip flag is set in both cases.
     */
    public void updatePoiData(ArrayList<PoiModel> pois) {
        mRequestCanceled = true;
        if (pois.size() > 0) {
            // Pending searches are cancelled first, so any response that still arrives is caught
            // by mRequestCanceled.
            SnapApiClient.getInstance().cancel(SearchResultRestaurantFragment.class);
            mPois.clear();
            mPois.addAll(pois);
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            for (PoiModel p : pois) {
                RestaurantPhotoListItem photoItem = new RestaurantPhotoListItem(p, UserPrefs.getUserId(), UserPrefs.getSsoUserId(), getActivity(), this, mPhotoUploadListener);
                photoItem.type = RestaurantPhotoListItem.GAType.isSearchResult;
                photoItem.label = mGALabel;
                photoItem.initSubItem();
                items.add(photoItem);
            }
            mAdapter.clear();
            mAdapter.setLoading(null);
            // The adapter is cleared first, so it holds only the new items. The footer has been
            // removed, so no further pages are requested.
            mAdapter.addAll(items);
            
            
        } else {
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI, 0, false, -1, R.string.no_result_search);
            
        }
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so callers see later page loads and replacements.
     */
    public ArrayList<PoiModel> getPoisData() {
        return this.mPois;
    }
}
