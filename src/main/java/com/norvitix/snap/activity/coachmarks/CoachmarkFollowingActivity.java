/*
 * Runs a three-page swipeable walkthrough in which each page plays a frame animation and then
 * advances the pager on its own. The activity holds references to the three page fragments, set by
 * the adapter, so a page change can stop every animation and start only the selected one. Each
 * fragment reports the end of its animation through onCoacheAnimationFinish. That moves to the
 * next page or, after the last, reveals the button that records the walkthrough as seen and closes
 * the screen. Back presses are ignored, so that button is the only way out.
 */
package com.norvitix.snap.activity.coachmarks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.PageControl;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class CoachmarkFollowingActivity extends OpenSnapSuperActivity implements CoachmarkFollowingSubFragment.OnFragmentInteractionListener {

    private CoachmarkFollowingPagerAdapter mCoachmarkFollowingPagerAdapter;
    private ViewPager mViewPager;
    private CoachmarkFollowingSubFragment likeFragment;
    private CoachmarkFollowingSubFragment bookmarkFragment;
    private CoachmarkFollowingSubFragment moreFragment;
    private Button nextBtn;
    private PageControl pageControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coachmark_following);

        nextBtn = (Button) this.findViewById(R.id.button);
        pageControl = (PageControl) this.findViewById(R.id.pageControl);
        // Create an adapter that when requested, will return a fragment representing an object in
        // the collection.
        //
        // ViewPager and its adapters use support library fragments, so we must use
        // getSupportFragmentManager.
        mCoachmarkFollowingPagerAdapter = new CoachmarkFollowingPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager, attaching the adapter.
        mViewPager = (ViewPager) this.findViewById(R.id.pager);
        mViewPager.setAdapter(mCoachmarkFollowingPagerAdapter);
        // With three pages, a limit of 3 keeps every page fragment alive, so the stored references
        // stay attached while the user moves between pages.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // stop itself and other page
                if (likeFragment != null) {
                    likeFragment.stopAnim();
                }
                if (bookmarkFragment != null) {
                    bookmarkFragment.stopAnim();
                }
                if (moreFragment != null) {
                    moreFragment.stopAnim();
                }

                // Page 0 starts through its autoStart argument instead, since the pager fires no
                // selection event for the first page shown.
                switch (position) {
                    case 0:
                        if (likeFragment != null)
                            likeFragment.playAnim();
                        break;
                    case 1:
                        if (bookmarkFragment != null)
                            bookmarkFragment.playAnim();
                        break;
                    case 2:
                        if (moreFragment != null)
                            moreFragment.playAnim();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // The three dots match the adapter's three pages.
        pageControl.initSize(3);
        pageControl.setViewPager(mViewPager);
        nextBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the button while pressed and restores it on release. Returning false lets
                // the click listener still receive the tap.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setAlpha(0.5f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setAlpha(1f);
                        break;
                    }
                }
                return false;
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the seen flag under this class's name, the same key callers can test with
                // CoachmarkManager.isCoachmarkDisplayed.
                CoachmarkManager.setCoachmarkDisplayed(
                        CoachmarkFollowingActivity.this, CoachmarkFollowingActivity.class.getName()
                );
                finish();
            }
        });
    }

    /**
     * Left empty so back does nothing and the walkthrough can only be closed with the next button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCoacheAnimationFinish(int pos) {
        // Example: page 1 finishing moves to page 2. Page 2 finishing gives 3, which is past the
        // last page, so the pager stays put and the button appears instead.
        int next = pos + 1;
        if (next < 3) {
            mViewPager.setCurrentItem(next);
        }

        if (pos == 2) {
            nextBtn.setVisibility(View.VISIBLE);
        }
    }

    public class CoachmarkFollowingPagerAdapter extends FragmentStatePagerAdapter {
        public CoachmarkFollowingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Only page 0 auto-starts its animation; later pages start when onPageSelected picks
            // them. Positions outside 0 to 2 are not requested, because getCount returns 3.
            switch (i) {
                case 0:
                    likeFragment = CoachmarkFollowingSubFragment.newInstance(i, true);
                    return likeFragment;
                case 1:
                    bookmarkFragment = CoachmarkFollowingSubFragment.newInstance(i, false);
                    return bookmarkFragment;
                case 2:
                    moreFragment = CoachmarkFollowingSubFragment.newInstance(i, false);
                    return moreFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages do not pass through getItem, so the fields are also set here.
            Object item = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    likeFragment = (CoachmarkFollowingSubFragment) item;
                    break;
                case 1:
                    bookmarkFragment = (CoachmarkFollowingSubFragment) item;
                    break;
                case 2:
                    moreFragment = (CoachmarkFollowingSubFragment) item;
                    break;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }
    }
}
