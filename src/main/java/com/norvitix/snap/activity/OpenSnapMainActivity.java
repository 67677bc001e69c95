package com.norvitix.snap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.search.SearchFragment;
import com.norvitix.snap.activity.search.SearchKeywordFragment;
import com.norvitix.snap.activity.search.filter.CuisinessFragment;
import com.norvitix.snap.activity.search.filter.DistrictsFragment;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.LandmarkFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.UnreadMsgModel;

import java.util.ArrayList;

import unnamed.MainNavigationType;
import unnamed.PhotoPickerHelper;
import unnamed.UserPrefs;

/**
 * The main screen: a toolbar, the navigation drawer and the screen its selected row shows (Home,
 * Explore, Find users, Settings; Upload photo and Profile open their own screens). Extras of the
 * starting intent: "show_news_feed" opens Home on the news feed, "back_to_search" opens Explore;
 * a data URI (a deep link the app was started with) is handed to the deep link screen.
 * Explore's keyword box and its district, landmark and cuisine pickers hand their choices to
 * this activity, which passes them on to the Explore screen (SearchFragment).
 */
public class OpenSnapMainActivity extends OpenSnapSuperActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, SearchKeywordFragment.onFragmentInteraction,
        DistrictsFragment.onFragmentInteraction, LandmarkFragment.onFragmentInteraction,
        CuisinessFragment.onFragmentInteraction {

    /*
     * The drawer's screens are named here instead of referenced: each of them reaches back to
     * this activity, and naming them keeps the main screen apart from the features' classes
     * (Explore aside, whose pickers' choices this activity hands to it).
     */
    private static final String HOME_FRAGMENT = "com.norvitix.snap.activity.home.HomeFragment";
    private static final String SEARCH_FRAGMENT = "com.norvitix.snap.activity.search.SearchFragment";
    private static final String FIND_USER_FRAGMENT = "com.norvitix.snap.activity.finduser.FindUserFragment";
    private static final String SETTING_FRAGMENT = "com.norvitix.snap.activity.setting.SettingFragment";
    private static final String PROFILE_ACTIVITY = "com.norvitix.snap.activity.profile.ProfileActivity";
    private static final String DEEP_LINK_ACTIVITY = "com.norvitix.snap.activity.splashscreen.DeepLinkActivity";

    /** The latest unread notification counts, handed to the notifications screen. */
    public UnreadMsgModel mUnReadMsgModel;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private View mCameraButton;
    private boolean mEnableSocialCallback;
    private boolean mEnableSocialWeiboCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_snap_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mCameraButton = findViewById(R.id.main_camera_button);
        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerHelper.launch(OpenSnapMainActivity.this);
            }
        });

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // Picked before the drawer delivers its first selection, which happens once the
        // fragment's activity is created.
        if (savedInstanceState == null && getIntent().getBooleanExtra("back_to_search", false)) {
            mNavigationDrawerFragment.setCurrentPosition(1);
        }
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        if (savedInstanceState == null && getIntent().getData() != null) {
            Intent deepLink = new Intent(Intent.ACTION_VIEW, getIntent().getData());
            deepLink.setClassName(this, DEEP_LINK_ACTIVITY);
            if (getIntent().getExtras() != null) {
                deepLink.putExtras(getIntent().getExtras());
            }
            startActivity(deepLink);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        MainNavigationItem item = drawer.getNavigationItemByIndex(position);
        if (item == null) {
            return;
        }
        MainNavigationType type = item.NavigationItemType;
        if (type == MainNavigationType.UploadPhoto) {
            PhotoPickerHelper.launch(this);
        } else if (type == MainNavigationType.Profile) {
            Intent profile = new Intent();
            profile.setClassName(this, PROFILE_ACTIVITY);
            profile.putExtra("sso_user_id", UserPrefs.getSsoUserId());
            profile.putExtra("snap_user_id", UserPrefs.getUserId());
            profile.putExtra("user_name", UserPrefs.getName());
            startActivity(profile);
        } else if (type == MainNavigationType.Home) {
            Bundle args = new Bundle();
            args.putBoolean("show_news_feed", getIntent().getBooleanExtra("show_news_feed", false));
            showScreen(HOME_FRAGMENT, "HomeFragment", args);
        } else if (type == MainNavigationType.Explore) {
            showScreen(SEARCH_FRAGMENT, "SearchFragment", new Bundle());
        } else if (type == MainNavigationType.FindUsers) {
            showScreen(FIND_USER_FRAGMENT, "FindUserFragment", new Bundle());
        } else if (type == MainNavigationType.Settings) {
            showScreen(SETTING_FRAGMENT, "SettingFragment", new Bundle());
        }
    }

    /** Shows the screen in the content frame, unless it is showing already. */
    private void showScreen(String className, String tag, Bundle args) {
        Fragment current = getSupportFragmentManager().findFragmentByTag(tag);
        if (current != null && current.isVisible()) {
            return;
        }
        // Only Home shows the camera button, and Home turns it on itself.
        showCameraBtn(false);
        Fragment fragment = Fragment.instantiate(this, className, args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment, tag)
                .commitAllowingStateLoss();
    }

    public void showCameraBtn(boolean show) {
        mCameraButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** While on, results of sign-in screens started for the current screen are passed to it. */
    public void setEnableSocialCallback(boolean enable) {
        mEnableSocialCallback = enable;
    }

    public void setEnableSocialWeiboCallback(boolean enable) {
        mEnableSocialWeiboCallback = enable;
    }

    public void updateUnreadActivityCount(UnreadMsgModel model) {
        mUnReadMsgModel = model;
        if (model != null && mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.updateUnreadActivityCount(model.unreadActivityCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mEnableSocialCallback || mEnableSocialWeiboCallback) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_content);
            if (current != null) {
                current.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            // The cuisine and landmark pickers hand their selection over on back, before
            // super.onBackPressed removes them.
            Fragment f = getSupportFragmentManager().findFragmentByTag("CuisinesFragment");
            if (f instanceof CuisinessFragment) {
                ((CuisinessFragment) f).onBackPressed();
            } else {
                f = getSupportFragmentManager().findFragmentByTag(LandmarkFragment.TAG);
                if (f instanceof LandmarkFragment) {
                    ((LandmarkFragment) f).onBackPressed();
                }
            }
            super.onBackPressed();
        }
    }

    /** The Explore screen, when it is the one in the content frame. */
    private SearchFragment searchScreen() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("SearchFragment");
        return f instanceof SearchFragment ? (SearchFragment) f : null;
    }

    @Override
    public void onFragmentKeywordInteraction(SearchTipItemModel model) {
        if (searchScreen() != null) {
            searchScreen().setKeyword(model);
        }
    }

    @Override
    public void onFragmentDistrictInteraction(DistrictsModel districtModel) {
        if (searchScreen() != null) {
            searchScreen().setDistrict(districtModel);
        }
    }

    @Override
    public void onFragmentLandmarkInteraction(ArrayList<LandmarkModel> landmarks) {
        if (searchScreen() != null) {
            searchScreen().setLandmark(landmarks);
        }
    }

    @Override
    public void onFragmentCuisinesInteraction(ArrayList<SubCuisinesModel> selectedSubCuisines) {
        if (searchScreen() != null) {
            searchScreen().setCuisines(selectedSubCuisines);
        }
    }

    /** A picker's filter button searches at once with the picker's criteria. */
    @Override
    public void onFragmentLandmarkFilterDone(Filter filter) {
        if (searchScreen() != null) {
            searchScreen().searchWithFilter(filter);
        }
    }

    @Override
    public void onFragmentCuisinesFilterDone(Filter filter) {
        if (searchScreen() != null) {
            searchScreen().searchWithFilter(filter);
        }
    }
}
