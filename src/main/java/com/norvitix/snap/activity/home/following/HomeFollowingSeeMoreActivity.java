/*
 * Shows the tapped photo and its neighbours in a swipeable pager, one fragment per photo model
 * passed in the launching intent along with the start position. Each selection of a different
 * photo is announced by a local broadcast carrying the old and new photo ids. When the screen
 * pauses after at least one such swipe, a second broadcast tells listeners to refresh their UI.
 * When scrolling stops, the fragment of the settled page is reset.
 */
package com.norvitix.snap.activity.home.following;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.StringUtils;

public class HomeFollowingSeeMoreActivity extends OpenSnapSuperActivity  {

    private ViewPager seeMoreViewPager;
    private SeeMoreFragmentAdapter seeMoreFragmentAdapter;
    private String previousSnapPhotoId;
    private String nextSnapPhotoId;
    private ArrayList<PhotoModel> photoModels;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_following_see_more);

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                photoModels = getIntent().getExtras().getParcelableArrayList("photoModels");
                // -1 marks a missing position. A present position must be a valid index into
                // photoModels, or the lookup below throws.
                position = getIntent().getExtras().getInt("position", -1);
            }
        }
        if (photoModels == null || position == -1) {
            finish();
            return;
        }

        // Seeded with the start photo so that selecting the start page, as setCurrentItem may do,
        // sends no broadcast.
        previousSnapPhotoId =  photoModels.get(position).SnapPhotoId;
        seeMoreViewPager = (ViewPager)findViewById(R.id.see_more_view_pager);
        seeMoreFragmentAdapter = new SeeMoreFragmentAdapter(getSupportFragmentManager());
        seeMoreViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Shadows the activity's position: it holds the page index last reported by
            // onPageScrolled, which is the settled page once scrolling goes idle.
            int position;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                this.position = position;
            }

            @Override
            public void onPageSelected(int position)
            {
                // Each selection of another photo broadcasts the pair (from, to), then makes the
                // new page the "from" of the next swipe.
                if (TextUtils.equals(photoModels.get(position).SnapPhotoId, previousSnapPhotoId)) {
                    return;
                }
                nextSnapPhotoId = photoModels.get(position).SnapPhotoId;
                Intent intent = new Intent("broadcast_see_more_swipe");
                intent.putExtra("snapPhotoId", previousSnapPhotoId);
                intent.putExtra("targetSnapPhotoId", nextSnapPhotoId);
                previousSnapPhotoId = nextSnapPhotoId;
                LocalBroadcastManager.getInstance(HomeFollowingSeeMoreActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //reset the fragment of the settled page
                    if (seeMoreFragmentAdapter != null && seeMoreViewPager != null) {
                        try {
                            // Looks up the page's fragment by tag and, if none is found, falls
                            // back to the adapter's instantiateItem for that position. Any
                            // exception in the lookup, cast or reset is ignored, so a failed reset
                            // leaves the page as it was.
                            String name = "android:switcher:" + seeMoreViewPager.getId() + ":" + position;
                            HomeFollowingSeeMoreFragment fragment = (HomeFollowingSeeMoreFragment) getSupportFragmentManager().findFragmentByTag(name);
                            if (fragment == null) {
                                fragment = (HomeFollowingSeeMoreFragment)seeMoreFragmentAdapter.instantiateItem(seeMoreViewPager, position);
                            }
                            fragment.reset();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
        // data must be set before setAdapter because the pager reads getCount when the adapter is
        // attached. setCurrentItem then jumps to the tapped photo.
        seeMoreFragmentAdapter.data = photoModels;
        seeMoreViewPager.setAdapter(seeMoreFragmentAdapter);
        seeMoreViewPager.setCurrentItem(position);
    }

    @Override
    protected void onPause()
    {
        // nextSnapPhotoId is set only in onPageSelected, so this UI broadcast goes out only if the
        // user moved to another photo.
        if (!StringUtils.isEmpty(nextSnapPhotoId)) {
            Intent intent = new Intent("broadcast_see_more_swipe_ui");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after super, which finishes the activity, so the fade applies to the closing
        // transition.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }




    // ==============================================
    // viewPagerAdapter
    // ==============================================
    class SeeMoreFragmentAdapter extends FragmentStatePagerAdapter  {

        /**
         * Starts empty and is replaced by the activity's list before the adapter is attached.
         * getItem builds a new fragment for the photo at each requested position.
         */
        public ArrayList<PhotoModel> data = new ArrayList<PhotoModel>();

        public SeeMoreFragmentAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return HomeFollowingSeeMoreFragment.newInstance(data.get(position));
        }

        @Override
        public int getCount()
        {
            if (data == null) {
                return 0;
            }
            return data.size();
        }


    }
}
