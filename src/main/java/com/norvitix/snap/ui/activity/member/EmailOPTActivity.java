/*
 * Shows the e-mail code screen by placing EmailOPTFragment, built from the launch intent's extras,
 * in the common single-container layout.
 */
package com.norvitix.snap.ui.activity.member;

import android.os.Bundle;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

/**
 * Hosts EmailOPTFragment: the code sent to the e-mail address.
 */
public class EmailOPTActivity extends NorviTixSuperActivity {
    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.common_activity);
        // Only on a first start; a restored activity keeps the restored fragment rather than
        // replacing it with a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, EmailOPTFragment.Companion.newInstance(getIntent().getExtras())).commitAllowingStateLoss();
        }
    }
}
