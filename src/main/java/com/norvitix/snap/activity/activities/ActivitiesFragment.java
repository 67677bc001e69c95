/*
 * Hosts a three-tab pager of activity, news and photo-status lists, and shows a red dot on the
 * news tab when the unread data says something is unseen. Arguments may carry an UnreadMsgModel
 * under "UnreadMsg" and a "go_to_uploading" flag that opens the photo-status tab. While attached,
 * it replaces the host's action bar title and restores the previous one on detach. Page changes
 * update the red dot and screen tracking.
 */
package com.norvitix.snap.activity.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapFragmentStatePagerAdapter;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.lib.network.models.UnreadMsgModel;

import unnamed.AnalyticsTracker;
import android.support.v4.app.FragmentManager;
import unnamed.PushRegistrar;
import unnamed.SnapPreferences;

public class ActivitiesFragment extends OpenSnapSuperFragment {

    public static final String TAG = "ActivitiesFragment";

    private ViewPagerAdapter mViewPagerAdapter;

    private ViewPager mViewPager;
    private UnreadMsgModel mUnreadMsgModel;
    private String mPrevTitle;
    private SlidingTabLayout mSlidingTab;
    /**
     * Tab shown before the current selection; it starts at 0 and is updated only in
     * onPageSelected.
     */
    private int lastReadTabPos;
    /**
     * Read by the adapter's getRedPointVisible for tab 1; every change here is followed by a
     * rebuild of the tab strip.
     */
    private boolean needShowRedPoint = false;
    private boolean mGoToUploadingTab;

    /**
     * args may be null; then no arguments are set, and onCreate leaves both extras at their
     * defaults.
     */
    public static ActivitiesFragment newInstance(Bundle args) {
        ActivitiesFragment fragment = new ActivitiesFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            mUnreadMsgModel = args.getParcelable("UnreadMsg");
            mGoToUploadingTab = args.getBoolean("go_to_uploading");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        return inflater.inflate(R.layout.fragment_activities, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Others","Activity");
        PushRegistrar.unregister(getActivity());
        mSlidingTab = (SlidingTabLayout) view.findViewById(R.id.sliding_tabform);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_content);

        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // An offscreen limit equal to the page count (3) keeps all three tab fragments alive once
        // they are created.
        mViewPager.setOffscreenPageLimit(mViewPagerAdapter.getCount());
        mViewPager.setAdapter(mViewPagerAdapter);
        // This runs before the listener below is attached, so the jump does not reach
        // onPageSelected and lastReadTabPos stays 0.
        if (mGoToUploadingTab) {
            mViewPager.setCurrentItem(2);
        }
        mSlidingTab.setCustomTabView(R.layout.view_sliding_tab_item_with_hint, R.id.tv_sliding_tab_item_title, R.id.tv_sliding_tab_hint);
        mSlidingTab.setNeedFixWidth(true);
        mSlidingTab.setDividerColors(getResources().getColor(R.color.bg_light_grey));
        mSlidingTab.setViewPager(mViewPager);
        mSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setGA();
                // Leaving the news tab clears its red dot; the strip is cleared and repopulated so
                // the tabs are drawn again with the flag now false.
                if (lastReadTabPos == 1) {
                    needShowRedPoint = false;
                    mSlidingTab.clearTabStrip();
                    mSlidingTab.populateTabStrip();
                }
                lastReadTabPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With unread data, an unseen maxid shows the red dot, and no unread activities also opens
        // the news tab; a seen maxid clears the dot. Without unread data, the strip stays as
        // setViewPager built it.
        if (mUnreadMsgModel != null) {
            if (SnapPreferences.getInstance().hasUnseenMaxId(getActivity(), mUnreadMsgModel.maxid)) {
                needShowRedPoint = true;
                mSlidingTab.clearTabStrip();
                mSlidingTab.populateTabStrip();
                if (mUnreadMsgModel.unreadActivityCount == 0) {
                    mViewPager.setCurrentItem(1);
                }
            } else {
                needShowRedPoint = false;
                mSlidingTab.clearTabStrip();
                mSlidingTab.populateTabStrip();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setGA();
    }

    /**
     * Only the activities tab (0) is tracked, both on resume and on each page selection.
     */
    private void setGA() {
        if (mViewPager.getCurrentItem() == 0) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".ActivitiesFeed");
        }
    }

    /**
     * The host must be an OpenSnapSuperActivity or the cast throws; the previous title is saved
     * only if an action bar exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (((OpenSnapSuperActivity) activity).getSupportActionBar() != null) {
            mPrevTitle = (String) ((OpenSnapSuperActivity) activity).getSupportActionBar().getTitle();
            ((OpenSnapSuperActivity) activity).getSupportActionBar().setTitle(getResources().getString(R.string.activities_title));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The title is restored only if onAttach saved one.
        if (((OpenSnapSuperActivity) getActivity()).getSupportActionBar() != null && mPrevTitle != null) {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
        }
    }

    public class ViewPagerAdapter extends OpenSnapFragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            OpenSnapRecyclerViewFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = ActivitiesActivityFragment.newInstance();
                    break;
                case 1:
                    fragment = ActivitesNewsFragment.newInstance();
                    break;
                case 2:
                    fragment = ActivitiesPhotoStatusFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ActivitiesFragment.this.getResources().getString(R.string.activities_tab_activity);
                case 1:
                    return ActivitiesFragment.this.getResources().getString(R.string.activities_tab_news);
                case 2:
                    return ActivitiesFragment.this.getResources().getString(R.string.activities_tab_photo);
            }
            return "";
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed when the data set is reported
         * changed, so the pages are recreated.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean getRedPointVisible(int tabPos) {
            boolean needShow = false;
            switch (tabPos) {
                case 0:
                    break;
                case 1:
                    needShow = needShowRedPoint;
                    break;
                case 2:
                    break;
            }
            return needShow;
        }

    }
}
