/*
 * Hosts the profile editing fragment in a single container and guards back navigation. On a fresh
 * start the fragment is built from the intent extras; after recreation the fragment the fragment
 * manager restored is reused. When the intent carries isRegister true, the back key does nothing
 * and the toolbar shows no navigation icon. Otherwise, if the fragment reports it is ready and has
 * changes, back shows a stay-or-leave dialog and the activity finishes only through the leave
 * button. The remaining overrides only delegate to the superclass.
 */
package com.norvitix.snap.ui.activity.profile.overview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.CommonConfirmDialogFragment;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

public class EditProfileActivity extends NorviTixSuperActivity {

    /**
     * Kept so onBackPressed can ask the fragment about unsaved edits; it is null only until
     * initContent runs.
     */
    private EditProfileFragment profileFragment;

    @Override
    public void initContent(Bundle bundle) {
        setContentView(R.layout.common_activity);

        // Reuse happens only when there is saved state and the container already holds this
        // fragment type; in every other case a new fragment is created from the extras.
        if (bundle != null && getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditProfileFragment) {
            profileFragment = (EditProfileFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            return;
        }

        profileFragment = EditProfileFragment.newInstance(getIntent().getExtras());

        // replace rather than add, so the container never ends up holding two profile fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, profileFragment).commitAllowingStateLoss();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle("more_about_you_header");
        if (getIntent().getBooleanExtra("isRegister", false)) {
            // Matches onBackPressed: during registration there is no way back, either from the
            // toolbar or from the back key.
            toolbar.setNavigationIcon(null);
        }
    }


    @Override
    public void onBackPressed() {
        // With isRegister true the whole body is skipped, so back presses are swallowed.
        if (!getIntent().getBooleanExtra("isRegister", false)) {
            if (profileFragment != null &&
                    profileFragment.isFragmentReady() && profileFragment.hasChanges()) {
                CommonConfirmDialogFragment dialogFragment = new CommonConfirmDialogFragment();
                //show cancel confirm dialog
                Bundle args = new Bundle();
                args.putString("message", getString(R.string.more_about_you_detail_cancel_alert));
                args.putString("positiveBtnString", "alert_stay");
                args.putString("negativeBtnString", "alert_leave_now");
                dialogFragment.setArguments(args);
                // Only the negative (leave) button gets a listener here, and it finishes the
                // activity; the positive (stay) button just closes the dialog.
                dialogFragment.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                getSupportFragmentManager().beginTransaction().add(dialogFragment, CommonConfirmDialogFragment.class.getName()).commitAllowingStateLoss();
                // Return so super.onBackPressed does not close the screen underneath the dialog.
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }
}
