/*
 * Hosts the profile screen: it reads the user and starting tab from the launching intent, sends
 * logged-out users to login, and on a fresh start adds one ProfileFragment. Child fragments call
 * back through the listener interfaces it implements. It forwards those calls, permission results
 * for avatar and cover camera requests, and paging events to that ProfileFragment. For photo
 * uploads it keeps the chosen POI between startUploadPhoto and onActivityResult, where the picked
 * image path and the POI are put on an intent for the filter screen.
 */
package com.norvitix.snap.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.homeCooking.ProfileHomeCookingFragment;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.io.File;

import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.PhotoPickerHelper;

public class ProfileActivity extends OpenSnapSuperActivity implements UploadPhotoHost,
		ProfileHomeCookingFragment.OnFragmentInteractionListener,
		ProfileFollowerFragment.OnFragmentInteractionListener,
		OpenSnapListSuperFragment.PagingInteractionListener {

	public static final String RELOAD_CONTENT = "com.norvitix.snap.profile.reload";
	public static final String RELOAD_PHOTO_ID_KEY = "snapphotoid";

	public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
	public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;

	private PoiModel mPoiNewPhoto;
	private File mTempPhotoFile;


	/**
	 * Its ordinal is the "index" extra read in onCreate.
	 */
	public enum Index {
		Poi, HomeCooking, Selfie, All
	}

	private ProfileFragment profileFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

		Intent intent = getIntent();

		String ssoUserId = intent.getStringExtra("sso_user_id");
		String snapUserId = intent.getStringExtra("snap_user_id");

		String username = intent.getStringExtra("user_name");
		int indexInt = intent.getIntExtra("index", 0);
		// The extra must be an ordinal from 0 to 3. A missing extra gives 0 (Poi), and any other
		// value throws ArrayIndexOutOfBoundsException.
		Index index = Index.values()[indexInt];

		getSupportActionBar().setTitle(username);

		if (!OpenSnapAuth.isLoggedIn()) {
			LoginLauncher.launch(this);
			// finish removes this activity, so no fragment is added for a logged-out user.
			finish();
		} else {
			// On re-creation the fragment manager restores the existing fragment, so adding again
			// would stack a second copy; profileFragment is assigned only on this path.
			if (savedInstanceState == null) {
				profileFragment = ProfileFragment.newInstance(ssoUserId, snapUserId, username, index);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.profile_fragment_container, profileFragment, ProfileFragment.TAG)
						.commit();
			}
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Cancelled or failed picks do nothing. The library request code uses the returned URI;
		// any other OK result is treated as a camera capture and uses the temp file path when one
		// is set.
		if (resultCode == Activity.RESULT_OK) {
			Intent enterFIlter = new Intent(this, PhotoFilterActivity.class);
			if (reqCode == REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB) {
				Uri imageUri = data.getData();
				enterFIlter.putExtra("file_path", imageUri.toString());
			} else {
				if( mTempPhotoFile != null ){
					enterFIlter.putExtra("file_path",
							mTempPhotoFile.getAbsolutePath());
				}
			}
			// The POI stored by the last startUploadPhoto call.
			enterFIlter.putExtra("poi", mPoiNewPhoto);
		}
	}

	@Override
	public void startUploadPhoto(PoiModel poi, String buttonLocation) {
		// Kept in a field because the picker result arrives later, in onActivityResult.
		mPoiNewPhoto = poi;
		PhotoPickerHelper.launchForPoi(this, poi);
	}

	@Override
	public void onHomeCookingCountUpdated() {
		// The null check covers a logged-out start and a restored activity, where the field was
		// never assigned.
		if (profileFragment != null) {
			profileFragment.requestUpdatedCount();
		}
	}

	@Override
	public void onFollowButtonClicked(String ssoUserId, boolean followed) {
		if (profileFragment != null) {
			profileFragment.onFollowButtonClicked(ssoUserId, followed);
		}
	}

	@Override
	public void onPoiFollowButtonClicked(boolean followed) {
		if (profileFragment != null) {
			profileFragment.onPoiFollowButtonClicked(followed);
		}
	}

	@Override
	public void newPage() {
		// Unlike the forwarders above, this looks the fragment up by tag, so it also finds a
		// restored fragment.
		ProfileFragment fragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(
				ProfileFragment.TAG);
		if (fragment != null) {
			fragment.sendGA();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		boolean success = false;
		// Only the first grant result is checked; an empty array counts as denied.
		if (grantResults.length > 0) {
			success = grantResults[0] == PackageManager.PERMISSION_GRANTED;
		}
		switch (requestCode) {
			case 1:
				if( success) {
				}
			break;
			// Code 3 opens the camera for the avatar and code 4 for the cover, each only when
			// permission was granted.
			case 3:{
				if( success) {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
					// instanceof also rules out null and any other fragment stored under the same
					// tag.
					if( fragment != null && fragment instanceof  ProfileFragment ){
						((ProfileFragment)fragment).permissionGrantedOpenCameraAvatar();
					}
				}
			}
			break;
			case 4:{
				if( success) {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
					if( fragment != null && fragment instanceof  ProfileFragment ){
						((ProfileFragment)fragment).permissionGrantedOpenCameraCover();
					}
				}
			}
			break;
		}
	}
}
