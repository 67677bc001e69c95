/*
 * Shows the phone-number entry for verification by placing VerificationPhoneFragment in the common
 * single-container layout.
 */
package com.norvitix.snap.ui.activity.phoneVerification;

import android.os.Bundle;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

/**
 * Hosts VerificationPhoneFragment: entering the phone number to verify.
 */
public class PhoneVerificationActivity extends NorviTixSuperActivity {
    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.common_activity);
        if (savedInstanceState == null) {
            // Null extras become an empty Bundle, so this fragment, unlike those of the other
            // hosts, always gets a non-null argument.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, VerificationPhoneFragment.newInstance(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle())).commitAllowingStateLoss();
        }
    }
}
