/*
 * Hosts a NearbyRestaurantFragment in the main content frame, plus a toolbar spinner that switches
 * between the place named by the "name" extra and the bookmarked list. The spinner starts hidden
 * and is shown or read through setShowSpinner and getSpinnerPosition. Spinner changes, filter
 * results, permission outcomes and a successful result for request 666666 are passed to the
 * fragment, which is looked up by the tag "NearbyRestaurantFragment" or by the content frame.
 * Photo upload requests go to PhotoPickerHelper for the given place.
 */
package com.norvitix.snap.activity.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.widget.ToolbarSpinnerAdapter;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import android.support.v4.app.FragmentManager;
import unnamed.PhotoPickerHelper;

public class NearbyActivity extends OpenSnapFilterActivty implements NearbyRestaurantFragment.InteractionListener, UploadPhotoHost {

    public final static int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public final static int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;
    public final static int REQUEST_CODE_NEARBY_CHANGE_LIVING_CITY = 63333;

    private File mTempPhotoFile;
    private PoiModel mPoiNewPhoto;
    private NearbyRestaurantFragment mNearbyListFragment;
    /**
     * Counts onItemSelected calls so the listener can skip the first one, which the spinner fires
     * for its initial selection.
     */
    private int eventCheck = 0;
    private Spinner spinnerNav;
    private View mSpinnerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbarNearby);
        setSupportActionBar(mToolBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The spinner view is added to the toolbar but stays hidden until setShowSpinner(true).
        mSpinnerContainer = LayoutInflater.from(this).inflate(R.layout.toolbar_spinner_item, mToolBar, false);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        );
        mToolBar.addView(mSpinnerContainer, lp);
        mSpinnerContainer.setVisibility(View.GONE);

        spinnerNav = (Spinner) mSpinnerContainer.findViewById(R.id.spinner_nav);
        // getExtras() is dereferenced directly, so the launching intent must carry extras with
        // "name" set or this throws NullPointerException.
        String name = this.getIntent().getExtras().getString("name");
        // Entry 0 is the place name and entry 1 the bookmarked list; the position passed to
        // onSpinnerChanged indexes this array.
        String[] title = {name,
                getString(R.string.nearby_bookmarked)};

        ToolbarSpinnerAdapter adapter = new ToolbarSpinnerAdapter(new ArrayList<>(Arrays.asList(title)), this);

        spinnerNav.setAdapter(adapter);
        getSupportActionBar().setTitle(name);

        // The toolbar title stays hidden; setShowSpinner(false) turns it back on.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        spinnerNav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                FragmentManager fm = getSupportFragmentManager();
                // The first call raises eventCheck to 1 and is not forwarded. eventCheck is never
                // reset, so every later selection reaches the fragment.
                eventCheck += 1;
                if (fm != null && eventCheck > 1 && mNearbyListFragment != null) {
                    mNearbyListFragment.onSpinnerChanged(spinnerNav, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Whenever the back stack changes and a NearbyRestaurantFragment is the visible content
        // again, onFragmentResume is called on it.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                if ( fm != null ) {
                    Fragment fragment = fm.findFragmentById(R.id.framelayoutMainContent);
                    if (fragment instanceof NearbyRestaurantFragment) {
                        ((NearbyRestaurantFragment)fragment).onFragmentResume();
                    }
                }
            }
        });

        // After recreation the fragment manager has already restored the fragment, so that
        // instance is reused. The cast assumes that whatever sits in the frame is a
        // NearbyRestaurantFragment.
        if(getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent) != null){
            mNearbyListFragment = ((NearbyRestaurantFragment)getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent));
        } else {
            mNearbyListFragment = NearbyRestaurantFragment.newInstance(name);
        }
        // replace runs in both cases, so a restored fragment is replaced by itself and gets the
        // tag that setFilter, requestPermissions and onActivityResult look up.
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayoutMainContent, mNearbyListFragment, "NearbyRestaurantFragment").commit();

    }

    @Override
    public void setFilter(Filter filter, int requestCode) {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NearbyRestaurantFragment");

        // Only filter results with SearchPoiRequestCode are applied. Other codes are ignored.
        if (fragment != null && requestCode == SearchPoiRequestCode) {
            if (fragment instanceof NearbyRestaurantFragment) {
                ((NearbyRestaurantFragment) fragment).setPoiFilter(filter);
            }
        }
    }

    @Override
    public void requestPermissions(boolean isGranted) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NearbyRestaurantFragment");

        // A granted permission starts the nearby request; a refusal makes the fragment show its
        // no-GPS-permission state.
        if (fragment instanceof NearbyRestaurantFragment) {
            if (isGranted) {
                ((NearbyRestaurantFragment) fragment).initRequestNearBy();
            } else {
                ((NearbyRestaurantFragment) fragment).showNoGPSPermission();

            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The nearby request reruns only on a successful result.
        if (requestCode == 666666 && resultCode == RESULT_OK) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("NearbyRestaurantFragment");
            if (fragment instanceof NearbyRestaurantFragment) {
                ((NearbyRestaurantFragment) fragment).initRequestNearBy();
            }
        }
    }

    // Photo uploading
    @Override
    public void startUploadPhoto(PoiModel poiForNewPhoto, String source) {
        PhotoPickerHelper.launchForPoi(this, poiForNewPhoto);
    }

    @Override
    public void setShowSpinner(boolean isShow){
        // Title and spinner are shown alternately: showing the spinner hides the title, and hiding
        // the spinner shows the title again.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(!isShow);
        }

        if (isShow){
            mSpinnerContainer.setVisibility(View.VISIBLE);
        } else {
            mSpinnerContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public int getSpinnerPosition(){
        // 0 means the place entry and 1 the bookmarked entry; AdapterView.INVALID_POSITION comes
        // back if nothing is selected.
        return spinnerNav.getSelectedItemPosition();
    }
}
