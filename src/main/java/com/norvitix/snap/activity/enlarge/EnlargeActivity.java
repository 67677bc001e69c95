/*
 * Shows a swipeable pager of photos passed in the launching intent and keeps the toolbar title and
 * analytics in step with the current page. onCreate reads the photo list, start position, scroll
 * action and three tracking strings from the extras, then fills the inner
 * FragmentStatePagerAdapter. A page listener and an app-bar offset listener both look up the
 * current EnlargeContentContainerFragment to set the title, and pulling past a page can launch
 * Sr2Activity or AllPhotosActivity depending on the ScrollAction. The field position is shared by
 * the page listener, deletion callback and title code and must stay inside the adapter's data
 * list, whose parallel downloaded flags resetDownloaded rebuilds whenever that list changes.
 */
package com.norvitix.snap.activity.enlarge;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.spam.MoreReasonFragment;
import com.norvitix.snap.activity.enlarge.spam.ReportSpamFragment;
import com.norvitix.snap.activity.sr2.AllPhotosActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.OpenSnapToolbar;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import unnamed.SnapApiClient;

/**
 * Both fragment callbacks end here: spam-reason text is forwarded to the ReportSpamFragment, and
 * photo load and delete events update the pager data.
 */
public class EnlargeActivity extends OpenSnapSuperActivity implements  MoreReasonFragment.onFragmentInteraction,EnlargeContentContainerFragment.onFragmentInteraction {

    private ViewPager mViewPager;
    private EnlargePagerAdapter mEnlargePagerAdapter;
    /**
     * Chooses what a pull past the current page launches; fromInteger maps 0 to 4 onto the
     * constants in declaration order, matching ordinal(), and returns null for any other value.
     */
    public enum ScrollAction{
        NONE,
        SR2,
        ImageList,
        SR2_Menu,
        HomeCooking;
        public static ScrollAction fromInteger(int i) {
            switch(i) {
                case 0:
                    return NONE;
                case 1:
                    return SR2;
                case 2:
                    return ImageList;
                case 3:
                    return SR2_Menu;
                case 4:
                    return HomeCooking;
            }
            return null;
        }
    }
    private ScrollAction mScrollAction;
    private Bundle mBundle;
    /**
     * Counts onPageScrolled calls with zero pixel offset since the last page selection or trigger;
     * more than four such calls counts as a deliberate pull.
     */
    private int mPagerOffersetCount = 0;
    /**
     * Suppresses tracking in onPageSelected while onCreate is still setting up the pager.
     */
    private boolean mFirstTime;
    private AppBarLayout mAppBarLayout;

    /**
     * Index of the current page in the adapter's data; updated by onPageSelected and deletePhoto.
     */
    int position;

    /**
     * Tracking strings from the extras: an event is sent only when track1 is non-empty, track3 is
     * added only when non-empty, and track2 equal to RelatedPhoto switches the tracked screen
     * name.
     */
    private String track1 = "";
    private String track2  = "";
    private String track3  = "";

    private boolean fromPhotoRelated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enlarge);
        mFirstTime = true;

        // attach and setup toolbar
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        OpenSnapToolbar toolbar = (OpenSnapToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));


        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)
                toolbar.getLayoutParams();

        // On API 18 and up the toolbar scrolls away with the content and returns on any downward
        // scroll; below that only the enter-always flag is set.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }

        //Initialize the Pager
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mEnlargePagerAdapter = new EnlargePagerAdapter(getSupportFragmentManager());

        //Show the back key
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes through onBackPressed and
        // setup stops here.
        if (bundle == null){
            onBackPressed();
            return;
        }

        mBundle = bundle;

        String preload = bundle.getString("preload","");
        position = bundle.getInt("position", 0);
        // Defaults to NONE's ordinal, 0, when the extra is absent.
        mScrollAction = ScrollAction.fromInteger(bundle.getInt("scrollAction",ScrollAction.NONE.ordinal()));
        track1 = bundle.getString("track1", "");
        track2 = bundle.getString("track2", "");
        track3 = bundle.getString("track3", "");

        if (track2.equals("RelatedPhoto")) {
            fromPhotoRelated = true;
        } else {
            fromPhotoRelated = false;
        }

        // called on page scroll, support scroll to trigger SR2 and home cooking
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // NONE disables the pull triggers, so the counter never grows.
                if(mScrollAction == ScrollAction.NONE) return;

                if( positionOffsetPixels == 0 ) {
                    mPagerOffersetCount ++;
                }

                // Fires on the fifth zero-offset call, except on page 0 unless it is the only
                // page; e.g. with three photos, pulling on index 0 never triggers, while on index
                // 2 the fifth settled call does. The counter resets so the action does not repeat
                // on every following call.
                if( mPagerOffersetCount > 4 && position != 0 ||
                        mPagerOffersetCount > 4 && mEnlargePagerAdapter.data.size() == 1) {
                    mPagerOffersetCount = 0;

                    PhotoModel photoModel = mEnlargePagerAdapter.data.get(position);
                    if( photoModel != null ) {
                        // SR2 and SR2_Menu both open Sr2Activity and differ only in subPage 1 or
                        // 2; ImageList and HomeCooking both go to onImageListTriggeredByScroll,
                        // which picks its branch from the photo's type.
                        if(mScrollAction == ScrollAction.SR2) {
                            onSR2TriggeredByScroll(photoModel, 1);
                        } else if(mScrollAction == ScrollAction.SR2_Menu) {
                            onSR2TriggeredByScroll(photoModel, 2);
                        } else if(mScrollAction == ScrollAction.ImageList) {
                            onImageListTriggeredByScroll(photoModel);
                        } else if(mScrollAction == ScrollAction.HomeCooking) {
                            onImageListTriggeredByScroll(photoModel);
                        }
                    }

                }
            }

            @Override
            public void onPageSelected(int position) {
                // A newly selected page starts the pull count afresh.
                mPagerOffersetCount = 0;
                EnlargeActivity.this.position = position;

                if(!mFirstTime) {
                    if (fromPhotoRelated) {
                        AnalyticsTracker.getInstance().trackScreen(EnlargeActivity.this,".PhotoRelated");
                    } else {
                        AnalyticsTracker.getInstance().trackScreen(EnlargeActivity.this,".PhotoEnlarge");
                    }

                    if(!track1.equals("")) {
                        if(!track3.equals("")) {
                            AnalyticsTracker.getInstance().trackEvent(
                                    EnlargeActivity.this,
                                    track1, track2, track3);

                        } else {
                            AnalyticsTracker.getInstance().trackEvent(
                                    EnlargeActivity.this,
                                    track1, track2);
                        }
                    }
                }
                // update action bar title
                if(position < mEnlargePagerAdapter.data.size()) {
                    int currentIndex = mViewPager.getCurrentItem();
                    // instantiateItem returns the fragment the adapter already holds for that
                    // index, or creates one, so the activity can read the page's photo without
                    // keeping its own references.
                    Fragment currentFragment = (Fragment) mEnlargePagerAdapter.instantiateItem(mViewPager, currentIndex);
                    if (currentFragment != null && currentFragment instanceof EnlargeContentContainerFragment) {
                        EnlargeContentContainerFragment contentContainerFragment = (EnlargeContentContainerFragment) currentFragment;
                        if(contentContainerFragment.getPhoto() != null && contentContainerFragment.getPhoto().Author != null) {
                            // The title is the author's username with the enlarge_s_photo string
                            // appended.
                            onUpdateActionBarTitle(contentContainerFragment.getPhoto().Author.Username +
                                    getString(R.string.enlarge_s_photo));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // listener for app bar layout offset change to update title bar
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Exceptions here are printed and swallowed, so a failed lookup during a layout
                // pass does not end the activity.
                try {
                    // Offset 0 means the app bar is fully expanded, and only then is the title
                    // recomputed: a fragment that reports shouldChangeHeaderTitle gets the
                    // related-photo title, otherwise the author title is restored.
                    if (i == 0) {
                        int currentIndex = mViewPager.getCurrentItem();
                        Fragment currentFragment = (Fragment) mEnlargePagerAdapter.instantiateItem(mViewPager, currentIndex);
                        if (currentFragment != null && currentFragment instanceof EnlargeContentContainerFragment) {

                            EnlargeContentContainerFragment contentContainerFragment = (EnlargeContentContainerFragment) currentFragment;
                            if(contentContainerFragment.shouldChangeHeaderTitle()){
                                onUpdateActionBarTitle(EnlargeActivity.this.getString(R.string.enlarge_related_photo));
                            }else if(position < mEnlargePagerAdapter.data.size() && mEnlargePagerAdapter.data.get(position).Author != null){
                                updateTitlebar();
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

        ArrayList<PhotoModel> photos = mBundle.getParcelableArrayList("photos");
        // A missing list becomes empty, so getCount returns 0 and the title checks below fail.
        mEnlargePagerAdapter.data = photos != null ? photos : new ArrayList<PhotoModel>();
        // Must follow the data assignment, because downloaded is sized from data and getItem reads
        // both lists by the same index.
        mEnlargePagerAdapter.resetDownloaded();
        mViewPager.setAdapter(mEnlargePagerAdapter);
        mEnlargePagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position);
        // Cleared only after setCurrentItem, so a page selection fired during setup skips
        // tracking.
        mFirstTime = false;

        if(position < mEnlargePagerAdapter.data.size() && mEnlargePagerAdapter.data.get(position).Author != null) {
            updateTitlebar();
        }

    }

    /**
     * Callers must first check that position lies inside data and that the photo has an Author;
     * each call site does so.
     */
    private void updateTitlebar(){
        onUpdateActionBarTitle(mEnlargePagerAdapter.data.get(position).Author.Username +
                getString(R.string.enlarge_s_photo));
    }

    // callback to start sr2
    public void onSR2TriggeredByScroll(PhotoModel model, int subpage) {
        // Photos without a POI cannot open Sr2Activity, so the trigger is ignored.
        if( model.Poi == null ) return;

        // track scroll to trigger SR2 action
        AnalyticsTracker.getInstance().trackEvent(this, "SR2.Source", "Enlarge.Photo", String.format("POIID: %s; CityID:%s",
                model.Poi.OrPoiId + "", model.Poi.CityId + ""));

        Intent intent = new Intent();
        intent.setClass(this, Sr2Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", model.Poi.Name);
        bundle.putInt("poiId", model.Poi.OrPoiId);
        bundle.putInt("page", 1);
        bundle.putInt("subPage",subpage);
        bundle.putString("regionId", model.Poi.OrRegionId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // callback to open image list
    public void onImageListTriggeredByScroll(PhotoModel model) {
        Intent intent = new Intent();
        intent.setClass(this, AllPhotosActivity.class);
        intent.putExtra("previousPage", AllPhotosActivity.FROM_ENLARGE);
        Bundle bundle = new Bundle();
        // Type 12 lists photos by unOfficialPoi's id, type 11 by the POI's SnapPoiId with its
        // region, and any other type opens a home-cooking list keyed only by the author.
        if(model.photoPoiType == 12) {
            AnalyticsTracker.getInstance().trackEvent(
                    this,
                    "Enlarge.Photo", "ViewAll", "Profile.XPOI");

            bundle.putString("name", model.unOfficialPoi.name);
            bundle.putInt("unverifiedPoi", model.unOfficialPoi.poiId);
            bundle.putInt("page", 1);
            // The list opens either way; the author ids are passed only when an Author exists.
            if(model.Author != null) {
                bundle.putString("snap_user_id", model.Author.SnapUserId);
                bundle.putString("sso_user_id", model.Author.SSOUserId);
            }
            intent.putExtras(bundle);
            startActivity(intent);

        } else if(model.photoPoiType == 11) {
            AnalyticsTracker.getInstance().trackEvent(
                    this,
                    "Enlarge.Photo", "ViewAll", "Profile.POI");
            bundle.putString("name", model.Poi.Name);
            bundle.putInt("poiId", model.Poi.SnapPoiId);
            bundle.putInt("page", 1);
            bundle.putString("regionId", model.Poi.OrRegionId);
            if(model.Author != null) {
                bundle.putString("snap_user_id", model.Author.SnapUserId);
                bundle.putString("sso_user_id", model.Author.SSOUserId);
            }
            intent.putExtras(bundle);
            startActivity(intent);

        } else {
            AnalyticsTracker.getInstance().trackEvent(
                    this,
                    "Enlarge.Photo", "ViewAll", "Profile.Homecook");

            // Without an Author no list opens, although the event above has already been tracked.
            if(model.Author != null) {
                bundle.putBoolean("isHomeCooking", true);
                bundle.putString("sso_user_id", model.Author.SSOUserId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, including each return from an activity launched by a pull.
        if (fromPhotoRelated) {
            AnalyticsTracker.getInstance().trackScreen(this,".PhotoRelated");
        } else {
            AnalyticsTracker.getInstance().trackScreen(this,".PhotoEnlarge");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to the back button
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow behaves like Back, so a stacked fragment is popped before the activity
            // closes.
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }


    private void sendReloadBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.norvitix.snap.profile.reload");
        Bundle bundle = new Bundle();
        // Reads the photo at position, so it must run before position or data change; deletePhoto
        // calls it first.
        bundle.putString("snapphotoid", mEnlargePagerAdapter.data.get(position).SnapPhotoId);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Back-stack fragments close one per press; the activity finishes only when none remain.
        if ( getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();

    }


    public void onUpdateActionBarTitle(String title) {
        // The app bar calls this on each layout: setting an unchanged title would ask for a new
        // layout every time, so the screen would never stop laying itself out.
        if (getSupportActionBar() != null && !title.equals(String.valueOf(getSupportActionBar().getTitle()))) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onFragmentMoreReasonInteraction(String reason) {
        // The reason is passed only if a ReportSpamFragment is attached under its tag; otherwise
        // it is dropped.
        Fragment resonFrag = getSupportFragmentManager().findFragmentByTag(ReportSpamFragment.TAG);
        if (resonFrag != null && resonFrag instanceof ReportSpamFragment){
            ReportSpamFragment frag = (ReportSpamFragment)resonFrag;
            frag.setReason(reason);
        }
    }

    @Override
    public void onPhotoDeleted(PhotoModel photo) {
        deletePhoto(photo);
    }

    @Override
    public void onPhotoReceived(PhotoModel photo) {
        // Matches by SnapPhotoId ignoring case, replaces each matching entry and marks it
        // downloaded, so a recreated page fragment receives the flag.
        for (int i = 0; i < mEnlargePagerAdapter.data.size() ;++i ) {
            if (mEnlargePagerAdapter.data.get(i).SnapPhotoId.equalsIgnoreCase(photo.SnapPhotoId)){
                mEnlargePagerAdapter.data.set(i,photo);
                mEnlargePagerAdapter.downloaded.set(i,true);
            }
        }
        if(position < mEnlargePagerAdapter.data.size() && mEnlargePagerAdapter.data.get(position).Author != null) {
            updateTitlebar();
        }
    }

    protected void deletePhoto(PhotoModel photo) {
        // The server delete comes first; the pager changes only in onSuccess, and a failure leaves
        // the screen as it was.
        SnapApiClient.getInstance().deletePhoto(this, photo.SnapPhotoId
                , new ApiCallback<Boolean>() {

                    @Override
                    public void onSuccess(int statusCode, int subStatusCode, byte[] responseBody,
                                          Boolean result) {
                        try{
                            // Keeps the deleted index, since position moves to a neighbour before
                            // removal. E.g. with four photos and index 1 deleted, the pager moves
                            // to 2, item 1 is removed, the neighbour is now at index 1, and
                            // position is set back to 1 without animation; deleting index 3 moves
                            // to 2, which keeps its index.
                            int origPosition = position;
                            sendReloadBroadcast();
                            // With a single photo there is no neighbour to move to, so the screen
                            // closes instead.
                            if (mEnlargePagerAdapter.data.size() > 1) {
                                // move to a neighbouring photo before removing the deleted one
                                if (position == mEnlargePagerAdapter.data.size() - 1) {
                                    position--;
                                }else {
                                    position++;
                                }
                                mViewPager.setCurrentItem(position);
                                ArrayList<PhotoModel> dataList = mEnlargePagerAdapter.data;
                                dataList.remove(origPosition);
                                mEnlargePagerAdapter.data = dataList;

                                // The flags are rebuilt all false because removal shifts indices
                                // and the old flags would no longer line up with data.
                                mEnlargePagerAdapter.resetDownloaded();
                                // Because getItemPosition returns POSITION_NONE, this recreates
                                // every page fragment from the shortened list.
                                mEnlargePagerAdapter.notifyDataSetChanged();
                                if (position > origPosition) {
                                    position = origPosition;
                                    mViewPager.setCurrentItem(position, false);
                                }
                            } else {
                                onBackPressed();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, int subStatusCode, Exception exception,
                                          Boolean result) {
                    }
                });
    }

    /**
     * Keeps data and downloaded as parallel lists by index; any code that replaces data must then
     * call resetDownloaded.
     */
    class EnlargePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<PhotoModel> data = new ArrayList<>();
        public ArrayList<Boolean> downloaded = new ArrayList<>();

        public EnlargePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void resetDownloaded() {
            downloaded = new ArrayList<>();

            while(downloaded.size() < data.size()) {
                downloaded.add(false);
            }
        }

        @Override
        public int getCount() {
            if( data == null ) return 0;

            return data.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets its photo, index and downloaded flag, so downloaded must be at least
            // as long as data.
            return EnlargeContentContainerFragment.newInstance(data.get(position), position ,downloaded.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
                // Always returning POSITION_NONE makes notifyDataSetChanged rebuild every page,
                // which deletePhoto needs after items shift.
                return POSITION_NONE;
        }

    }
}
