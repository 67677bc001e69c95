/*
 * Runs a two-tab pager of suggested users and Facebook friends. Selecting the Facebook tab either
 * sends a guest to login and back to the first tab, or tells the Facebook fragment to fetch
 * friends. Every page selection records an analytics screen for the tab then current. The Facebook
 * fragment is created up front and then replaced by the instance the pager actually attaches, so
 * notifyFbLogin reaches the live one.
 */
package com.norvitix.snap.activity.finduser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvitix.snap.R;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * This fragment is used to display find user fragment
 */
public class FindUserFragment extends FindUserFragmentBase {
    public static final String TAG = "FindUserFragment";

    public static FindUserFragment newInstance() {
        FindUserFragment fragment = new FindUserFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Created in the constructor. instantiateItem swaps in the fragment that the child
     * FragmentManager holds for position 1, which after recreation can differ from this one.
     */
    private FindUserFacebookFragment findUserFacebookFragment;
    private FragmentPagerAdapter mAdapter;

    public FindUserFragment() {
        findUserFacebookFragment = FindUserFacebookFragment.newInstance();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Guests cannot use the Facebook tab: the login screen opens and the pager returns
                // to tab 0.
                if (position == 1) {
                    if(OpenSnapAuth.isGuest()){
                        LoginLauncher.launch(getActivity());
                        mViewPager.setCurrentItem(0);
                    }else{
                        if (findUserFacebookFragment != null) {
                            findUserFacebookFragment.notifyFbLogin();
                        }
                    }

                }

                // Reads the pager's current item rather than the selected position, so after a
                // guest redirect it reflects the tab actually showing.
                setGA();
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setGA() {
        if (mViewPager.getCurrentItem() == 0) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Foodies.OR");
        } else if (mViewPager.getCurrentItem() == 1) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Foodies.FB");
        }
    }

    @Override
    protected FragmentPagerAdapter onCreateViewAdapter() {
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            public ArrayList<Pair<String, Integer>> strips = new ArrayList<Pair<String, Integer>>() {{
                add(new Pair<>(getString(R.string.find_user_page_tab_bar_suggested), R.drawable.snap_green_tab_line));
                add(new Pair<>("Facebook", R.drawable.snap_grey_tab_line));
            }};

            @Override
            public CharSequence getPageTitle(int position) {

                // Each title lookup also sets that tab's strip background from the pair's
                // drawable.
                View v = mSlidingTabLayout.findViewById(position, R.id.stripLayout);
                if (v instanceof ImageView) {
                    v.setBackgroundResource(strips.get(position).second);
                }

                return strips.get(position).first;
            }

            @Override
            public int getCount() {
                // Two strips, so the pager has positions 0 and 1.
                return strips.size();
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return FindUserSuggestedFragment.newInstance();
                    case 1:
                        return findUserFacebookFragment;
                }
                return FindUserSuggestedFragment.newInstance();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns the existing fragment when the manager already has one for this
                // position, so this keeps the field pointing at the attached Facebook fragment.
                Object item = super.instantiateItem(container, position);
                if (position == 1 && item instanceof FindUserFacebookFragment) {
                    findUserFacebookFragment = (FindUserFacebookFragment) item;
                }
                return item;
            }
        };

        return mAdapter;
    }

}
