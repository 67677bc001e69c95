/*
 * Hosts three tabbed pages, Browse, Newsfeed and Latest, in a ViewPager driven by a
 * SlidingTabLayout. The child fragments start as eager instances in fields; the pager adapter
 * replaces each field with the instance actually attached, so analytics and visibility calls reach
 * the live page. Selecting a page sends an analytics event and screen, tells the browse page
 * whether it is visible and shows the main activity's camera button; onResume resends the screen
 * for the current page. onCreate starts a location request whose receiver onDestroy unregisters,
 * and onViewCreated shows a one-time coachmark placed from the action bar height.
 */
package com.norvitix.snap.activity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.home.browse.HomeBrowseFragment;
import com.norvitix.snap.activity.home.following.HomeFollowingFragment;
import com.norvitix.snap.activity.home.latest.HomeLatestFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.DeviceUtils;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.PhotoPickerHelper;
import unnamed.ViewAnimations;
import android.support.v4.app.FragmentPagerAdapter;

public class HomeFragment extends OpenSnapSuperFragment {
    public static final String TAG = "HomeFragment";
    /**
     * When true the pager opens on the Newsfeed page (index 1) instead of Browse.
     */
    private boolean mShowNewsFeed;

    private ViewPager mViewPager;

    private OnFragmentInteractionListener mListener;

    private BroadcastReceiver gpsBroadcastReceiver;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * getItem returns these eager instances; instantiateItem later overwrites them with the
     * fragments the pager really uses.
     */
    private HomeBrowseFragment browseFragment = HomeBrowseFragment.newInstance();
    private HomeFollowingFragment followFragment = HomeFollowingFragment.newInstance();
    private HomeLatestFragment latestFragment = HomeLatestFragment.newInstance();

    /**
     * The flag travels in the arguments Bundle so onCreate can read it back after the fragment is
     * recreated.
     */
    public static HomeFragment newInstance(boolean showNewsFeed) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_news_feed", showNewsFeed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned receiver is kept only so onDestroy can unregister it.
        gpsBroadcastReceiver = LocationFinder.getInstance(getActivity()).requestLocation(null, true);

        if (getArguments() != null) {
            mShowNewsFeed = getArguments().getBoolean("show_news_feed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // trigger the option menu changed up
        getActivity().invalidateOptionsMenu();
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        mViewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        // A limit of 2 with three pages keeps every page alive: from page 0, pages 1 and 2 stay
        // attached.
        mViewPager.setOffscreenPageLimit(2);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.row_sliding_tab, R.id.sliding_tab_title);
        mSlidingTabLayout.setNeedFixWidth(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.transparent));
        mSlidingTabLayout.setViewPager(mViewPager);

        // Set after the tabs are bound so the tab strip follows the jump to Newsfeed.
        if (mShowNewsFeed) {
            mViewPager.setCurrentItem(1);
        }

        // Shown only inside the main activity and only while CoachmarkManager has no record for
        // this class name.
        if (getActivity() instanceof OpenSnapMainActivity && getActivity() != null && !CoachmarkManager.isCoachmarkDisplayed(getActivity(), HomeFragment.class.getName())) {
            TypedValue typedValue = new TypedValue();
            int actionbarSize = 0;
            // The action bar height comes from the theme; if it cannot be resolved or is 0, 56dp
            // is used instead.
            if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                actionbarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }
            if (actionbarSize <= 0) {
                actionbarSize = ViewAnimations.dpToPx(getResources(), 56);
            }
            DeviceUtils.getScreenWidth(getActivity());

            ArrayList<CoachmarkBubble> coachmarkCollection = new ArrayList<>();
            int right = ViewAnimations.dpToPx(getResources(), 96);
            // Three quarters of the action bar height: a 168px bar gives 168 - 42 = 126.
            int bot = actionbarSize - actionbarSize / 4;
            CoachmarkBubble coachmarkBubble = new CoachmarkBubble(right, bot, getString(R.string.coach_mark_select_location));
            coachmarkCollection.add(coachmarkBubble);

            CoachmarkManager.displayCoachmark(getActivity(), coachmarkCollection, HomeFragment.class.getName());
        }

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Browse tracks a plain screen; Newsfeed and Latest pass their fragment to
                // trackFragment. Only page 0 marks the browse page visible.
                if (position == 0) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Browse");
                    AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Home.Browse");
                    if (browseFragment != null) {
                        browseFragment.isVisibleOnScreen(true);
                    }

                } else if (position == 1) {
                    if (followFragment != null) {
                        followFragment.showCoachMark();
                    }
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Newsfeed.tabs");
                    AnalyticsTracker.getInstance().trackFragment(getActivity(), ".Home.Newsfeed", followFragment);
                    if (browseFragment != null) {
                        browseFragment.isVisibleOnScreen(false);
                    }

                } else if (position == 2) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Latest");
                    AnalyticsTracker.getInstance().trackFragment(getActivity(), ".Home.Latest", latestFragment);
                    if (browseFragment != null) {
                        browseFragment.isVisibleOnScreen(false);
                    }
                }

                // Runs for every selected page, so the camera button is shown whichever tab is
                // chosen.
                if (getActivity() instanceof OpenSnapMainActivity) {
                    ((OpenSnapMainActivity) getActivity()).showCameraBtn(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        sendGA();
    }

    /**
     * Repeats the screen tracking from onPageSelected without the events; skipped while the photo
     * picker dialog is showing or before the pager exists.
     */
    public void sendGA() {
        if (!PhotoPickerHelper.isDialogShowing && mViewPager != null) {
            if (mViewPager.getCurrentItem() == 0) {
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Home.Browse");
                if (browseFragment != null) {
                    browseFragment.isVisibleOnScreen(true);
                }
            }
            if (mViewPager.getCurrentItem() == 1) {
                AnalyticsTracker.getInstance().trackFragment(getActivity(), ".Home.Newsfeed", followFragment);
            }
            if (mViewPager.getCurrentItem() == 2) {
                AnalyticsTracker.getInstance().trackFragment(getActivity(), ".Home.Latest", latestFragment);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns 0, the Browse index, before the view is created.
     */
    public int getCurrentPage() {
        if (mViewPager != null) {
            return mViewPager.getCurrentItem();
        }
        return 0;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDestroy() {
        // Only a receiver that requestLocation actually returned is unregistered.
        if (gpsBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * The title list fixes both the page count (3) and the index order: 0 Browse, 1 Newsfeed, 2
     * Latest.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {
        ArrayList<String> titleArr = new ArrayList<>();

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);

            titleArr.add(getString(R.string.home_browse));
            titleArr.add(getString(R.string.home_newsfeed));
            titleArr.add(getString(R.string.home_latest));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter reuses a fragment the FragmentManager already holds for this
            // position and calls getItem only when none exists, so the fields end up pointing at
            // restored fragments after recreation.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                browseFragment = (HomeBrowseFragment) fragment;
            } else if (position == 1) {
                followFragment = (HomeFollowingFragment) fragment;
            } else {
                latestFragment = (HomeLatestFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArr.get(position);
        }

        @Override
        public int getCount() {
            return titleArr.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 falls through to the Latest page.
            if (position == 0) {
                return browseFragment;
            } else if (position == 1) {
                return followFragment;
            } else {
                return latestFragment;
            }
        }
    }
}
