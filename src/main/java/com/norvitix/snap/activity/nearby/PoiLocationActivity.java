/*
 * Opens a map of points of interest. The data, filter, center, source, keywords, tags, topic, city
 * and bookmark mode all come from intent extras and go into a new PoiLocationFragmentV2. The
 * toolbar shows the title and, unless the source or guest status rules it out, a spinner that
 * switches between the titled list and bookmarked places. Map drags, marker taps, list height
 * changes and bookmark clicks are relayed to the fragment found in the main content frame, and the
 * relay is skipped when that frame holds another type.
 */
package com.norvitix.snap.activity.nearby;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ToolbarSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.CityManager;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.StorageConfig;
import unnamed.StringUtils;

public class PoiLocationActivity extends OpenSnapSuperActivity implements PoiMapInteractionListenerV2, PoiMapListFragment.FragmentInteractionListener {

    private PoiLocationFragmentV2 poiLocationFragmentV2;
    private ToolbarSpinnerAdapter toolbarSpinnerAdapter;
    private int spinnerCheck = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_location);


        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        Filter filter = (Filter) intent.getParcelableExtra("filter");
        ArrayList pois = intent.getParcelableArrayListExtra("data");
        // Missing coordinates default to 0, so the map center falls back to latitude 0, longitude
        // 0.
        double lat = intent.getDoubleExtra("latitude", 0);
        double lng = intent.getDoubleExtra("longitude", 0);

        String poiSourceString = intent.getStringExtra("poi_source");
        ArrayList keywords = intent.getParcelableArrayListExtra("keywords");
        ArrayList<String> tags = intent.getStringArrayListExtra("tags");
        long recommendTopicId = intent.getLongExtra("topic_id", -1);

        // Without a "city_id" extra, the living city from CityManager is used.
        int cityId = intent.getIntExtra("city_id", CityManager.getInstance(getApplicationContext()).getLivingCityId());
        boolean showBookmarkOnly = intent.getBooleanExtra("bookmarked_only", false);
        String gaLabel = intent.getStringExtra("gaLabel");
        int norvitixCouponCountryId = intent.getIntExtra("selectedCountryId_forMyBookmarkOffer", 0);
        Location poiCenter = new Location("");
        poiCenter.setLatitude(lat);
        poiCenter.setLongitude(lng);

        StorageConfig.ListSource poiSource = null;
        // An empty or missing "poi_source" leaves poiSource null. A non-empty string that names no
        // ListSource constant makes valueOf throw IllegalArgumentException.
        if (!StringUtils.isEmpty(poiSourceString)) {
            poiSource = StorageConfig.ListSource.valueOf(poiSourceString);
        }

        initToolbar(title, showBookmarkOnly, poiSource);

        // A new fragment is created on every onCreate, including after recreation, and replaces
        // whatever the frame holds.
        poiLocationFragmentV2 = PoiLocationFragmentV2.newInstance(pois, filter, poiCenter, poiSource, keywords,
                tags, recommendTopicId, cityId, showBookmarkOnly, norvitixCouponCountryId, gaLabel);
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayoutMainContent, poiLocationFragmentV2, "NearbyRestaurantMapFragment").commit();

    }

    @Override
    public void requestPermissions(boolean isGranted) {
        // Only a granted permission is passed to the fragment; a refusal goes no further than the
        // superclass.
        super.requestPermissions(isGranted);
        if (isGranted && poiLocationFragmentV2 != null) {
            poiLocationFragmentV2.onRequestPermission(true);
        }
    }

    private void initToolbar(String title, boolean showBookmarkListOnly, StorageConfig.ListSource poiSource) {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbarNearby);
        setSupportActionBar(mToolBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!StringUtils.isEmpty(title)) {
                // In bookmark-only mode the bookmarked string replaces the given title, but only
                // when a non-empty title was passed.
                getSupportActionBar().setTitle(showBookmarkListOnly ? getString(R.string.nearby_bookmarked) : title);
            }
        }

        // poiSource may be null here and then matches none of the sources below. No spinner is
        // built for bookmark lists in bookmark-only mode, restaurant chart topics, bookmark
        // offers, or guests. toolbarSpinnerAdapter then stays null.
        if ((showBookmarkListOnly && poiSource == StorageConfig.ListSource.BOOKMARK) ||
                poiSource == StorageConfig.ListSource.TOPIC_RestaurantChart ||
                poiSource == StorageConfig.ListSource.BOOKMARK_OFFER ||
                OpenSnapAuth.isGuest()) {
            return;
        }

        // Unlike the title-only cases above, the spinner is added and made visible at once.
        View mSpinnerContainer = LayoutInflater.from(this).inflate(R.layout.toolbar_spinner_item, mToolBar, false);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        );
        mToolBar.addView(mSpinnerContainer, lp);
        mSpinnerContainer.setVisibility(View.VISIBLE);

        final Spinner spinnerNav = (Spinner) mSpinnerContainer.findViewById(R.id.spinner_nav);

        // Entry 0 is the given title and entry 1 the bookmarked list; updateSpinnerTitle later
        // relabels entry 0.
        String[] titles = {title, getString(R.string.nearby_bookmarked)};
        toolbarSpinnerAdapter = new ToolbarSpinnerAdapter(new ArrayList<>(Arrays.asList(titles)), this);

        spinnerNav.setAdapter(toolbarSpinnerAdapter);
        // In bookmark-only mode the spinner starts on the bookmarked entry.
        if (showBookmarkListOnly){
            spinnerNav.setSelection(1);
        }

        spinnerNav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A guest who picks the bookmarked entry is sent to login and the spinner goes
                // back to entry 0. spinnerCheck is zeroed so that the selection event from
                // setSelection(0) only brings it to 1 and is not forwarded.
                if (position == 1 && OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(PoiLocationActivity.this);
                    spinnerCheck = 0;
                    spinnerNav.setSelection(0);
                    return;
                }

                // The first call, from the spinner's initial selection, only raises spinnerCheck
                // to 1. Later selections reach the fragment.
                spinnerCheck += 1;
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent);
                if (spinnerCheck > 1 && fragment instanceof PoiLocationFragmentV2) {
                    ((PoiLocationFragmentV2)getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent)).onSpinnerChanged(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onListHeightChanged(int heightChanged) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent);
        if (fragment instanceof PoiLocationFragmentV2) {
            ((PoiLocationFragmentV2) getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent)).onListHeightChanged(heightChanged);
        }
    }

    @Override
    public int getCurrentViewPagerHeight(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent);
        if (fragment instanceof PoiLocationFragmentV2) {
            return ((PoiLocationFragmentV2) getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent)).getCurrentViewPagerHeight();
        } else {
            return 0;
        }
    }

    @Override
    public void onBookmarkButtonClicked(PoiMapListItem item) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent);
        if (fragment instanceof PoiLocationFragmentV2) {
            ((PoiLocationFragmentV2) getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent)).onBookmarkButtonClicked(item);
        }
    }

    @Override
    public void onMapDragged(double lat, double lng) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent);
        if (fragment instanceof PoiLocationFragmentV2) {
            // The point the map was dragged to becomes the fragment's map center, and its
            // load-places button is made visible.
            Location location = new Location("");
            location.setLatitude(lat);
            location.setLongitude(lng);
            PoiLocationFragmentV2 poiLocationFragmentV2 = ((PoiLocationFragmentV2) getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent));
            poiLocationFragmentV2.setMapCenterLocation(location);
            poiLocationFragmentV2.setButtonLoadPoiVisibility(true);
        }
    }

    @Override
    public void onMarkerClicked(double lat, double lng) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent);
        if (fragment instanceof PoiLocationFragmentV2) {
            ((PoiLocationFragmentV2) getSupportFragmentManager().findFragmentById(R.id.framelayoutMainContent)).onMarkerClicked(lat, lng);
        }

    }

    @Override
    public void updateSpinnerTitle() {
        // toolbarSpinnerAdapter stays null when initToolbar returned early, so this needs the
        // spinner to have been built. It relabels entry 0 with the search-result title.
        toolbarSpinnerAdapter.setItem(0, getString(R.string.title_activity_search_result));
        toolbarSpinnerAdapter.notifyDataSetChanged();
    }
}
