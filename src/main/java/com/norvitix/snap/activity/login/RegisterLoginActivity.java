package com.norvitix.snap.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.welcome.WelcomeDialogFragment;

/**
 * Sign-in screen of the Snap app: the welcome (benefit) page, then the register page (0) or the
 * login page (1). Extras: showBenefit opens on the welcome page, isBenefit makes that page offer
 * close instead of browsing as guest, and action "logout" continues as guest at once.
 */
public class RegisterLoginActivity extends OpenSnapSuperActivity implements
        BenefitFragment.BenefitFragmentInteraction,
        RegisterLoginFragment.RegisterCoordinatorListener,
        LoginFragment.LoginErrorButtonListener,
        RegisterFragment.RegisterErrorButtonListener,
        WelcomeDialogFragment.OnFragmentInteractionListener {

    public static final int PAGE_REGISTER = 0;
    public static final int PAGE_LOGIN = 1;

    /**
     * Takes the activity results of the SNS sign-in flows started by a fragment of this screen.
     */
    public interface OnLoginFragmentActivityResult {
        void handleResult(int requestCode, int resultCode, Intent data);
    }

    private OnLoginFragmentActivityResult onFragmentActivityResult;
    private boolean showBenefit;

    /**
     * Only one result receiver is held at a time. A later call replaces the earlier one.
     */
    public void setOnFragmentActivityResult(OnLoginFragmentActivityResult onFragmentActivityResult) {
        this.onFragmentActivityResult = onFragmentActivityResult;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (onFragmentActivityResult != null) {
            onFragmentActivityResult.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialHelper.onCreate(this, savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        showBenefit = getIntent().getBooleanExtra("showBenefit", false);
        if (savedInstanceState == null) {
            if (showBenefit) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_container, BenefitFragment.newInstance(
                                getIntent().getBooleanExtra("isBenefit", false),
                                getIntent().getStringExtra("action")), BenefitFragment.TAG)
                        .commit();
            } else {
                showPage(PAGE_LOGIN);
            }
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateToolbar();
            }
        });
        updateToolbar();
    }

    /**
     * The toolbar shows on the register and login pages only; it offers Up back to the welcome
     * page when the page was opened from there.
     */
    private void updateToolbar() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.activity_container);
        boolean onBenefit = showBenefit && (current == null || current instanceof BenefitFragment);
        findViewById(R.id.toolbar).setVisibility(onBenefit ? View.GONE : View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(current instanceof RegisterFragment
                    ? R.string.register_tab_title : R.string.login_tab_title);
        }
    }

    /**
     * Shows the register (0) or the login (1) page; opened from the welcome page it goes on the
     * back stack, so Back returns there. The page's SNS buttons listen from then on.
     */
    private Fragment showPage(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment page;
        if (index == PAGE_REGISTER) {
            RegisterFragment registerFragment = RegisterFragment.newInstance();
            registerFragment.setRegisterErrorButtonListener(this);
            page = registerFragment;
        } else {
            LoginFragment loginFragment = LoginFragment.newInstance();
            loginFragment.setLoginErrorButtonListener(this);
            page = loginFragment;
        }
        FragmentTransaction transaction = fm.beginTransaction().replace(R.id.activity_container, page);
        if (showBenefit) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        fm.executePendingTransactions();
        if (page instanceof RegisterFragment) {
            ((RegisterFragment) page).notifySocialFragment(true);
        } else {
            ((LoginFragment) page).notifySocialFragment(true);
        }
        return page;
    }

    @Override
    public void runRegisterLoginFragmentAnimation(int index) {
        showPage(index);
    }

    /**
     * The welcome page's SNS buttons run the login page's SNS sign-in.
     */
    @Override
    public void socialLoginOnClick(int socialType) {
        showPage(PAGE_LOGIN);
        SuperSocialFragment social = (SuperSocialFragment) getSupportFragmentManager()
                .findFragmentByTag(LoginSocialFragment.TAG);
        if (social == null) {
            return;
        }
        if (socialType == BenefitFragment.SOCIAL_LOGIN_TYPE_FB) {
            social.fbClick();
        } else if (socialType == BenefitFragment.SOCIAL_LOGIN_TYPE_G) {
            social.gClick();
        }
    }

    /**
     * The welcome dialog (language and living city) is done: it is not shown again, and the
     * welcome page goes on as guest.
     */
    @Override
    public void onDialogFragmentClosed() {
        getSharedPreferences("welcome_dialog", MODE_PRIVATE).edit().putBoolean("show_dialog", false).apply();
        BenefitFragment benefit = (BenefitFragment) getSupportFragmentManager().findFragmentByTag(BenefitFragment.TAG);
        if (benefit != null) {
            benefit.onWelcomeDialogClosed();
        }
    }

    @Override
    public void onEditorTextFocus() {
        // The pages keep their own form state; nothing on this screen changes with the focus.
    }

    /**
     * The login page's error button offers to register with the entered text.
     */
    @Override
    public void onLoginErrorButtonClick(int selectedItem, String email) {
        Fragment page = showPage(selectedItem);
        if (page instanceof RegisterFragment) {
            ((RegisterFragment) page).setEnteredString(email, true);
        }
    }

    /**
     * The register page's error buttons (address or name taken) offer to log in with it.
     */
    @Override
    public void onRegisterErrorButtonClick(int error, String text) {
        Fragment page = showPage(error);
        if (page instanceof LoginFragment) {
            ((LoginFragment) page).setEnteredString(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
