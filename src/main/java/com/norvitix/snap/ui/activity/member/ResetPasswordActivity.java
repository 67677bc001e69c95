/*
 * Shows the new-password screen by placing ResetPasswordFragment, built from the launch intent's
 * extras, in the common single-container layout.
 */
package com.norvitix.snap.ui.activity.member;

import android.os.Bundle;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

/**
 * Hosts ResetPasswordFragment: the new password after a forgot-password verification.
 */
public class ResetPasswordActivity extends NorviTixSuperActivity {
    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.common_activity);
        // Skipped when restoring, since the fragment manager brings back the fragment, and a
        // replacement would drop its entered state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ResetPasswordFragment.newInstance(getIntent().getExtras())).commitAllowingStateLoss();
        }
    }
}
