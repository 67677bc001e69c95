/*
 * Shows search results for criteria passed in the launching intent's extras, hosting one
 * SearchResultFragment under the tag "SearchResultFragment". onCreate reads the selections and
 * moves district, landmark and cuisine tips into their own fields. It then logs one analytics
 * event describing the criteria and adds the fragment only on a first launch. Filter, map-icon and
 * paging callbacks are forwarded to the fragment found by tag. Uploading a photo is a two-step
 * handoff: startUploadPhoto keeps the POI and opens the picker, and onActivityResult passes the
 * picked path and that POI to PhotoFilterActivity.
 */
package com.norvitix.snap.activity.search.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import android.support.v4.app.FragmentManager;
import unnamed.PhotoPickerHelper;

public class SearchResultActivity extends OpenSnapFilterActivty
        implements SearchResultFragment.FragmentInteractionListener, UploadPhotoHost, OpenSnapListSuperFragment.PagingInteractionListener {
    /**
     * Copied from the district extra's isNearBy before the tip loop runs, so a district built from
     * a tip leaves this false.
     */
    public boolean fromNearby = false;
    public ArrayList<SearchTipItemModel> selectedSearchTips;
    public DistrictsModel selectedDistrict;
    public ArrayList<LandmarkModel> selectedLandmarks;
    public ArrayList<SubCuisinesModel> selectedSubCuisines;
    public ArrayList<String> selectedTag;
    private SearchResultFragment searchResultFragment;

    private PoiModel mPoiNewPhoto;
    /**
     * Read by onActivityResult for non-library results; when it is null the filter intent gets no
     * file_path extra.
     */
    private File mTempPhotoFile;

    /**
     * Only the library code is compared in onActivityResult; any other code with an OK result
     * takes the temp-file branch.
     */
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle extras = getIntent().getExtras();
        // Without extras every selection stays null, and the fragment is still created with null
        // arguments.
        if (extras != null) {
            selectedSearchTips = extras.getParcelableArrayList("selectedSearchTips");
            selectedDistrict = (DistrictsModel) extras.getParcelable("selectedDistrict");
            if (selectedDistrict != null) {
                fromNearby = selectedDistrict.isNearBy;
            }
            selectedLandmarks = extras.getParcelableArrayList("selectedLandmarks");
            selectedSubCuisines = extras.getParcelableArrayList("selectedSubCuisines");
            selectedTag = extras.getStringArrayList("selectedTag");

        }
        // Move district, landmark and cuisine tips out of the search tips into their own selections
        if (selectedSearchTips != null && selectedSearchTips.size() > 0) {
            // Each removal shifts later tips left, so i-- makes the next pass read the tip that
            // moved into slot i. For [District, Keyword], i=0 removes the District and steps back
            // to -1, then the loop reads Keyword at index 0.
            for (int i = 0; i < selectedSearchTips.size(); i++) {
                SearchTipItemModel item = selectedSearchTips.get(i);
                if (item.tipsType == SearchTipItemModel.SearchTipsType.District) {
                    if (selectedDistrict == null) {
                        // Several District tips reuse this one object, so the last one's id, name
                        // and country win, while landmarks and cuisines accumulate.
                        selectedDistrict = new DistrictsModel();
                    }
                    selectedDistrict.countryId = item.countryId;
                    selectedDistrict.name = item.name;
                    selectedDistrict.id = (int)item.itemId;
                    selectedSearchTips.remove(item);
                    i--;
                }
                else if (item.tipsType == SearchTipItemModel.SearchTipsType.Landmark) {
                    if (selectedLandmarks == null) {
                        selectedLandmarks = new ArrayList<>();
                    }
                    LandmarkModel landmark = new LandmarkModel();
                    landmark.countryId = item.countryId;
                    landmark.name = item.name;
                    landmark.id = (int)item.itemId;
                    selectedLandmarks.add(landmark);
                    selectedSearchTips.remove(item);
                    i--;
                }
                else if (item.tipsType == SearchTipItemModel.SearchTipsType.Cuisine) {
                    if (selectedSubCuisines == null) {
                        selectedSubCuisines = new ArrayList<>();
                    }
                    SubCuisinesModel subCuisines = new SubCuisinesModel();
                    subCuisines.countryId = item.countryId;
                    subCuisines.name = item.name;
                    subCuisines.cuisineId = (int)item.itemId;
                    selectedSubCuisines.add(subCuisines);
                    selectedSearchTips.remove(item);
                    i--;
                }
            }
        }

        // Runs after the split so the analytics branches see district, landmark and cuisine
        // selections separately from the remaining tips.
        doGA();

        // When the back stack changes, for example when a fragment stacked above is popped, the
        // result fragment in the container is told it is visible again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    Fragment fragment = fragmentManager.findFragmentById(R.id.snap_search_result_fragment_container);
                    if (fragment instanceof SearchResultFragment) {
                        ((SearchResultFragment) fragment).onFragmentResume();
                    }
                }
            }
        });

        // On restore the fragment manager has already re-created the fragment, so the branch below
        // replaces this reference with the restored one and this new instance is never added.
        searchResultFragment = SearchResultFragment.newInstance(extras);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.snap_search_result_fragment_container, searchResultFragment, "SearchResultFragment")
                    .commit();
        } else {
            searchResultFragment = (SearchResultFragment) getSupportFragmentManager()
                    .findFragmentByTag("SearchResultFragment");
        }
    }

    /**
     * Chooses one "Search.Criteria" event: district only, a single remaining tip, a single
     * landmark, or a single cuisine. Anything else is logged as "Multiple.search". In the
     * single-kind branches, a count other than one logs nothing, because the final else is never
     * reached.
     */
    private void doGA() {
        int livingCityId = CityManager.getInstance(this).getLivingCityId();
        // Needs a non-null, empty tip list, so a lone district with a null tip list reaches the
        // final else and is logged as "Multiple.search" with "DistID: 5; ".
        if (selectedDistrict != null && selectedSearchTips != null && selectedSearchTips.size() == 0 &&
                (selectedLandmarks == null || selectedLandmarks.size() == 0) && (selectedSubCuisines == null ||
                (selectedSubCuisines != null && selectedSubCuisines.size() == 0))) {
            AnalyticsTracker.getInstance().trackEvent(this, "Search.Criteria",
                    "District", String.format("DistID:%s; CityID:%s",""+selectedDistrict.id, "" + livingCityId));;
        }
        else if (selectedDistrict == null && selectedSearchTips != null && (selectedLandmarks == null ||
                (selectedLandmarks != null && selectedLandmarks.size() == 0)) && (selectedSubCuisines == null ||
                (selectedSubCuisines != null && selectedSubCuisines.size() == 0))) {
            if (selectedSearchTips.size() == 1) {
                if (selectedSearchTips.get(0).tipsType != null) {
                    // Tip types outside these four cases log no event.
                    switch (selectedSearchTips.get(0).tipsType) {
                        case Amenity:
                            AnalyticsTracker.getInstance().trackEvent(this, "Search.Criteria",
                                    "Amenity", String.format("AmtID:%s; CityID:%s",""+selectedSearchTips.get(0).itemId, "" + livingCityId)); break;
                        case DishName:
                            AnalyticsTracker.getInstance().trackEvent(this, "Search.Criteria",
                                    "Dish", String.format("DN:%s; CityID:%s",""+selectedSearchTips.get(0).name, "" + livingCityId)); break;
                        case Keyword:
                            AnalyticsTracker.getInstance().trackEvent(this, "Search.Criteria",
                                    "Keyword", String.format("Keywords:%s; CityID:%s",""+selectedSearchTips.get(0).keyword, "" + livingCityId)); break;
                        case FreeTextTag:
                            AnalyticsTracker.getInstance().trackEvent(this, "Search.Criteria",
                                    "Tag.search", String.format("Keywords:%s; CityID:%s",""+selectedSearchTips.get(0).keyword, "" + livingCityId));

                    }
                } else {
                    // A tip with no type is logged as a keyword search.
                    AnalyticsTracker.getInstance().trackEvent(this, "Search.Criteria",
                            "Keyword", String.format("Keywords:%s; CityID:%s",""+selectedSearchTips.get(0).keyword, "" + livingCityId));
                }
            }
        }
        else if (selectedDistrict == null && selectedSearchTips != null && selectedSearchTips.size() == 0
                && selectedLandmarks != null && (selectedSubCuisines == null ||
                (selectedSubCuisines != null && selectedSubCuisines.size() == 0))) {
            if (selectedLandmarks.size() == 1) {
                AnalyticsTracker.getInstance().trackEvent(this, "Search.Criteria",
                        "Landmark", String.format("LndID:%s; CityID:%s",""+selectedLandmarks.get(0).orLandmarkId, "" + livingCityId));
            }
        }
        else if (selectedDistrict == null && selectedSearchTips != null && selectedSearchTips.size() == 0
                && (selectedLandmarks == null || (selectedLandmarks != null && selectedLandmarks.size() == 0))
                && selectedSubCuisines != null) {
            if (selectedSubCuisines.size() == 1) {
                AnalyticsTracker.getInstance().trackEvent(this, "Search.Criteria",
                        "Cuisine", String.format("CsnID:%s; CityID:%s",""+selectedSubCuisines.get(0).cuisineId, "" + livingCityId));
            }
        }
        else {
            // Joined in the order district, landmarks, cuisines, tips, with tips shown by name.
            // Example: district 5, landmark ids 7 and 8, and a tip named "sushi" give "DistID: 5;
            // LndID: 7, 8; Keywords: sushi; ".
            String gaString = "";
            if (selectedDistrict != null) {
                gaString += String.format("DistID: %s; ", "" + selectedDistrict.id);
            }
            if (selectedLandmarks != null) {
                if (selectedLandmarks.size() > 0) {
                    gaString += String.format("LndID:");
                }
                for (int i = 0; i < selectedLandmarks.size(); i++) {
                    gaString += " " + selectedLandmarks.get(i).id;
                    if (i == selectedLandmarks.size() - 1) {
                        gaString += "; ";
                    } else {
                        gaString += ",";
                    }
                }
            }
            if (selectedSubCuisines != null) {
                if (selectedSubCuisines.size() > 0) {
                    gaString += String.format("CsnID:");
                }
                for (int i = 0; i < selectedSubCuisines.size(); i++) {
                    gaString += " " + selectedSubCuisines.get(i).cuisineId;
                    if (i == selectedSubCuisines.size() - 1) {
                        gaString += "; ";
                    } else {
                        gaString += ",";
                    }
                }
            }
            if (selectedSearchTips != null) {
                if (selectedSearchTips.size() > 0) {
                    gaString += String.format("Keywords:");
                }
                for (int i = 0; i < selectedSearchTips.size(); i++) {
                    gaString += " " + selectedSearchTips.get(i).name;
                    if (i == selectedSearchTips.size() - 1) {
                        gaString += "; ";
                    } else {
                        gaString += ",";
                    }
                }
            }
            AnalyticsTracker.getInstance().trackEvent(this, "Search.Criteria",
                    "Multiple.search", gaString);

        }
    }

    /**
     * Goes through the instance set in onCreate.
     */
    public void showFilter(boolean anchor) {
        // Does nothing if the fragment reference is null.
        if (searchResultFragment != null) {
            searchResultFragment.showFilter(anchor);
        }
    }

    @Override
    public void setFilter(Filter filter, int orderType) {
        // Looked up by tag so the call reaches the instance the fragment manager currently holds;
        // a missing fragment or another type makes the call a no-op.
        Fragment mainFragment = getSupportFragmentManager()
                .findFragmentByTag("SearchResultFragment");

        if (mainFragment != null) {

            // Any orderType other than SearchDishResultCode or SearchPoiResultCode is ignored. Whichever filter gets true is
            // set first.
            if (orderType == SearchDishResultCode) {
                if (mainFragment instanceof SearchResultFragment) {
                    ((SearchResultFragment) mainFragment).setPoiFilter(filter, true);
                    ((SearchResultFragment) mainFragment).setDishFilter(filter, false);
                }
            } else if (orderType == SearchPoiResultCode) {
                if (mainFragment instanceof SearchResultFragment) {
                    ((SearchResultFragment) mainFragment).setDishFilter(filter, true);
                    ((SearchResultFragment) mainFragment).setPoiFilter(filter, false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every OK result opens the filter screen. The library code passes the returned URI as a
        // string, and other codes pass the temp file's absolute path.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, PhotoFilterActivity.class);
            if (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB) {
                intent.putExtra("file_path", data.getData().toString());
            } else {
                if (mTempPhotoFile != null)
                    intent.putExtra("file_path", mTempPhotoFile.getAbsolutePath());
            }
            // Depends on startUploadPhoto having stored the POI before the picker was opened.
            intent.putExtra("poi", mPoiNewPhoto);
            startActivity(intent);
        }
    }

    @Override
    public void startUploadPhoto(PoiModel poi, String name) {
        // Stored first because the picker returns through onActivityResult, which reads this field
        // to tell the filter screen which POI the photo belongs to.
        mPoiNewPhoto = poi;
        PhotoPickerHelper.launchForPoi(this, poi);
    }

    @Override
    public void showMapIcon(boolean show) {
        // Does nothing when no fragment is registered under the tag.
        SearchResultFragment mainFragment = (SearchResultFragment) getSupportFragmentManager()
                .findFragmentByTag("SearchResultFragment");

        if (mainFragment != null) {
            mainFragment.showMapIcon(show);
        }
    }


    @Override
    public void newPage() {
        SearchResultFragment mainFragment = (SearchResultFragment) getSupportFragmentManager()
                .findFragmentByTag("SearchResultFragment");

        if (mainFragment != null) {
            // Each newly loaded page makes the fragment send its analytics.
            mainFragment.sendGA();
        }
    }

}
