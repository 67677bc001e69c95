/*
 * Hosts a RegisterVerificationPhoneFragment built from this intent's extras. The toolbar follows
 * the same rule as the registration screen: a client key without a quick-login model shows the
 * logo and a blank title.
 */
package com.norvitix.snap.ui.activity.member;

import android.os.Bundle;
import android.text.TextUtils;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.widget.NorviTixToolBar;

import unnamed.QuickLoginModel;

public class RegisterVerificationPhoneActivity extends NorviTixSuperActivity {
    @Override
    public void initContent(Bundle arg0) {
        setContentView(R.layout.common_activity);
        // The extras go to the fragment unchanged.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, RegisterVerificationPhoneFragment.newInstance(getIntent().getExtras())).commitAllowingStateLoss();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        boolean requestFromOpenJob = getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("clientkey", ""));
        QuickLoginModel quickLoginModel = (QuickLoginModel) getIntent().getParcelableExtra("ARG_QUICK_LOGIN_MODEL");
        boolean isLogin = quickLoginModel != null;
        // In every case except the logo case, the toolbar shows the one-time-code title and a
        // close icon as its navigation button.
        if(requestFromOpenJob && !isLogin) {
            ((NorviTixToolBar) toolbar).setLogoVisiblity(true);
            setTitle("");
        } else {
            setTitle(R.string.OJ_app_login_OTP_title);
            toolbar.setNavigationIcon(R.drawable.common_close);
        }
    }
}
