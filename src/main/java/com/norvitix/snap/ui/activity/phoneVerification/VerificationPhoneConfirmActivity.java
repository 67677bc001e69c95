/*
 * Shows the one-time code screen by placing VerificationPhoneConfirmFragment, built from the
 * launch intent's extras, in the common single-container layout.
 */
package com.norvitix.snap.ui.activity.phoneVerification;

import android.os.Bundle;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

/**
 * Hosts VerificationPhoneConfirmFragment: the one-time code sent to the phone or e-mail.
 */
public class VerificationPhoneConfirmActivity extends NorviTixSuperActivity {
    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.common_activity);
        // Only on a first start: after recreation the fragment manager has already restored the
        // fragment into the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, VerificationPhoneConfirmFragment.newInstance(getIntent().getExtras())).commitAllowingStateLoss();
        }
    }
}
