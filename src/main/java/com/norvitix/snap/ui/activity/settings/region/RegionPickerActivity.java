/*
 * Hosts the region picker and its search and language menu. initContent reads the requested region
 * id from the launching intent, creates a RegionPickerFragment, gives it all the intent extras as
 * arguments and swaps it into the container. onCreateOptionsMenu picks the first-launch menu or
 * the regular one, restyles the search view and sends its query text to the fragment, so
 * initContent must have run before the menu is built. The language item opens the language
 * settings screen with request code 1. A successful return from that screen clears a flag on the
 * application and calls doFlush. When the intent carries selectTempRegion true, both menu methods
 * hand straight to the superclass and no menu is inflated here.
 */
package com.norvitix.snap.ui.activity.settings.region;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.manager.LogManager;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.settings.language.SettingLanguageActivity;
import com.sotwtm.util.Log;

import java.lang.reflect.Field;

import unnamed.DisplayUtils;

public class RegionPickerActivity extends NorviTixSuperActivity {

    public static final int REQUEST_CODE_SELECT_REGION = 2345;
    public static final String AUTO_SELECT_SINGLE_REGION = "AUTO_SELECT_SINGLE_REGION";
    public static final String AUTO_SELECT_SINGLE_REGION_OR_EXPAND_GROUP = "AUTO_SELECT_SINGLE_REGION_OR_EXPAND_GROUP";
    /**
     * This is compared with the requested region id, not used as a request code. A caller that
     * passes 2346 under REGION_ID_SELECTION_REQUEST_KEY gets the first-launch menu here, and the
     * fragment puts the chosen id in the result intent instead of saving it to settings.
     */
    public static final int FIRST_LAUNCH_MODE = 2346;

    public static final String REGION_ID_SELECTION_REQUEST_KEY = "REGION_ID_SELECTION_REQUEST_KEY";
    public static final String REGION_ID_SELECTION_RESULT_KEY = "REGION_ID_SELECTION_RESULT_KEY";
    private static final String TAG = "RegionPickerActivity";
    private RegionPickerFragment regionPickerFragment;
    /**
     * Stays -1 when the intent has no request key. It is read once in initContent and checked
     * later in onCreateOptionsMenu.
     */
    private int requestedRegionId = -1;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.region_picker_activity);
        requestedRegionId = getIntent().getIntExtra(REGION_ID_SELECTION_REQUEST_KEY, -1);
        regionPickerFragment = RegionPickerFragment.newInstance();
        // The fragment receives the whole extras bundle, so the result key, the GASource string
        // and the two auto-select flags reach its setupViews unchanged.
        regionPickerFragment.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost that the transaction may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, regionPickerFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // A temporary-region pick gets neither the search box nor the language entry.
        if (getIntent().getBooleanExtra("selectTempRegion", false)) {
            return super.onCreateOptionsMenu(menu);
        }
        MenuInflater inflater = getMenuInflater();
        // The first-launch menu is used if either the app-wide first-launch setting is true or the
        // caller passed FIRST_LAUNCH_MODE.
        if (NorviTixApplication.getInstance().getSettings().isFirstLaunch() || requestedRegionId == FIRST_LAUNCH_MODE) {
            inflater.inflate(R.menu.menu_region_first_launch, menu);
        } else {
            inflater.inflate(R.menu.menu_region, menu);
        }
        // If the inflated menu has no search item, searchView stays null and all search setup
        // below is skipped.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_region);

        SearchView searchView = null;
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            // All the restyling sits in one try. A missing view, a failed cast or a failed
            // reflective lookup stops the rest of the styling and only logs an error, while the
            // search view itself keeps working.
            try {
                ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
                searchIcon.setImageResource(R.drawable.common_search);
                searchIcon.setPadding(0, 0, DisplayUtils.dpToPxRounded(this, -20), 0);

                // SearchView does not expose its close button, so its private mCloseButton field
                // is read by reflection. The button is then disabled and given a transparent
                // drawable.
                Field mCloseButton = SearchView.class.getDeclaredField("mCloseButton");
                mCloseButton.setAccessible(true);
                ImageView closeImg = (ImageView) mCloseButton.get(searchView);
                if (closeImg != null) {
                    closeImg.setEnabled(false);
                    Drawable closeIcon = getResources().getDrawable(R.drawable.transparent_background);
                    closeImg.setImageDrawable(closeIcon);
                }
                View searchTextView = searchView.findViewById(R.id.search_plate);
                Drawable searchTextViewBackground = searchTextView.getBackground();
                // MULTIPLY tints the plate's existing background with the bgy color rather than
                // replacing the drawable.
                searchTextViewBackground.setColorFilter(getResources().getColor(R.color.bgy), PorterDuff.Mode.MULTIPLY);
                searchTextView.setPadding(DisplayUtils.dpToPxRounded(this, -8), 0, 0, 0);

                // The cast assumes the plate's parent is a LinearLayout. Any other layout type
                // throws ClassCastException, which the catch handles.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchTextView.getLayoutParams();
                layoutParams.setMargins(0, 0, DisplayUtils.dpToPxRounded(this, 10), 0);
                searchTextView.setLayoutParams(layoutParams);
            } catch (Exception e) {
                LogManager.error(TAG, "Can't update the search icon");
            }

            // Searchable info is set in its own try, so a styling failure above does not stop it,
            // and a failure here does not undo the styling.
            try {
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                if (searchManager != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                }
            } catch (Exception e) {
                Log.e("Error on set search view searchable info", e);
            }
            // Typed text goes to the fragment's filter. This needs regionPickerFragment to have
            // been assigned in initContent.
            searchView.setOnQueryTextListener(regionPickerFragment);
            // listening to search query text change
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // The title is set to the literal key text, not to a resolved string resource.
        setTitle("setting_select_location");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getIntent().getBooleanExtra("selectTempRegion", false)) {
            return super.onOptionsItemSelected(item);
        }
        int id = item.getItemId();
        if (id == R.id.action_language) {
            Intent languageIntent = new Intent(RegionPickerActivity.this, SettingLanguageActivity.class);
            // Request code 1 is the value onActivityResult matches below.
            startActivityForResult(languageIntent, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK return from the language screen clears the flag and flushes. A cancelled
        // return changes nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            NorviTixApplication.flag = false;
            doFlush();
        }
    }

    /**
     * These four overrides only pass the call to the superclass.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }
    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }
    @Override
    public Resources getResources() {
        return super.getResources();
    }
}
