/*
 * Hosts the filter screen. On first creation it reads the filter condition, current filter, nearby
 * flag, title and statistics from the launching intent and places a GlobalFilterFragment in the
 * fragment holder; if the intent has no extras it finishes at once. The activity is the listener
 * for that fragment and for the district, landmark and cuisine fragments. Selections from the
 * sub-fragments are found by tag and forwarded to the GlobalFilterFragment, while a finished
 * Filter is packed into a result intent and the activity closes. filterCondition connects creation
 * to the result path, because its type picks the result code.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import java.util.ArrayList;

public class GlobalFilterActivity extends OpenSnapSuperActivity implements GlobalFilterFragment.onFragmentInteraction, DistrictsFragment.onFragmentInteraction, LandmarkFragment.onFragmentInteraction, CuisinessFragment.onFragmentInteraction {

    /**
     * Read from the intent extras both on first creation and on recreation, because
     * onFragmentFilterInteraction needs its type to choose a result code.
     */
    private FilterCondition filterCondition;
    private Filter filter;
    /**
     * fromNearby and filterTitle are used only to build the fragment on first creation. On
     * recreation the fragment manager restores the fragment with its own arguments, so these keep
     * their defaults.
     */
    private boolean fromNearby = false;
    private String filterTitle = "";
    //----------------------------------------------------------------------------------------------
    // Override Function
    //----------------------------------------------------------------------------------------------
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_filter);

        Toolbar toolbar = (Toolbar) findViewById(com.norvitix.snap.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //create new fragment only when savedInstanceState = null, because Android will recreate all active fragments.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                this.filterCondition = bundle.getParcelable("filterCondition");
                this.filter = bundle.getParcelable("filter");
                this.fromNearby = bundle.getBoolean("fromNearby", false);
                this.filterTitle = bundle.getString("filterTitle", "");
                FilterStatisticModel filterStatisticModel = bundle.getParcelable("filterStatistic");

                // The tag "GlobalFilterFragment" is the one every interaction callback below uses
                // to find this fragment again.
                getSupportFragmentManager().beginTransaction().replace(com.norvitix.snap.R.id.fragment_holder, GlobalFilterFragment.newInstance(this.filterCondition, filterStatisticModel, this.filter, this.fromNearby, this.filterTitle), "GlobalFilterFragment").commit();
            } else {
                // Without extras there is no condition to filter on, so the screen closes
                // immediately.
                finish();
            }
        } else if (getIntent().getExtras() != null) {
            // Only filterCondition is read again here, since the result path is the only code in
            // this activity that still needs it.
            this.filterCondition = getIntent().getExtras().getParcelable("filterCondition");
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_global_filter, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed so an open landmark or cuisine fragment can
        // report its selection first. The call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //----------------------------------------------------------------------------------------------
    // Interface interaction
    //----------------------------------------------------------------------------------------------
    @Override public void requestPermissions(boolean sortByDistance) {
        // When sortByDistance is true, the GlobalFilterFragment is told to perform its
        // sort-by-distance click. When it is false, or the fragment is not found, nothing happens.
        Fragment f = getSupportFragmentManager().findFragmentByTag("GlobalFilterFragment");
        if (f instanceof GlobalFilterFragment && sortByDistance) {
            ((GlobalFilterFragment) f).performSortByDistanceClick();
        }
    }

    //
    //override requried because of overridePendingTransition
    //
    @Override
    public void finish() {
        super.finish();
        // This must run right after super.finish() so the closing uses the hold and alpha_out
        // animations. Every close path in this activity, including the result path, goes through
        // here.
        overridePendingTransition(R.anim.hold, R.anim.alpha_out);
    }

    @Override
    public void onBackPressed() {
        // The cuisine fragment is looked up by the literal "CuisinesFragment" and the landmark
        // fragment by LandmarkFragment.TAG. If a cuisine fragment is found, the landmark one is
        // not checked.
        android.support.v4.app.Fragment f = getSupportFragmentManager().findFragmentByTag("CuisinesFragment");
        if(f != null) {
            if(f instanceof CuisinessFragment) {
                ((CuisinessFragment)f).onBackPressed();
            }
        } else {
            f = getSupportFragmentManager().findFragmentByTag(LandmarkFragment.TAG);
            // LandmarkFragment.onBackPressed only pushes its selected landmarks back through
            // onFragmentLandmarkInteraction. It does not pop itself.
            if(f != null && f instanceof LandmarkFragment) {
                ((LandmarkFragment)f).onBackPressed();
            }
        }
        // Runs in every case, after any sub-fragment has reported, and performs the actual pop or
        // close.
        super.onBackPressed();
    }

    @Override public void onFragmentFilterInteraction(Filter filter) {
        // A null filter skips the result entirely, so the caller sees the activity close without a
        // result.
        if (filter != null) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("Filter", filter);
            resultIntent.putExtras(bundle);
            // POI-style types return SearchPoiResultCode and dish types return SearchDishResultCode. Any other type closes
            // without a result. The result key is "Filter", not the "filter" extra read in
            // onCreate.
            if (filterCondition.getFilterType() == FilterCondition.FilterType.SearchPoi || filterCondition.getFilterType() == FilterCondition.FilterType.TopicPoi
                    || filterCondition.getFilterType() == FilterCondition.FilterType.Offer   || filterCondition.getFilterType() == FilterCondition.FilterType.NearBy
                    || filterCondition.getFilterType() == FilterCondition.FilterType.NewPoi) {
                setResult(OpenSnapFilterActivty.SearchPoiResultCode, resultIntent);
            } else if (filterCondition.getFilterType() == FilterCondition.FilterType.SearchDish || filterCondition.getFilterType() == FilterCondition.FilterType.TopicDish) {
                setResult(OpenSnapFilterActivty.SearchDishResultCode, resultIntent);
            }
        }
        // Reached for a null filter and for filter types matched by neither branch, closing the
        // screen with no result set.
        finish();
    }

    @Override public void onFragmentLandmarkInteraction(ArrayList<LandmarkModel> landmarks) {
        // The landmark list is applied to the GlobalFilterFragment found by tag. If that fragment
        // is absent, the selection is dropped.
        Fragment f = getSupportFragmentManager().findFragmentByTag("GlobalFilterFragment");
        if (f != null && f instanceof GlobalFilterFragment) {
            ((GlobalFilterFragment) f).setLandmark(landmarks);
        }
    }

    @Override public void onFragmentCuisinesInteraction(ArrayList<SubCuisinesModel> cuisines) {
        // Same tag lookup as the landmark path; a missing GlobalFilterFragment drops the cuisine
        // list.
        Fragment f = getSupportFragmentManager().findFragmentByTag("GlobalFilterFragment");
        if (f != null && f instanceof GlobalFilterFragment) {
            ((GlobalFilterFragment) f).setCuisines(cuisines);
        }
    }

    @Override public void onFragmentDistrictInteraction(DistrictsModel district) {
        // Same tag lookup; a missing GlobalFilterFragment drops the district.
        Fragment f = getSupportFragmentManager().findFragmentByTag("GlobalFilterFragment");
        if (f != null && f instanceof GlobalFilterFragment) {
            ((GlobalFilterFragment) f).setDistrict(district);
        }
    }

    //
    //handling filters applied directly from LandmarkFragment/CuisinesFragment
    //
    @Override
    public void onFragmentLandmarkFilterDone(Filter filter) {
        // A filter applied directly from the landmark list bypasses GlobalFilterFragment and
        // closes the activity with the same result the main filter screen would produce.
        onFragmentFilterInteraction(filter);
    }

    @Override
    public void onFragmentCuisinesFilterDone(Filter filter) {
        // Same shortcut for the cuisine list: the filter goes straight to the result and the
        // activity closes.
        onFragmentFilterInteraction(filter);
    }
}
