/*
 * Shows the phone registration screen by placing PhoneRegisterFragment, built from the launch
 * intent's extras, in the common single-container layout.
 */
package com.norvitix.snap.ui.activity.member;

import android.os.Bundle;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

/**
 * Hosts PhoneRegisterFragment: phone registration, the first step of sign-up.
 */
public class PhoneRegisterActivity extends NorviTixSuperActivity {
    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.common_activity);
        if (savedInstanceState == null) {
            // commitAllowingStateLoss commits even after the activity's state was saved, where a
            // plain commit would throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, PhoneRegisterFragment.newInstance(getIntent().getExtras())).commitAllowingStateLoss();
        }
    }
}
