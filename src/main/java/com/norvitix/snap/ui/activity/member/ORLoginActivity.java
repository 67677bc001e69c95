/*
 * Hosts LoginFragment and returns a login result to its caller. initContent finishes at once when
 * the user is not a guest. Otherwise it sets RESULT_CANCELED as the default, keeps the launch
 * intent when that intent carries a "mealObject" extra, and shows the fragment with the intent's
 * extras as arguments. Each onResume checks again and, once the user is logged in, finishes with
 * RESULT_OK, adding the quick-login model when the launch intent has one. The toolbar menu offers
 * skip and settings actions, whose visibility depends on the open-job entry flag and an "isSkip"
 * extra.
 */
package com.norvitix.snap.ui.activity.member;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.jobs.rn.MpSdkRouteName;
import com.norvitix.snap.ui.activity.widget.NorviTixToolBar;

import com.norvitix.mpsdk.MPSDK;
import unnamed.QuickLoginModel;

public class ORLoginActivity extends NorviTixSuperActivity {

    public static final int LOGIN_REQUEST_CODE = 43546;
    /**
     * The launch intent, kept only when it carries "mealObject"; onResume and onActivityResult use
     * it as the RESULT_OK data.
     */
    private Intent savedResultIntent = null;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login finished in the fragment or on another screen is
        // noticed when this activity comes back to the front.
        if (!AuthStore.getIsGuest()) {
            Intent intent = savedResultIntent != null ? savedResultIntent : new Intent();
            if (getIntent().getParcelableExtra("ARG_QUICK_LOGIN_MODEL") != null) {
                intent.putExtra("ARG_QUICK_LOGIN_MODEL", (QuickLoginModel) getIntent().getParcelableExtra("ARG_QUICK_LOGIN_MODEL"));
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays
        // while the login screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.verification_page);
        Intent intent = getIntent();
        if (!AuthStore.getIsGuest()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Cancelled is the default result, so leaving without logging in reports RESULT_CANCELED
        // unless a later step overrides it.
        setResult(RESULT_CANCELED);
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("mealObject")) {
            savedResultIntent = intent;
        }
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(intent == null ? null : intent.getExtras());
        // commitAllowingStateLoss lets the transaction run even after the state is saved, but the
        // transaction is lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, loginFragment).commitAllowingStateLoss();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isSkip = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getBoolean("isSkip", false) : false;
        getMenuInflater().inflate(R.menu.menu_login_register, menu);

        MenuItem register = menu.findItem(R.id.action_skip);
        View actionView = LayoutInflater.from(this).inflate(R.layout.menu_skip, getActionBarContainer(), false);
        // The custom action view sends its clicks to onOptionsItemSelected as if the skip item
        // itself had been chosen.
        actionView.setOnClickListener(view -> {
            onOptionsItemSelected(register);
        });

        ViewGroup.LayoutParams params = actionView.getLayoutParams();
        // Sets the action view's height to the action bar container's height; before layout that
        // height can be 0.
        params.height = getActionBarContainer().getHeight();
        actionView.setLayoutParams(params);
        MenuItem settings = menu.findItem(R.id.action_setting);
        // Outside the open-job entry and without isSkip, the skip view is hidden and does nothing
        // on click, and the close icon becomes the navigation icon. Otherwise settings are hidden
        // and the title is cleared.
        if (!NorviTixApplication.getInstance().
                getSettings().isOpenJobEntry() && !isSkip) {
            settings.setVisible(!getIntent().getBooleanExtra("isFromProfile", false));

            actionView.setVisibility(View.INVISIBLE);
            actionView.findViewById(R.id.skip).setVisibility(View.INVISIBLE);
            actionView.setOnClickListener(view -> {

            });
            toolbar.setNavigationIcon(R.drawable.common_close);
        } else {
            settings.setVisible(false);
            setTitle("");
        }
        if (register != null) {
            register.setActionView(actionView);
        }
        ((NorviTixToolBar) toolbar).setLogoVisiblity(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_skip) {
            Intent intent1 = getIntent();
            boolean isSkip = false;
            if (intent1 != null && getIntent().getExtras() != null) {
                isSkip = getIntent().getExtras().getBoolean("isSkip", false);
            }
            Intent value = new Intent();
            value.putExtra("isSkip", isSkip);
            // When isSkip is false, the result code is the skip item's id rather than RESULT_OK.
            setResult(isSkip ? RESULT_OK : R.id.action_skip, value);
            finish();
            return true;
        } else if (id == R.id.action_setting) {
            MPSDK.getInstance().
                    openAppNonNew("openjob", MpSdkRouteName.OpenJobsSetting.toString());
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any child result, the saved intent is set again as the RESULT_OK data, replacing
        // the cancelled default.
        if (savedResultIntent != null) {
            setResult(RESULT_OK, savedResultIntent);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }
}
