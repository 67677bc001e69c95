/*
 * Runs a place detail screen. onCreate reads the place id, page, region and label from the
 * launching intent, builds the main Sr2Fragment and puts the name in a custom toolbar label.
 * Fragments report two place models back through updatePoiModel, which turns on the share and
 * upload-photo menu items once the needed fields arrive; the menu reads those flags each time it
 * is rebuilt. An upload first merges fields from osPoi into orPoi and remembers the target in
 * mPoiNewPhoto. The camera or library result then comes back through onActivityResult, which
 * copies that place into a fresh model and opens the photo filter screen. The notice board opens
 * as a back-stacked fragment, while reviews and the map open separate activities.
 */
package com.norvitix.snap.activity.sr2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.splashscreen.DeepLinkActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.PhotoPickerHelper;
import unnamed.ShareIntentFactory;
import unnamed.StringUtils;

public class Sr2Activity extends OpenSnapSuperActivity implements Sr2ReviewFragment.InteractionListener, Sr2InfoFragment.InteractionListener, Sr2PhotoFragment.OnFragmentInteractionListener, Sr2Fragment.InteractionListener, Sr2NoticeBoardFragment.InteractionListener, UploadPhotoHost {

    /**
     * Starts fully transparent (alpha 0 in onCreate). It first shows the intent's name and is
     * overwritten by osPoi's Name when that is non-empty.
     */
    public TextView actionBarTitleLabel;

    /**
     * Set only through updatePoiModel. Sharing needs orPoi, and uploading needs both orPoi and
     * osPoi.
     */
    private PoiModel orPoi;
    private PoiModel osPoi;

    /**
     * Read only in onCreateOptionsMenu. updatePoiModel sets these flags to true and then
     * invalidates the menu, and nothing in this class sets them back to false after onCreate.
     */
    private boolean isShowCamera;
    private boolean isShowShare;
    private boolean isMenuEnabled = false;

    public static final String SELECTED_POI = "selectedPoi";
    /**
     * onActivityResult matches these codes to decide where the picked photo's path comes from.
     */
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;
    /**
     * The place that the pending photo belongs to. It is saved in the instance state so the picker
     * result can still find it after the activity is recreated.
     */
    private PoiModel mPoiNewPhoto;
    private PhotoPickerHelper mPhotoPickerHelper;
    /**
     * Fetched lazily from the picker helper the first time a camera result arrives.
     */
    private File mTempPhotoFile;

    public boolean isInNoticeBoard;

    /**
     * Target for the calls forwarded from the photo and notice board fragments.
     */
    private Sr2Fragment mFragmentSr2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Menu items stay hidden until updatePoiModel reports models with the required fields.
        isShowCamera = false;
        isShowShare = false;
        isInNoticeBoard = false;

        setContentView(R.layout.activity_sr2);

        // prepare toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.chevron_left);

        // prepare photo picker helper
        mPhotoPickerHelper = new PhotoPickerHelper(this);

        // prepare toolbar custom view
        View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_custom, null);
        // The mask covers custom, title and home, but only custom is set, so the title and logo
        // are hidden. Home-as-up lies outside the mask and keeps its setting from above.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setCustomView(customView);
        actionBarTitleLabel = (TextView) customView.findViewById(R.id.actionBarTitleLabel);
        actionBarTitleLabel.setSingleLine(true);
        actionBarTitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        actionBarTitleLabel.setAlpha(0);

        // prepare SR2 fragment
        Bundle bundle = this.getIntent().getExtras();
        // The intent must carry extras. Missing int keys read as 0, sr2action defaults to NORMAL's
        // ordinal, and gaLabel defaults to "Others".
        String name = bundle.getString("name");
        int poiId = bundle.getInt("poiId");
        int page = bundle.getInt("page");
        int subPage = bundle.getInt("subPage");
        String regionid = bundle.getString("regionId");
        int sr2action = bundle.getInt("sr2action", DeepLinkActivity.SR2ACTION.NORMAL.ordinal());
        String gaLabel = bundle.getString("gaLabel", "Others");
        mFragmentSr2 = Sr2Fragment.newInstance(poiId, page, subPage, regionid, gaLabel, sr2action);

        actionBarTitleLabel.setText(name);

        // Not added to the back stack, so pressing back with only this fragment showing finishes
        // the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragmentSr2, "Sr2Fragment").commit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sr2, menu);
        // invalidateOptionsMenu reruns this method, so the visibility tracks the current flags.
        menu.findItem(R.id.action_upload_photo).setVisible(isShowCamera);
        menu.findItem(R.id.action_share).setVisible(isShowShare);

        mMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so it pops a pushed notice board before leaving
        // the screen.
        if (android.R.id.home == id) {
            onBackPressed();
        } else if (id == R.id.action_share) {
            if (orPoi != null) {
                // The factory's intent is retargeted with setClass to the in-app share dialog and
                // carries analytics category and action extras. overridePendingTransition(0, 0)
                // suppresses the switch animation.
                Intent openIntent = ShareIntentFactory.createPoiShareIntent(orPoi, this, null);
                openIntent.setClass(this, OpenSnapShareDialog.class);
                openIntent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
                Bundle bundle = new Bundle();
                bundle.putString(OpenSnapShareDialog.GA_CATEGORY, "SR2.Traffic");
                bundle.putString(OpenSnapShareDialog.GA_ACTION, "Share");
                openIntent.putExtras(bundle);
                startActivity(openIntent);
                overridePendingTransition(0, 0);
            }
        } else if (id == R.id.action_upload_photo) {
            // Both events are tracked before the null check, so they are counted even when the
            // upload is refused.
            AnalyticsTracker.getInstance().trackEvent(this, "SR2.Traffic", "Upload.Photo");
            AnalyticsTracker.getInstance().trackEvent(this, "Upload.photo", "Upload.Photo", "sr: Others");
            if (orPoi != null && osPoi != null) {
                // The merge runs before the upload starts, so the model handed to the picker
                // carries the SnapPoiId and CityId that were checked on osPoi.
                fillInPoi();
                startUploadPhoto(orPoi, getString(R.string.dialog_upload_photo_title));
            } else {
                Toast.makeText(this, getString(R.string.photo_picker_error_poi_null), Toast.LENGTH_SHORT).show();
            }
        }
        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void fillInPoi() {
        // Overwrites orPoi's ids, city, bookmark and follow state and update URL with osPoi's
        // values; every other orPoi field is kept.
        orPoi.SnapPoiId = osPoi.SnapPoiId;
        orPoi.CityId = osPoi.CityId;
        orPoi.isBookmarked = osPoi.isBookmarked;
        orPoi.bookmarkCount = osPoi.bookmarkCount;
        orPoi.isFollowed = osPoi.isFollowed;
        orPoi.followCount = osPoi.followCount;
        orPoi.poiUpdateUrl = osPoi.poiUpdateUrl;
    }

    @Override
    public void onBackPressed() {
        // With a notice board on the stack, back pops it and restores the main fragment instead of
        // closing the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void openReviewDetailFragment(int snapPoiId, String regionid, ArrayList<ReviewApiModel> reviews, int currentPagePos, int listItemPos) {
        Bundle bundle = new Bundle();
        bundle.putInt("poi_id", snapPoiId);
        // regionid must be a decimal integer string, for example "12" becomes 12; Integer.parseInt
        // throws on null or non-numeric text. listItemPos travels under the key "size".
        bundle.putInt("mRegionId", Integer.parseInt(regionid));
        bundle.putInt("position", currentPagePos);
        bundle.putInt("size", listItemPos);
        Intent intent = new Intent();
        intent.setClass(this, Sr2ReviewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void openNoticeBoardFragment(PoiModel.NoticeBoardModel noticeBoard) {
        // Set here and cleared in onCreate.
        isInNoticeBoard = true;
        // replace plus addToBackStack means popping this transaction brings the main fragment back
        // into the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, Sr2NoticeBoardFragment.newInstance(noticeBoard)).addToBackStack(null).commit();
    }

    @Override
    public void openMapFragment(PoiModel poi) {
        // Only the name, address, language variants, coordinates, region, phone, URLs and zoom are
        // copied, so the parcel sent to the map activity carries just these fields.
        PoiModel newPoi = new PoiModel();
        newPoi.Name = poi.Name;
        newPoi.Address = poi.Address;
        newPoi.nameLang1 = poi.nameLang1;
        newPoi.nameLang2 = poi.nameLang2;
        newPoi.addressLang1 = poi.addressLang1;
        newPoi.addressLang2 = poi.addressLang2;
        newPoi.MapLatitude = poi.MapLatitude;
        newPoi.MapLongitude = poi.MapLongitude;
        newPoi.regionId = poi.regionId;
        newPoi.phone = poi.phone;
        newPoi.poiUrl = poi.poiUrl;
        newPoi.poiShareUrl = poi.poiShareUrl;
        newPoi.mapZoom = poi.mapZoom;
        Bundle bundle = new Bundle();
        bundle.putParcelable("poi", newPoi);
        Intent intent = new Intent();
        intent.setClass(this, SR2MapActivty.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void updatePoiModel(PoiModel poi, boolean isOrPoi) {
        // isOrPoi selects which slot to fill. A null poi clears that slot but leaves the flags and
        // the menu unchanged.
        if (isOrPoi) {
            this.orPoi = poi;
            if (this.orPoi != null) {
                if (orPoi != null && !StringUtils.isEmpty(this.orPoi.poiUrl)) {
                    this.isShowShare = true;
                }
                invalidateOptionsMenu();
            }
        } else {
            this.osPoi = poi;
            if (this.osPoi != null) {
                if (osPoi != null && !StringUtils.isEmpty(this.osPoi.Name)) {
                    actionBarTitleLabel.setText(this.osPoi.Name);
                }

                // Both ids must be non-zero. For example, SnapPoiId 5 with CityId 0 keeps the
                // camera item hidden.
                if (osPoi != null && osPoi.SnapPoiId != 0 && osPoi.CityId != 0) {
                    this.isShowCamera = true;
                }

                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other code, or cancelled results, are ignored apart from super's
        // handling.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM || requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB)) {

            Intent intent = new Intent(this, PhotoFilterActivity.class);
            if (requestCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB) {
                // Library picks pass the returned URI as a string, while camera shots pass the
                // temp file's absolute path.
                intent.putExtra("file_path", data.getData().toString());
            } else {
                if (mTempPhotoFile == null) mTempPhotoFile = mPhotoPickerHelper.getTempPhotoFile();
                if (mTempPhotoFile != null)
                    intent.putExtra("file_path", mTempPhotoFile.getAbsolutePath());
            }

            // If no upload was started (mPoiNewPhoto is null), an error toast is shown and the
            // filter screen is not opened.
            if (mPoiNewPhoto != null) {
                PoiModel poi = new PoiModel();
                poi.OrPoiId = mPoiNewPhoto.OrPoiId;
                poi.SnapPoiId = mPoiNewPhoto.SnapPoiId;
                poi.SnapUnofficialPoiId = mPoiNewPhoto.SnapUnofficialPoiId;
                poi.Address = mPoiNewPhoto.Address;
                poi.CityId = mPoiNewPhoto.CityId;
                // An empty OrRegionId falls back to the numeric region, for example regionId 3
                // becomes "3".
                if (!StringUtils.isEmpty(mPoiNewPhoto.OrRegionId)) {
                    poi.OrRegionId = mPoiNewPhoto.OrRegionId;
                } else {
                    poi.OrRegionId = String.valueOf(mPoiNewPhoto.regionId);
                }
                poi.OrSiteId = mPoiNewPhoto.OrSiteId;
                poi.id = mPoiNewPhoto.id;
                poi.regionId = mPoiNewPhoto.regionId;
                poi.tableMapPoiId = mPoiNewPhoto.tableMapPoiId;
                poi.Name = mPoiNewPhoto.Name;

                intent.putExtra("poi", poi);

                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.photo_picker_error), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved together with the other state so that a photo result arriving after recreation
        // still has its place.
        outState.putParcelable(SELECTED_POI, mPoiNewPhoto);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPoiNewPhoto = savedInstanceState.getParcelable(SELECTED_POI);
    }


    @Override
    public void startUploadPhoto(PoiModel poi, String hint) {
        // Stored before launching because the result arrives later and separately, in
        // onActivityResult.
        mPoiNewPhoto = poi;
        PhotoPickerHelper.launchForPoi(this, poi);
    }


    @Override
    public void onPhotoListLayoutReady() {
        // Forwarded only when the main fragment exists.
        if (mFragmentSr2 != null) {
            mFragmentSr2.onPhotoListLayoutReady();
        }
    }

    public void photoFragmentMenuClick() {
        if (mFragmentSr2 != null) {
            mFragmentSr2.photoFragmentMenuClick();
        }
    }

    @Override
    public void openBackNoticeBoardFragment() {
        // When leaving the notice board, the main fragment restores its action bar state.
        if (mFragmentSr2 != null) {
            mFragmentSr2.resumeActionBar();
        }
    }
}
