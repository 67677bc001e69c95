/*
 * Hosts a topic detail fragment in the list container. It picks where the topic comes from using
 * the launching intent's "Point" extra: a local lookup by id, a topic serialized in the intent, or
 * a network download. Once a topic is ready, prepareView commits the fragment under the tag
 * "TopicDetailFragment". The other callbacks look the fragment up by that tag to forward filter
 * changes, map icon visibility and paging events. Photo upload spans two calls: startUploadPhoto
 * stores the POI and opens the picker, and onActivityResult passes the picked image and that POI
 * on to PhotoFilterActivity.
 */
package com.norvitix.snap.activity.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.editorPick.EditorPickInfoFragment;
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
import com.norvitix.snap.lib.network.models.TopicModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import android.support.v4.app.FragmentManager;
import unnamed.PhotoPickerHelper;
import unnamed.SnapApiClient;
import unnamed.TopicDao;

public class TopicDetailActivity extends OpenSnapFilterActivty implements TopicDetailFragment.FragmentInteractionListener, UploadPhotoHost, EditorPickInfoFragment.onFragmentInteraction, OpenSnapListSuperFragment.PagingInteractionListener {
    /**
     * In onActivityResult, the LIB code means the image URI is read from the result intent, and
     * any other successful result uses mTempPhotoFile.
     */
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;
    /**
     * Decoded from the "Point" extra's ordinal in onCreate and handed to the fragment; it is
     * assigned only when there is no saved state.
     */
    private TopicDetailFragment.Point mPoint;
    public ArrayList<SearchTipItemModel> selectedSearchTips;
    public ArrayList<SubCuisinesModel> selectedSubCuisines;
    public DistrictsModel selectedDistrict;
    public ArrayList<LandmarkModel>  selectedLandmarks;
    public FrameLayout containerView;
    public TextView actionBarTitleLabel;
    private File mTempPhotoFile;
    /**
     * Set by startUploadPhoto and attached as the "poi" extra when the picker result arrives, so
     * it must be set before the picker returns.
     */
    private PoiModel mPoiNewPhoto;
    /**
     * Defaults to 1 and is overwritten only on the DeepLink and Push paths. prepareView reads it
     * when it runs, so it must be set before doDownloadTopic's callback fires.
     */
    private int selectIndex   = 1;
    public FrameLayout infoFrameLayout;
    /**
     * Held by each instance of this activity. It is cleared once instance state is saved and set
     * again on resume, and while it is false prepareView commits no fragment, so a late download
     * callback is dropped instead of committing after the state is saved.
     */
    private boolean active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance starts able to commit fragments again.
        active = true;
        setContentView(R.layout.activity_topicdetail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        infoFrameLayout = (FrameLayout) findViewById(R.id.infoContainer);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_back);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.content_actionbar, null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setCustomView(view);
        actionBarTitleLabel = (TextView) view.findViewById(R.id.actionBarTitleLabel);
        // The custom title label starts fully transparent.
        actionBarTitleLabel.setAlpha(0.0f);
        containerView = (FrameLayout) findViewById(R.id.listContainer);
        // On recreation the fragment manager restores the existing fragment, so a topic is loaded
        // and committed only on a fresh launch.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A missing extra gives ordinal 0, the first constant; an ordinal outside the enum
            // throws ArrayIndexOutOfBoundsException.
            mPoint = TopicDetailFragment.Point.values()[intent.getIntExtra("Point", 0)];
            if (mPoint == TopicDetailFragment.Point.Normal) {
                // Normal reads the topic from the local store by id; when "cityId" is absent the
                // city falls back to the living city.
                long topicId = intent.getLongExtra("selected_id",0);
                TopicModel topicModel = TopicDao.getInstance(this).getTopicById(topicId);
                prepareView(topicModel,topicId, intent.getIntExtra("cityId", CityManager.getInstance(this).getLivingCityId()));
            } else if (mPoint == TopicDetailFragment.Point.Bookmark) {
                long topicId = intent.getLongExtra("selected_id",0);
                String shortUrlsRestaurant = intent.getStringExtra("shortUrlsRestaurant");
                String shortUrlsDish = intent.getStringExtra("shortUrlsDish");
                // Bookmark takes the topic serialized in the intent and copies both short URLs
                // onto it before the fragment is built; the cast assumes the extra is present.
                TopicModel topicModel = (TopicModel) intent.getSerializableExtra("topic_data");
                topicModel.seoUrlDish = shortUrlsDish;
                topicModel.seoUrlRestaurant = shortUrlsRestaurant;
                prepareView(topicModel, topicId, intent.getIntExtra("cityId", CityManager.getInstance(this).getLivingCityId()));

            } else if (mPoint == TopicDetailFragment.Point.DeepLink) {
                // DeepLink downloads only when "city_id" is non-zero. With 0 nothing is committed,
                // and the container stays empty.
                int cityId = intent.getIntExtra("city_id", 0);
                if (cityId != 0) {

                    selectIndex = intent.getIntExtra("selectIndex", 1);
                    int topicId = intent.getIntExtra("topicLv3Id", 0);
                    String shareUrlRestaurant = intent.getStringExtra("shortUrlsRestaurant");
                    String shareUrlDish = intent.getStringExtra("shortUrlsDish");
                    doDownloadTopic(topicId,shareUrlRestaurant,shareUrlDish,cityId);
                }
            } else if (mPoint == TopicDetailFragment.Point.Push) {
                // Push follows the same download path as DeepLink, reading the same extras.
                int cityId = intent.getIntExtra("city_id", 0);
                if (cityId != 0 ) {
                    selectIndex = intent.getIntExtra("selectIndex", 1);
                    int topicId = intent.getIntExtra("topicLv3Id", 0);
                    String shareUrlRestaurant = intent.getStringExtra("shortUrlsRestaurant");
                    String shareUrlDish = intent.getStringExtra("shortUrlsDish");
                    doDownloadTopic(topicId,shareUrlRestaurant,shareUrlDish,cityId);
                }
            } else if (mPoint == TopicDetailFragment.Point.ActivityNews) {
                long topicId = intent.getLongExtra("selected_id",0);
                TopicModel topicModel = TopicDao.getInstance(this).getTopicById(topicId);
                prepareView(topicModel,topicId,intent.getIntExtra("cityId", CityManager.getInstance(this).getLivingCityId()));
            } else if (mPoint == TopicDetailFragment.Point.RelationTopic) {
                long topicId = intent.getLongExtra("selected_id",0);
                // RelationTopic uses the serialized topic from the intent without touching its
                // short URLs.
                TopicModel topicModel = (TopicModel) intent.getSerializableExtra("topic_data");
                prepareView(topicModel,topicId,intent.getIntExtra("cityId", CityManager.getInstance(this).getLivingCityId()));
            }
        }
    }



    /**
     * Sends the city as a query pair, so cityId 5 becomes ("cityId", "5"). The request is tagged
     * with this activity class so onDestroy can cancel it.
     */
    private void doDownloadTopic(int topicId, final String shareUrlRestaurant, final  String shareUrlDish, final int cityId) {
        ArrayList<Pair<String, String>> uriParams = new ArrayList<Pair<String, String>>();
        uriParams.add(new Pair<String, String>("cityId", "" + cityId));
        SnapApiClient.getInstance().getTopic(this, topicId, uriParams, TopicDetailActivity.class, new ApiCallback<TopicModel>() {
            @Override
            public void onSuccess(int taskId, int responseCode, byte[] rawResponse, TopicModel response) {
                response.seoUrlRestaurant = shareUrlRestaurant;
                response.seoUrlDish = shareUrlDish;
                // The downloaded topic appends itself to its own subTopicModel list before the
                // fragment receives it.
                response.subTopicModel.add(response);
                // The id comes from the response, not from the requested topicLv3Id.
                long  topicId = response.id;
                prepareView(response,topicId,cityId);
            }

            @Override
            public void onFailure(int taskId, int responseCode, Exception rawData, TopicModel response) {
                // Any failed download closes the activity.
                finish();
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here on a fragment commit would come after the state was saved, so prepareView
        // stops committing.
        active = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The superclass restore runs only when there is a bundle, but the flag is re-enabled in
        // every case.
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
        }
        active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onDestroy() {
        // Drops pending requests tagged with this class, including a topic download still in
        // flight.
        SnapApiClient.getInstance().cancel(TopicDetailActivity.class);
        super.onDestroy();
    }

    private void prepareView(TopicModel topicModel, long  id,int cityId) {
        // When inactive, the topic is simply discarded; nothing retries the commit later.
        if (active) {
            getSupportFragmentManager().beginTransaction().replace(R.id.listContainer,
                    TopicDetailFragment.newInstance(topicModel, id, selectIndex, mPoint,cityId,getIntent().getStringExtra("level")), "TopicDetailFragment").commit();
            // Each call that commits also registers one more back stack listener on the same
            // fragment manager.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (fragmentManager != null) {
                        // When returning to the topic detail fragment, restore its action bar and reset the container margins
                        int count = fragmentManager.getBackStackEntryCount();
                        // Uses the back stack entry count as an index into the fragment list.
                        // After a pushed entry is popped, the count is 0, so index 0 is examined.
                        Fragment newFm = fragmentManager.getFragments().get(count);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
                        if (newFm instanceof TopicDetailFragment) {
                            // The fragment's onResume is invoked directly and its action bar
                            // height is restored. Margins are zeroed only for the topic fragment,
                            // but the params are reapplied in every case.
                            newFm.onResume();
                            ((TopicDetailFragment) newFm).restoreActionbarHeight();
                            layoutParams.setMargins(0,0,0,0);
                        }
                        containerView.setLayoutParams(layoutParams);

                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_topic_detail, menu);
        // Keeps the menu in the inherited field for later use.
        mMenu = menu;
        return true;
    }

    @Override
    public void setFilter(Filter filter, int requestCode) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (fragment != null) {
            // Dish search results go to setPoiFilter with true and setDishFilter with false; POI
            // search results do the reverse. Other request codes are ignored.
            if (requestCode == SearchDishResultCode) {
                if (fragment instanceof TopicDetailFragment) {
                    ((TopicDetailFragment) fragment).setPoiFilter(filter, true);
                    ((TopicDetailFragment) fragment).setDishFilter(filter, false);
                }
            } else if (requestCode == SearchPoiResultCode) {
                if (fragment instanceof TopicDetailFragment) {
                    ((TopicDetailFragment) fragment).setDishFilter(filter, true);
                    ((TopicDetailFragment) fragment).setPoiFilter(filter, false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks launch nothing.
        if (resultCode == Activity.RESULT_OK) {
            Intent editPhotoIntent = new Intent(this,
                    PhotoFilterActivity.class);
            // For a library pick, the result's data URI string becomes "file_path"; this assumes
            // the result intent carries data.
            if (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB) {
                editPhotoIntent.putExtra(
                        "file_path", data
                                .getData().toString());
            } else if (mTempPhotoFile != null) {
                editPhotoIntent.putExtra(
                        "file_path",
                        mTempPhotoFile.getAbsolutePath());
            }

            editPhotoIntent.putExtra("poi",
                    mPoiNewPhoto);

            startActivity(editPhotoIntent);
        }
    }

    @Override
    public void startUploadPhoto(PoiModel poi, String mTempPhotoFile) {
        // The POI is stored before the picker is launched so that onActivityResult can attach it.
        mPoiNewPhoto = poi;
        PhotoPickerHelper.launchForPoi(this, poi);
    }

    @Override
    public void showMapIcon(boolean show) {
        // Forwards the visibility to the topic fragment when it has been committed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (fragment != null) {
            ((TopicDetailFragment) fragment).showMapIcon(show);
        }
    }

    @Override
    public void onFragmentEditorPickInfoInteraction() {
        // Hides the info container when the editor pick fragment reports an interaction.
        if (infoFrameLayout != null)
            infoFrameLayout.setVisibility(View.GONE);
    }

    @Override
    public void newPage() {
        // Each new page triggers the topic fragment's sendGA, if that fragment is present.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (fragment != null) {
            if (fragment instanceof TopicDetailFragment) {
                ((TopicDetailFragment) fragment).sendGA();
            }
        }
    }

}
