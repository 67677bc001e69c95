/*
 * Hosts the registration user-info fragment in a window marked secure, and builds that fragment
 * from the intent's extras. The toolbar shows a logo with a blank title when a client key arrives
 * without a quick-login model, and the sign-up title otherwise. Back presses never finish
 * directly. They open a confirmation dialog, and its positive button returns a cancelled result
 * that hands any quick-login model back to the caller.
 */
package com.norvitix.snap.ui.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.CommonConfirmDialogFragment;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.widget.NorviTixToolBar;

import unnamed.QuickLoginModel;

public class PhoneRegisterInputUserInfoActivity extends NorviTixSuperActivity {
    @Override
    public void initContent(Bundle arg0) {
        // With no extras the activity finishes at once and sets no content, because the fragment
        // is built entirely from those extras.
        if (getIntent().getExtras() == null) {
            finish();
        } else {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while
            // user details are entered here.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            setContentView(R.layout.common_activity);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, PhoneRegisterInputUserInfoFragment.newInstance(getIntent().getExtras())).commit();
        }
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        // The clientkey lookup defaults to an empty string, so missing extras, a missing key and a
        // blank key all give false.
        boolean requestFromOpenJob = getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("clientkey", ""));
        QuickLoginModel quickLoginModel = (QuickLoginModel) getIntent().getParcelableExtra("ARG_QUICK_LOGIN_MODEL");
        boolean isLogin = quickLoginModel != null;
        // Only a present client key with no quick-login model shows the logo and a blank title;
        // every other combination shows the sign-up title.
        if(requestFromOpenJob && !isLogin) {
            ((NorviTixToolBar) toolbar).setLogoVisiblity(true);
            setTitle("");
        } else {
            setTitle(R.string.login_sign_up);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity leaves only through the dialog's positive button, which sets a cancelled
        // result and then finishes.
        CommonConfirmDialogFragment dialog = new CommonConfirmDialogFragment();
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                QuickLoginModel quickLoginModel = getIntent().getParcelableExtra("ARG_QUICK_LOGIN_MODEL");
                // When no quick-login model was passed in, the result intent carries no extras.
                if (quickLoginModel != null) {
                    intent.putExtra("ARG_QUICK_LOGIN_MODEL", quickLoginModel);
                }
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        Bundle bundle = new Bundle();
        // The message is passed as this literal string, not as a resource id.
        bundle.putString("message", "register_leaving_dialog_msg");
        dialog.setArguments(bundle);
        // Allowing state loss lets the dialog be added even after the activity's state was saved,
        // though such a dialog may not be restored.
        getSupportFragmentManager().beginTransaction().add(dialog, CommonConfirmDialogFragment.class.getName()).commitAllowingStateLoss();
    }
}
