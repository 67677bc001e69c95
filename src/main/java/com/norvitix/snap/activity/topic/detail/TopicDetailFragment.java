/*
 * Shows one topic as a collapsing header above a pager of child list fragments. The header holds
 * the cover, the title, the parent name, a bookmark toggle and a horizontal strip of sibling
 * sub-topics. onCreateView works out which topic to show from the arguments and starts the
 * filter-statistic and related-topic requests. onViewCreated wires the views, picks the first
 * page, may show a coachmark, switches to home-cooking or chart mode and asks for a location. Each
 * page's header item gets this host, and setHeaderHeight turns the header height into toolbar
 * alpha, session-bar height and icon colour. Filter results come back through setPoiFilter and
 * setDishFilter, which update the cached pages.
 */
package com.norvitix.snap.activity.topic.detail;

import unnamed.DeviceUtils;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.bookmarks.BookmarksViewPager;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.editorPick.EditorPickInfoFragment;
import com.norvitix.snap.activity.nearby.PoiLocationActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.DividerItemDecoration;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.FilterStatisticApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.OpenSnapAuth;
import unnamed.TopicSummaryModel;
import unnamed.CityManager;
import unnamed.MultiTypeListAdapter;
import unnamed.LocationFinder;
import android.support.v4.app.FragmentManager;
import unnamed.LocationFinder;
import unnamed.LoginLauncher;
import unnamed.LanguageManager;
import unnamed.StorageConfig;
import unnamed.ShareIntentFactory;
import unnamed.ViewAnimations;
import unnamed.AnalyticsTracker;
import unnamed.ResponseCallback;
import unnamed.TopicDao;
import unnamed.Language;
import unnamed.StringUtils;
import unnamed.SnapApiClient;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Acts as the header host for its child pages and as a listener for location fixes; mCurrentTopic,
 * mDisplayType and the cached page fragments form the shared state read by almost every method
 * below.
 */
public class TopicDetailFragment extends OpenSnapSuperFragment
        implements HeaderImageEffectHost, LocationFinder.LocationListener {
    public static final String TAG = "TopicDetailFragment";

    /**
     * ViewPager index.
     */
    public enum Index {
        /**
         * Ordinals are the pager positions in Normal mode: Friend 0, Poi 1, BookmarkedPoi 2, Dish
         * 3. TopicPagerAdapter.getItem, the page titles, the analytics branches and the filter
         * button all compare against these ordinals, so the order must not change.
         */
        Friend,
        Poi,
        BookmarkedPoi,
        Dish
    }

    /**
     * Chooses what the pager holds. Normal has four tabbed pages, while HomeCooking and
     * RestaurantChart each have one untabbed page. The ordinal also spaces out page ids in
     * TopicPagerAdapter.getItemId.
     */
    public enum DisplayType {
        Normal,
        HomeCooking,
        RestaurantChart
    }

    /**
     * Tells where the screen was opened from and travels as an ordinal in the arguments. Normal
     * and RelationTopic look the topic up through TopicDao. Bookmark hides the sub-topic strip and
     * adds a .Bookmark prefix to screen names. Push hides the share action.
     */
    public enum Point {
        Normal,
        Bookmark,
        Push,
        DeepLink,
        ActivityNews,
        RelationTopic
    }

    private View mRootView;
    /**
     * Topic whose content the pages show. A tap on another sub-topic in the strip replaces it in
     * place, and every later reader, including page reloads and analytics, sees the new one.
     */
    private TopicModel mCurrentTopic;
    /**
     * Topic passed in the arguments. Its subTopicModel fills the sub-topic strip and decides the
     * header height, and its name or title is the parent label.
     */
    private TopicModel mParentTopic;
    private OpenSnapImageView mImageViewCover;
    private TextView mTextViewTopicTitle;
    private TextView mTextViewTopicParent;
    private LinearLayout mLayoutBookmarkTopic;
    private ImageView mImageViewBookmarkIcon;
    private TextView mTextViewBookmark;
    /**
     * Horizontal list of the parent's sub-topics; it is hidden when the parent has fewer than two
     * or the entry point is Bookmark.
     */
    private WaterfullView mWvOtherTopic;
    private SlidingTabLayout mSlidingTabLayout;
    private BookmarksViewPager mViewPager;
    /**
     * Holds one SubTopicListItem per distinct sub-topic id of mParentTopic. The selection listener
     * clears every item's isSelected flag and sets the tapped one.
     */
    private MultiTypeListAdapter mSubTopicAdapter;
    /**
     * The toolbar's background drawable, taken from the activity. setToolbarBackgroundAlpha fades
     * it from 0 while the header is expanded to 255 once it has collapsed.
     */
    private Drawable mActionBarBackgroundDrawable;
    /**
     * Toolbar alpha from 0 to 255 as last computed by setHeaderHeight; restoreActionbarHeight
     * applies it again.
     */
    private int currentToolbarAlpha;
    /**
     * One minus the header's expanded fraction: 0 when fully expanded and 1 when collapsed. Above
     * 0.9 it switches the menu icons to the white set, and it is also the title label's alpha.
     */
    private float currentToolbarRatio;
    /**
     * Last height given to the session bar, so its layout params are replaced only when the height
     * actually changes.
     */
    private float lastDoorHeight;
    /**
     * Full header height in pixels. A value of 0 means it is not known yet, and getHeaderHeight
     * then computes it from dimension resources; the mode switches reset it to 0 for that reason.
     */
    private int mDoorHeight;
    /**
     * Stays -1 until setHeaderHeight first runs; returned as is by getCurrentHeaderHeight.
     */
    private int mCurrentHeaderHeight = -1;
    /**
     * Pixel size of the theme's actionBarSize. It stays 0 when the attribute does not resolve,
     * which lowers getMinimumHeaderHeight.
     */
    private int actionBarHeight;
    private TopicPagerAdapter mTopicPagerAdapter;
    /**
     * Child pages, created lazily by TopicPagerAdapter.getItem and kept here so this host can
     * reload, filter and scroll them. Any of them may still be null, which is why most uses check
     * first.
     */
    private TopicFriendFragment topicFriendFragment;
    private TopicRestaurantFragment topicRestaurantFragment;
    private TopicBookmarkFragment topicBookmarkFragment;
    private TopicDishFragment topicDishFragment;
    private TopicHomeCookingFragment topicHomeCookingFragment;
    private TopicRestaurantChartFragment topicRestaurantChartFragment;

    /**
     * Related topics from the last requestEditorPick response, handed to the restaurant page.
     */
    private ArrayList<TopicSummaryModel> relatedEditorPick;
    private LinearLayout filterBtn;
    private TextView filterBtnTitle;
    private TextView filterBtnLabel;
    /**
     * Set by requestFilterStatistic. It stays null until a response arrives and is passed as it is
     * to the restaurant filter screen.
     */
    private FilterStatisticModel mFilterStatisticModel;
    /**
     * Filter shared by the restaurant and bookmark pages; dishFilter serves the dish page alone.
     */
    private Filter poiFilter;
    private Filter dishFilter;
    private Filter bookmarkFilter;
    /**
     * Display text of each filter, shown as the filter button's label. When it is non-empty,
     * screen names use the .Filter. variant, for example .TopicLv3.Restaurant.Filter.<id>.
     */
    private String poiFilterBtnText;
    private String dishFilterBtnText;
    private String bookmarkFilterBtnText;
    /**
     * Restaurant or dish filter title, set by setFilterTitle and sent to the filter screen with
     * the request.
     */
    private String filterTitle;
    private float finalRatio;

    /**
     * Entry point read from the arguments in onCreateView.
     */
    private Point mPoint;
    private int mCityId;
    private RelativeLayout mLayoutSessionBar;
    /**
     * Starting page as an Index ordinal; defaults to the restaurant page when the argument is
     * absent.
     */
    private int selectIndex = Index.Poi.ordinal();
    /**
     * A value of level2 changes which analytics events are sent for the starting page in
     * onViewCreated.
     */
    private String mParentLevel = "";
    /**
     * Set only by showMapIcon; true makes onCreateOptionsMenu show the map item.
     */
    private boolean needDisplayMap = false;
    private boolean needDisplayShare = true;
    /**
     * Keeps the map item hidden on the first menu build unless needDisplayMap is already true. It
     * is cleared the first time the item is shown.
     */
    private boolean mFirstTime = true;
    private DisplayType mDisplayType = DisplayType.Normal;
    /**
     * Layout params of the container. onCreateView clears their BELOW rule so the container is no
     * longer laid out below the toolbar, and onDetach puts the rule back.
     */
    private RelativeLayout.LayoutParams mParentParams;
    /**
     * Receivers returned by LocationFinder.requestLocation, one from onViewCreated and one from
     * each onResume; onDestroy unregisters both.
     */
    private BroadcastReceiver mGPSReceiver;
    private BroadcastReceiver preloadGPSReceiver;
    /**
     * Last received position, sent to the map screen as latitude and longitude when present.
     */
    private Location mUserLocation;
    /**
     * Whether the header includes the sub-topic strip; it chooses between the two header-height
     * dimension resources in getHeaderHeight.
     */
    private boolean needDisplaySubTopic = true;
    /**
     * Built in initEvents and given to each child page at creation; it slides the filter button
     * with the list scroll.
     */
    private RecyclerView.OnScrollListener onChildScrollListener;

    /**
     * Packs the arguments that onCreateView reads back. model becomes mParentTopic, selectedId
     * picks the topic or sub-topic to show, and point is stored as its ordinal.
     */
    public static TopicDetailFragment newInstance(TopicModel model, long selectedId, int selectIndex, Point point,
            int cityId, String level) {
        TopicDetailFragment fragment = new TopicDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic_data", model);
        bundle.putLong("selected_id", selectedId);
        bundle.putInt("selectIndex", selectIndex);
        bundle.putInt("Point", point.ordinal());
        bundle.putInt("cityId", cityId);
        bundle.putString("level", level);
        fragment.setArguments(bundle);
        return fragment;
    }

    public TopicDetailFragment() {
    }

    /**
     * Resolves mCurrentTopic before any view exists, because the header, the pager adapter and the
     * requests all read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu run for this fragment, so it can show or hide the share and map
        // items.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParentTopic = (TopicModel) getArguments().getSerializable("topic_data");
            long selectTopicId = getArguments().getLong("selected_id");
            selectIndex = getArguments().getInt("selectIndex", Index.Poi.ordinal());
            // The entry point travels as an ordinal (see newInstance) and is turned back into the
            // enum here.
            mPoint = Point.values()[getArguments().getInt("Point", Point.Normal.ordinal())];
            // Without a cityId argument, the user's living city from CityManager is used.
            mCityId = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());
            mParentLevel = getArguments().getString("level", "");

            // For Normal and RelationTopic entry, the shown topic is looked up by selected id
            // through TopicDao.getRootTopic; every other entry point shows the passed topic
            // itself.
            if (mPoint == Point.Normal || mPoint == Point.RelationTopic) {
                mCurrentTopic = TopicDao.getInstance(getActivity()).getRootTopic(selectTopicId);
            } else {
                mCurrentTopic = mParentTopic;
            }

            // A level1 topic is replaced by the parent's sub-topic whose id equals selected_id.
            // For example, with selected_id 42 and sub-topics 10 and 42 it becomes topic 42, and
            // with no match it stays. A level2 topic with children drops to its first child. The
            // options menu is rebuilt in these cases, and also for a topic that has both
            // restaurant and dish SEO urls.
            if (mCurrentTopic.subtype == TopicModel.SubType.level1) {
                long subTopicId = getArguments().getLong("selected_id");
                for (TopicModel model : mParentTopic.subTopicModel) {
                    if (subTopicId == model.id) {
                        mCurrentTopic = model;
                        invalidActionBar();
                    }
                }
            } else if (mCurrentTopic.subtype == TopicModel.SubType.level2 && mCurrentTopic.subTopicModel.size() > 0) {
                if (mCurrentTopic.subTopicModel.size() > 0) {
                    mCurrentTopic = mCurrentTopic.subTopicModel.get(0);
                }
                invalidActionBar();
            } else {
                if (!StringUtils.isEmpty(mCurrentTopic.seoUrlRestaurant)
                        && !StringUtils.isEmpty(mCurrentTopic.seoUrlDish)) {
                    invalidActionBar();
                }
            }
        }

        // Home-cooking topics skip both the filter-statistic and the related-topic requests; the
        // topic selection listener sends them again after a switch.
        if (mCurrentTopic.isHomeCooking == false) {
            requestFilterStatistic();
            requestEditorPick(mCurrentTopic.id);
        }

        // The cast requires the container to sit in a RelativeLayout; onDetach restores the rule
        // removed here.
        mParentParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        mParentParams.addRule(RelativeLayout.BELOW, 0);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_topic_detail, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextViewTopicTitle = (TextView) view.findViewById(R.id.textViewTopicTitle);
        mTextViewTopicParent = (TextView) view.findViewById(R.id.textViewTopicParent);
        mLayoutBookmarkTopic = (LinearLayout) view.findViewById(R.id.layoutBookmarkTopic);
        mImageViewBookmarkIcon = (ImageView) view.findViewById(R.id.imageViewBookmarkIcon);
        mTextViewBookmark = (TextView) view.findViewById(R.id.textViewBookmark);
        mImageViewCover = (OpenSnapImageView) view.findViewById(R.id.imageViewCover);
        mWvOtherTopic = (WaterfullView) view.findViewById(R.id.wvOtherTopic);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingtabs);
        mViewPager = (BookmarksViewPager) view.findViewById(R.id.viewPager);
        mLayoutSessionBar = (RelativeLayout) view.findViewById(R.id.layoutSessionBar);
        filterBtn = (LinearLayout) view.findViewById(R.id.filterBtn);
        filterBtnTitle = (TextView) view.findViewById(R.id.filterBtnTitle);
        filterBtnLabel = (TextView) view.findViewById(R.id.filterBtnLabel);

        // The adapter reads mDisplayType, which is still Normal here. Home-cooking or chart mode
        // later clears and reattaches the adapter so it is read again.
        mTopicPagerAdapter = new TopicPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mTopicPagerAdapter);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, R.id.textViewTab);
        // Simplified and Traditional Chinese UIs get fixed-width tabs; every other language uses
        // the default.
        Language lang = LanguageManager.getInstance(getActivity()).getUiLocale();
        if (lang == Language.SC || lang == Language.TC) {
            mSlidingTabLayout.setNeedFixWidth(true);
        } else {
            mSlidingTabLayout.setNeedFixWidth(false);
        }
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.Divider));
        mSlidingTabLayout.setViewPager(mViewPager);
        // A limit of 4 with four Normal pages keeps every page alive, so the cached page fields
        // stay usable while the user swipes.
        mViewPager.setOffscreenPageLimit(4);

        // Chooses the starting page and sets that page class's static addListitemToView flag. The
        // restaurant and dish branches also set the filter title and send events whose labels
        // depend on mParentLevel. The page listener is installed later in initEvents, so this
        // first selection does not reach onPageSelected.
        if (selectIndex == Index.Friend.ordinal()) {
            mViewPager.setCurrentItem(Index.Friend.ordinal());
            TopicFriendFragment.addListitemToView = true;
        } else if (selectIndex == Index.Poi.ordinal()) {
            setFilterTitle(true);
            if (mParentLevel.equals("level2")) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                        "Topic.third." + mCurrentTopic.id, "sr: Dish");
            } else {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.2nd.Level",
                        "Topic.second." + mParentTopic.id);
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                        "Topic.third." + mCurrentTopic.id, "sr: Restaurant");
            }
            mViewPager.setCurrentItem(Index.Poi.ordinal());
            TopicRestaurantFragment.addListitemToView = true;
        } else if (selectIndex == Index.Dish.ordinal()) {
            setFilterTitle(false);
            if (mParentLevel.equals("level2")) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                        "Topic.third." + mCurrentTopic.id, "sr: Restaurant");
            } else {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.2nd.Level",
                        "Topic.second." + mCurrentTopic.id);
            }
            mViewPager.setCurrentItem(Index.Dish.ordinal());
            TopicDishFragment.addListitemToView = true;
        } else if (selectIndex == Index.BookmarkedPoi.ordinal()) {
            setFilterTitle(true);
            mViewPager.setCurrentItem(Index.BookmarkedPoi.ordinal());
            TopicBookmarkFragment.addListitemToView = true;
        }

        // initEvents must run before populateHeader, because the strip items take
        // mSelectTopicListener, which initEvents creates.
        initEvents();
        populateHeader();

        // Shows at most one coachmark per pass. The map hint comes first, and the friends-tab hint
        // appears only once the map hint has been recorded as shown. Neither appears for
        // home-cooking or chart topics.
        if (getActivity() != null && isAdded()) {
            if (CoachmarkManager.isCoachmarkDisplayed(getActivity(),
                    TopicDetailFragment.class.getName() + " map") == false && mCurrentTopic.isHomeCooking == false
                    && mCurrentTopic.isChart == false) {
                ArrayList<CoachmarkBubble> bubbleList = new ArrayList<CoachmarkBubble>();
                // The bubble sits a quarter of the height returned by resolveThemeDimension above
                // that height: for 200 px, y = 200 - 50 = 150.
                int layoutHeight = ViewAnimations.resolveThemeDimension(getActivity());
                int y = layoutHeight - layoutHeight / 4;
                int mapButtonWidth = ViewAnimations.dpToPx(getResources(), 72.0F);

                // isChart is already false inside this branch, so x is the screen width minus 72
                // dp, e.g. 1080 - 216 = 864 at density 3.
                int x = mCurrentTopic.isChart ?
                        DeviceUtils.getScreenWidth(getActivity()) - ViewAnimations.dpToPx(getResources(), 24.0F) :
                        DeviceUtils.getScreenWidth(getActivity()) - mapButtonWidth;

                bubbleList.add(new CoachmarkBubble(x, y, getString(R.string.coach_mark_view_map_topic)));

                CoachmarkManager.displayCoachmark(getActivity(), bubbleList,
                        TopicDetailFragment.class.getName() + " map");
            } else if (CoachmarkManager.isCoachmarkDisplayed(getActivity(),
                    TopicDetailFragment.class.getName() + " Friend") == false
                    && mCurrentTopic.isHomeCooking == false && mCurrentTopic.isChart == false) {
                ArrayList<CoachmarkBubble> bubbleList = new ArrayList<CoachmarkBubble>();
                // y stacks the toolbar height, a 158 dp header part and, when the parent has more
                // than one sub-topic, a 78 dp strip. x is a sixth of the screen width, e.g. 180 on
                // a 1080 px screen.
                int layoutHeight = ViewAnimations.dpToPx(getResources(), 158.0F);
                final int actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
                int subTopicHeight = 0;
                if (mParentTopic != null && mParentTopic.subTopicModel.size() > 0
                        && mParentTopic.subTopicModel.size() > 1) {
                    subTopicHeight = ViewAnimations.dpToPx(getResources(), 78.0F);
                }
                int y = actionBarHeight + layoutHeight + subTopicHeight;
                int x = DeviceUtils.getScreenWidth(getActivity()) / 6;

                bubbleList.add(new CoachmarkBubble(x, y, getString(R.string.coach_mark_friends_topic)));
                CoachmarkManager.displayCoachmark(getActivity(), bubbleList,
                        TopicDetailFragment.class.getName() + " Friend");
            }
        }

        // Switching mode here, after the pager is set up, resets the adapter so the pager holds a
        // single page.
        if (mCurrentTopic.isHomeCooking) {
            enableHomeCookingMode(true);
        } else if (mCurrentTopic.isChart) {
            enableRestaurantChartMode(true);
        }

        // A cached fix younger than 60 000 ms is used at once. An older or missing fix starts a
        // new request whose receiver is kept for onDestroy. Nothing is requested while location is
        // disabled.
        if (LocationFinder.getInstance(getActivity()).isLocationEnabled()) {
            SnapLocation cacheLocation = LocationFinder.getInstance(getActivity()).getLastLocation();
            if (cacheLocation != null) {
                if (System.currentTimeMillis() - cacheLocation.getTime() > 60000) {
                    this.mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this,
                            true);
                } else {
                    onReceivedLocation(LocationFinder.getInstance(getActivity()), cacheLocation);
                }
            } else {
                this.mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, true);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Cancels every pending request tagged with this class, then unregisters both location
     * receivers.
     */
    @Override
    public void onDestroy() {
        SnapApiClient.getInstance().cancel(TopicDetailFragment.class);
        unregisterReceiver(mGPSReceiver);
        unregisterReceiver(preloadGPSReceiver);
        super.onDestroy();
    }

    /**
     * Restores the container's BELOW rule that onCreateView cleared, so the next content is laid
     * out below the toolbar again.
     */
    @Override
    public void onDetach() {
        mParentParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        super.onDetach();
    }

    /**
     * Created in initEvents; it has to exist before populateHeader builds the strip items that
     * hold it.
     */
    private ListItemClickListener<SubTopicListItem> mSelectTopicListener;

    /**
     * Builds the listeners for sub-topic selection, page changes, the parent label, the bookmark
     * and filter buttons, and child scrolling. It also reads the action bar height, makes the
     * toolbar background transparent and sizes the session bar from the parent's sub-topic count.
     */
    private void initEvents() {
        mSelectTopicListener = new ListItemClickListener<SubTopicListItem>() {
            @Override
            public void onClickListener(SubTopicListItem item) {
                // Judge if the selected topic is the same as current topic
                if (item.model.id == mCurrentTopic.id) {
                    return;
                }

                // A level2 sub-topic opens a new TopicDetailActivity with the Normal entry point
                // instead of switching inside this screen.
                if (item.model.subtype == TopicModel.SubType.level2) {
                    Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                    intent.putExtra("topic_data", item.model);
                    intent.putExtra("selected_id", item.model.id);
                    intent.putExtra("Point", Point.Normal.ordinal());
                    startActivity(intent);
                    return;
                }

                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.2nd.Level",
                        "Topic.third.switch",
                        String.format("From topic %s to %s", mCurrentTopic.id + "", item.model.id + ""));

                // Records which tab the switch came from; this happens only in Normal mode.
                if (mCurrentTopic.isHomeCooking == false && mCurrentTopic.isChart == false) {
                    if (mViewPager.getCurrentItem() == Index.Friend.ordinal()) {
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                                "Topic.third." + item.model.id, "sr: Friend");
                    } else if (mViewPager.getCurrentItem() == Index.Poi.ordinal()) {
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                                "Topic.third." + item.model.id, "sr: Restaurant");
                    } else if (mViewPager.getCurrentItem() == Index.Dish.ordinal()) {
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                                "Topic.third." + item.model.id, "sr: Dish");
                    } else if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                                "Topic.third." + item.model.id, "sr: MyBookmark");
                    }
                }

                //Update select state
                for (int i = 0; i < mSubTopicAdapter.getItemCount(); i++) {
                    if (mSubTopicAdapter.get(i) instanceof SubTopicListItem) {
                        ((SubTopicListItem) mSubTopicAdapter.get(i)).isSelected = false;
                    }
                }
                item.isSelected = true;
                mWvOtherTopic.notifyDataSetChanged();

                //Update Topic information
                mCurrentTopic = item.model;

                // Populate header
                if (mCurrentTopic.name != null) {
                    mTextViewTopicTitle.setText(mCurrentTopic.name);
                } else if (mCurrentTopic.title != null) {
                    mTextViewTopicTitle.setText(mCurrentTopic.title);
                }

                if (mParentTopic.name != null) {
                    mTextViewTopicParent.setText(mParentTopic.name);
                } else if (mParentTopic.title != null) {
                    mTextViewTopicParent.setText(mParentTopic.title);
                }

                mImageViewCover.setImageUrl(mCurrentTopic.coverUrl);
                notifyActionbarTitle();

                // The bookmark button shows again even if chart mode made it invisible, and
                // changeBookmarkButtonState reflects the new topic's flag.
                mLayoutBookmarkTopic.setVisibility(View.VISIBLE);
                changeBookmarkButtonState();

                //Reload data for diff topic
                if (topicFriendFragment != null) {
                    TopicFriendFragment.addListitemToView = false;
                    topicFriendFragment.reloadWithDifferentTopic(mCurrentTopic);
                    topicFriendFragment.isFirstFilter = true;
                    topicFriendFragment.setNeedAdd(false);
                    topicFriendFragment.resetPage();
                }
                if (topicRestaurantFragment != null) {
                    TopicRestaurantFragment.addListitemToView = false;
                    topicRestaurantFragment.reloadWithDifferentTopic(mCurrentTopic);
                    topicRestaurantFragment.needGA = true;
                    topicRestaurantFragment.setNeedAdd(false);
                    topicRestaurantFragment.resetPage();
                }
                if (topicDishFragment != null) {
                    TopicDishFragment.addListitemToView = false;
                    topicDishFragment.reloadWithDifferentTopic(mCurrentTopic);
                    topicDishFragment.needGA = false;
                    topicDishFragment.setNeedAdd(false);
                    topicDishFragment.resetPage();
                }

                if (topicBookmarkFragment != null) {
                    TopicBookmarkFragment.addListitemToView = false;
                    topicBookmarkFragment.reloadWithDifferentTopic(mCurrentTopic);
                    topicBookmarkFragment.needGA = false;
                    topicBookmarkFragment.setNeedAdd(false);
                    topicBookmarkFragment.resetPage();
                }

                if (topicRestaurantChartFragment != null) {
                    TopicBookmarkFragment.addListitemToView = true;
                    topicRestaurantChartFragment.reloadWithDifferentTopic(mCurrentTopic);
                    topicRestaurantChartFragment.needGA = false;
                }
                // Both requests are sent again for the new topic id; their callbacks overwrite
                // mFilterStatisticModel and relatedEditorPick.
                requestFilterStatistic();
                requestEditorPick(mCurrentTopic.id);

                // Screen name example: a non-chart, non-home-cooking topic 123 on the restaurant
                // page with filter text gives .TopicLv3.Restaurant.Filter.123, and without filter
                // text gives .TopicLv3.Restaurant.123.
                if (mCurrentTopic.isHomeCooking) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".HomeCooking." + mCurrentTopic.id, topicHomeCookingFragment);
                } else if (mCurrentTopic.isChart) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".Chart." + mCityId + "." + mCurrentTopic.id);
                } else {
                    if (mViewPager.getCurrentItem() == Index.Friend.ordinal()) {
                        if (topicFriendFragment != null) {
                            TopicFriendFragment.addListitemToView = true;
                        }
                        AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                ".TopicLv3.Friend." + mCurrentTopic.id, topicFriendFragment);
                    } else if (mViewPager.getCurrentItem() == Index.Poi.ordinal()) {
                        if (topicRestaurantFragment != null) {
                            TopicRestaurantFragment.addListitemToView = true;
                        }
                        if (!StringUtils.isEmpty(poiFilterBtnText)) {
                            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                    ".TopicLv3.Restaurant.Filter." + mCurrentTopic.id, topicRestaurantFragment);
                        } else {
                            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                    ".TopicLv3.Restaurant." + mCurrentTopic.id, topicRestaurantFragment);
                        }
                    } else if (mViewPager.getCurrentItem() == Index.Dish.ordinal()) {
                        if (topicDishFragment != null) {
                            TopicDishFragment.addListitemToView = true;
                        }
                        if (!StringUtils.isEmpty(dishFilterBtnText)) {
                            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                    ".TopicLv3.Dish.Filter." + mCurrentTopic.id, topicDishFragment);
                        } else {
                            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                    ".TopicLv3.Dish." + mCurrentTopic.id, topicDishFragment);
                        }
                    } else if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
                        if (topicBookmarkFragment != null) {
                            TopicBookmarkFragment.addListitemToView = true;
                        }
                        if (!StringUtils.isEmpty(poiFilterBtnText)) {
                            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                    ".TopicLv3.MyBookmark.Filter." + mCurrentTopic.id, topicBookmarkFragment);
                        } else {
                            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                    ".TopicLv3.MyBookmark." + mCurrentTopic.id, topicBookmarkFragment);
                        }
                    }
                }
                // A newly chosen home-cooking or chart topic switches the pager to its single-page
                // mode.
                if (mCurrentTopic.isHomeCooking) {
                    enableHomeCookingMode(true);
                } else if (mCurrentTopic.isChart) {
                    enableRestaurantChartMode(true);
                }
            }
        };

        // Watches the pager through the tab layout. On page changes it lines up the page headers,
        // moves the filter button, sends analytics and refreshes the map item.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Reset in onPageSelected, so the first scroll callback of a drag calls scrollToFill
            // only once.
            boolean startScroll = false;
            // Updated on selection but not read anywhere in this class.
            int currentPage = 0;
            int currentState = 0;

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                // State 1 is ViewPager's dragging state. On the first scroll frame of a drag,
                // every cached page's header is asked to scrollToFill against this host.
                if (startScroll == false && currentState == 1) {
                    startScroll = true;
                    if (topicDishFragment != null) {
                        topicDishFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicDishFragment);
                    }
                    if (topicRestaurantFragment != null) {
                        topicRestaurantFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicRestaurantFragment);
                    }
                    if (topicFriendFragment != null) {
                        topicFriendFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicFriendFragment);
                    }
                    if (topicBookmarkFragment != null) {
                        topicBookmarkFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicBookmarkFragment);
                    }
                    if (topicHomeCookingFragment != null) {
                        topicHomeCookingFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicHomeCookingFragment);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                startScroll = false;
                // A negative bottom margin means scrolling slid the filter button off screen, so
                // it is brought back before the new page decides its own filter visibility.
                if (((RelativeLayout.LayoutParams) filterBtn.getLayoutParams()).bottomMargin < 0) {
                    showFilter(true);
                }

                if (topicDishFragment != null) {
                    topicDishFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicDishFragment);
                }
                if (topicRestaurantFragment != null) {
                    topicRestaurantFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicRestaurantFragment);
                }
                if (topicFriendFragment != null) {
                    topicFriendFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicFriendFragment);
                }
                if (topicBookmarkFragment != null) {
                    topicBookmarkFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicBookmarkFragment);
                }
                if (topicHomeCookingFragment != null) {
                    topicHomeCookingFragment.headerItem.scrollToFill(TopicDetailFragment.this, topicHomeCookingFragment);
                }

                // Bookmark entry prefixes every screen name here, e.g.
                // .Bookmark.TopicLv3.Friend.<id>.
                String gaLabel = "";
                if (mPoint == Point.Bookmark) {
                    gaLabel = ".Bookmark";
                }
                // Friend hides the filter. Restaurant and dish set their own filter title and
                // label text, and bookmarks shows the filter only for signed-in users. Each branch
                // sends its screen name and event and tells the page to add its list items.
                if (position == Index.Friend.ordinal()) {
                    showFilter(false);
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                            "Topic.third." + mCurrentTopic.id, "sr: Friend");
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.Friend." + mCurrentTopic.id, topicFriendFragment);
                    if (topicFriendFragment != null) {
                        topicFriendFragment.addListitemToView();
                    }
                } else if (position == Index.Poi.ordinal()) {
                    setFilterTitle(true);
                    if (!StringUtils.isEmpty(poiFilterBtnText)) {
                        filterBtnLabel.setText(poiFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                gaLabel + ".TopicLv3.Restaurant.Filter." + mCurrentTopic.id, topicRestaurantFragment);
                    } else {
                        filterBtnLabel.setVisibility(View.GONE);
                        AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                gaLabel + ".TopicLv3.Restaurant." + mCurrentTopic.id, topicRestaurantFragment);
                    }
                    if (topicRestaurantFragment != null) {
                        topicRestaurantFragment.addListitemToView();
                    }
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                            "Topic.third." + mCurrentTopic.id, "sr: Restaurant");
                    showFilter(true);
                } else if (position == Index.Dish.ordinal()) {
                    setFilterTitle(false);
                    if (!StringUtils.isEmpty(dishFilterBtnText)) {
                        filterBtnLabel.setText(dishFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                gaLabel + ".TopicLv3.Dish.Filter." + mCurrentTopic.id, topicDishFragment);
                    } else {
                        filterBtnLabel.setVisibility(View.GONE);
                        AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                gaLabel + ".TopicLv3.Dish." + mCurrentTopic.id, topicDishFragment);
                    }
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                            "Topic.third." + mCurrentTopic.id, "sr: Dish");
                    if (topicDishFragment != null) {
                        topicDishFragment.addListitemToView();
                    }
                    showFilter(true);
                } else if (position == Index.BookmarkedPoi.ordinal()) {
                    setFilterTitle(true);
                    if (!StringUtils.isEmpty(poiFilterBtnText)) {
                        filterBtnLabel.setText(poiFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                gaLabel + ".TopicLv3.MyBookmark.Filter." + mCurrentTopic.id, topicBookmarkFragment);
                    } else {
                        filterBtnLabel.setVisibility(View.GONE);
                        AnalyticsTracker.getInstance().trackScreen(getActivity(),
                                gaLabel + ".TopicLv3.MyBookmark." + mCurrentTopic.id, topicBookmarkFragment);
                    }
                    if (topicBookmarkFragment != null) {
                        topicBookmarkFragment.addListitemToView();
                    }
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level",
                            "Topic.third." + mCurrentTopic.id, "sr: Bookmark");
                    if (!OpenSnapAuth.isGuest()) {
                        showFilter(true);
                    } else {
                        showFilter(false);
                    }
                }
                // Requests the map item only on the restaurant and bookmark pages; showMapIcon
                // also requires that page to have POIs loaded.
                showMapIcon(position == Index.Poi.ordinal() || position == Index.BookmarkedPoi.ordinal());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Kept for onPageScrolled, which starts the header alignment only while dragging.
                currentState = state;
            }
        });

        // Get actionbar height
        TypedValue tv = new TypedValue();
        // If the theme has no actionBarSize, actionBarHeight stays 0 and the collapsed header
        // height shrinks by that amount.
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The toolbar comes from the activity layout, so an activity without R.id.toolbar cannot
        // host this fragment. Its background starts fully transparent over the expanded header.
        mActionBarBackgroundDrawable = toolbar.getBackground();
        setToolbarBackgroundAlpha(0);

        // setup card height
        if (mParentTopic != null) {
            // The strip appears only when the parent has two or more sub-topics and the entry
            // point is not Bookmark. This also picks the header height resource. getHeight here
            // returns the size from the last layout, which is 0 before the first layout, so
            // getHeaderHeight later fills mDoorHeight from the resource.
            if (mParentTopic.subTopicModel.size() > 1 && mPoint != Point.Bookmark) {
                mLayoutSessionBar.getLayoutParams().height = getResources()
                        .getDimensionPixelSize(R.dimen.topic_detail_header_height);
                mLayoutSessionBar.requestLayout();
                mDoorHeight = mLayoutSessionBar.getHeight();
                mWvOtherTopic.setVisibility(View.VISIBLE);
                needDisplaySubTopic = true;
            } else {
                mLayoutSessionBar.getLayoutParams().height = getResources()
                        .getDimensionPixelSize(R.dimen.topic_detail_header_height_only_title);
                mLayoutSessionBar.requestLayout();
                mDoorHeight = mLayoutSessionBar.getHeight();
                mWvOtherTopic.setVisibility(View.GONE);
                needDisplaySubTopic = false;
            }
        }

        // Tapping the parent label does something only for chart topics: it puts the topic info
        // fragment into the activity's info frame and makes that frame visible.
        mTextViewTopicParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentTopic != null && mCurrentTopic.isChart == true) {
                    Fragment editorPickInfoFragment = EditorPickInfoFragment.newInstance(mCurrentTopic);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.infoFrameLayout, editorPickInfoFragment)
                            .commit();
                    ((TopicDetailActivity) TopicDetailFragment.this.getActivity()).infoFrameLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sign-in is needed only to add a bookmark; removing one proceeds without it. The flag
        // flips locally first, the button updates, and then TopicDao.setBookmarked receives the
        // new state with the topic id cast to int.
        mLayoutBookmarkTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginLauncher.needsLogin(getActivity()) && mCurrentTopic.isBookmarked == false) {
                    LoginLauncher.launch(getActivity(), true);
                } else {
                    if (mCurrentTopic.isBookmarked == false) {
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark.source",
                                "Topic", "sr: tp3");
                    }

                    mCurrentTopic.isBookmarked = !mCurrentTopic.isBookmarked;
                    changeBookmarkButtonState();
                    TopicDao.getInstance(getActivity().getApplicationContext()).setBookmarked(getActivity(),
                            (int) mCurrentTopic.id, mCurrentTopic.cityId, mCurrentTopic.isBookmarked);

                }
            }
        });

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = mViewPager.getCurrentItem();
                // The restaurant and bookmark pages share one filter screen and poiFilter; the
                // dish page has its own branch below. On the friend page the button does nothing.
                if (currentIndex == Index.Poi.ordinal() || currentIndex == Index.BookmarkedPoi.ordinal()) {

                    // The area section shows for a non-null subtype other than location when the
                    // activity's selected search tips or selected landmarks are null or empty.
                    boolean needAreaSection = false;
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype != TopicModel.SubType.location) {
                        ArrayList<SearchTipItemModel> tipItemArray =
                                ((TopicDetailActivity) getActivity()).selectedSearchTips;
                        ArrayList<LandmarkModel> landmarkArray =
                                ((TopicDetailActivity) getActivity()).selectedLandmarks;
                        if (tipItemArray == null
                                || tipItemArray.size() <= 0
                                || landmarkArray == null
                                || landmarkArray.size() <= 0) {
                            needAreaSection = true;
                        }
                    }

                    // The cuisines section shows for a non-null subtype other than food when the
                    // activity has no selected sub-cuisines.
                    boolean needCuisinesSection = false;
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype != TopicModel.SubType.food) {
                        ArrayList<SubCuisinesModel> subCuisinesArray =
                                ((TopicDetailActivity) getActivity()).selectedSubCuisines;
                        if (subCuisinesArray == null
                                || subCuisinesArray.size() <= 0) {
                            needCuisinesSection = true;
                        }
                    }

                    // A food subtype shows only the area section, a level2 one only cuisines.
                    // These override the checks above.
                    if (mCurrentTopic.subtype != null
                            && mCurrentTopic.subtype.equals(TopicModel.SubType.food)) {
                        needAreaSection = true;
                        needCuisinesSection = false;
                    } else if (mCurrentTopic.subtype != null
                            && mCurrentTopic.subtype.equals(TopicModel.SubType.level2)) {
                        needAreaSection = false;
                        needCuisinesSection = true;
                    }

                    // The filter screen also gets the filter statistic, the current poiFilter and
                    // the title. Sort-by is always offered, and the result comes back to the
                    // activity under SearchPoiRequestCode.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GlobalFilterActivity.class);

                    FilterCondition filterCondition = new FilterCondition(FilterCondition.FilterType.TopicPoi);
                    filterCondition.showLocation = needAreaSection;
                    filterCondition.showCuisines = needCuisinesSection;
                    filterCondition.showSortBy = true;

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filterCondition", filterCondition);
                    bundle.putParcelable("filterStatistic", mFilterStatisticModel);
                    bundle.putParcelable("filter", poiFilter);
                    bundle.putString("filterTitle", filterTitle);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, OpenSnapFilterActivty.SearchPoiRequestCode);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.hold);

                } else if (currentIndex == Index.Dish.ordinal()) {

                    // Same area and cuisines rules as the restaurant branch, decided again from
                    // the activity's current selections.
                    boolean needAreaSection = false;
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype != TopicModel.SubType.location) {
                        ArrayList<SearchTipItemModel> tipItemArray =
                                ((TopicDetailActivity) getActivity()).selectedSearchTips;
                        ArrayList<LandmarkModel> landmarkArray =
                                ((TopicDetailActivity) getActivity()).selectedLandmarks;
                        if (tipItemArray == null
                                || tipItemArray.size() <= 0
                                || landmarkArray == null
                                || landmarkArray.size() <= 0) {
                            needAreaSection = true;
                        }
                    }

                    boolean needCuisinesSection = false;
                    if (mCurrentTopic.subtype != null && mCurrentTopic.subtype != TopicModel.SubType.food) {
                        ArrayList<SubCuisinesModel> subCuisinesArray =
                                ((TopicDetailActivity) getActivity()).selectedSubCuisines;
                        if (subCuisinesArray == null
                                || subCuisinesArray.size() <= 0) {
                            needCuisinesSection = true;
                        }
                    }

                    if (mCurrentTopic.subtype != null
                            && mCurrentTopic.subtype.equals(TopicModel.SubType.food)) {
                        needAreaSection = true;
                        needCuisinesSection = false;
                    } else if (mCurrentTopic.subtype != null
                            && mCurrentTopic.subtype.equals(TopicModel.SubType.level2)) {
                        needAreaSection = false;
                        needCuisinesSection = true;
                    }

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GlobalFilterActivity.class);

                    // The dish filter gets no filter statistic, and showSortBy is left at
                    // FilterCondition's default. The result returns under SearchDishRequestCode.
                    FilterCondition filterCondition = new FilterCondition(FilterCondition.FilterType.TopicDish);
                    filterCondition.showLocation = needAreaSection;
                    filterCondition.showCuisines = needCuisinesSection;

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filterCondition", filterCondition);
                    bundle.putParcelable("filter", dishFilter);
                    bundle.putString("filterTitle", filterTitle);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, OpenSnapFilterActivty.SearchDishRequestCode);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.hold);

                }
            }
        });

        // Child pages report list scroll through this listener; the filter button follows
        // scrolling only on home-cooking topics.
        onChildScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The bottom margin moves opposite to dy and is clamped between -(button height +
                // 12 dp) and 12 dp. At density 3 with a 150 px button the range is -186 to 36: a
                // margin of 36 after dy 100 becomes -64, and after a further 200 it clamps to
                // -186.
                if (mViewPager.getCurrentItem() != Index.Friend.ordinal() && mCurrentTopic.isHomeCooking) {
                    int paddingVale = ViewAnimations.dpToPx(getResources(), 12.0F);
                    int buttonHeight = filterBtn.getHeight() + paddingVale;
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) filterBtn.getLayoutParams();
                    layoutParams.bottomMargin += -dy;
                    if (layoutParams.bottomMargin < -buttonHeight) {
                        layoutParams.bottomMargin = -buttonHeight;
                    }
                    if (layoutParams.bottomMargin > paddingVale) {
                        layoutParams.bottomMargin = paddingVale;
                    }
                    filterBtn.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops on any page but Friend with the button partly hidden, it
                // snaps. If more than half its height is below the edge, it hides; otherwise it
                // shows again on home-cooking topics. With a 150 px button the threshold is -75: a
                // margin of -100 hides and -40 shows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mViewPager.getCurrentItem() != Index.Friend.ordinal()) {

                    int releaseHeight = (int) ((float) filterBtn.getHeight() * 0.5);
                    releaseHeight *= -1;
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) filterBtn.getLayoutParams();
                    if (layoutParams.bottomMargin < 0) {
                        if (layoutParams.bottomMargin < releaseHeight) {
                            showFilter(false);
                        } else if (mCurrentTopic.isHomeCooking) {
                            showFilter(true);
                        }
                    }
                }
            }
        };
    }

    /**
     * The label text and the icon's selected state follow mCurrentTopic.isBookmarked; this runs
     * after every toggle and topic switch.
     */
    private void changeBookmarkButtonState() {
        if (mCurrentTopic.isBookmarked) {
            mTextViewBookmark.setText(R.string.bookmarked);
            mImageViewBookmarkIcon.setSelected(true);
        } else {
            mTextViewBookmark.setText(R.string.bookmark);
            mImageViewBookmarkIcon.setSelected(false);
        }
    }

    /**
     * Hands the animation to ViewAnimations.slideBottomMargin with 200 and a 12 dp margin, the
     * same 12 dp the scroll listener uses as its upper clamp.
     */
    public void showFilter(boolean show) {
        int paddingVale = ViewAnimations.dpToPx(getResources(), 12.0F);
        ViewAnimations.slideBottomMargin(filterBtn, 200, paddingVale, show);
    }

    /**
     * Sets the title that the filter button shows and that the filter screen receives in its
     * bundle.
     */
    private void setFilterTitle(boolean isRestaurant) {
        if (isRestaurant) {
            filterTitle = getString(R.string.filter_restaurant);
        } else {
            filterTitle = getString(R.string.filter_dish);
        }
        filterBtnTitle.setText(filterTitle);
    }

    /**
     * Returns -1 before onViewCreated has found the pager, otherwise the current page index.
     */
    public int getTopicDetailFragmentCurrentView(){
        if (mViewPager != null) {
            return mViewPager.getCurrentItem();
        }
        return -1;
    }

    /**
     * Each resume starts a location request with no listener and replaces preloadGPSReceiver with
     * its receiver. It then refreshes the title and sends the current screen name again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the receiver from the most recent request is kept in this field for onDestroy.
        this.preloadGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(null, true);
        notifyActionbarTitle();
        sendGA();
    }

    /**
     * Builds the screen name from the mode, the entry point, the page and the filter text.
     * Home-cooking and chart topics return early without the .Bookmark prefix. When a page
     * fragment is not created yet, 1 is passed in its place.
     */
    public void sendGA() {
        if (mCurrentTopic.isHomeCooking) {
            if (topicHomeCookingFragment != null) {
                AnalyticsTracker.getInstance().trackScreen(getActivity(),
                        ".HomeCooking." + mCurrentTopic.id, topicHomeCookingFragment);
            } else {
                AnalyticsTracker.getInstance().trackScreen(getActivity(),
                        ".HomeCooking." + mCurrentTopic.id, 1);
            }
            return;
        } else if (mCurrentTopic.isChart) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(),
                    ".Chart." + mCityId + "." + mCurrentTopic.id);
            return;
        }

        // Example: Bookmark entry on the dish page with dish filter text gives
        // .Bookmark.TopicLv3.Dish.Filter.<id>.
        String gaLabel = "";
        if (mPoint == Point.Bookmark) {
            gaLabel = ".Bookmark";
        }
        if (mViewPager.getCurrentItem() == Index.Friend.ordinal()) {
            if (topicFriendFragment != null) {
                AnalyticsTracker.getInstance().trackScreen(getActivity(),
                        gaLabel + ".TopicLv3.Friend." + mCurrentTopic.id, topicFriendFragment);
            } else {
                AnalyticsTracker.getInstance().trackScreen(getActivity(),
                        gaLabel + ".TopicLv3.Friend." + mCurrentTopic.id, 1);
            }
        } else if (mViewPager.getCurrentItem() == Index.Poi.ordinal()) {
            if (!StringUtils.isEmpty(poiFilterBtnText)) {
                if (topicRestaurantFragment != null) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.Restaurant.Filter." + mCurrentTopic.id, topicRestaurantFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.Restaurant.Filter." + mCurrentTopic.id, 1);
                }
            } else {
                if (topicRestaurantFragment != null) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.Restaurant." + mCurrentTopic.id, topicRestaurantFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.Restaurant." + mCurrentTopic.id, 1);
                }
            }
        } else if (mViewPager.getCurrentItem() == Index.Dish.ordinal()) {
            if (!StringUtils.isEmpty(dishFilterBtnText)) {
                if (topicDishFragment != null) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.Dish.Filter." + mCurrentTopic.id, topicDishFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.Dish.Filter." + mCurrentTopic.id, 1);
                }
            } else {
                if (topicDishFragment != null) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.Dish." + mCurrentTopic.id, topicDishFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.Dish." + mCurrentTopic.id, 1);
                }
            }
        } else if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
            if (!StringUtils.isEmpty(poiFilterBtnText)) {
                if (topicBookmarkFragment != null) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.MyBookmark.Filter." + mCurrentTopic.id, topicBookmarkFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.MyBookmark.Filter." + mCurrentTopic.id, 1);
                }
            } else {
                if (topicBookmarkFragment != null) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.MyBookmark." + mCurrentTopic.id, topicBookmarkFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            gaLabel + ".TopicLv3.MyBookmark." + mCurrentTopic.id, 1);
                }
            }
        }
    }

    /**
     * The name wins over the title, and when both are empty the label keeps its text. Only a
     * TopicDetailActivity host with a title label is updated.
     */
    private void notifyActionbarTitle() {
        if (getActivity() instanceof TopicDetailActivity &&
                ((TopicDetailActivity) getActivity()).actionBarTitleLabel != null) {

            if (!StringUtils.isEmpty(mCurrentTopic.name)) {
                ((TopicDetailActivity) getActivity()).actionBarTitleLabel.setText(mCurrentTopic.name);
            } else if (!StringUtils.isEmpty(mCurrentTopic.title)) {
                ((TopicDetailActivity) getActivity()).actionBarTitleLabel.setText(mCurrentTopic.title);
            }
        }
    }

    /**
     * The home button triggers back navigation but still falls through to super; share returns
     * true at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (menuItem.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        // The share intent is built for the current topic and page and shown through the app's own
        // share dialog, with the analytics category and action passed as extras.
        if (id == R.id.action_share) {
            Intent sendIntent = ShareIntentFactory
                    .createTopicShareIntent(mCurrentTopic, getActivity(), null, mViewPager.getCurrentItem());
            sendIntent.setClass(getActivity(), OpenSnapShareDialog.class);
            sendIntent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
            Bundle extra = new Bundle();
            extra.putString(OpenSnapShareDialog.GA_CATEGORY, "Topic.3rd.Level");
            extra.putString(OpenSnapShareDialog.GA_ACTION, "Share");
            sendIntent.putExtras(extra);

            getActivity().startActivity(sendIntent);
            // Passing 0 for both animations suppresses the transition into the share dialog.
            getActivity().overridePendingTransition(0, 0);
            return true;
        } else if (id == R.id.action_map) {

            // Chart topics log the map tap with their city id; every other topic logs its topic
            // id.
            if (mCurrentTopic.isChart) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Chart ", "Map",
                        "CityID: " + mCurrentTopic.cityId);
            } else {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level ",
                        "TpID3: " + mCurrentTopic.id);
            }

            // Collects the POIs of the visible list: the restaurant or bookmark page in Normal
            // mode, or the chart page in chart mode. In home-cooking mode the list stays empty.
            boolean isMyBookmark = false;
            ArrayList<PoiModel> list = new ArrayList<PoiModel>();
            if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
                isMyBookmark = true;
            }

            if (mDisplayType == DisplayType.Normal) {
                if (!isMyBookmark) {
                    list.addAll(topicRestaurantFragment.getPoisData());
                } else {
                    list.addAll(topicBookmarkFragment.getPoisData());
                }
            } else if (mDisplayType == DisplayType.RestaurantChart) {
                list.addAll(topicRestaurantChartFragment.getPoisData());
            }

            Intent intent = new Intent(getActivity(), PoiLocationActivity.class);
            intent.putExtra("filter", poiFilter);
            intent.putExtra("data", list);
            // The header title is used, and the activity's title label only when that view is
            // null.
            intent.putExtra("title", (mTextViewTopicTitle != null) ? mTextViewTopicTitle.getText().toString() :
                    ((TopicDetailActivity) getActivity()).actionBarTitleLabel.getText().toString());

            if (mDisplayType == DisplayType.Normal) {
                intent.putExtra("poi_source", StorageConfig.ListSource.TOPIC.name());
            } else if (mDisplayType == DisplayType.RestaurantChart) {
                intent.putExtra("poi_source", StorageConfig.ListSource.TOPIC_RestaurantChart.name());
            }

            // Coordinates are sent only once a fix has arrived through onReceivedLocation.
            if (mUserLocation != null) {
                intent.putExtra("latitude", mUserLocation.getLatitude());
                intent.putExtra("longitude", mUserLocation.getLongitude());
            }
            intent.putExtra("topic_id", mCurrentTopic.id);
            intent.putExtra("city_id", mCityId);
            intent.putExtra("bookmarked_only", isMyBookmark);
            intent.putExtra("gaLabel", "sr:Topic");
            startActivity(intent);
        }
        // Map and home fall through to the default handling after their work.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Also runs on each invalidateOptionsMenu, so share and map visibility are re-decided whenever
     * showMapIcon or a mode switch asks.
     */
    @Override
    public void onCreateOptionsMenu(Menu mMenu, MenuInflater inflater) {
        super.onCreateOptionsMenu(mMenu, inflater);
        if (getActivity() == null) {
            return;
        }
        // The menu is kept on the activity so setMenuItemIcon can change the icons later as the
        // header collapses.
        if (getActivity() instanceof TopicDetailActivity) {
            ((TopicDetailActivity) getActivity()).mMenu = mMenu;
        }
        // Share is hidden for Push entry and once chart mode has cleared needDisplayShare.
        if (mPoint != Point.Push && needDisplayShare == true) {
            mMenu.findItem(R.id.action_share).setVisible(true);
        } else {
            mMenu.findItem(R.id.action_share).setVisible(false);
        }
        // The map item shows when needDisplayMap is true, or on the restaurant page after the
        // first build. mFirstTime keeps it hidden on that first build.
        if (!needDisplayMap && (mViewPager.getCurrentItem() != Index.Poi.ordinal() || mFirstTime == true)) {
            mMenu.findItem(R.id.action_map).setVisible(false);
        } else {
            mMenu.findItem(R.id.action_map).setVisible(true);
            mFirstTime = false;
        }
        setMenuItemIcon();
    }

    /**
     * Rebuilds the options menu, which runs onCreateOptionsMenu again with the current state.
     */
    private void invalidActionBar() {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Fills the header from mCurrentTopic and mParentTopic and builds the sub-topic strip once; a
     * later topic switch updates only the texts, the cover and the selection.
     */
    private void populateHeader() {
        mTextViewTopicParent.setVisibility(View.VISIBLE);
        mTextViewTopicTitle.setVisibility(View.VISIBLE);
        mImageViewCover.setVisibility(View.VISIBLE);

        if (mCurrentTopic.name != null) {
            mTextViewTopicTitle.setText(mCurrentTopic.name);
        } else if (mCurrentTopic.title != null) {
            mTextViewTopicTitle.setText(mCurrentTopic.title);
        }

        if (mParentTopic.name != null) {
            mTextViewTopicParent.setText(mParentTopic.name);
        } else if (mParentTopic.title != null) {
            mTextViewTopicParent.setText(mParentTopic.title);
        }

        mImageViewCover.setImageUrl(mCurrentTopic.coverUrl);

        mSubTopicAdapter = new MultiTypeListAdapter();

        // The strip scrolls horizontally with dividers between items and starts at the first item.
        int orientation = OrientationHelper.HORIZONTAL;
        DividerItemDecoration linearItemDecoration = new DividerItemDecoration(getActivity(),
                orientation);
        mWvOtherTopic.addItemDecoration(linearItemDecoration);
        mWvOtherTopic.setLayoutManager(new LinearLayoutManager(getActivity(), orientation, false));
        mWvOtherTopic.setAdapter(mSubTopicAdapter);
        mWvOtherTopic.scrollToPosition(0);

        int index = 0;
        // Duplicate sub-topic ids are skipped, so each id appears once in the strip.
        HashSet<Long> pinnedSet = new HashSet<Long>();
        for (TopicModel model : mParentTopic.subTopicModel) {
            if (pinnedSet.contains(model.id)) {
                continue;
            }
            pinnedSet.add(model.id);

            // An item starts selected when its id is the current topic's, or when
            // TopicDao.getRootTopic for it returns the current topic.
            if (model.id == mCurrentTopic.id ||
                    TopicDao.getInstance(getActivity()).getRootTopic(model.id).id == mCurrentTopic.id) {
                mSubTopicAdapter.add(new SubTopicListItem(model, mParentTopic, true, mSelectTopicListener));
            } else {
                mSubTopicAdapter.add(new SubTopicListItem(model, mParentTopic, false, mSelectTopicListener));
            }
            index++;
        }
        mSubTopicAdapter.notifyItemRangeInserted(0, mParentTopic.subTopicModel.size());

        mLayoutBookmarkTopic.setVisibility(View.VISIBLE);
        changeBookmarkButtonState();
    }

    /**
     * Computed lazily while mDoorHeight is 0, from the full or title-only header dimension
     * depending on needDisplaySubTopic.
     */
    @Override
    public int getHeaderHeight() {
        if (mDisplayType == DisplayType.Normal) {
            if (mDoorHeight == 0) {
                if (needDisplaySubTopic) {
                    mDoorHeight = getResources().getDimensionPixelSize(R.dimen.topic_detail_header_height);
                } else {
                    mDoorHeight = getResources().getDimensionPixelSize(R.dimen.topic_detail_header_height_only_title);
                }
            }
        } else {
            if (mDoorHeight == 0) {
                if (needDisplaySubTopic) {
                    mDoorHeight = getResources().getDimensionPixelSize(R.dimen.topic_detail_header_height);
                } else {
                    mDoorHeight = getResources().getDimensionPixelSize(R.dimen.topic_detail_header_height_only_title);
                }
                // Outside Normal mode the toolbar height is subtracted: a 250 px header with a 56
                // px toolbar gives 194 px.
                mDoorHeight = mDoorHeight - getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            }
        }
        return mDoorHeight;
    }

    /**
     * Collapsed height: tabs plus action bar in Normal mode, action bar alone in the single-page
     * modes.
     */
    @Override
    public int getMinimumHeaderHeight() {
        if (mDisplayType == DisplayType.Normal) {
            return mSlidingTabLayout.getHeight() + actionBarHeight;
        } else {
            return actionBarHeight;
        }
    }

    /**
     * Does nothing unless this fragment is the one in R.id.container, so a fragment that has been
     * replaced no longer changes the shared toolbar.
     */
    @Override
    public void setHeaderHeight(int height) {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof TopicDetailFragment == false) {
            return;
        }

        mCurrentHeaderHeight = height;

        // ratio is how far the header sits between collapsed and full. With full 600, minimum 200
        // and height 400, ratio is 0.5, the toolbar ratio is 0.5 and alpha is 127. At height 200
        // alpha is 255, and heights above full give a negative value that is clamped to 0.
        float ratio = (float) (height - getMinimumHeaderHeight()) / (mDoorHeight - getMinimumHeaderHeight());
        currentToolbarRatio = 1 - ratio;
        currentToolbarAlpha = (int) (255 * currentToolbarRatio);
        if (currentToolbarAlpha < 0) {
            currentToolbarAlpha = 0;
        }
        setToolbarBackgroundAlpha(currentToolbarAlpha);

        // The session bar gets new MATCH_PARENT params only when the height differs from the last
        // one applied.
        if (lastDoorHeight != height) {
            mLayoutSessionBar.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height));
            lastDoorHeight = height;
        }

        // The title label fades in with the toolbar, and the menu icons are picked again for the
        // new ratio.
        if (getActivity() instanceof TopicDetailActivity) {
            if (((TopicDetailActivity) getActivity()).actionBarTitleLabel != null) {
                ((TopicDetailActivity) getActivity()).actionBarTitleLabel.setAlpha(currentToolbarRatio);
            }

            setMenuItemIcon();
        }

    }

    /**
     * Runs only for the fragment in R.id.container and only once the activity holds a menu.
     */
    private void setMenuItemIcon() {
        if (getActivity() == null) {
            return;
        }

        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof TopicDetailFragment == false) {
            return;
        }

        if (((TopicDetailActivity) getActivity()).mMenu != null) {
            int shareDrawable;
            int mapDrawable;
            // White icons once the toolbar ratio passes 0.9, that is, once the header has
            // collapsed to within a tenth of its travel. Dark icons otherwise, and the close
            // indicator switches with them.
            if (currentToolbarRatio > 0.9) {
                shareDrawable = R.drawable.ic_share_white_24dp;
                mapDrawable = R.drawable.ic_map_white_24dp;
                ((TopicDetailActivity) getActivity()).getSupportActionBar()
                        .setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            } else {
                shareDrawable = R.drawable.ic_share_dark_24dp;
                mapDrawable = R.drawable.ic_map_dark_24dp;
                ((TopicDetailActivity) getActivity()).getSupportActionBar()
                        .setHomeAsUpIndicator(R.drawable.ic_close_dark_24dp);
            }
            MenuItem shareItem = ((TopicDetailActivity) getActivity()).mMenu.findItem(R.id.action_share);
            if (shareItem != null) {
                shareItem.setIcon(shareDrawable);
            }
            MenuItem mapItem = ((TopicDetailActivity) getActivity()).mMenu.findItem(R.id.action_map);
            if (mapItem != null) {
                mapItem.setIcon(mapDrawable);
            }
        }
    }

    /**
     * On Lollipop and later, mutate() gives the drawable its own state, so the alpha change does
     * not reach other users of the same background resource.
     */
    private void setToolbarBackgroundAlpha(int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(alpha);
        } else {
            mActionBarBackgroundDrawable.setAlpha(alpha);
        }
    }

    /**
     * Applies the last alpha values from setHeaderHeight again to the toolbar and title, clears
     * the activity container's padding and rebuilds the menu.
     */
    public void restoreActionbarHeight() {
        if (getActivity() instanceof TopicDetailActivity) {
            getActivity().invalidateOptionsMenu();
            ((TopicDetailActivity) getActivity()).containerView.setPadding(0, 0, 0, 0);

            ((TopicDetailActivity) getActivity()).actionBarTitleLabel.setAlpha(currentToolbarRatio);
            setToolbarBackgroundAlpha(currentToolbarAlpha);
        }
    }

    /**
     * In Normal mode, page positions follow the Index ordinals; the other modes expose one page at
     * position 0. Pages are cached in the outer fields so this host can reach them.
     */
    class TopicPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page titles in Index order: friend, restaurant, bookmarked, dish.
         */
        ArrayList<String> titleArr = new ArrayList<String>();

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
            titleArr.add(getString(R.string.friend));
            titleArr.add(getString(R.string.restaurant));
            titleArr.add(getString(R.string.bookmarked));
            titleArr.add(getString(R.string.dish));
            titleArr.add("HomeCooking");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArr.get(position);
        }

        /**
         * getCount follows mDisplayType, so the mode switches must reset the adapter for a new
         * count to take effect.
         */
        @Override
        public int getCount() {
            if (mDisplayType == DisplayType.Normal) {
                return 4;
            } else {
                return 1;
            }
        }

        /**
         * Example ids: Normal page 3 gets 3, HomeCooking page 0 gets 4, and RestaurantChart page 0
         * gets 8.
         */
        @Override
        public long getItemId(int position) {
            // Each display type's pages get their own ids, so the pager never takes back a page
            // that it made for another type.
            return mDisplayType.ordinal() * 4 + position;
        }

        /**
         * Returns the cached fragment and creates it on first use; each new page gets
         * onChildScrollListener. The single-page fragments take getHeaderHeight at creation, after
         * the mode switch has reset mDoorHeight to 0.
         */
        @Override
        public Fragment getItem(int position) {
            if (mDisplayType == DisplayType.Normal) {
                // needNormalMode uses the same condition as the sub-topic strip: two or more
                // sub-topics and an entry point other than Bookmark.
                boolean needNormalMode = mParentTopic.subTopicModel.size() > 1 && mPoint != Point.Bookmark;
                if (position == Index.Friend.ordinal()) {
                    if (topicFriendFragment == null) {
                        topicFriendFragment = TopicFriendFragment.newInstance(mCurrentTopic, needNormalMode, mCityId, mPoint);
                        topicFriendFragment.onScrollListener = onChildScrollListener;
                    }
                    return topicFriendFragment;
                } else if (position == Index.Poi.ordinal()) {
                    if (topicRestaurantFragment == null) {
                        topicRestaurantFragment =
                                TopicRestaurantFragment.newInstance(mCurrentTopic, needNormalMode, mCityId, mPoint);
                        topicRestaurantFragment.onScrollListener = onChildScrollListener;
                    }
                    return topicRestaurantFragment;
                } else if (position == Index.Dish.ordinal()) {
                    if (topicDishFragment == null) {
                        topicDishFragment = TopicDishFragment.newInstance(mCurrentTopic, needNormalMode, mCityId, mPoint);
                        topicDishFragment.onScrollListener = onChildScrollListener;
                    }
                    return topicDishFragment;
                } else if (position == Index.BookmarkedPoi.ordinal()) {
                    if (topicBookmarkFragment == null) {
                        topicBookmarkFragment = TopicBookmarkFragment.newInstance(mCurrentTopic, needNormalMode, mCityId, mPoint);
                        topicBookmarkFragment.onScrollListener = onChildScrollListener;
                    }
                    return topicBookmarkFragment;
                }
            } else if (mDisplayType == DisplayType.HomeCooking) {
                if (topicHomeCookingFragment == null) {
                    topicHomeCookingFragment = TopicHomeCookingFragment
                            .newInstance(mCurrentTopic, false, mCityId, mPoint, getHeaderHeight());
                    topicHomeCookingFragment.onScrollListener = onChildScrollListener;
                }
                return topicHomeCookingFragment;
            } else if (mDisplayType == DisplayType.RestaurantChart) {
                if (topicRestaurantChartFragment == null) {
                    boolean needNormalMode =
                            mParentTopic.subTopicModel.size() > 1 && mPoint != Point.Bookmark;
                    topicRestaurantChartFragment = TopicRestaurantChartFragment
                            .newInstance(mCurrentTopic, needNormalMode, mCityId, mPoint, getHeaderHeight());
                    topicRestaurantChartFragment.onScrollListener = onChildScrollListener;
                }
                return topicRestaurantChartFragment;
            }

            // Returned for any position outside the cases above.
            return null;
        }
    }

    /**
     * A full result replaces dishFilter and passes sort, rating, price and the source label to the
     * dish page. A suggestion-only result copies only district, landmarks and sub-cuisines into
     * dishFilter, creating it when needed. In both cases the page then gets area and cuisines and
     * reloads, and the label is rebuilt from dishFilter. A null filter changes nothing.
     */
    public void setDishFilter(Filter filter, boolean isSuggestionOnly) {
        if (filter != null) {
            if (isSuggestionOnly == false) {
                dishFilter = filter;
                if (topicDishFragment != null) {
                    topicDishFragment.resetPage();
                    topicDishFragment.setSortBy(filter.sortBy);
                    topicDishFragment.setRating(filter.rating);
                    topicDishFragment.setPrice(filter.priceMin, filter.priceMax);
                    // needGA is set only when the dish page is the one visible.
                    if (mViewPager.getCurrentItem() == Index.Dish.ordinal()) {
                        topicDishFragment.needGA = true;
                    }
                    topicDishFragment.setFilterSourcesLabel(filter.gaLabel);
                }
            } else {
                if (dishFilter == null) {
                    dishFilter = new Filter();
                }
                dishFilter.selectedDistrict = filter.selectedDistrict;
                dishFilter.selectedLandmarks = filter.selectedLandmarks;
                dishFilter.selectedSubCuisines = filter.selectedSubCuisines;
            }
            if (topicDishFragment != null) {
                topicDishFragment.setDistrict(filter.selectedDistrict);
                topicDishFragment.setLandmarks(filter.selectedLandmarks);
                topicDishFragment.setCuisines(filter.selectedSubCuisines);

                topicDishFragment.resetPage();
                topicDishFragment.setNeedAdd(false);
                topicDishFragment.applyFilter();
            }
            // The label shows only when the display text is non-empty, e.g. after a district has
            // been picked.
            dishFilterBtnText = Filter.getFilterDisplayText(getActivity(), dishFilter);
            filterBtnLabel.setText(dishFilterBtnText);
            if (filterBtnLabel.getText().length() > 0) {
                filterBtnLabel.setVisibility(View.VISIBLE);
            } else {
                filterBtnLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for the restaurant and bookmark pages, which share poiFilter. In the
     * suggestion-only case with no poiFilter yet, the passed filter object itself becomes
     * poiFilter. Each existing page then gets the filter, resets and applies it, with needGA set
     * only on the visible one.
     */
    public void setPoiFilter(Filter filter, boolean isSuggestionOnly) {
        if (filter != null) {
            if (isSuggestionOnly == false) {
                poiFilter = filter;
                if (topicRestaurantFragment != null) {
                    topicRestaurantFragment.resetPage();
                    topicBookmarkFragment.resetPage();
                    topicRestaurantFragment.setSortBy(filter.sortBy);
                    topicRestaurantFragment.setFilter(filter);
                    topicRestaurantFragment.setFilterSourcesLabel(filter.gaLabel);

                    topicBookmarkFragment.setSortBy(filter.sortBy);
                    topicBookmarkFragment.setFilter(filter);
                    topicBookmarkFragment.setFilterSourcesLabel(filter.gaLabel);
                }
            } else {
                if (poiFilter == null) {
                    poiFilter = filter;
                }
                poiFilter.selectedDistrict = filter.selectedDistrict;
                poiFilter.selectedLandmarks = filter.selectedLandmarks;
                poiFilter.selectedSubCuisines = filter.selectedSubCuisines;
            }
            if (topicRestaurantFragment != null) {
                topicRestaurantFragment.setFilter(filter);
                if (mViewPager.getCurrentItem() == Index.Poi.ordinal()) {
                    topicRestaurantFragment.needGA = true;
                }
                topicRestaurantFragment.resetPage();
                topicRestaurantFragment.setNeedAdd(false);
                topicRestaurantFragment.applyFilter();
            }
            if (topicBookmarkFragment != null) {
                topicBookmarkFragment.setFilter(filter);
                if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
                    topicBookmarkFragment.needGA = true;
                }
                topicBookmarkFragment.resetPage();
                topicBookmarkFragment.setNeedAdd(false);
                topicBookmarkFragment.applyFilter();
            }
            // The label text comes from poiFilter, not from the argument, so a suggestion-only
            // call shows the merged filter.
            poiFilterBtnText = Filter.getFilterDisplayText(getActivity(), poiFilter);
            filterBtnLabel.setText(poiFilterBtnText);
            if (filterBtnLabel.getText().length() > 0) {
                filterBtnLabel.setVisibility(View.VISIBLE);
            } else {
                filterBtnLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The request is tagged with this class so onDestroy can cancel it. A success is dropped once
     * isFragmentAvailable reports false, and a failure leaves the previous statistic in place.
     */
    private void requestFilterStatistic() {
        SnapApiClient.getInstance()
                .getFilterStatistic(getActivity(), mCurrentTopic.id, TopicDetailFragment.class,
                        new ResponseCallback<FilterStatisticApiModel>() {
                            @Override
                            public void onSuccess(int statusCode, int headerCode, byte[] rawData,
                                    FilterStatisticApiModel filterStaticApiModel) {
                                if (isFragmentAvailable() == false) {
                                    return;
                                }
                                if (filterStaticApiModel != null && filterStaticApiModel.items != null) {
                                    mFilterStatisticModel = filterStaticApiModel.items;
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, int headerCode, Exception error,
                                    FilterStatisticApiModel filterStaticApiModel) {
                            }
                        });
    }

    /**
     * Fetches the topic with its cityId as a parameter, casting the id to int. Only the related
     * list is kept.
     */
    private void requestEditorPick(long id) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("cityId", "" + mCurrentTopic.cityId));
        SnapApiClient.getInstance()
                .getTopic(getActivity(), (int) id, params, TopicDetailFragment.class,
                        new ResponseCallback<TopicModel>() {
                            @Override
                            public void onSuccess(int statusCode, int headerCode, byte[] rawData, TopicModel model) {
                                // The restaurant page receives the list through notifyToLoad only
                                // if it already exists; a null related list changes nothing.
                                if (model.related != null) {
                                    relatedEditorPick = model.related;
                                    if (topicRestaurantFragment != null) {
                                        topicRestaurantFragment.notifyToLoad(relatedEditorPick, true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, int headerCode, Exception error,
                                    TopicModel model) {
                            }
                        });
    }

    /**
     * Returns -1 until setHeaderHeight has run, otherwise the last height it received.
     */
    @Override
    public int getCurrentHeaderHeight() {
        return mCurrentHeaderHeight;
    }

    /**
     * Clears district and landmarks and sorts by distance, applied through setPoiFilter as a full
     * filter, before the restaurant page reloads at the new coordinates. Without a poiFilter only
     * the page update runs, and without the restaurant page nothing happens.
     */
    public void updateListWithNewLocation(double lat, double lon) {
        if (topicRestaurantFragment != null) {
            if (poiFilter != null) {
                poiFilter.selectedDistrict = null;
                poiFilter.selectedLandmarks = null;
                poiFilter.sortBy = Filter.SortBy.Distance;
                setPoiFilter(poiFilter, false);
            }

            topicRestaurantFragment.updateListWithNewLocation(lat, lon);
        }
    }

    /**
     * Every call in this class passes true. Reattaching the adapter makes the pager ask for its
     * count and pages again under the new mDisplayType, and getItemId keeps the old Normal pages
     * from being reused. Share is switched off, and the bookmark button stays invisible until a
     * topic switch.
     */
    private void enableRestaurantChartMode(boolean isChart) {
        if (isChart) {
            mSlidingTabLayout.setVisibility(View.GONE);
            mDoorHeight = 0;
            mDisplayType = DisplayType.RestaurantChart;
            mViewPager.setPagingEnabled(isChart);
            filterBtn.setVisibility(View.GONE);
            mLayoutBookmarkTopic.setVisibility(View.INVISIBLE);
            mViewPager.setAdapter(null);
            mViewPager.setAdapter(mTopicPagerAdapter);
            reloadHostHeaderHeight();

            needDisplayShare = false;
            invalidActionBar();
        } else {
            // Back to Normal: the tabs show again, heights are recomputed, the statistic is
            // fetched again and the current page's screen name is sent.
            mDoorHeight = 0;
            mDisplayType = DisplayType.Normal;
            mViewPager.setPagingEnabled(isChart);

            if (mSlidingTabLayout.getVisibility() == View.GONE) {
                mSlidingTabLayout.setVisibility(View.VISIBLE);
            }
            reloadHostHeaderHeight();
            requestFilterStatistic();

            if (mViewPager.getCurrentItem() == Index.Friend.ordinal()) {
                AnalyticsTracker.getInstance().trackScreen(getActivity(),
                        ".TopicLv3.Friend." + mCurrentTopic.id, topicFriendFragment);
            } else if (mViewPager.getCurrentItem() == Index.Poi.ordinal()) {
                if (!StringUtils.isEmpty(poiFilterBtnText)) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.Restaurant.Filter." + mCurrentTopic.id, topicRestaurantFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.Restaurant." + mCurrentTopic.id, topicRestaurantFragment);
                }
            } else if (mViewPager.getCurrentItem() == Index.Dish.ordinal()) {
                if (!StringUtils.isEmpty(dishFilterBtnText)) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.Dish.Filter." + mCurrentTopic.id, topicDishFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.Dish." + mCurrentTopic.id, topicDishFragment);
                }
            } else if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
                if (!StringUtils.isEmpty(poiFilterBtnText)) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.MyBookmark.Filter." + mCurrentTopic.id, topicBookmarkFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.MyBookmark." + mCurrentTopic.id, topicBookmarkFragment);
                }
            }
        }
    }

    /**
     * Same single-page switch as chart mode, but share and the bookmark button stay as they were.
     * Every call in this class passes true.
     */
    private void enableHomeCookingMode(boolean homeCooking) {
        if (homeCooking) {
            mSlidingTabLayout.setVisibility(View.GONE);
            mDoorHeight = 0;
            mDisplayType = DisplayType.HomeCooking;
            mViewPager.setPagingEnabled(homeCooking);
            filterBtn.setVisibility(View.GONE);
            // Clearing the adapter first makes the pager drop its old page list before it reads
            // the one-page HomeCooking layout.
            mViewPager.setAdapter(null);
            mViewPager.setAdapter(mTopicPagerAdapter);
            reloadHostHeaderHeight();
        } else {
            mDoorHeight = 0;
            mDisplayType = DisplayType.Normal;
            mViewPager.setPagingEnabled(homeCooking);

            if (mSlidingTabLayout.getVisibility() == View.GONE) {
                mSlidingTabLayout.setVisibility(View.VISIBLE);
            }
            reloadHostHeaderHeight();
            requestFilterStatistic();

            if (mViewPager.getCurrentItem() == Index.Friend.ordinal()) {
                AnalyticsTracker.getInstance().trackScreen(getActivity(),
                        ".TopicLv3.Friend." + mCurrentTopic.id, topicFriendFragment);
            } else if (mViewPager.getCurrentItem() == Index.Poi.ordinal()) {
                if (!StringUtils.isEmpty(poiFilterBtnText)) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.Restaurant.Filter." + mCurrentTopic.id, topicRestaurantFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.Restaurant." + mCurrentTopic.id, topicRestaurantFragment);
                }
            } else if (mViewPager.getCurrentItem() == Index.Dish.ordinal()) {
                if (!StringUtils.isEmpty(dishFilterBtnText)) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.Dish.Filter." + mCurrentTopic.id, topicDishFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.Dish." + mCurrentTopic.id, topicDishFragment);
                }
            } else if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal()) {
                if (!StringUtils.isEmpty(poiFilterBtnText)) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.MyBookmark.Filter." + mCurrentTopic.id, topicBookmarkFragment);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(),
                            ".TopicLv3.MyBookmark." + mCurrentTopic.id, topicBookmarkFragment);
                }
            }
        }
    }

    /**
     * Gives each existing page's header item the current getHeaderHeight and lets it read this
     * host again; pages without a header item are skipped.
     */
    private void reloadHostHeaderHeight() {
        if (topicDishFragment != null && topicDishFragment.headerItem != null) {
            topicDishFragment.headerItem.setHeight(getHeaderHeight());
            topicDishFragment.headerItem.reloadHostHeaderHeight(this);
        }
        if (topicRestaurantFragment != null && topicRestaurantFragment.headerItem != null) {
            topicRestaurantFragment.headerItem.setHeight(getHeaderHeight());
            topicRestaurantFragment.headerItem.reloadHostHeaderHeight(this);
        }
        if (topicFriendFragment != null && topicFriendFragment.headerItem != null) {
            topicFriendFragment.headerItem.setHeight(getHeaderHeight());
            topicFriendFragment.headerItem.reloadHostHeaderHeight(this);
        }
        if (topicBookmarkFragment != null && topicBookmarkFragment.headerItem != null) {
            topicBookmarkFragment.headerItem.setHeight(getHeaderHeight());
            topicBookmarkFragment.headerItem.reloadHostHeaderHeight(this);
        }
        if (topicHomeCookingFragment != null && topicHomeCookingFragment.headerItem != null) {
            topicHomeCookingFragment.headerItem.setHeight(getHeaderHeight());
            topicHomeCookingFragment.headerItem.reloadHostHeaderHeight(this);
        }
    }

    /**
     * Copies only latitude and longitude into a platform Location with an empty provider name; a
     * null location keeps the previous one.
     */
    @Override
    public void onReceivedLocation(LocationFinder locHost, SnapLocation location) {
        if (location != null) {
            Location mapMmbeddLocation = new Location("");
            mapMmbeddLocation.setLatitude(location.getLatitude());
            mapMmbeddLocation.setLongitude(location.getLongitude());

            mUserLocation = mapMmbeddLocation;
        }
    }

    /**
     * A failed fix leaves mUserLocation unchanged, so the map screen receives the last known
     * coordinates, if any.
     */
    @Override
    public void onFailedLocation(LocationFinder locHost) {
    }

    /**
     * needDisplayMap becomes true only when show is requested and the relevant list page has at
     * least one POI. Home-cooking mode never yields POIs here. The menu is rebuilt on every call,
     * so onCreateOptionsMenu applies the result.
     */
    public void showMapIcon(boolean isShow) {
        ArrayList<PoiModel> poisData = null;
        if(isShow){
            if (mDisplayType == DisplayType.Normal) {
                if (mViewPager.getCurrentItem() == Index.Poi.ordinal() && topicRestaurantFragment != null) {
                    poisData = topicRestaurantFragment.getPoisData();
                }
                else if (mViewPager.getCurrentItem() == Index.BookmarkedPoi.ordinal() && topicBookmarkFragment != null) {
                    poisData = topicBookmarkFragment.getPoisData();
                }
            } else if (mDisplayType == DisplayType.RestaurantChart) {
                if (topicRestaurantChartFragment != null) {
                    poisData = topicRestaurantChartFragment.getPoisData();
                }
            }
        }

        needDisplayMap = isShow && poisData != null && poisData.size() > 0;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Passes new POIs to the restaurant page when it exists; the bookmark and chart pages are not
     * updated here.
     */
    public void updatePoiData(ArrayList<PoiModel> poisData){
        if(topicRestaurantFragment != null){
            topicRestaurantFragment.updatePoiData(poisData);
        }
    }

    /**
     * Declares the same showMapIcon(boolean) signature as this fragment's public method.
     */
    public interface FragmentInteractionListener {

        void showMapIcon(boolean isShow);
    }
}
