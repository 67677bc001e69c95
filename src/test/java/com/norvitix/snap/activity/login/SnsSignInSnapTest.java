package com.norvitix.snap.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.norvitix.snap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.OpenSnapAuth;

/**
 * SNS login and register: the Google buttons of the welcome, login and register pages (the
 * sign-in stand-in answers "not signed in") and a Facebook login the user cancels: the screen
 * stays, with no session.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsSignInSnapTest {

    /** Taps the button: the loading dialog closes again and no screen opens; no session. */
    private static void tapAndCancel(RegisterLoginActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("loading dialog shown", loading != null);
        assertFalse("and closed", loading.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(OpenSnapAuth.isLoggedIn() && !OpenSnapAuth.isGuest());
    }

    @Test
    public void cancelledSignInsStayOnTheSignInScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterLoginActivity.class)
                .putExtra("showBenefit", true);
        RegisterLoginActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class, intent).setup().get();

        // The welcome page's button runs the login page's sign-in; then the login page's own.
        tapAndCancel(activity, R.id.google_sign_in_button_container);
        tapAndCancel(activity, R.id.btnGoogleLogin);
        // The register page's button.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.benefit_textview_reg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapAndCancel(activity, R.id.btnGoogleLogin);
    }

    @Test
    public void cancelledFacebookLoginClosesTheLoadingDialogWithNoSession() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterLoginActivity.class);
        RegisterLoginActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnFacebookLogin).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(OpenSnapAuth.isLoggedIn() && !OpenSnapAuth.isGuest());
    }
}
