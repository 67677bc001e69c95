/*
 * Shows a user's profile screen: a header page holding the user-info fragment, and below it one
 * content pager that switches between three tab groups (album, bookmarks, follow) when the header
 * reports album, bookmark or follow clicks. After onCreate builds every child page fragment,
 * onViewCreated wires the tabs and starts initProfileInfo, whose user-info response fills
 * mUserModel and mUserInfo, clears isFollowLoading, sets the per-tab counts and rebuilds the
 * options menu. As the collapsing header moves, setHeaderHeight fades the toolbar in and shifts
 * the session holder up. Avatar and cover changes run pick or capture, then
 * ProfileEditPhotoActivity, then back to the user-info fragment.
 */
package com.norvitix.snap.activity.profile;

import android.support.v4.app.ActivityCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.bookmarks.BookmarksOfferFragment;
import com.norvitix.snap.activity.bookmarks.BookmarksPhotoFragment;
import com.norvitix.snap.activity.bookmarks.BookmarksRestaurantFragment;
import com.norvitix.snap.activity.bookmarks.BookmarksTopicFragment;
import com.norvitix.snap.activity.profile.editPhoto.ProfileEditPhotoActivity;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.following.ProfileFollowingFragment;
import com.norvitix.snap.activity.profile.header.ProfileUserInfoFragment;
import com.norvitix.snap.activity.profile.homeCooking.ProfileHomeCookingFragment;
import com.norvitix.snap.activity.profile.homeCooking.ProfileHomeCookingListItem;
import com.norvitix.snap.activity.profile.latest.ProfileLatestFragment;
import com.norvitix.snap.activity.profile.restaurant.ProfileFollowRestaurantFragment;
import com.norvitix.snap.activity.profile.restaurant.ProfileRestaurantFragment;
import com.norvitix.snap.activity.profile.selfie.ProfileSelfieFragment;
import com.norvitix.snap.activity.setting.SettingsActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.UserInfoApiModel;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.UserInfoPojo;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import android.support.v4.app.FragmentManager;
import unnamed.FollowUserManager;
import unnamed.LanguageManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoginLauncher;
import unnamed.NorviTixApiClient.BroadcastAction;
import unnamed.OpenSnapAuth;
import unnamed.PhotoPickerHelper;
import unnamed.SnapApiClient;
import unnamed.AnalyticsTracker;
import unnamed.StringUtils;
import unnamed.UserPrefs;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Acts as the header host for the child pages and as the listener of the user-info fragment, so
 * header height, tab-group switches, photo picking and follow counts all route through this one
 * fragment.
 */
public class ProfileFragment extends OpenSnapSuperFragment implements HeaderImageEffectHost, ProfileUserInfoFragment.ProfileUserInfoFragmentListener {
    /**
     * Request code for the ProfileEditPhotoActivity step; its result carries the edited file back
     * to the user-info fragment.
     */
    private final static int REQUEST_CODE_PROFILE_EDIT = 10005;
    // 0 for album, 1 for bookmark, 2 for follow
    private final static int ALBUM = 0, BOOKMARK = 1, FOLLOW = 2;
    /**
     * The four pick or capture codes are 2, 4, 8 and 16; each is distinct from 10005, so
     * onActivityResult can treat any OK result other than the edit code as a first-stage result.
     */
    private static final int REQUEST_CODE_PROFILE_AVATAR_CAM_EDIT = 1 << 1;
    private static final int REQUEST_CODE_PROFILE_AVATAR_LIB_EDIT = 1 << 2;
    private static final int REQUEST_CODE_PROFILE_COVER_CAM_EDIT = 1 << 3;
    private static final int REQUEST_CODE_PROFILE_COVER_LIB_EDIT = 1 << 4;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_SSO_USER_ID = "sso_user_id", ARG_SNAP_USER_ID = "snap_user_id", ARG_USERNAME = "user_name", ARG_INDEX = "index";
    public static String TAG = ProfileFragment.class.getSimpleName();
    public ViewPager mContentViewPager;
    public ViewPager mHeaderViewPager;
    public TextView actionBarTitleLabel;
    public HeaderImageEffectItem headerItem;
    private String mSsoUserId, mSnapUserId, mUsername;
    private ProfileAlbumPagerAdapter mProfileAlbumPagerAdapter;
    private ProfileBookmarksPagerAdapter mProfileBookmarkPagerAdapter;
    private ProfileFollowPagerAdapter mProfileFollowPagerAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    private ProfileHomeCookingFragment mProfileHomeCookingFragment;
    private ProfileRestaurantFragment mProfileRestaurantFragment;
    private ProfileSelfieFragment mProfileSelfieFragment;
    private ProfileLatestFragment mProfileLatestFragment;
    private BookmarksTopicFragment mProfileBookmarkTopic;
    private BookmarksOfferFragment mProfileBookmarkOffer;
    private BookmarksRestaurantFragment mProfileBookmarkRestaurant;
    private BookmarksPhotoFragment mProfileBookmarkPhoto;
    private ProfileFollowRestaurantFragment mProfileFollowRestaurantFragment;
    private ProfileFollowerFragment mProfileFollowerFragment;
    private ProfileFollowingFragment mProfileFollowingFragment;
    private ProfileUserInfoFragment mProfileUserInfoFragment;
    private HeaderImageEffectHost mHeaderEffectHost;
    private ListItemClickListener<ProfileHomeCookingListItem> photoOnClickListener;
    /**
     * Stays -1 until setHeaderHeight is first called.
     */
    private int mCurrentHeaderHeight = -1;
    /**
     * Which tab group the content pager shows; the code compares it against the literals 0, 1 and
     * 2 that the constants above name.
     */
    private int mCurrentPage = 0;
    /**
     * Full height of the session holder, read once by getHeaderHeight and reused as the expanded
     * header height.
     */
    int mDoorHeight;
    /**
     * The container's layout params; onCreateView clears their BELOW rule and onDetach puts it
     * back.
     */
    private RelativeLayout.LayoutParams mParentParams;
    /**
     * Menu state: while either load flag is true the menu shows only a spinner, and when
     * isLoadingFailed is set after both loads end it shows a tappable retry button.
     */
    private boolean isFollowLoading = true, isInfoLoading = true, isLoadingFailed = false;
    /**
     * Starting tab within the album group, rebuilt from the ordinal stored in the arguments.
     */
    private ProfileActivity.Index initIndex;
    /**
     * Set only by onCreateOptionsMenu for another user's profile; stays null on the user's own
     * profile and while loading.
     */
    private MenuItem mMenuFollow;
    /**
     * The user record from the latest initProfileInfo response, with the two ids from the
     * arguments copied onto it; its isFollowed flag is toggled locally by the follow menu item.
     */
    private UserModel mUserModel;
    private int mCityId;
    private String mLanguageCode;
    private RelativeLayout sessionHolder, mProfileBlock;
    private TextView mTextViewBlocked;
    /**
     * Last top margin given to the session holder, so setHeaderHeight replaces its layout params
     * only when the offset changes.
     */
    private float lastDoorHeight;
    /**
     * The camera intent and its output file are kept after the picker creates them, so a later
     * permission grant can relaunch the same capture and onActivityResult can find the photo.
     */
    private Intent cameraIntent;
    private File tempPhotoFile;
    private int actionBarHeight;
    /**
     * Last follow event seen by onFollowButtonClicked; a repeat of the same user and state is
     * ignored.
     */
    private boolean mLastFollowState;
    /**
     * Toolbar background whose alpha setHeaderHeight drives from 0 (header expanded) to 255
     * (collapsed).
     */
    private Drawable mActionBarBackgroundDrawable;
    /**
     * Latest user-info response; the updateXCount methods read their tab counts from its statistic
     * block.
     */
    private UserInfoApiModel mUserInfo;
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    /**
     * Starts empty so the first equals check in onFollowButtonClicked has a non-null receiver.
     */
    private String mLastFollowUserId = "";

    /**
     * The index is stored by ordinal, so reordering ProfileActivity.Index changes which tab an
     * existing saved Bundle opens.
     */
    public static ProfileFragment newInstance(String ssoUserId, String snapUserId, String username, ProfileActivity.Index index) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SSO_USER_ID, ssoUserId);
        args.putString(ARG_SNAP_USER_ID, snapUserId);
        args.putString(ARG_USERNAME, username);
        args.putInt(ARG_INDEX, index.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the arguments, sends a logged-out user to login and closes the activity, then builds
     * every child page up front so the pager adapters only hand out existing instances.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSsoUserId = getArguments().getString(ARG_SSO_USER_ID);
            mSnapUserId = getArguments().getString(ARG_SNAP_USER_ID);
            mUsername = getArguments().getString(ARG_USERNAME);
            int idx = getArguments().getInt(ARG_INDEX, 0);
            // An absent index defaults to 0, the first Index value.
            initIndex = ProfileActivity.Index.values()[idx];
        }

        // The early return leaves every child fragment field null; the activity is already
        // finishing at that point.
        if (!OpenSnapAuth.isLoggedIn()) {
            LoginLauncher.launch(getActivity());
            getActivity().finish();
            return;
        }

        // On the user's own profile the info load is not waited for, so only the follow load
        // started by initProfileInfo blocks the menu.
        if (UserPrefs.getSsoUserId() != null && UserPrefs.getSsoUserId().equals(this.mSsoUserId)) {
            this.isInfoLoading = false;
        }

        // City and language are captured once here and passed to FollowUserManager on each follow
        // toggle.
        mCityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();
        mLanguageCode = LanguageManager.getInstance(getActivity().getApplicationContext()).getLanguage().getLangCode();

        // All eleven content pages are created whether or not their group is ever shown.
        mProfileRestaurantFragment = ProfileRestaurantFragment.newInstance(mSsoUserId, mSnapUserId, null);
        mProfileHomeCookingFragment = ProfileHomeCookingFragment.newInstance(mSsoUserId, mSnapUserId);
        mProfileSelfieFragment = ProfileSelfieFragment.newInstance(mSsoUserId, mSnapUserId);
        mProfileLatestFragment = ProfileLatestFragment.newInstance(mSsoUserId, mSnapUserId);
        mProfileFollowerFragment = ProfileFollowerFragment.newInstance(mSsoUserId);
        mProfileFollowingFragment = ProfileFollowingFragment.newInstance(mSsoUserId);
        mProfileFollowRestaurantFragment = ProfileFollowRestaurantFragment.newInstance(mSsoUserId, mSnapUserId);
        mProfileBookmarkTopic = BookmarksTopicFragment.newInstance(mSsoUserId);
        mProfileBookmarkOffer = BookmarksOfferFragment.newInstance(mSsoUserId);
        mProfileBookmarkRestaurant = BookmarksRestaurantFragment.newInstance(mSsoUserId);
        mProfileBookmarkPhoto = BookmarksPhotoFragment.newInstance(mSsoUserId);
    }

    /**
     * The container must carry RelativeLayout params, since they are cast and kept for onDetach.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        mParentParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // An anchor of 0 drops the BELOW rule, so the profile extends up under the toolbar while
        // the header is expanded; onDetach restores the rule.
        mParentParams.addRule(RelativeLayout.BELOW, 0);
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A custom action-bar view whose title starts invisible and is faded in by setHeaderHeight
        // as the header collapses.
        @SuppressLint("InflateParams") View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.item_actionbar_opensnap, null);
        actionBarTitleLabel = (TextView) actionBarView.findViewById(R.id.tv_listing_actionbar_title);
        ActionBar actionBar = ((OpenSnapSuperActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The mask turns title and home display off and custom display on, so only the
            // inflated view shows.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setCustomView(actionBarView);
        }
        actionBarTitleLabel.setAlpha(0);

        mContentViewPager = (ViewPager) view.findViewById(R.id.vp_common_scrollable);
        mHeaderViewPager = (ViewPager) view.findViewById(R.id.vp_common_overlap);
        mProfileBlock = (RelativeLayout) view.findViewById(R.id.user_block_info);
        mTextViewBlocked = (TextView) view.findViewById(R.id.user_blocked_msg);
        ProfilePagerHeaderAdapter mProfilePagerAdapter = new ProfilePagerHeaderAdapter(getChildFragmentManager());
        mHeaderViewPager.setAdapter(mProfilePagerAdapter);
        // The header adapter has one page, so this keeps that single page alive.
        mHeaderViewPager.setOffscreenPageLimit(mProfilePagerAdapter.getCount());
        TypedValue typedValue = new TypedValue();
        // If the theme lacks actionBarSize, actionBarHeight stays 0 and getMinimumHeaderHeight is
        // just the tab strip height.
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        // The session holder and toolbar belong to the hosting activity's layout, not to this
        // fragment's view.
        sessionHolder = (RelativeLayout) getActivity().findViewById(R.id.base_holder_session);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.tb_common_toolbar);
        mActionBarBackgroundDrawable = toolbar.getBackground();
        // mutate gives the drawable its own state, so the alpha changes here and in
        // setHeaderHeight do not reach other drawables loaded from the same resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(0);
        } else {
            mActionBarBackgroundDrawable.setAlpha(0);
        }
        // The tab layout shows each tab as a title plus a sub-title; the sub-title holds the count
        // kept in each adapter's strips list.
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.stl_cm_tab);
        mSlidingTabLayout.setCustomTabView(R.layout.item_tab, R.id.tv_cm_tab_title);
        mSlidingTabLayout.setNeedFixWidth(true);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean startScroll = false;
            int currentState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!this.startScroll && this.currentState == ViewPager.SCROLL_STATE_DRAGGING) {
                    this.startScroll = true;
                    // scroll to top
                    adjustChildScroll(position);
                }
            }

            // Aligns the newly shown page to the header, then logs which tab was chosen, picked by
            // tab position and by the group in mCurrentPage.
            @Override
            public void onPageSelected(int position) {
                // adjust child list scroll top
                adjustChildScroll(position);

                // True when the profile shown is the logged-in user's own, matched on the SSO id;
                // it fills the sr part of the event label.
                boolean SR = false;
                if (UserPrefs.getSsoUserId() != null && UserPrefs.getSsoUserId().equals(mSsoUserId)) {
                    SR = true;
                }

                // Positions follow each adapter's strips order: album is restaurant, home cooking,
                // selfie, latest; bookmarks is restaurant, topic, offer, photo; follow is
                // restaurant, follower, following.
                switch (position) {
                    case 0:
                        if (mCurrentPage == 0) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Album.Restaurant", "sr: " + (SR ? "Self" : "Others"));
                        } else if (mCurrentPage == 1) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Bookmark.Restaurant");
                        } else if (mCurrentPage == 2) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Follow.Restaurant", "sr: " + (SR ? "Self" : "Others"));
                        }
                        break;
                    case 1:
                        if (mCurrentPage == 0) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Album.HomeCooking", "sr: " + (SR ? "Self" : "Others"));
                        } else if (mCurrentPage == 1) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Bookmark.Topic");
                        } else if (mCurrentPage == 2) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Follow.Followers", "sr: " + (SR ? "Self" : "Others"));
                        }
                        break;
                    case 2:
                        if (mCurrentPage == 0) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Album.Selfie", "sr: " + (SR ? "Self" : "Others"));
                        } else if (mCurrentPage == 1) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Bookmark.Offer");
                        } else if (mCurrentPage == 2) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Follow.Following", "sr: " + (SR ? "Self" : "Others"));
                        }
                        break;
                    // The follow group has only three tabs, so position 3 logs only for album and
                    // bookmark.
                    case 3:
                        if (mCurrentPage == 0) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Profile.Latest", "sr: " + (SR ? "Self" : "Others"));
                        }
                        if (mCurrentPage == 1) {
                            AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Bookmark.Dish");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // All three adapters share the child fragment manager; the follow and bookmark adapters
        // keep distinct item ids so their pages are not confused with album pages at the same
        // position.
        mProfileAlbumPagerAdapter = new ProfileAlbumPagerAdapter(getChildFragmentManager());
        mProfileFollowPagerAdapter = new ProfileFollowPagerAdapter(getChildFragmentManager());
        mProfileBookmarkPagerAdapter = new ProfileBookmarksPagerAdapter(getChildFragmentManager());

        // Each tab starts with its title and the no-count placeholder until a user-info response
        // supplies real counts.
        mProfileBookmarkPagerAdapter.strips.set(1, new Pair<>(getString(R.string.bookmarks_topic), getString(R.string.common_no_count)));
        mProfileBookmarkPagerAdapter.strips.set(2, new Pair<>(getString(R.string.bookmarks_offers), getString(R.string.common_no_count)));
        mProfileBookmarkPagerAdapter.strips.set(0, new Pair<>(getString(R.string.bookmarks_restaurant), getString(R.string.common_no_count)));
        mProfileBookmarkPagerAdapter.strips.set(3, new Pair<>(getString(R.string.bookmarks_photo), getString(R.string.common_no_count)));
        mProfileBookmarkPagerAdapter.notifyDataSetChanged();

        mProfileAlbumPagerAdapter.strips.set(0, new Pair<>(getString(R.string.profile_restaurant), getString(R.string.common_no_count)));
        mProfileAlbumPagerAdapter.strips.set(1, new Pair<>(getString(R.string.profile_homeCooking), getString(R.string.common_no_count)));
        mProfileAlbumPagerAdapter.strips.set(2, new Pair<>(getString(R.string.profile_selfie), getString(R.string.common_no_count)));
        mProfileAlbumPagerAdapter.strips.set(3, new Pair<>(getString(R.string.profile_latest), getString(R.string.common_no_count)));
        mProfileAlbumPagerAdapter.notifyDataSetChanged();

        mProfileFollowPagerAdapter.strips.set(0, new Pair<>(getString(R.string.profile_restaurant), getString(R.string.common_no_count)));
        mProfileFollowPagerAdapter.strips.set(1, new Pair<>(getString(R.string.profile_follower), getString(R.string.common_no_count)));
        mProfileFollowPagerAdapter.strips.set(2, new Pair<>(getString(R.string.profile_following), getString(R.string.common_no_count)));
        mProfileFollowPagerAdapter.notifyDataSetChanged();


        // With four album pages, a limit of 4 keeps every one of them alive on either side of the
        // current page.
        mContentViewPager.setOffscreenPageLimit(4);
        mContentViewPager.setAdapter(mProfileAlbumPagerAdapter);
        // Opens the album group on the tab the caller asked for.
        mContentViewPager.setCurrentItem(initIndex.ordinal());
        mSlidingTabLayout.setViewPager(mContentViewPager);
        // The album adapter is what was just attached, so the group index must say 0 for
        // updateTabCount and the group-click guards.
        mCurrentPage = 0;
        initProfileInfo();
    }

    /**
     * Fetches the profile's user info, tagged with this class so onDestroyView can cancel it; does
     * nothing when no SSO id was given.
     */
    private void initProfileInfo() {
        if (mSsoUserId == null) {
            return;
        }
        // The country comes from the current country, while the follow calls use the living city
        // from onCreate.
        int countryId = CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId();
        SnapApiClient.getInstance().getUserInfo(getActivity(), mSsoUserId, countryId, ProfileFragment.class, new ApiCallback<UserInfoApiModel>() {
            @Override
            public void onSuccess(int successCode, int responseCode, byte[] response, UserInfoApiModel model) {
                if (getActivity() == null || model == null) {
                    return;
                }
                // The ids come from the arguments, so the user model carries the ids this screen
                // was opened with, whatever the response holds.
                mUserModel = model.user;
                mUserModel.SSOUserId = mSsoUserId;
                mUserModel.SnapUserId = mSnapUserId;

                if (mProfileUserInfoFragment != null && mUserModel != null) {
                    // The blacklist flag and the full model are pushed into the header fragment
                    // before any block handling below.
                    mProfileUserInfoFragment.mHasBlacklisted = mUserModel.hasBlacklisted;

                    mProfileUserInfoFragment.setUserInfo(model);
                    //only update when it is your own profile
                    if (mSsoUserId != null && mSsoUserId.equals(UserPrefs.getSsoUserId())) {
                        // Only the own profile refreshes these stored flags, saves them, and
                        // announces the update with a local GetInfo broadcast for any listener in
                        // the app.
                        UserPrefs.setCelebrity(mUserModel.IsCelebrity);
                        UserPrefs.setHomeCookingVip(mUserModel.isHomeCookingVip);
                        UserPrefs.saveToPrefs(getActivity());
                        Intent intent = new Intent(BroadcastAction.GetInfo.toString());
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }

                    // A blacklisted user gets the block message and an emptied content pager; with
                    // no adapter attached, the group-click handlers also return early on
                    // isBlacklisted, so no tab group can be opened.
                    if (mUserModel.isBlacklisted) {
                        // The resource uses the literal marker %s% rather than a format specifier,
                        // so it is swapped with replace, not String.format.
                        String blockMessage = getString(R.string.profile_blocked_message_temporary).replace("%s%", mUserModel.Username);
                        mTextViewBlocked.setText(blockMessage);
                        mProfileBlock.setVisibility(View.VISIBLE);
                        // After the adapter is cleared, the instanceof checks in adjustChildScroll
                        // and sendGA match nothing, so both become no-ops.
                        mContentViewPager.removeAllViews();
                        mContentViewPager.setAdapter(null);
                        if (mProfileUserInfoFragment != null) {
                            mProfileUserInfoFragment.updateToBlockedMode();
                        }
                    } else {
                        mProfileBlock.setVisibility(View.GONE);
                    }
                }
                // Uses the white icons regardless of header state; the next setHeaderHeight call
                // switches a followed icon to the coloured one once the header is nearly
                // collapsed.
                if (model.user.isFollowed && mMenuFollow != null) {
                    mMenuFollow.setIcon(getResources().getDrawable(R.drawable.icon_followed_user_white));
                } else if (mMenuFollow != null) {
                    mMenuFollow.setIcon(getResources().getDrawable(R.drawable.icon_follow_user_white));
                }

                // mUserInfo must be set before updateTabCount, which reads its counts from it.
                mUserInfo = model;
                updateTabCount();
                // Clearing the follow load flag here also unlocks the album, bookmark and follow
                // group switches, which refuse while it is set.
                isFollowLoading = false;
                isLoadingFailed = false;
                getActivity().supportInvalidateOptionsMenu();
            }

            // On failure the menu is rebuilt with the retry button, provided the info load has
            // also finished.
            @Override
            public void onFailure(int successCode, int responseCode, Exception e, UserInfoApiModel model) {
                if (getActivity() == null) {
                    return;
                }
                isFollowLoading = false;
                isLoadingFailed = true;
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Rebuilt on every supportInvalidateOptionsMenu call, so the visible items always follow the
     * current load flags and whose profile is shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_profile, menu);

        // While loading or after a failure only the retry item stays; follow and settings are
        // removed.
        if (isFollowLoading || isInfoLoading || isLoadingFailed) {
            final MenuItem menuRetry = menu.findItem(R.id.item_profile_retry);
            // The retry item is tappable only after a failure with both loads finished; otherwise
            // it shows the plain spinner layout.
            if (isLoadingFailed && !isFollowLoading && !isInfoLoading) {
                menuRetry.setActionView(R.layout.item_refresh_icon_btn);
                ((FrameLayout) menu.findItem(R.id.item_profile_retry).getActionView()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swaps the button back to the spinner at once, then restarts both loads.
                        menuRetry.setActionView(R.layout.item_refresh_icon);
                        initProfileInfo();
                        mProfileUserInfoFragment.requestUserInfo();
                    }
                });
            } else {
                menuRetry.setActionView(R.layout.item_refresh_icon);
            }
            menu.removeItem(R.id.item_profile_follow);
            menu.removeItem(R.id.item_profile_setting);
            return;
        }

        // Another user's profile keeps only the follow item, and the user's own keeps only
        // settings; this check matches on the Snap user id, not the SSO id.
        if (!mSnapUserId.equals(UserPrefs.getUserId())) {
            mMenuFollow = menu.findItem(R.id.item_profile_follow);
            if (mUserModel != null) {
                if (mUserModel.isFollowed) {
                    mMenuFollow.setIcon(getResources().getDrawable(R.drawable.icon_followed_user_color));
                } else {
                    mMenuFollow.setIcon(getResources().getDrawable(R.drawable.icon_follow_user_white));
                }
            }

            menu.removeItem(R.id.item_profile_retry);
            menu.removeItem(R.id.item_profile_setting);

        } else {
            menu.removeItem(R.id.item_profile_follow);
            menu.removeItem(R.id.item_profile_retry);
        }
    }

    /**
     * Handles retry, follow toggling, settings and up navigation, then always defers to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_profile_retry) {
            // A retry only acts after a failure; both flags are raised so the menu rebuilt below
            // shows the spinner.
            if (isLoadingFailed) {
                isInfoLoading = true;
                isFollowLoading = true;
                initProfileInfo();
                // Mirrors onCreate: the own profile does not wait for info, so its flag is dropped
                // again and the header fragment is asked to reload.
                if (UserPrefs.getSsoUserId().equals(mSsoUserId)) {
                    isInfoLoading = false;
                    mProfileUserInfoFragment.requestUserInfo();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        } else if (item.getItemId() == R.id.item_profile_follow) {
            // Guests are sent to login and the click is reported as not handled.
            if (OpenSnapAuth.isGuest()) {
                LoginLauncher.launch(getActivity());
                return false;
            }
            if (mUserModel != null) {
                if (!mUserModel.isFollowed) {
                    AnalyticsTracker.getInstance().track(getActivity(), "Find.User", "FollowUser", "sr:OR; sr: profile");
                }
                // The flag is flipped before FollowUserManager is called, so the icon shows the
                // new state while the request runs; the analytics event is sent only for a follow,
                // not an unfollow.
                mUserModel.isFollowed = !mUserModel.isFollowed;
                if (mUserModel.isFollowed && mMenuFollow != null) {
                    // A ratio above 0.9 means the header is nearly collapsed and the toolbar
                    // nearly opaque, which is when the coloured followed icon is used.
                    if (headerRatio > 0.9) {
                        mMenuFollow.setIcon(R.drawable.icon_followed_user_color);
                    } else {
                        mMenuFollow.setIcon(R.drawable.icon_followed_user_white);
                    }
                } else if (mMenuFollow != null) {
                    mMenuFollow.setIcon(getResources().getDrawable(R.drawable.icon_follow_user_white));
                }
                FollowUserManager.getInstance().followUser(getActivity(), mUserModel, mCityId, mLanguageCode);
            }
        } else if (item.getItemId() == R.id.item_profile_setting) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            // pop this page
            getActivity().onBackPressed();
        }
        // Reached for every item, including the guest case's sibling branches, so the superclass
        // sees each selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scrolls the chosen page so its list lines up with the current header height via
     * scrollToFill, and logs the page as a screen view; the branch is chosen by the attached
     * adapter's type and the tab position.
     */
    private void adjustChildScroll(int position) {
        // adjust child list scroll top
        if (mContentViewPager.getAdapter() instanceof ProfileAlbumPagerAdapter) {
            // Album pages are only aligned once their headerItem exists.
            if (position == 0 && mProfileRestaurantFragment != null && mProfileRestaurantFragment.headerItem != null) {
                this.mProfileRestaurantFragment.headerItem.scrollToFill(this, this.mProfileRestaurantFragment);
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Restaurant", this.mProfileRestaurantFragment);
            } else if (position == 1 && mProfileHomeCookingFragment != null && mProfileHomeCookingFragment.headerItem != null) {
                this.mProfileHomeCookingFragment.headerItem.scrollToFill(this, this.mProfileHomeCookingFragment);
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.HomeCook", this.mProfileHomeCookingFragment);
            } else if (position == 2 && mProfileSelfieFragment != null && mProfileSelfieFragment.headerItem != null) {
                this.mProfileSelfieFragment.headerItem.scrollToFill(this, this.mProfileSelfieFragment);
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Selfie", this.mProfileSelfieFragment);
            } else if (this.mProfileLatestFragment != null && this.mProfileLatestFragment.headerItem != null) {
                this.mProfileLatestFragment.headerItem.scrollToFill(this, this.mProfileLatestFragment);
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.latest", this.mProfileLatestFragment);
            }
        } else if (mContentViewPager.getAdapter() instanceof ProfileBookmarksPagerAdapter) {
            // The bookmark and follow branches check the fragment but not its headerItem before
            // scrolling.
            if (position == 1 && mProfileBookmarkTopic != null) {
                this.mProfileBookmarkTopic.headerItem.scrollToFill(this, this.mProfileBookmarkTopic);
                AnalyticsTracker.getInstance().track(getActivity(), "Bookmark", "Topic", "sr: Others");
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Topic", this.mProfileBookmarkTopic);
            } else if (position == 2 && mProfileBookmarkOffer != null) {
                this.mProfileBookmarkOffer.headerItem.scrollToFill(this, this.mProfileBookmarkOffer);
                int cityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();
                AnalyticsTracker.getInstance().track(getActivity(), "Bookmark", "Offer", "sr: Others; CityID:" + cityId);
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Offers", this.mProfileBookmarkOffer);
            } else if (position == 0 && this.mProfileBookmarkRestaurant != null) {
                this.mProfileBookmarkRestaurant.headerItem.scrollToFill(this, this.mProfileBookmarkRestaurant);
                AnalyticsTracker.getInstance().track(getActivity(), "Bookmark", "Restaurants", "sr: Others");
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Restaurant", this.mProfileBookmarkRestaurant);
            } else if (this.mProfileBookmarkPhoto != null) {
                this.mProfileBookmarkPhoto.headerItem.scrollToFill(this, this.mProfileBookmarkPhoto);
                AnalyticsTracker.getInstance().track(getActivity(), "Bookmark", "Dish", "sr: Others");
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Photos", this.mProfileBookmarkPhoto);
            }
        } else if (mContentViewPager.getAdapter() instanceof ProfileFollowPagerAdapter) {
            // The follow group sends screen views but no separate event for each tab.
            if (position == 0 && this.mProfileFollowRestaurantFragment != null) {
                this.mProfileFollowRestaurantFragment.headerItem.scrollToFill(this, this.mProfileFollowRestaurantFragment);
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Restaurant", this.mProfileFollowRestaurantFragment);
            } else if (position == 1 && this.mProfileFollowerFragment != null) {
                this.mProfileFollowerFragment.headerItem.scrollToFill(this, this.mProfileFollowerFragment);
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Follower", this.mProfileFollowerFragment);
            } else if (position == 2 && this.mProfileFollowingFragment != null) {
                this.mProfileFollowingFragment.headerItem.scrollToFill(this, this.mProfileFollowingFragment);
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Following", this.mProfileFollowingFragment);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Restores the BELOW-toolbar rule removed in onCreateView, so whatever next fills the
     * container sits under the toolbar again.
     */
    @Override
    public void onDetach() {
        mParentParams.addRule(RelativeLayout.BELOW, R.id.tb_common_toolbar);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests tagged in initProfileInfo and requestUpdatedCount before the view
        // goes, along with the getActivity null checks in their callbacks.
        SnapApiClient.getInstance().cancelRequests(ProfileFragment.class);
        super.onDestroyView();
    }

    /**
     * Each resume reports the page currently shown as a screen view.
     */
    @Override
    public void onResume() {
        super.onResume();
        sendGA();
    }

    /**
     * Reports the content pager's current page as a screen, chosen by adapter type and current
     * item; nothing is sent before the view exists or while the pager has no adapter.
     */
    public void sendGA() {
        if (mContentViewPager != null) {
            if (mContentViewPager.getAdapter() instanceof ProfileAlbumPagerAdapter) {
                // The outer check already requires a non-null fragment, so only the inner
                // fragment-based call can run.
                if (mContentViewPager.getCurrentItem() == 0 && mProfileRestaurantFragment != null) {
                    if (mProfileRestaurantFragment != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Restaurant", this.mProfileRestaurantFragment);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Restaurant", 1);
                    }
                } else if (mContentViewPager.getCurrentItem() == 1 && mProfileHomeCookingFragment != null) {
                    if (mProfileHomeCookingFragment != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.HomeCook", this.mProfileHomeCookingFragment);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.HomeCook", 1);
                    }
                } else if (mContentViewPager.getCurrentItem() == 2 && mProfileSelfieFragment != null) {
                    if (mProfileSelfieFragment != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Selfie", this.mProfileSelfieFragment);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Selfie", 1);
                    }
                } else if (mContentViewPager.getCurrentItem() == 3 && mProfileLatestFragment != null) {
                    if (mProfileLatestFragment != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.latest", this.mProfileLatestFragment);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.latest", 1);
                    }
                }
            } else if (mContentViewPager.getAdapter() instanceof ProfileBookmarksPagerAdapter) {
                if (mContentViewPager.getCurrentItem() == 1 && mProfileBookmarkTopic != null) {
                    if (mProfileBookmarkTopic != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Topic", this.mProfileBookmarkTopic);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Topic", 1);
                    }
                } else if (mContentViewPager.getCurrentItem() == 2 && mProfileBookmarkOffer != null) {
                    if (mProfileBookmarkOffer != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Offers", this.mProfileBookmarkOffer);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Offers", 1);
                    }
                } else if (mContentViewPager.getCurrentItem() == 0 && this.mProfileBookmarkRestaurant != null) {
                    if (mProfileBookmarkRestaurant != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Restaurant", this.mProfileBookmarkRestaurant);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Restaurant", 1);
                    }
                } else if (mContentViewPager.getCurrentItem() == 3 && this.mProfileBookmarkPhoto != null) {
                    if (mProfileBookmarkPhoto != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Photos", this.mProfileBookmarkPhoto);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Photos", 1);
                    }
                }
            } else if (mContentViewPager.getAdapter() instanceof ProfileFollowPagerAdapter) {
                // For the follow group a resume also realigns the current page with the header
                // before reporting it.
                if (mContentViewPager.getCurrentItem() == 0 && this.mProfileFollowRestaurantFragment != null) {
                    mProfileFollowRestaurantFragment.headerItem.scrollToFill(this, this.mProfileFollowRestaurantFragment);
                    if (mProfileFollowRestaurantFragment != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Restaurant", this.mProfileFollowRestaurantFragment);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Restaurant", 1);
                    }
                } else if (mContentViewPager.getCurrentItem() == 1 && this.mProfileFollowerFragment != null) {
                    mProfileFollowerFragment.headerItem.scrollToFill(this, this.mProfileFollowerFragment);
                    if (mProfileFollowerFragment != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Follower", this.mProfileFollowerFragment);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Follower", 1);
                    }
                } else if (mContentViewPager.getCurrentItem() == 2 && this.mProfileFollowingFragment != null) {
                    mProfileFollowingFragment.headerItem.scrollToFill(this, this.mProfileFollowingFragment);
                    if (mProfileFollowingFragment != null) {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Following", this.mProfileFollowingFragment);
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Following", 1);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Reads the expanded header height lazily from the session holder and caches it, since
     * setHeaderHeight later replaces that view's layout params.
     */
    @Override
    public int getHeaderHeight() {
        // Zero means not yet read; a holder whose height is itself 0 would be re-read on every
        // call.
        if (mDoorHeight == 0) {
            mDoorHeight = sessionHolder.getLayoutParams().height;
        }
        return mDoorHeight;
    }

    /**
     * 0 with the header fully expanded and 1 with it collapsed to the minimum; drives toolbar
     * alpha, title alpha and icon colour.
     */
    private float headerRatio;

    /**
     * Called with the header's new height as the content scrolls; fades the toolbar and title and
     * moves the session holder by setting a negative top margin.
     */
    @Override
    public void setHeaderHeight(int height) {
        mCurrentHeaderHeight = height;

        // For example, with a minimum of 104 px, a door height of 504 px and a height of 304 px,
        // this gives 200 / 400 = 0.5, and the line below turns it into 0.5.
        this.headerRatio = (float) (height - getMinimumHeaderHeight()) / (float) (this.mDoorHeight - getMinimumHeaderHeight());
        this.headerRatio = 1 - headerRatio;

        // A ratio of 0.5 gives alpha 127 (the cast truncates 127.5); ratio 1 gives a fully opaque
        // toolbar at 255.
        int alpha = (int) (headerRatio * 255);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(alpha);
        } else {
            mActionBarBackgroundDrawable.setAlpha(alpha);
        }

        actionBarTitleLabel.setAlpha(headerRatio);

        // The holder moves up by as much as the header shrank: with a door height of 504 and a
        // current height of 304, the top margin becomes -200.
        int doorHeight = getHeaderHeight() - mCurrentHeaderHeight;
        doorHeight = 0 - doorHeight;
        // New layout params are built only when the margin changes, keeping the full door height
        // so the holder slides rather than shrinks.
        if (lastDoorHeight != doorHeight) {
            // Door movement
            RelativeLayout.LayoutParams mRlParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    getHeaderHeight());
            mRlParams.setMargins(0, doorHeight, 0, 0);
            lastDoorHeight = doorHeight;

            sessionHolder.setLayoutParams(mRlParams);
        }

        // home indicator and follow icon change with the header
        if (getActivity() instanceof ProfileActivity) {
            // Past 0.9 the toolbar is almost opaque, so the darker back arrow and coloured
            // followed icon are used; below it the inverse arrow and white icon suit the header
            // image.
            if (headerRatio > 0.9) {
                ((ProfileActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_selector);
                if (mMenuFollow != null && mUserModel != null && mUserModel.isFollowed) {
                    mMenuFollow.setIcon(R.drawable.icon_followed_user_color);
                }
            } else {
                ((ProfileActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_inverse);
                if (mMenuFollow != null && mUserModel != null && mUserModel.isFollowed) {
                    mMenuFollow.setIcon(R.drawable.icon_followed_user_white);
                }
            }
        }

    }

    /**
     * The header can shrink to the tab strip plus the action bar, leaving both visible.
     */
    @Override
    public int getMinimumHeaderHeight() {
        return mSlidingTabLayout.getLayoutParams().height + actionBarHeight;
    }

    /**
     * Returns -1 until the first setHeaderHeight call.
     */
    @Override
    public int getCurrentHeaderHeight() {
        return mCurrentHeaderHeight;
    }

    /**
     * Runs the two-stage photo flow: a pick or capture result opens the editor, and the editor's
     * result is handed to the header fragment. Results other than RESULT_OK are ignored at both
     * stages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The editor returns the edited file path and photo type; an absent type arrives as 0.
            if (requestCode == REQUEST_CODE_PROFILE_EDIT) {
                String avatarPath = data.getStringExtra("file_path");
                int photoType = data.getIntExtra("photo_type", 0);
                if (mProfileUserInfoFragment != null) {
                    mProfileUserInfoFragment.updateAvatarCoverPhoto(avatarPath, photoType);
                }
            } else {
                // Any OK result other than the edit code takes this branch and starts the editor
                // with a type and a source path.
                Intent intent = new Intent(getActivity(), ProfileEditPhotoActivity.class);
                // Avatar requests send type 1; every other code is sent as type 2, the cover.
                if (requestCode == REQUEST_CODE_PROFILE_AVATAR_CAM_EDIT || requestCode == REQUEST_CODE_PROFILE_AVATAR_LIB_EDIT) {
                    intent.putExtra("photo_type", 1);
                } else
                    intent.putExtra("photo_type", 2);

                // Library picks pass the returned content URI as a string; camera captures pass
                // the temp file that the picker created before the capture started.
                if (requestCode == REQUEST_CODE_PROFILE_AVATAR_LIB_EDIT || requestCode == REQUEST_CODE_PROFILE_COVER_LIB_EDIT)
                    intent.putExtra("file_path", data.getData().toString());
                else {
                    if (tempPhotoFile != null) {
                        intent.putExtra("file_path", tempPhotoFile.getAbsolutePath());
                    }
                }
                // Requests the edit result, so the editor's answer comes back through the first
                // branch above.
                startActivityForResult(intent, REQUEST_CODE_PROFILE_EDIT);
            }
        }
    }

    /**
     * Clears any target fragment before the state is saved, so no target reference is written into
     * the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    /**
     * Needs read-storage permission before showing the picker; without it the permission is
     * requested and the user has to tap again after granting.
     */
    @Override
    public void onProfileAvatarClicked() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            PhotoPickerHelper.showPhotoSourceDialog(getActivity(), getActivity().getString(R.string.profile_upload_avatar), new PhotoPickerHelper.OnPhotoIntentListener() {
                @Override
                public void onCameraIntentCreated(Intent intent, File tempFile) {
                    // The temp file and intent are stored before the camera check, so
                    // permissionGrantedOpenCameraAvatar can relaunch the same capture once the
                    // camera is allowed.
                    tempPhotoFile = tempFile;
                    cameraIntent = intent;
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(intent, REQUEST_CODE_PROFILE_AVATAR_CAM_EDIT);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 3);
                    }
                }

                @Override
                public void onAlbumIntentCreated(Intent intent) {
                    startActivityForResult(intent, REQUEST_CODE_PROFILE_AVATAR_LIB_EDIT);
                }
            });
        } else {
            // Nothing else happens here; the picker is not shown after the grant unless the avatar
            // is tapped again.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Same flow as the avatar, with the cover title and the cover request codes 8 and 16, so
     * onActivityResult sends photo type 2.
     */
    @Override
    public void onProfileCoverClicked() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            PhotoPickerHelper.showPhotoSourceDialog(getActivity(), getActivity().getString(R.string.profile_upload_cover), new PhotoPickerHelper.OnPhotoIntentListener() {
                @Override
                public void onCameraIntentCreated(Intent intent, File tempFile) {
                    tempPhotoFile = tempFile;
                    cameraIntent = intent;
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(intent, REQUEST_CODE_PROFILE_COVER_CAM_EDIT);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 4);
                    }
                }

                @Override
                public void onAlbumIntentCreated(Intent intent) {
                    startActivityForResult(intent, REQUEST_CODE_PROFILE_COVER_LIB_EDIT);
                }
            });
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Switches the content pager to the album group; blocked users, a pending follow load and an
     * already-shown album group all return early.
     */
    @Override
    public void onProfileAlbumClicked() {
        Log.v("followTabSelected", "albumTabSelected");
        if (mUserModel != null && mUserModel.isBlacklisted) {
            return;
        }
        // Until initProfileInfo answers, isFollowLoading keeps every group switch disabled.
        if (mProfileAlbumPagerAdapter == null || isFollowLoading || mCurrentPage == 0) {
            return;
        }
        boolean SR = false;
        if (UserPrefs.getSsoUserId() != null && UserPrefs.getSsoUserId().equals(mSsoUserId)) {
            SR = true;
        }

        AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Album.Restaurant", "sr: " + (SR ? "Self" : "Others"));
        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Restaurant", this.mProfileRestaurantFragment);

        // The adapter is attached before the counts are written and before setViewPager rebuilds
        // the tabs; the rebuilt tabs take their counts from strips through getPageTitle.
        mContentViewPager.setAdapter(mProfileAlbumPagerAdapter);
        updateAlbumCount();
        mContentViewPager.setOffscreenPageLimit(3);
        // Rebinding is what replaces the old group's tabs with this adapter's titles.
        mSlidingTabLayout.setViewPager(mContentViewPager);
        mCurrentPage = 0;
    }

    /**
     * Switches to the bookmark group with the same guards as the album switch, logging the
     * restaurant tab as the first one shown.
     */
    @Override
    public void onProfileBookmarkClicked() {
        Log.v("followTabSelected", "bookmarkTabSelected");
        if (mUserModel != null && mUserModel.isBlacklisted) {
            return;
        }
        // The group is left unchanged while the follow load is pending or the bookmark group is
        // already shown.
        if (mProfileBookmarkPagerAdapter == null || isFollowLoading || mCurrentPage == 1) {
            return;
        }
        AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Bookmark.Restaurant");
        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Restaurant", this.mProfileBookmarkRestaurant);
        mContentViewPager.setAdapter(mProfileBookmarkPagerAdapter);
        mContentViewPager.setOffscreenPageLimit(4);
        mSlidingTabLayout.setViewPager(mContentViewPager);
        getBookmarkedOfferCount();
        updateBookmarkCount();
        mCurrentPage = 1;
    }

    /**
     * Switches to the follow group with the same guards, logging the restaurant tab as the first
     * one shown.
     */
    @Override
    public void onProfileFollowClicked() {
        Log.v("followTabSelected", "followTabSelected");
        if (mUserModel != null && mUserModel.isBlacklisted) {
            return;
        }
        // The group is left unchanged while the follow load is pending or the follow group is
        // already shown.
        if (mProfileFollowPagerAdapter == null || isFollowLoading || mCurrentPage == 2) {
            return;
        }
        boolean SR = false;
        if (UserPrefs.getSsoUserId() != null && UserPrefs.getSsoUserId().equals(mSsoUserId)) {
            SR = true;
        }
        AnalyticsTracker.getInstance().track(getActivity(), "Profile.self.and.others", "Follow.Restaurant", "sr: " + (SR ? "Self" : "Others"));
        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Restaurant", this.mProfileFollowRestaurantFragment);
        mContentViewPager.setAdapter(mProfileFollowPagerAdapter);
        updateFollowCount();
        mContentViewPager.setOffscreenPageLimit(3);
        mSlidingTabLayout.setViewPager(mContentViewPager);
        mCurrentPage = 2;
    }

    /**
     * Adjusts the own profile's following count by one when a user is followed or unfollowed
     * elsewhere on this screen, without a new request.
     */
    public void onFollowButtonClicked(String ssoUserId, boolean isFollowed) {
        // Ignores a repeat event for the same user and state, so a duplicate notification does not
        // count twice.
        if (mLastFollowUserId.equals(ssoUserId) && mLastFollowState == isFollowed) {
            return;
        }
        mLastFollowState = isFollowed;
        mLastFollowUserId = ssoUserId;

        // Only the logged-in user's own profile counts its following; other profiles are left
        // alone.
        if (UserPrefs.getSsoUserId() != null && UserPrefs.getSsoUserId().equals(mSsoUserId)) {
            // The count is read back from the tab text. An unparseable value such as the
            // placeholder yields -1: no count is known, so the tab and mUserInfo stay as they are.
            int followingCount = StringUtils.parseInt(mProfileFollowPagerAdapter.strips.get(2).second, -1);
            if (followingCount < 0) {
                return;
            }
            // For example, a tab reading 12 becomes 13 on follow and 11 on unfollow; an unfollow
            // at 0 stays 0.
            if (isFollowed) {
                followingCount++;
            } else if (!isFollowed && followingCount > 0) {
                followingCount--;
            }
            // Writing the count into mUserInfo keeps it when the follow group is rebuilt later by
            // updateFollowCount.
            if (mUserInfo != null) {
                mUserInfo.statistic.followingCount = followingCount;
            }
            // The tab is only written when the follow group is on screen; otherwise mUserInfo
            // alone carries the new count.
            if (mContentViewPager.getAdapter() instanceof ProfileFollowPagerAdapter) {
                mProfileFollowPagerAdapter.setPageTitle(2, null, String.valueOf(followingCount));
            }
        }
    }

    /**
     * Same adjustment as onFollowButtonClicked for the followed-restaurant tab at position 0, but
     * without the repeat check.
     */
    public void onPoiFollowButtonClicked(boolean isFollowed) {
        if (UserPrefs.getSsoUserId() != null && UserPrefs.getSsoUserId().equals(mSsoUserId)) {
            // The restaurant tab text is parsed; an unparseable value gives -1 and leaves
            // everything unchanged.
            int followingCount = StringUtils.parseInt(mProfileFollowPagerAdapter.strips.get(0).second, -1);
            if (followingCount < 0) {
                return;
            }
            if (isFollowed) {
                followingCount++;
            } else if (!isFollowed && followingCount > 0) {
                followingCount--;
            }
            if (mUserInfo != null) {
                mUserInfo.statistic.followRestaurantCount = followingCount;
            }
            if (mContentViewPager.getAdapter() instanceof ProfileFollowPagerAdapter) {
                mProfileFollowPagerAdapter.setPageTitle(0, null, String.valueOf(followingCount));
            }
        }
    }

    /**
     * Called by the header fragment when its own info load ends; a null pojo counts as failure,
     * and the success flag is not read.
     */
    @Override
    public void onProfileInfoDownloaded(boolean success, UserInfoPojo pojo) {
        if (pojo == null) {
            isLoadingFailed = true;
            isInfoLoading = false;
        } else {
            isLoadingFailed = false;
            isInfoLoading = false;
        }
        // Rebuilds the menu so the spinner gives way to the retry button or to the follow or
        // settings item.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Reloads user info only to refresh the tab counts; the user model, menu and load flags are
     * untouched and a failure is ignored.
     */
    public void requestUpdatedCount() {
        if (mSsoUserId == null) {
            return;
        }
        int countryId = CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId();
        SnapApiClient.getInstance().getUserInfo(getActivity(), mSsoUserId, countryId, ProfileFragment.class, new ApiCallback<UserInfoApiModel>() {
            @Override
            public void onSuccess(int successCode, int responseCode, byte[] response, UserInfoApiModel model) {
                if (getActivity() == null || model == null) {
                    return;
                }
                mUserInfo = model;
                updateTabCount();
            }

            @Override
            public void onFailure(int successCode, int responseCode, Exception e, UserInfoApiModel model) {

            }
        });
    }

    /**
     * Only the group on screen is refreshed; the other groups take fresh counts from mUserInfo
     * when they are next opened.
     */
    public void updateTabCount() {
        if (mCurrentPage == 0) {
            updateAlbumCount();
        } else if (mCurrentPage == 1) {
            updateBookmarkCount();
        } else if (mCurrentPage == 2) {
            updateFollowCount();
        }
    }

    /**
     * Does nothing until a user-info response has arrived; setPageTitle stores each count in
     * strips as well as on the tab.
     */
    private void updateAlbumCount() {
        if (mUserInfo != null) {
            mProfileAlbumPagerAdapter.setPageTitle(0, null, String.valueOf(mUserInfo.statistic.albumRestaurantCount));
            mProfileAlbumPagerAdapter.setPageTitle(1, null, String.valueOf(mUserInfo.statistic.albumHomeCookingCount));
            mProfileAlbumPagerAdapter.setPageTitle(2, null, String.valueOf(mUserInfo.statistic.albumSelfieCount));
            mProfileAlbumPagerAdapter.setPageTitle(3, null, String.valueOf(mUserInfo.statistic.albumLatestCount));
        }
    }

    /**
     * Unlike the other two, this also calls notifyDataSetChanged after the four titles are set.
     */
    private void updateBookmarkCount() {
        if (mUserInfo != null) {
            mProfileBookmarkPagerAdapter.setPageTitle(1, null, String.valueOf(mUserInfo.statistic.bookmarkTopicCount));
            mProfileBookmarkPagerAdapter.setPageTitle(2, null, String.valueOf(mUserInfo.statistic.bookmarkOfferCount));
            mProfileBookmarkPagerAdapter.setPageTitle(0, null, String.valueOf(mUserInfo.statistic.bookmarkRestaurantCount));
            mProfileBookmarkPagerAdapter.setPageTitle(3, null, String.valueOf(mUserInfo.statistic.bookmarkPhotoCount));
            mProfileBookmarkPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Positions 0, 1 and 2 take the followed-restaurant, follower and following counts.
     */
    private void updateFollowCount() {
        if (mUserInfo != null) {
            mProfileFollowPagerAdapter.setPageTitle(0, null, String.valueOf(mUserInfo.statistic.followRestaurantCount));
            mProfileFollowPagerAdapter.setPageTitle(1, null, String.valueOf(mUserInfo.statistic.followerCount));
            mProfileFollowPagerAdapter.setPageTitle(2, null, String.valueOf(mUserInfo.statistic.followingCount));
        }
    }

    private void getBookmarkedOfferCount() {
    }

    /**
     * Relaunches the stored camera intent once permission is granted; it does nothing if no
     * capture was prepared.
     */
    public void permissionGrantedOpenCameraCover() {
        if(cameraIntent!=null){
            startActivityForResult(cameraIntent, REQUEST_CODE_PROFILE_COVER_CAM_EDIT);
        }
    }

    /**
     * Uses whichever camera intent was stored last, avatar or cover; the request code chosen here
     * decides the photo type in onActivityResult.
     */
    public void permissionGrantedOpenCameraAvatar() {
        if(cameraIntent!=null){
            startActivityForResult(cameraIntent, REQUEST_CODE_PROFILE_AVATAR_CAM_EDIT);
        }
    }

    /**
     * Header pager with one page, the user-info fragment, created on first request with this
     * fragment as its listener.
     */
    class ProfilePagerHeaderAdapter extends FragmentPagerAdapter {

        public ProfilePagerHeaderAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // A count of 1 means position 0 is the only one the pager ever asks for.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (mProfileUserInfoFragment == null) {
                    mProfileUserInfoFragment = ProfileUserInfoFragment.newInstance(mSsoUserId, mUsername, ProfileFragment.this);
                }
                // The child reaches this fragment as its parent fragment (it is in the child
                // fragment manager, so it cannot name this fragment as its target).
                return mProfileUserInfoFragment;
            }
            return null;
        }

    }

    /**
     * Bookmark group: restaurant, topic, offer and photo pages, with titles and counts kept in
     * strips.
     */
    class ProfileBookmarksPagerAdapter extends
            FragmentPagerAdapter {

        /** Distinct from the other groups' page ids, as in ProfileFollowPagerAdapter. */
        @Override
        public long getItemId(int position) {
            return 200 + position;
        }

        /**
         * Each entry pairs a tab title with its count text; getCount follows its size, so it fixes
         * the number of bookmark tabs at four.
         */
        public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>() {
            private static final long serialVersionUID = -5966965580634577907L;
            {
                add(new Pair<>(getString(R.string.bookmarks_restaurant), getString(R.string.common_no_count)));
                add(new Pair<>(getString(R.string.bookmarks_topic), getString(R.string.common_no_count)));
                add(new Pair<>(getString(R.string.bookmarks_offers), getString(R.string.common_no_count)));
                add(new Pair<>(getString(R.string.bookmarks_photo), getString(R.string.common_no_count)));
            }};

        public ProfileBookmarksPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Re-applies the stored count to the tab's sub-title whenever the tab strip asks for a
         * title, so a rebuilt tab keeps its count.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // The tab may not exist yet while the strip is being built; then only the title is
            // returned.
            View tabView = mSlidingTabLayout.findViewById(position, R.id.tv_cm_tab_sub_title);
            if (tabView instanceof TextView) {
                TextView tv;
                tv = (TextView) tabView;
                tv.setText(String.valueOf(strips.get(position).second));
            }

            return strips.get(position).first;
        }

        /**
         * Writes a new title and count onto the tab at position; the count is saved into strips
         * only when a sub-title view is found there and subTitle is non-empty.
         */
        public void setPageTitle(int position, String title, String subTitle) {
            View tabView = mSlidingTabLayout.findViewById(position, R.id.tv_cm_tab_title);
            if (tabView instanceof TextView && !StringUtils.isEmpty(title)) {
                TextView tv = (TextView) tabView;
                tv.setText(title);
                strips.set(0, new Pair<>(getString(R.string.bookmarks_topic), getString(R.string.common_no_count)));
            }

            tabView = mSlidingTabLayout.findViewById(position, R.id.tv_cm_tab_sub_title);
            if (tabView instanceof TextView && !StringUtils.isEmpty(subTitle)) {
                TextView tv = (TextView) tabView;
                tv.setText(subTitle);
                // Rebuilding the pair keeps the tab title from resources and replaces only the
                // count.
                switch (position) {
                    case 0:
                        strips.set(position, new Pair<>(getString(R.string.bookmarks_restaurant), subTitle));
                        break;
                    case 1:
                        strips.set(position, new Pair<>(getString(R.string.bookmarks_topic), subTitle));
                        break;
                    case 2:
                        strips.set(position, new Pair<>(getString(R.string.bookmarks_offers), subTitle));
                        break;
                    case 3:
                        strips.set(position, new Pair<>(getString(R.string.bookmarks_photo), subTitle));
                    default:
                        break;
                }
            }
        }

        /**
         * Four, from the strips entries.
         */
        @Override
        public int getCount() {
            return strips.size();
        }

        /**
         * Returns the instances made in onCreate, so the pager reuses the same page objects each
         * time the group is attached.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return mProfileBookmarkTopic;
            } else if (position == 2) {
                return mProfileBookmarkOffer;
            }
            else if (position == 0) {
                return mProfileBookmarkRestaurant;
            }
            else if (position == 3) {
                return mProfileBookmarkPhoto;
            } else {
                return null;
            }
        }

    }

    /**
     * Follow group: followed restaurants, followers and following, with titles and counts kept in
     * strips.
     */
    class ProfileFollowPagerAdapter extends
            FragmentPagerAdapter {

        /**
         * Three entries, so the follow group has three tabs; getCount follows this size.
         */
        public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>() {
            private static final long serialVersionUID = 1263946876303941020L;

            {
                add(new Pair<>(getString(R.string.profile_restaurant), getString(R.string.common_no_count)));
                add(new Pair<>(getString(R.string.profile_follower), getString(R.string.common_no_count)));
                add(new Pair<>(getString(R.string.profile_following), getString(R.string.common_no_count)));
            }};

        public ProfileFollowPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The groups share one pager, which keeps each group's pages under their ids. Distinct ids
         * keep the album's pages at the same positions from being shown in this group.
         */
        @Override
        public long getItemId(int position) {
            return 100 + position;
        }

        /**
         * Re-applies the stored count to the tab's sub-title when the strip asks for a title, so
         * counts survive a tab rebuild.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            View tabView = mSlidingTabLayout.findViewById(position, R.id.tv_cm_tab_sub_title);
            if (tabView instanceof TextView) {
                TextView tv;
                tv = (TextView) tabView;
                tv.setText(String.valueOf(strips.get(position).second));
            }

            return strips.get(position).first;
        }

        /**
         * Writes a new title and count onto the tab; the count is saved only when a sub-title view
         * exists at that position and subTitle is non-empty.
         */
        public void setPageTitle(int position, String title, String subTitle) {
            View tabView = mSlidingTabLayout.findViewById(position, R.id.tv_cm_tab_title);
            if (tabView instanceof TextView && !StringUtils.isEmpty(title)) {
                TextView tv = (TextView) tabView;
                tv.setText(title);
            }

            tabView = mSlidingTabLayout.findViewById(position, R.id.tv_cm_tab_sub_title);
            // An empty count string leaves both the tab text and strips as they were.
            if (tabView instanceof TextView && !StringUtils.isEmpty(subTitle)) {
                TextView tv = (TextView) tabView;
                tv.setText(subTitle);
                switch (position) {
                    case 0:
                        strips.set(position, new Pair<>(getString(R.string.profile_restaurant), subTitle));
                        break;
                    case 1:
                        strips.set(position, new Pair<>(getString(R.string.profile_follower), subTitle));
                        break;
                    case 2:
                        strips.set(position, new Pair<>(getString(R.string.profile_following), subTitle));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public int getCount() {
            return strips.size();
        }

        /**
         * Positions 1 and 2 give the follower and following pages.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return mProfileFollowerFragment;
            } else if (position == 2) {
                return mProfileFollowingFragment;
            } else {
                // Position 0, and any position outside 1 and 2, gets the followed-restaurant page.
                return mProfileFollowRestaurantFragment;
            }
        }

    }

    /**
     * Album group: restaurant, home cooking, selfie and latest pages; it keeps the default item
     * id, the position itself, so its ids are 0 to 3 beside the follow group's 100s and the
     * bookmarks' 200s.
     */
    class ProfileAlbumPagerAdapter extends
            FragmentPagerAdapter {

        /**
         * Four entries pairing each tab title with its count text; getCount follows this size.
         */
        public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>() {
            private static final long serialVersionUID = -3055183629800239762L;

            {
                add(new Pair<>(getString(R.string.profile_restaurant), getString(R.string.common_no_count)));
                add(new Pair<>(getString(R.string.profile_homeCooking), getString(R.string.common_no_count)));
                add(new Pair<>(getString(R.string.profile_selfie), getString(R.string.common_no_count)));
                add(new Pair<>(getString(R.string.profile_latest), getString(R.string.common_no_count)));
            }
        };

        public ProfileAlbumPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Writes a new title and count onto the tab; the count is saved into strips only when a
         * sub-title view is found and subTitle is non-empty.
         */
        public void setPageTitle(int position, String title, String subTitle) {
            View tabView = mSlidingTabLayout.findViewById(position, R.id.tv_cm_tab_title);
            if (tabView instanceof TextView && !StringUtils.isEmpty(title)) {
                TextView tv = (TextView) tabView;
                tv.setText(title);
            }

            tabView = mSlidingTabLayout.findViewById(position, R.id.tv_cm_tab_sub_title);
            // Each case rebuilds the pair with the title from resources and the new count, so
            // titles always come from resources.
            if (tabView instanceof TextView && !StringUtils.isEmpty(subTitle)) {
                TextView tv = (TextView) tabView;
                tv.setText(subTitle);
                switch (position) {
                    case 0:
                        strips.set(position, new Pair<>(getString(R.string.profile_restaurant), subTitle));
                        break;
                    case 1:
                        strips.set(position, new Pair<>(getString(R.string.profile_homeCooking), subTitle));
                        break;
                    case 2:
                        strips.set(position, new Pair<>(getString(R.string.profile_selfie), subTitle));
                        break;
                    case 3:
                        strips.set(position, new Pair<>(getString(R.string.profile_latest), subTitle));
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Re-applies the stored count to the tab's sub-title on each title request, so counts
         * written before setViewPager appear on the rebuilt tabs.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            View tabView = mSlidingTabLayout.findViewById(position, R.id.tv_cm_tab_sub_title);
            if (tabView instanceof TextView) {
                TextView tv;
                tv = (TextView) tabView;
                tv.setText(String.valueOf(strips.get(position).second));
            }

            return strips.get(position).first;
        }

        @Override
        public int getCount() {
            return strips.size();
        }

        /**
         * Returns the instances made in onCreate; a position outside 0 to 3 gives null.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mProfileRestaurantFragment;
            } else if (position == 1) {
                return mProfileHomeCookingFragment;
            } else if (position == 2) {
                return mProfileSelfieFragment;
            } else if (position == 3) {
                return mProfileLatestFragment;
            } else {
                return null;
            }
        }

    }

}
