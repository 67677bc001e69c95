/*
 * Builds the home browse screen as two staggered grids. One grid is filled from cached responses
 * and stored topics so content shows at once; the other is filled from live server responses and
 * replaces it when ready. requestBrowse sends the slider, menu, topic and home-cooking requests,
 * and the topic reply may add a chart request. Each callback records its outcome in a Type flag
 * and calls prepareCacheList or prepareList, which only proceed once every flag they wait on is
 * set. Both builders assemble rows in a background AsyncTask into a new adapter and swap it in on
 * the main thread. Taps route to other activities, and a location section built from stored topics
 * sits after the leading rows and is refreshed on bookmark broadcasts.
 */
package com.norvitix.snap.activity.home.browse;

import unnamed.DeviceUtils;
import android.support.v4.app.ActivityCompat;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.bookmarks.BookmarksActivity;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.editorPick.EditorPickActivity;
import com.norvitix.snap.activity.home.slider.HomeSliderContainerListitem;
import com.norvitix.snap.activity.nearby.NearbyActivity;
import com.norvitix.snap.activity.newPoi.NewPoiActivity;
import com.norvitix.snap.activity.offer.OfferActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.topic.TopicTitleListItem;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.HomeMenuModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.UnreadMsgModel;
import com.norvitix.snap.lib.network.models.api.HomeMenuApiModel;
import com.norvitix.snap.lib.network.models.api.HomeSliderApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.lib.network.models.api.TopicApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;

import unnamed.OpenSnapAuth;
import unnamed.CityManager;
import unnamed.MultiTypeListAdapter;
import unnamed.LocationFinder;
import unnamed.LocationFinder;
import unnamed.LanguageManager;
import unnamed.StorageConfig;
import unnamed.ServerConfig;
import android.support.v4.app.ActivityOptionsCompat;
import unnamed.ViewAnimations;
import unnamed.ResponseCallback;
import unnamed.TopicDao;
import unnamed.SnapApiClient;
import unnamed.AnalyticsTracker;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Holds two parallel sets of state, live and cache, each with its own adapter, grid, header slider
 * and model lists. The Type flags further down decide when each set is complete enough to render.
 */
public class HomeBrowseFragment extends OpenSnapSuperFragment {


    /**
     * Adapter of the live grid. prepareList replaces this reference with a freshly built adapter
     * each time it finishes, so the bookmark receiver always works on the latest one.
     */
    private MultiTypeListAdapter adapter;
    /**
     * Adapter of the cache grid. It starts holding only the loading row and is replaced by
     * prepareCacheList once the cached menu, topics and home cooking are all in.
     */
    private MultiTypeListAdapter cacheAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Header slider of the live grid. It is put at position 0 only when it already has data from a
     * live slider response, and it is told to start or stop paging through isVisibleOnScreen.
     */
    private HomeSliderContainerListitem headerListitem;
    /**
     * Live menu entries, split by menuType in prepareList into location, top-two, special and
     * plain menu rows.
     */
    private ArrayList<HomeMenuModel> homeMenuModels;
    private ArrayList<TopicModel> homeTopicModels;
    /**
     * Photos of the home-cooking block from the live response. This is left unchanged when a
     * response carries no photos, so an earlier non-empty list survives.
     */
    public ArrayList<PhotoModel> homeCookingModel;
    /**
     * Id of the stored topic that heads the home-cooking block; it is looked up in TopicDao when
     * the row is built.
     */
    private long homeCookingTopicId;
    /**
     * POIs of the chart topic from the live chart request. Every successful chart reply, cached or
     * live, resets this to a new empty list first.
     */
    private ArrayList<PoiModel> homeChartModels;
    /**
     * Loading row shown at the end of the cache grid until cached content arrives, and again when
     * the slider, menu and topic requests all fail. Pressing retry reruns every request.
     */
    private OpenSnapLoadMoreListItem loadMoreListItem;
    private boolean hasPendingData = false;
    private boolean dragToRefresh = false;
    /**
     * Mirrors the last value passed to isVisibleOnScreen. showCoachMark requires it to be true
     * before displaying anything.
     */
    private boolean isVisibleOnScreen = false;
    /**
     * Menu entry of type Location, taken from whichever menu list was last split. Without it
     * addLocationSession does nothing.
     */
    private HomeMenuModel locationModel;
    /**
     * Single row for the location section. prepareList sets it to null before each rebuild so the
     * new adapter gets a new row; a non-null holder means the row is already bound on screen.
     */
    private HomeBrowseLocationTopicListitem locationTopicListitem;
    /**
     * Position at which the location row is inserted: the count of leading rows (header slider and
     * top-two row) added before the plain menu items. For example, header plus top-two gives 2.
     */
    private int locationSessionIndex;


    public void setHasPendingData(boolean hasPendingData) {
        this.hasPendingData = hasPendingData;
    }

    /**
     * Grid backed by adapter. It stays hidden until prepareList swaps in its first built adapter.
     */
    private WaterfullView mWaterfullView;

    /**
     * cache
     */
    private HomeSliderContainerListitem cacheheaderListitem;
    /**
     * Cached counterparts of the live fields above. They are fed by responses whose responseFrom
     * is ServerConfig.responseFromCache, and the topics come from TopicDao at view creation.
     */
    private ArrayList<HomeMenuModel> cacheHomeMenuModels;
    private ArrayList<TopicModel> cacheHomeTopicModels;
    public ArrayList<PhotoModel> cacheHomeCookingModel;
    private long cacheHomeCookingTopicId;
    /**
     * Grid backed by cacheAdapter. It is visible from onViewCreated until prepareList succeeds,
     * and shown again if the main live requests all fail.
     */
    private WaterfullView mWaterfullViewCache;
    private ArrayList<PoiModel> cacheHomeChartModels;


    /**
     * Creates the fragment with an empty arguments Bundle; no arguments are read back.
     */
    public static HomeBrowseFragment newInstance() {
        HomeBrowseFragment fragment = new HomeBrowseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both adapters exist before onViewCreated attaches them to the grids and before any request
     * callback can fill them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        cacheAdapter = new MultiTypeListAdapter();
        adapter = new MultiTypeListAdapter();
    }

    /**
     * Guests skip the unread-count request; signed-in users refresh it on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!OpenSnapAuth.isGuest()) {
            getUnreadActivityCount();
        }
    }

    /**
     * Stops slider auto-paging whenever the fragment pauses. The host turns it back on through
     * isVisibleOnScreen(true).
     */
    @Override
    public void onPause() {
        super.onPause();
        isVisibleOnScreen(false);
    }

    /**
     * Records visibility and forwards it to the live header slider as a start (true) or stop
     * (false) of its pager runnable. The cache header slider is not touched.
     */
    public void isVisibleOnScreen(boolean isVisible) {
        this.isVisibleOnScreen = isVisible;
        if (isVisible) {
            if (headerListitem != null)
                headerListitem.notifyPagerRunable(true);
        } else {
            if (headerListitem != null)
                headerListitem.notifyPagerRunable(false);
        }
    }

    /**
     * The receiver registered here is unregistered in onDestroyView, so each view lifetime holds
     * exactly one registration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any local broadcast with action broadcast_bookmark_topic rebuilds the location section
        // of the live grid.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topicBookmarkedReceiver,
                new IntentFilter("broadcast_bookmark_topic"));
        return inflater.inflate(R.layout.fragment_home_browse, container, false);
    }

    /**
     * Local topic store. Cached topics are read from it, fresh topics are written to it, and the
     * location, chart and home-cooking rows look up their topics in it.
     */
    private TopicDao mTopicManager;

    /**
     * Wires both grids and listeners, starts the stored-topic read, then sends all network
     * requests. Listeners are assigned here, before any callback can build rows that capture them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopicManager = TopicDao.getInstance(getActivity());
        // The two grids occupy the same screen area; only one is visible at a time, and the
        // visibility flips happen in prepareCacheList and prepareList.
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfullViewHomeBrowseFragment);
        mWaterfullViewCache = (WaterfullView) view.findViewById(R.id.waterfullViewCacheHomeBrowseFragment);

        // Each grid gets its own slider item. Only the live one is placed in a list, as the first
        // row of prepareList.
        headerListitem = new HomeSliderContainerListitem(getActivity(), this);
        cacheheaderListitem = new HomeSliderContainerListitem(getActivity(), this);

        mWaterfullView.setAdapter(adapter);
        mWaterfullView.setVisibility(View.GONE);
        mWaterfullViewCache.setAdapter(cacheAdapter);
        mWaterfullViewCache.setVisibility(View.VISIBLE);

        // Phones keep the span count from the layout; tablets get 3 columns, large tablets 4,
        // applied to both grids so switching between them keeps the same column count.
        if (DeviceUtils.isTablet(getActivity())) {
            if (DeviceUtils.isLargeTablet(getActivity())) {
                ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(4);
                ((StaggeredGridLayoutManager) mWaterfullViewCache.getLayoutManager()).setSpanCount(4);
            } else {
                ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(3);
                ((StaggeredGridLayoutManager) mWaterfullViewCache.getLayoutManager()).setSpanCount(3);
            }
        }

        // Plain menu rows route through homeMenuClick with their model.
        photoOnClickListener = new ListItemClickListener<HomeBrowseMenuListitem>() {

            @Override
            public void onClickListener(HomeBrowseMenuListitem item) {
                homeMenuClick(item.model);
            }
        };
        // Opens topic detail for the tapped topic, passing the model, its id and the Normal point
        // ordinal, and animates three shared elements from the row.
        topicOnClickListener = new ListItemClickListener<HomeBrowseTopicListitem>() {
            @Override
            public void onClickListener(HomeBrowseTopicListitem item) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Lv1_2_Topic");
                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                intent.putExtra("topic_data", item.model);
                intent.putExtra("selected_id", item.model.id);
                intent.putExtra("Point", TopicDetailFragment.Point.Normal.ordinal());
                // Each view is paired with the transition name string it must share with the
                // detail screen; all three come from the row's currentViewHolder, which must be
                // bound when tapped.
                android.support.v4.util.Pair<View, String> photoSharedElement =
                        android.support.v4.util.Pair.create(
                                item.currentViewHolder.menuImageView,
                                getString(R.string.transition_album_cover)
                        );
                android.support.v4.util.Pair<View, String> titleSharedElement =
                        android.support.v4.util.Pair.create(
                                item.currentViewHolder.nameLabel,
                                getString(R.string.transition_album_title)
                        );
                android.support.v4.util.Pair<View, String> srumSharedElement =
                        android.support.v4.util.Pair.create(
                                item.currentViewHolder.scrumView,
                                getString(R.string.transition_album_scrum)
                        );
                // Builds the scene transition from the three pairs; ActivityCompat falls back to a
                // plain start where scene transitions are unsupported.
                ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        photoSharedElement,
                        titleSharedElement,
                        srumSharedElement);

                ActivityCompat.startActivity(getActivity(), intent, transitionOptions.toBundle());
            }
        };

        // Used by the top-two row and the special row, which both hand back a HomeMenuModel
        // directly.
        specialOnClickListener = new ListItemClickListener<HomeMenuModel>() {
            @Override
            public void onClickListener(HomeMenuModel item) {
                homeMenuClick(item);
            }
        };

        // Home-cooking row taps open the topic attached to that row.
        homeCookingTopicClickListener = new ListItemClickListener<HomeBrowseHomeCookingListitem>() {
            @Override
            public void onClickListener(HomeBrowseHomeCookingListitem item) {
                homeTopicClick(item.topic);
            }
        };

        // onLoading is empty, so the row only displays; a retry press reruns requestBrowse and
        // sends all four top-level requests again.
        loadMoreListItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem loadMoreListItem) {
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem loadMoreListItem) {
                requestBrowse();
            }
        };
        // Opens topic detail for the chart topic and logs the living city id with the event, in
        // the form CityID:12 for city 12.
        chartHeaderClickListener = new ListItemClickListener<HomeBrowseChartListItem>() {
            @Override
            public void onClickListener(HomeBrowseChartListItem item) {
                int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Chart", "CityID:" + cityId);
                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                intent.putExtra("topic_data", item.mTopicModel);
                intent.putExtra("selected_id", item.mTopicModel.id);
                intent.putExtra("Point", TopicDetailFragment.Point.Normal.ordinal());
                startActivity(intent);
            }
        };
        // The loading row shows in the cache grid until the first prepareCacheList swap clears it.
        cacheAdapter.setLoading(loadMoreListItem);
        // Reads the stored topics off the main thread. queryTopics is called with 0L and false,
        // and its result becomes the cached topic list.
        new AsyncTask() {
            ArrayList<HomeBrowseTopicListitem> items;

            @Override
            protected Object doInBackground(Object[] params) {
                cacheHomeTopicModels = mTopicManager.queryTopics(0L, false);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Topic cache is marked done even when the query returns null; prepareCacheList
                // then skips the topic-dependent rows.
                isLoadTopicCache = Type.Cache;
                prepareCacheList();
            }
        }.execute();
        // Network requests start right after the stored-topic read is queued, so cached and live
        // callbacks can arrive in any order.
        requestBrowse();
    }

    ListItemClickListener<HomeBrowseMenuListitem> photoOnClickListener;
    ListItemClickListener<HomeBrowseTopicListitem> topicOnClickListener;
    ListItemClickListener<HomeMenuModel> specialOnClickListener;

    ListItemClickListener<HomeBrowseHomeCookingListitem> homeCookingTopicClickListener;
    /**
     * Dispatches on menuType; a type other than these five starts nothing. Every branch logs a
     * Home.Page event and passes the item's name as the name extra.
     */
    private void homeMenuClick(HomeMenuModel model) {
        if (model.menuType == HomeMenuModel.MenuType.NewRestaurant) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "New.POI");
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewPoiActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("name", model.name);

            intent.putExtras(bundle);
            startActivity(intent);
        } else if (model.menuType == HomeMenuModel.MenuType.Offers) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Offer");
            Intent intent = new Intent();
            intent.setClass(getActivity(), OfferActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("name", model.name);

            intent.putExtras(bundle);
            startActivity(intent);

        } else if (model.menuType == HomeMenuModel.MenuType.EditorPick) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Editor.Pick");
            Intent intent = new Intent();
            intent.setClass(getActivity(), EditorPickActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("name", model.name);

            intent.putExtras(bundle);
            // EditorPick is the only destination that also receives fromBookmark, set to false
            // here.
            intent.putExtra("fromBookmark", false);
            startActivity(intent);
        } else if (model.menuType == HomeMenuModel.MenuType.MyBookmarks) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "My.Bookmark");
            Intent intent = new Intent();
            intent.setClass(getActivity(), BookmarksActivity.class);


            Bundle bundle = new Bundle();
            bundle.putString("name", model.name);

            intent.putExtras(bundle);
            startActivity(intent);

        } else if (model.menuType == HomeMenuModel.MenuType.Nearby) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Nearby");
            Intent intent = new Intent();
            intent.setClass(getActivity(), NearbyActivity.class);


            Bundle bundle = new Bundle();
            bundle.putString("name", model.name);

            intent.putExtras(bundle);
            // Started through the host activity, so the result for
            // REQUEST_CODE_NEARBY_CHANGE_LIVING_CITY is delivered to the activity's
            // onActivityResult and not to this fragment.
            getActivity().startActivityForResult(intent, NearbyActivity.REQUEST_CODE_NEARBY_CHANGE_LIVING_CITY);

        }
    }

    /**
     * Logs the living city id with the event, then opens topic detail for the home-cooking topic,
     * passing its model and id.
     */
    private void homeTopicClick(TopicModel model) {
        int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "HomeCooking", "CityID:" + cityId);
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("topic_data", model);
        intent.putExtra("selected_id", model.id);
        intent.putExtra("Point", TopicDetailFragment.Point.Normal.ordinal());
        startActivity(intent);
    }


    /**
     * Shows the first-run coachmark once per install key, only for signed-in users inside
     * OpenSnapMainActivity and only when the live grid is at its top row.
     */
    private void showCoachMark() {
        if (!OpenSnapAuth.isGuest()) {
            if (getActivity() instanceof OpenSnapMainActivity)
                if (!CoachmarkManager.isCoachmarkDisplayed(getActivity(), HomeBrowseFragment.class.getName())) {
                    if (mWaterfullView != null) {
                        // Bubble placement starts from the action bar height resolved from the
                        // theme, in pixels.
                        int height = 0;
                        TypedValue tv = new TypedValue();
                        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
                            height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

                        // Falls back to 56 dp when the attribute cannot be resolved or resolves to
                        // zero.
                        if (height <= 0)
                            height = ViewAnimations.dpToPx(getResources(), 56.0F);

                        int screenWidth = DeviceUtils.getScreenWidth(getActivity());

                        ArrayList<CoachmarkBubble> coachmarkBubbles = new ArrayList<>();

                        // Vertical offset is the sum of two dimension resources added below the
                        // action bar.
                        int offsetY = getResources().getDimensionPixelOffset(R.dimen.home_browse_coachmark_offset_a) +
                                getResources().getDimensionPixelOffset(R.dimen.home_browse_coachmark_offset_b);
                        CoachmarkBubble bubble;


                        // The bubble x is the screen width minus 24 dp. Its y is the bar height
                        // plus the offsets plus one grid column's width plus 43 dp, with columns
                        // counted as 3 on tablets and 2 otherwise. Example: a 1080 px phone with a
                        // 168 px bar, offsets of 60 px and 43 dp at 129 px gives y = 168 + 60 +
                        // 540 + 129 = 897.
                        bubble = new CoachmarkBubble(
                                (screenWidth - ViewAnimations.dpToPx(getResources(), 24.0F)),
                                height + offsetY + screenWidth / (DeviceUtils.isTablet(getActivity()) ? 3 : 2) + ViewAnimations.dpToPx(getResources(), 43.0F),
                                getString(R.string.coach_mark_custom_location));
                        bubble.inverted = true;
                        coachmarkBubbles.add(bubble);

                        // -1 means the first visible position is unknown; it stays so when the
                        // live grid is hidden or the lookup throws.
                        int postionY = -1;
                        if (mWaterfullView != null)
                            if (mWaterfullView.getLayoutManager() != null)
                                if (mWaterfullView.getVisibility() == View.VISIBLE) {
                                    try {
                                        // Passing null makes the layout manager allocate an array
                                        // with one entry per span; entry 0 is the first visible
                                        // position in the first column.
                                        postionY = ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).findFirstVisibleItemPositions((int[]) null)[0];
                                    } catch (Exception ignored) {

                                    }
                                }

                        // Only a grid scrolled to position 0 matches the bubble coordinates
                        // computed above, so any other position shows nothing.
                        if (postionY == 0) {
                            // The isVisibleOnScreen field must be true here as well; the
                            // isVisibleOnScreen method sets it.
                            if (isFragmentAvailable() && isVisible() && isVisibleOnScreen)
                                CoachmarkManager.displayCoachmark(getActivity(), coachmarkBubbles, HomeBrowseFragment.class.getName());
                        }
                    }
                }
        }

    }

    /**
     * Forwards a Uri to mListener when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Cancels requests filed under the class tag, which the chart and unread-count calls use, then
     * drops the bookmark receiver paired with onCreateView. The slider, menu, topic and
     * home-cooking calls pass the fragment instance as their tag.
     */
    @Override
    public void onDestroyView() {
        SnapApiClient.getInstance().cancel(HomeBrowseFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topicBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sends the four top-level requests for the current living city. Each callback sets its Type
     * flag before asking for a rebuild, so prepareList sees every outcome, including failures.
     */
    private void requestBrowse() {

        // Stays null unless a location fix exists that is less than a minute old.
        String latlngJson = null;
        if ((LocationFinder.getInstance(getActivity()).getLastLocation() != null)) {
            SnapLocation mapLocation = LocationFinder.getInstance(getActivity()).getLastLocation();
            if (mapLocation != null) {
                // 60 * 1000 ms is a 60 s window: a fix 45 s old is sent, one 90 s old is not.
                if (System.currentTimeMillis() - mapLocation.getTime() < 60 * 1000) {
                    double latitude = mapLocation.getLatitude();
                    double longitude = mapLocation.getLongitude();
                    // Format is coordinate-system name, latitude, longitude joined by commas, for
                    // example <name>,10.5,20.25.
                    latlngJson = "" + LocationFinder.CoordinateSystem.WGS84.getName() + "," + latitude + "," + longitude;
                }
            }
        }


        // Slider callback. Success checks fragment availability first; failure sets the Error flag
        // before the activity check so the flag is recorded even after detach.
        SnapApiClient.getInstance().getHomeSlider(getActivity(),
                CityManager.getInstance(getActivity()).getLivingCityId(), latlngJson, this,
                new ResponseCallback<HomeSliderApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int responseFrom, byte[] response, HomeSliderApiModel model) {
                        if (!isFragmentAvailable())
                            return;
                        if (model != null) {
                            if (model.homeSiderModel != null) {
                                // A response whose responseFrom equals ServerConfig.responseFromCache
                                // feeds the cache grid; any other success feeds the live grid. The
                                // same split is used by every request below.
                                if (responseFrom == ServerConfig.responseFromCache) {

                                    if (model.homeSiderModel.size() > 0)
                                        cacheheaderListitem.setData(model.homeSiderModel);
                                    // The cached slider only fills cacheheaderListitem;
                                    // prepareCacheList does not wait on this flag and never adds
                                    // that header to the cache grid.
                                    isLoadSiderCache = Type.Cache;

                                    prepareCacheList();

                                } else {
                                    if (model.homeSiderModel.size() > 0)
                                        headerListitem.setData(model.homeSiderModel);
                                    isRequestSider = Type.RealTime;
                                    prepareList();

                                }
                            } else if (responseFrom != ServerConfig.responseFromCache) {
                                // A live reply without slider data still counts as answered, so
                                // prepareList is not blocked; the header then stays out of the
                                // list because it has no data.
                                isRequestSider = Type.RealTime;
                                prepareList();
                            }

                        }
                    }

                    // A failed slider counts as answered for prepareList; only a joint failure
                    // with menu and topics falls back to the cache grid.
                    @Override
                    public void onFailure(int statusCode, int responseFrom, Exception e, HomeSliderApiModel errorResponse) {
                        isRequestSider = Type.Error;
                        if (getActivity() == null) {
                            return;
                        }

                        prepareList();
                    }
                });

        // Menu uses the language display name. A reply with a null model sets no flag, so the
        // matching builder keeps waiting.
        SnapApiClient.getInstance().getHomeMenu(getActivity(),
                CityManager.getInstance(getActivity()).getLivingCityId(),
                LanguageManager.getInstance(getActivity()).getLanguage().getDisplayName(), this,
                new ResponseCallback<HomeMenuApiModel>() {

                    @Override
                    public void onSuccess(int statusCode, int responseFrom, byte[] response, HomeMenuApiModel model) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (model != null) {
                            // Cached menu feeds the cache grid only; the live menu list is not
                            // touched by a cached reply.
                            if (responseFrom == ServerConfig.responseFromCache) {
                                isLoadMenuCache = Type.Cache;
                                cacheHomeMenuModels = model.items;

                                prepareCacheList();
                            } else {
                                isRequestMenu = Type.RealTime;
                                homeMenuModels = model.items;
                                prepareList();
                            }
                        }
                    }

                    // Failure marks the menu answered with Error; the flag is set even when the
                    // activity is gone, but no rebuild happens then.
                    @Override
                    public void onFailure(int statusCode, int responseFrom, Exception e, HomeMenuApiModel errorResponse) {

                        isRequestMenu = Type.Error;
                        if (getActivity() == null) {
                            return;
                        }

                        prepareList();

                    }
                });


        // Topics arrive only as live replies here; the cache grid gets its topics from TopicDao
        // instead. A null model sets no flag and leaves prepareList waiting.
        SnapApiClient.getInstance().getAllTopics(getActivity(),
                CityManager.getInstance(getActivity()).getLivingCityId(),
                LanguageManager.getInstance(getActivity()).getLanguage().getDisplayName(), this,
                new ResponseCallback<TopicApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int responseFrom, byte[] response, TopicApiModel model) {
                        if (!isFragmentAvailable())
                            return;
                        if (model != null) {
                            // Stored in the field first because the background task below both
                            // saves this list and later lets prepareList read it.
                            homeTopicModels = model.items;

                            // Replaces the stored topics with the fresh list off the main thread,
                            // then decides whether a chart request is needed.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Clearing before saving leaves the store holding exactly this
                                    // reply's topics, which the location and home-cooking lookups
                                    // then read.
                                    mTopicManager.clearTopics();
                                    mTopicManager.saveTopics(homeTopicModels);
                                    // The chart topic is read back from the store just written.
                                    // Without one the chart flag is marked answered directly,
                                    // otherwise the chart callback sets it.
                                    TopicModel chartTopicModel = mTopicManager.getChartTopic();
                                    if (chartTopicModel != null) {
                                        requestChartTopicPoi(chartTopicModel);
                                    } else {
                                        isRequestChart = Type.RealTime;
                                    }


                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // Topic flag is set only after the store is rewritten, so
                                    // prepareList never builds topic-dependent rows from a
                                    // half-written store.
                                    isRequestTopic = Type.RealTime;
                                    prepareList();
                                }
                            }.execute();

                        }
                    }

                    // Topic failure skips the store rewrite and the chart request; the chart flag
                    // then remains NoData.
                    @Override
                    public void onFailure(int statusCode, int responseFrom, Exception e, TopicApiModel errorResponse) {
                        isRequestTopic = Type.Error;
                        prepareList();

                    }
                });


        // Home-cooking query parameters: the city id and a row count of StorageConfig.pageSize.
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        Pair<String, String> cityid = new Pair<String, String>("cityId", "" + CityManager.getInstance(getActivity()).getLivingCityId());
        Pair<String, String> rows = new Pair<String, String>("rows", "" + StorageConfig.pageSize);
        params.add(cityid);
        params.add(rows);
        SnapApiClient.getInstance().getHomeBrowseHomeCooking(getActivity(),
                params, this,
                new ResponseCallback<SearchPhotoApiModel>() {

                    @Override
                    public void onSuccess(int statusCode, int responseFrom, byte[] response,
                                          SearchPhotoApiModel model) {
                        // Cached reply goes to the cache fields. An empty photo list keeps the
                        // previous cached photos, and the cache flag is set either way.
                        if (responseFrom == ServerConfig.responseFromCache) {
                            if (model != null && model.photoModels != null) {
                                if (model.photoModels.size() > 0) {
                                    cacheHomeCookingModel = model.photoModels;
                                    cacheHomeCookingTopicId = model.topicId;
                                }
                            }
                            isLoadHomeCookingCache = Type.Cache;
                            prepareCacheList();

                        } else {
                            if (model != null && model.photoModels != null) {
                                if (model.photoModels.size() > 0) {
                                    homeCookingModel = model.photoModels;
                                    homeCookingTopicId = model.topicId;
                                }
                            }
                            // The live flag is set even when no photos came back; prepareList then
                            // omits the home-cooking row unless an earlier reply filled the list.
                            isRequestHomecooking = Type.RealTime;
                            prepareList();
                        }
                    }

                    // Failure marks home cooking answered with Error, letting prepareList proceed
                    // without it.
                    @Override
                    public void onFailure(int statusCode, int responseFrom, Exception e, SearchPhotoApiModel errorResponse) {
                        isRequestHomecooking = Type.Error;
                        prepareList();

                    }
                });
    }

    /**
     * Fetches POIs for the chart topic; this runs from the topic task's background thread and is
     * tagged with the class so onDestroyView can cancel it.
     */
    private void requestChartTopicPoi(TopicModel topicModel) {

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        Pair<String, String> cityid = new Pair<String, String>("cityId", "" + CityManager.getInstance(getActivity()).getLivingCityId());
        // The chart topic's id is sent as itemId.
        Pair<String, String> topicId = new Pair<String, String>("itemId", "" + topicModel.id);

        params.add(cityid);
        params.add(topicId);

        SnapApiClient.getInstance().getHomeChartTopicPois(
                getActivity(), params, HomeBrowseFragment.class, new ResponseCallback<SearchRestaurantApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int responseFrom, byte[] response, SearchRestaurantApiModel model) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Both lists are reset on any success, so a cached reply also empties the
                        // live chart list until a live reply refills it.
                        cacheHomeChartModels = new ArrayList<>();
                        homeChartModels = new ArrayList<>();
                        // A cached chart reply only fills cacheHomeChartModels; it sets no flag
                        // and triggers no rebuild, and the cache grid does not show a chart.
                        if (responseFrom == ServerConfig.responseFromCache) {
                            if (model != null && model.poiModels != null) {
                                if (model.poiModels.size() > 0) {
                                    cacheHomeChartModels.addAll(model.poiModels);
                                }
                            }

                        } else {
                            if (model != null && model.poiModels != null) {
                                if (model.poiModels.size() > 0) {
                                    homeChartModels.addAll(model.poiModels);
                                }
                            }
                            // Only the live reply marks the chart answered; with an empty POI
                            // list, prepareList leaves the chart block out.
                            isRequestChart = Type.RealTime;
                            prepareList();
                        }

                    }

                    // Failure marks the chart answered with Error before the activity check, so
                    // prepareList is not blocked by it.
                    @Override
                    public void onFailure(int statusCode, int responseFrom, Exception e, SearchRestaurantApiModel errorResponse) {
                        isRequestChart = Type.Error;
                        if (getActivity() == null) {
                            return;
                        }
                        prepareList();
                    }
                });


    }


    /**
     * Stores the EditorPick cover URL and name in the editor_cover preferences under url and
     * title. apply writes asynchronously, so calling this from the background builders does not
     * block on disk.
     */
    private void saveEditorTopicCover(String cover, String topic) {
        if (isFragmentAvailable()){
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("editor_cover", Context.MODE_PRIVATE).edit();
            editor.putString("url", cover);
            editor.putString("title", topic);
            editor.apply();
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    /**
     * Outcome of one request: NoData means no answer yet, Cache a cached answer, Error a failure
     * and RealTime a live answer. Builders treat anything other than NoData as answered.
     */
    enum Type {
        NoData, Cache, Error, RealTime

    }

    /**
     * this part for listitem
     */
    ArrayList<HomeBrowseMenuListitem> homeItems = new ArrayList<>();

    /**
     * Chart row of the live grid, rebuilt by prepareList when a chart topic and chart POIs both
     * exist.
     */
    HomeBrowseChartListItem chartItems;
    ArrayList<HomeBrowseTopicListitem> topicItems = new ArrayList<>();
    ArrayList<HomeBrowseTopicListitem> cuisineTopicItems = new ArrayList<>();
    HomeBrowseSepcialListItem specialItems;
    HomeBrowseChartListItem cacheChartItems;
    /**
     * Live flags, all five of which prepareList waits on. Each is set exactly by its request's
     * callbacks.
     */
    private Type isRequestSider = Type.NoData;
    private Type isRequestMenu = Type.NoData;
    private Type isRequestTopic = Type.NoData;
    private Type isRequestHomecooking = Type.NoData;
    private Type isRequestChart = Type.NoData;
    /**
     * Cache flags. prepareCacheList waits on the menu, topic and home-cooking ones, but not on the
     * slider flag.
     */
    private Type isLoadSiderCache = Type.NoData;
    private Type isLoadMenuCache = Type.NoData;
    private Type isLoadTopicCache = Type.NoData;
    private Type isLoadHomeCookingCache = Type.NoData;
    /**
     * Plain menu rows of the cache grid, rebuilt from cacheHomeMenuModels on every
     * prepareCacheList.
     */
    ArrayList<HomeBrowseMenuListitem> cachehHomeItems = new ArrayList<>();
    /**
     * Subtopic count of the last topic chosen for a signed-in user's location section; zero keeps
     * the row out of the list. A null topic leaves the previous count in place.
     */
    private int selectedTopicSize = 0;

    /**
     * Runs on the main thread for each bookmark broadcast and updates the location section of the
     * live adapter.
     */
    private BroadcastReceiver topicBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the location row is already bound, this swaps in the recomputed topic and
            // refreshes the live grid.
            addLocationSession(true, adapter, false);
        }
    };


    ArrayList<HomeBrowseTopicListitem> cacheTopicItems = new ArrayList<>();
    HomeBrowseSepcialListItem cacheSpecialItems;
    ListItemClickListener<HomeBrowseChartListItem> chartHeaderClickListener;

    /**
     * Set while a live rebuild is in flight so callbacks arriving meanwhile return early instead
     * of starting a second task.
     */
    private boolean isPreparingList = false;


    /**
     * Chooses the topic for the location section and inserts or updates its row. A new row is
     * added to loopAdapter only when it is not yet bound and has subtopics; a bound row gets the
     * new topic, and with isNotify the grid picked by isCache is refreshed.
     */
    private void addLocationSession(boolean isNotify, MultiTypeListAdapter loopAdapter, boolean isCache){
        if (locationModel != null){
            if (!OpenSnapAuth.isGuest()){
                // Signed-in users see their bookmarked subtopics first, then popular subtopics,
                // then all subtopics, each step taken only when the previous one came back empty.
                TopicModel topic = getBookmarkedLocationTopic(locationModel.id);
                if (topic != null && topic.subTopicModel != null)
                    if (topic.subTopicModel.size() == 0){
                        topic = getPopularLocationTopicListFromDB(locationModel.id);
                    }
                // Second fallback to every subtopic, when the popular list is empty as well.
                if (topic != null && topic.subTopicModel != null){
                    if (topic.subTopicModel.size() == 0){
                        topic = mTopicManager.getTopicWithAllSubTopics(locationModel.id);
                    }
                }

                // Sets the size that decides below whether the row is added at all.
                if (topic != null && topic.subTopicModel != null){
                    selectedTopicSize = topic.subTopicModel.size();
                }

                // A row built earlier keeps its topic and size until it is bound; prepareList
                // nulls it first so each rebuild starts fresh.
                if (locationTopicListitem == null){
                    locationTopicListitem = new HomeBrowseLocationTopicListitem(getActivity(),
                            topic);
                    locationTopicListitem.setSelectedTopicSize(selectedTopicSize);
                }

                // An unbound row is inserted at locationSessionIndex, or appended when the adapter
                // has no more rows than that. Example: index 2 with 10 rows inserts at 2, while
                // with 2 rows it is appended.
                if (locationTopicListitem.holder == null){
                    if (selectedTopicSize > 0){
                        // getDataCount must exceed the index for an insert at that position to
                        // fall inside the list; equal or fewer rows means append.
                        if (loopAdapter.getDataCount() > locationSessionIndex)
                            loopAdapter.add(locationSessionIndex, locationTopicListitem);
                        else
                            loopAdapter.add(locationTopicListitem);
                    }
                } else {
                    // A bound row is updated in place instead of being added again.
                    locationTopicListitem.mTopicModel = topic;
                    if (isNotify){
                        if (isCache && mWaterfullViewCache != null)
                            mWaterfullViewCache.notifyDataSetChanged();
                        else if(!isCache && mWaterfullView != null)
                            mWaterfullView.notifyDataSetChanged();
                    }
                }
            } else {
                // Guests see only the popular subtopics of the location topic, with no bookmark
                // step.
                TopicModel topic = getPopularLocationTopicListFromDB(locationModel.id);
                if (locationTopicListitem == null){
                    locationTopicListitem = new HomeBrowseLocationTopicListitem(getActivity(),
                            topic);
                }

                // Guest rows are added only when the popular topic has at least one subtopic.
                if (locationTopicListitem.holder == null){
                    if (topic != null && topic.subTopicModel != null && topic.subTopicModel.size() > 0){
                        if (loopAdapter.getDataCount() > locationSessionIndex)
                            loopAdapter.add(locationSessionIndex, locationTopicListitem);
                        else
                            loopAdapter.add(locationTopicListitem);
                    }
                } else {
                    locationTopicListitem.mTopicModel = topic;
                    if (isNotify){
                        if (isCache && mWaterfullViewCache != null)
                            mWaterfullViewCache.notifyDataSetChanged();
                        else if(!isCache && mWaterfullView != null)
                            mWaterfullView.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds the cache grid once the cached menu, stored topics and cached home cooking are all
     * in, then shows it in place of the live grid. It may run again each time one of those
     * callbacks repeats.
     */
    public void prepareCacheList() {
        synchronized (this) {
            // Any one of the three still missing means a later callback will call back in here.
            if (isLoadMenuCache != Type.Cache || isLoadTopicCache != Type.Cache || isLoadHomeCookingCache != Type.Cache) {
                return;
            }
            // The build runs in a new adapter off the main thread; only onPostExecute touches
            // cacheAdapter and the grids.
            synchronized (cacheAdapter) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // Building into a new adapter keeps the adapter on screen untouched until
                        // the swap.
                        MultiTypeListAdapter loopAdapter = new MultiTypeListAdapter();
                        loopAdapter.clear();
                        // Rows before the location section are counted from zero on every build.
                        locationSessionIndex = 0;
                        cachehHomeItems.clear();
                        ArrayList<HomeMenuModel> topFourItems = new ArrayList<>();
                        ArrayList<HomeMenuModel> specialItems = new ArrayList<>();
                        if (cacheHomeMenuModels != null) {
                            for (int i = 0; i < cacheHomeMenuModels.size(); i++) {
                                HomeMenuModel model = cacheHomeMenuModels.get(i);
                                // Location entries become the location section; EditorPick,
                                // NewRestaurant and Offers go to the special row; MyBookmarks and
                                // Nearby go to the top-two row; anything else becomes a plain menu
                                // row indexed by its list position.
                                if (model.menuType == HomeMenuModel.MenuType.Location) {
                                    locationModel = model;
                                } else {
                                    if (model.menuType == HomeMenuModel.MenuType.EditorPick) {
                                        saveEditorTopicCover(model.coverUrl, model.name);
                                        specialItems.add(model);
                                    } else if (model.menuType == HomeMenuModel.MenuType.NewRestaurant) {
                                        specialItems.add(model);
                                    } else if (model.menuType == HomeMenuModel.MenuType.Offers) {
                                        specialItems.add(model);
                                    } else if (model.menuType == HomeMenuModel.MenuType.MyBookmarks) {
                                        topFourItems.add(model);
                                    } else if (model.menuType == HomeMenuModel.MenuType.Nearby) {
                                        topFourItems.add(model);
                                    } else {
                                        // The index i counts all menu entries, including those
                                        // routed elsewhere. For example, a plain item after a
                                        // Location and a Nearby entry gets index 2.
                                        cachehHomeItems.add(new HomeBrowseMenuListitem(getActivity(),
                                                HomeBrowseFragment.this,
                                                model, i, photoOnClickListener));
                                    }
                                }
                            }
                            // The top-two row leads the cache grid and shifts the location section
                            // down by one.
                            if (topFourItems.size() > 0) {
                                loopAdapter.add(new HomeBrowseTopTwoListItem(getActivity(), topFourItems,
                                        specialOnClickListener));
                                locationSessionIndex++;
                            }
                            loopAdapter.addAll(cachehHomeItems);
                        }

                        // Stored topics marked as chart or as menu items are skipped; the others
                        // become topic rows numbered from 0 in the order kept.
                        cacheTopicItems.clear();
                        if (cacheHomeTopicModels != null) {
                            int i = 0;
                            for (TopicModel model : cacheHomeTopicModels) {
                                if (model.isChart || model.isMenuItem) {
                                    continue;
                                }
                                cacheTopicItems.add(new HomeBrowseTopicListitem(getActivity(), HomeBrowseFragment.this,
                                        model, i, topicOnClickListener));
                                i++;
                            }

                            // The special row, home cooking and topic rows are only added when
                            // stored topics exist, even though the special row depends on the
                            // menu.
                            if (specialItems.size() > 0) {
                                cacheSpecialItems = new HomeBrowseSepcialListItem(getActivity(), specialItems,
                                        specialOnClickListener);
                                loopAdapter.add(cacheSpecialItems);
                            }

                            // The home-cooking row carries the stored topic with its subtopics
                            // read from the store by cacheHomeCookingTopicId.
                            if (cacheHomeCookingModel != null && cacheHomeCookingModel.size() > 0) {
                                TopicModel topic = mTopicManager.getTopicById(cacheHomeCookingTopicId);
                                topic.subTopicModel = getTopicListFromDB(cacheHomeCookingTopicId);
                                loopAdapter.add(new HomeBrowseHomeCookingListitem(getActivity(),
                                        HomeBrowseFragment.this, cacheHomeCookingModel,topic,
                                        homeCookingTopicClickListener));
                            }

                            loopAdapter.addAll(cacheTopicItems);
                        }
                        // Added without notifying, since the adapter is not yet attached to a
                        // grid.
                        addLocationSession(false, loopAdapter, true);

                        return loopAdapter;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // The old cache adapter is emptied and its loading row removed before the
                        // new one replaces it, and the live grid is hidden in favour of the cache
                        // grid.
                        if (o instanceof MultiTypeListAdapter) {
                            cacheAdapter.clear();
                            cacheAdapter.setLoading(null);
                            cacheAdapter = (MultiTypeListAdapter) o;
                            mWaterfullViewCache.setAdapter(cacheAdapter);
                            mWaterfullViewCache.notifyDataSetChanged();
                            mWaterfullView.setVisibility(View.GONE);
                            mWaterfullViewCache.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute();

            }
        }
    }

    /**
     * Returns the stored topic with id topicId, keeping only subtopics whose first child is
     * bookmarked. Example: subtopics A (first child bookmarked), B (no children) and C (first
     * child not bookmarked) leave only A.
     */
    private TopicModel getBookmarkedLocationTopic(long topicId){
        TopicModel interestModel = mTopicManager.getTopicById(topicId);
        interestModel.subTopicModel = getTopicListFromDB(topicId);
        ArrayList<TopicModel> subtopics = new ArrayList<>();
        // Subtopics are read from the store rather than taken from the model, so the result
        // reflects the latest saved bookmarks.
        for (int i=0; i < interestModel.subTopicModel.size(); i++){
            TopicModel sub = interestModel.subTopicModel.get(i);
            // Only the first child's bookmark flag is checked; subtopics without children are
            // dropped.
            if (sub.subTopicModel.size() > 0){
                if (sub.subTopicModel.get(0).isBookmarked)
                    subtopics.add(sub);
            }
        }
        interestModel.subTopicModel = subtopics;

        return interestModel;
    }

    /**
     * Child topics of topicId as held in the store.
     */
    private ArrayList<TopicModel> getTopicListFromDB(long topicId) {
        ArrayList<TopicModel> topics = TopicDao.getInstance(getActivity())
                .getTopics(topicId);
        return topics;
    }

    /**
     * Stored topic with its subtopics, used as the popular fallback and for guests.
     */
    private TopicModel getPopularLocationTopicListFromDB(long topicId) {
        TopicModel topic = TopicDao.getInstance(getActivity())
                .getTopicWithSubTopics(topicId);
        return topic;
    }

    private TopicModel.SubType getCurrentSubtype(long id) {
        TopicModel model = TopicDao.getInstance(getActivity())
                .getTopicById(id);
        return model.subtype;
    }


    /**
     * Builds the live grid once every live request has answered, whether with data or with an
     * error. It swaps the result in unless the slider, menu and topics all failed, in which case
     * the cache grid with its retry row stays on screen.
     */
    public void prepareList() {

        synchronized (this) {
            // The five flags are checked together with isPreparingList under the fragment's lock,
            // so two callbacks cannot both start a build.
            if (isRequestSider == Type.NoData || isRequestMenu == Type.NoData || isRequestTopic == Type.NoData
                    || isRequestHomecooking == Type.NoData || isRequestChart == Type.NoData || isPreparingList == true) {
                Log.e("HomeBrowse", "prepareList end");
                return;
            }
            // Cleared by onPostExecute on every path, or right below when the three main requests
            // all failed.
            isPreparingList = true;
            synchronized (adapter) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (!isFragmentAvailable()) {
                            return null;
                        }
                        locationSessionIndex = 0;
                        // The rows go into a new adapter, swapped in on the main thread in
                        // onPostExecute: the adapter on screen must not change off the main
                        // thread.
                        MultiTypeListAdapter adapter = new MultiTypeListAdapter();

                        // The header goes first only if a live slider reply gave it data, and it
                        // counts toward locationSessionIndex.
                        if (headerListitem != null)
                            if (headerListitem.getData() != null) {
                                adapter.add(0, headerListitem);
                                // Counting this row means the location section lands after the
                                // header and any top-two row.
                                locationSessionIndex++;
                            }
                        homeItems.clear();
                        ArrayList<HomeMenuModel> topFourItems = new ArrayList<>();
                        ArrayList<HomeMenuModel> specialItems = new ArrayList<>();
                        if (homeMenuModels != null) {

                            for (int i = 0; i < homeMenuModels.size(); i++) {
                                HomeMenuModel model = homeMenuModels.get(i);
                                // Same split as the cache builder: Location, special, top-two and
                                // plain menu rows, with plain rows indexed by their position in
                                // the full menu list.
                                if (model.menuType == HomeMenuModel.MenuType.Location) {
                                    locationModel = model;
                                } else {
                                    if (model.menuType == HomeMenuModel.MenuType.EditorPick) {
                                        saveEditorTopicCover(model.coverUrl, model.name);
                                        specialItems.add(model);
                                    } else if (model.menuType == HomeMenuModel.MenuType.NewRestaurant) {
                                        specialItems.add(model);
                                    } else if (model.menuType == HomeMenuModel.MenuType.Offers) {
                                        specialItems.add(model);
                                    } else if (model.menuType == HomeMenuModel.MenuType.MyBookmarks) {
                                        topFourItems.add(model);
                                    } else if (model.menuType == HomeMenuModel.MenuType.Nearby) {
                                        topFourItems.add(model);
                                    } else {
                                        homeItems.add(new HomeBrowseMenuListitem(getActivity(),
                                                HomeBrowseFragment.this,
                                                model, i, photoOnClickListener));
                                    }
                                }
                            }

                            // The top-two row follows the header and also shifts the location
                            // section down.
                            if (topFourItems.size() > 0) {
                                adapter.add(new HomeBrowseTopTwoListItem(getActivity(), topFourItems,
                                        specialOnClickListener));
                                locationSessionIndex++;
                            }
                            adapter.addAll(homeItems);

                        }

                        // One chart content row per live chart POI, each given its 1-based
                        // position: the third POI gets 3. Each also gets the stored chart topic.
                        ArrayList<HomeBrowseChartContentListItem> chartContentListItems = new ArrayList<>();
                        if (homeChartModels != null) {
                            TopicModel chartModel = mTopicManager.getChartTopic();
                            for (int i = 0; i < homeChartModels.size(); i++) {
                                // chartModel here is the stored chart topic, distinct from the
                                // chartModel picked from the reply below.
                                chartContentListItems.add(new HomeBrowseChartContentListItem(getActivity(),
                                        homeChartModels.get(i), i + 1, chartModel));
                            }
                        }

                        // Cuisine and other topics are numbered separately from 0. Example: chart,
                        // cuisine A, menu item, B, cuisine C, D gives A 0, B 0, C 1, D 1, with the
                        // chart kept aside and the menu item skipped.
                        topicItems.clear();
                        cuisineTopicItems.clear();
                        TopicModel chartModel = null;
                        // Everything from here through the topic rows needs the topic reply;
                        // without it the grid shows only the header, menu rows and location
                        // section.
                        if (homeTopicModels != null) {
                            int i = 0;
                            int cuisineIndex = 0;
                            for (TopicModel model : homeTopicModels) {
                                if (model.isChart) {
                                    chartModel = model;
                                } else {
                                    if (model.isMenuItem) {
                                        continue;
                                    }
                                    // Topics with a Cuisine boSubtype go under the cuisine title;
                                    // all others go under the topic title.
                                    if (model.boSubtype == TopicModel.BoSubtype.Cuisine) {
                                        cuisineTopicItems.add(new HomeBrowseTopicListitem(getActivity(),
                                                HomeBrowseFragment.this, model, cuisineIndex, topicOnClickListener));
                                        cuisineIndex++;
                                    } else {
                                        topicItems.add(new HomeBrowseTopicListitem(getActivity(), HomeBrowseFragment.this,
                                                model, i, topicOnClickListener));
                                        i++;
                                    }
                                }
                            }

                            // The chart block needs both a chart topic in the reply and at least
                            // one POI.
                            if (chartModel != null && chartContentListItems.size() > 0) {
                                chartItems = new HomeBrowseChartListItem(getActivity(),
                                        chartModel, chartContentListItems, chartHeaderClickListener);
                                adapter.add(chartItems);
                            }

                            // A section title is added only while the fragment is attached,
                            // because getString needs its resources; it spans the full width with
                            // no top padding.
                            if (cuisineTopicItems.size() > 0) {
                                if (isFragmentAvailable()) {
                                    TopicTitleListItem topicTitleListItem = new TopicTitleListItem(getString(R.string.cuisine_title));
                                    topicTitleListItem.setEnableFullSpan(true);
                                    topicTitleListItem.setCustomTopPadding(0);
                                    adapter.add(topicTitleListItem);
                                    adapter.addAll(cuisineTopicItems);
                                }
                            }

                            // Row order after the chart is the cuisine section, then the special
                            // row, then home cooking, then general topics.
                            if (specialItems.size() > 0) {
                                HomeBrowseFragment.this.specialItems = new HomeBrowseSepcialListItem(getActivity(), specialItems,
                                        specialOnClickListener);
                                adapter.add(HomeBrowseFragment.this.specialItems);
                            }

                            // Home cooking looks up its stored topic and attaches the subtopics
                            // read from the store.
                            if (homeCookingModel != null && homeCookingModel.size() > 0) {
                                TopicModel topic = mTopicManager.getTopicById(homeCookingTopicId);
                                topic.subTopicModel = getTopicListFromDB(homeCookingTopicId);
                                adapter.add(new HomeBrowseHomeCookingListitem(getActivity(),
                                        HomeBrowseFragment.this,
                                        homeCookingModel, topic, homeCookingTopicClickListener));
                            }

                            // General topics get their own full-width title row before them.
                            if (topicItems != null && topicItems.size() > 0) {

                                if (isFragmentAvailable()) {
                                    TopicTitleListItem topicTitleListItem = new TopicTitleListItem(getString(R.string.topic_title));
                                    topicTitleListItem.setEnableFullSpan(true);
                                    topicTitleListItem.setCustomTopPadding(0);
                                    adapter.add(topicTitleListItem);
                                    adapter.addAll(topicItems);
                                }
                            }

                        }
                        // Discarding the previous row forces addLocationSession to build a new one
                        // for this adapter.
                        locationTopicListitem = null;
                        // The location row goes in at locationSessionIndex, after the header and
                        // top-two rows.
                        addLocationSession(false, adapter, false);
                        return adapter;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // A detached fragment, a null result or a joint failure of slider, menu
                        // and topics leaves the current grid untouched; only the in-flight flag is
                        // cleared.
                        if (!isFragmentAvailable() || !(o instanceof MultiTypeListAdapter)
                                || (isRequestSider == Type.Error && isRequestMenu == Type.Error && isRequestTopic == Type.Error)) {
                            isPreparingList = false;
                            return;
                        }
                        // From here on the bookmark receiver and later rebuild checks use this
                        // adapter.
                        adapter = (MultiTypeListAdapter) o;
                        mWaterfullView.setAdapter(adapter);
                        mWaterfullView.notifyDataSetChanged();
                        // The live grid takes over from the cache grid on every successful build.
                        mWaterfullViewCache.setVisibility(View.GONE);
                        mWaterfullView.setVisibility(View.VISIBLE);
                        // Runs after the swap, so the first-visible-position check inside sees the
                        // new adapter.
                        showCoachMark();
                        isPreparingList = false;
                    }

                }.execute();

                // Checked right after queuing the task: on a joint failure the cache grid
                // reappears with its retry row, and the flag is cleared so a retry can rebuild.
                if (isRequestSider == Type.Error && isRequestMenu == Type.Error && isRequestTopic == Type.Error) {
                    cacheAdapter.setLoading(loadMoreListItem);
                    mWaterfullView.setVisibility(View.GONE);
                    mWaterfullViewCache.setVisibility(View.VISIBLE);
                    mWaterfullViewCache.notifyDataSetChanged();
                    isPreparingList = false;
                }
            }
            Log.e("HomeBrowse", "prepareList end");
        }
    }

    /**
     * Asks for the unread count in the current language code and living city, and hands the reply
     * to OpenSnapMainActivity; failures are ignored.
     */
    private void getUnreadActivityCount() {
        // This request uses the language code, while the menu and topic requests use the display
        // name.
        String language = LanguageManager.getInstance(getActivity()).getLanguage().getLangCode();
        int livingCityId = CityManager.getInstance(getActivity()).getLivingCityId();
        SnapApiClient.getInstance().getUnreadCount(getActivity(), livingCityId, language, HomeBrowseFragment.class, new ResponseCallback<UnreadMsgModel>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] response, UnreadMsgModel errorResponse) {
                if (getActivity() == null) {
                    return;
                }
                // Only OpenSnapMainActivity displays the count; other hosts ignore the reply.
                if (getActivity() instanceof OpenSnapMainActivity) {
                    ((OpenSnapMainActivity) getActivity()).updateUnreadActivityCount(errorResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, UnreadMsgModel errorResponse) {
                if (getActivity() == null) {
                    return;
                }
            }
        });

    }
}
