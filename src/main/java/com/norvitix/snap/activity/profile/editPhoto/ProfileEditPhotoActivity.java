/*
 * Hosts either the avatar editor or the cover editor, chosen by the "photo_type" extra, and
 * returns the saved image path to the caller. On first creation it adds the chosen fragment under
 * its tag. After re-creation it finds both fragments by tag, and the one that was never added
 * stays null. The done item asks the current fragment to save, and that fragment calls back
 * through its listener method. The callback sets RESULT_OK with the path and type and finishes.
 * Permission results with code 1 come from the fragments' own requests and either reload the image
 * or close the activity.
 */
package com.norvitix.snap.activity.profile.editPhoto;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;


public class ProfileEditPhotoActivity extends OpenSnapSuperActivity implements ProfileEditCoverFragment.OnCoverFragmentInteractionListener,
                                                                               ProfileEditAvatarFragment.OnAvatarFragmentInteractionListener{
    /**
     * Values of the "photo_type" extra. They are also returned in the result, so the caller knows
     * which image was edited.
     */
    public static final int AVATAR = 1;
    public static final int COVER  = 2;
    private Toolbar                      mToolBar;
    private ProfileEditCoverFragment     mProfileCoverFragment;
    private ProfileEditAvatarFragment    mProfileAvatarFragment;

    private int                          mPhotoType;
    private String                       mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing extra gives 0, which matches neither type, so the switch below finishes the
        // activity at once.
        mPhotoType = intent.getIntExtra("photo_type", 0);
        mPhotoPath = intent.getStringExtra("file_path");
        // The fragment manager restores fragments itself on re-creation, so a fragment is only
        // added when there is no saved state.
        if (savedInstanceState == null) {
            String photoSource = intent.getStringExtra("photo_source");
            switch (mPhotoType) {
                case AVATAR:
                    getSupportActionBar().setTitle(getString(R.string.profile_edit_avatar_title));
                    mProfileAvatarFragment = ProfileEditAvatarFragment.newInstance(mPhotoPath, photoSource);
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mProfileAvatarFragment, ProfileEditAvatarFragment.TAG).commit();
                    break;
                case COVER:
                    getSupportActionBar().setTitle(getString(R.string.profile_edit_cover_title));
                    mProfileCoverFragment = ProfileEditCoverFragment.newInstance(mPhotoPath, photoSource);
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mProfileCoverFragment, ProfileEditCoverFragment.TAG).commit();
                    break;
                default:
                    finish();
                    break;
            }
        } else {
            mProfileAvatarFragment = (ProfileEditAvatarFragment) getSupportFragmentManager().findFragmentByTag(ProfileEditAvatarFragment.TAG);
            mProfileCoverFragment = (ProfileEditCoverFragment) getSupportFragmentManager().findFragmentByTag(ProfileEditCoverFragment.TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.cancel) {
            return true;
        } else if (id == R.id.done) {
            // Saving needs read-storage permission. Without it, a request with code 5 is made, and
            // the user has to tap done again once permission is granted, since
            // onRequestPermissionsResult only reloads for code 1.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                switch (mPhotoType) {
                    case AVATAR:
                        // Null when the fragment for this type was neither added nor restored, in
                        // which case done does nothing.
                        if (mProfileAvatarFragment != null) {
                            mProfileAvatarFragment.finishPhotoEdit();
                        }
                        break;
                    case COVER:
                        if (mProfileCoverFragment != null) {
                            mProfileCoverFragment.finishPhotoEdit();
                        }
                        break;
                    default:
                        // An unknown type closes the activity without setting a result.
                        finish();
                        break;
                }
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        5);
            }
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        // Done and home also reach the superclass handler; only cancel returns true directly.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAvatarFinished(String pathToReturn) {
        sentBackIntent(pathToReturn, AVATAR);
    }

    @Override
    public void onCoverFinished(String pathToReturn) {
        sentBackIntent(pathToReturn, COVER);
    }

    /**
     * Sends back the saved PNG path and the type under the same extra keys read on entry, so the
     * caller can use the path directly.
     */
    private void sentBackIntent(String pathToReturn, int photoType) {
        Intent intent = new Intent();
        intent.putExtra("file_path", pathToReturn);
        intent.putExtra("photo_type", photoType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 is the request the fragments make from onCreateView; other codes are not acted on
        // here.
        switch (requestCode) {
            case 1: {
                // An empty result array, as when the request is interrupted, is treated like a
                // denial and closes the editor.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment fragment = null;
                    // The fragment is looked up by TAG rather than through the fields.
                    switch (mPhotoType) {
                        case AVATAR:
                            fragment = getSupportFragmentManager().findFragmentByTag(ProfileEditAvatarFragment.TAG);
                            if (fragment != null && fragment instanceof ProfileEditAvatarFragment) {
                                ((ProfileEditAvatarFragment) fragment).loadBitmap();
                            }
                            break;
                        case COVER:
                            fragment = getSupportFragmentManager().findFragmentByTag(ProfileEditCoverFragment.TAG);
                            if (fragment != null && fragment instanceof ProfileEditCoverFragment) {
                                ((ProfileEditCoverFragment) fragment).loadBitmap();
                            }
                            break;
                    }
                } else {
                    finish();
                }
                return;
            }
        }
    }
}
