/*
 * Covers PhoneRegisterActivity against a fresh StubServer for each test, with the session set to
 * guest first. submit builds a new screen on each call, fills in phone and e-mail, and clicks
 * next. The main test waits for the captcha sheet, checks that the account already exists in
 * nx_users, and solves the captcha with the login test's helper. It then opens the code screen
 * from the started intent and enters the code the server stored. The other tests cover a screen
 * opened with a quick-login model and a phone already in use.
 */
package com.norvitix.snap.ui.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.ui.activity.phoneVerification.VerificationPhoneConfirmActivity;
import com.norvitix.stubserver.NorviTixApi;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.QuickLoginModel;

/** Phone registration: the account is made, the OTP is sent behind a captcha, and the code signs the new user in. */
@RunWith(RobolectricTestRunner.class)
public class NorviTixPhoneRegisterTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        AuthStore.setIsGuest(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("norvitix.serverUrl");
        server.close();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Each call builds its own activity, so every submit starts from an empty form.
     */
    private PhoneRegisterActivity submit(String phone, String email) {
        PhoneRegisterActivity activity = Robolectric.buildActivity(PhoneRegisterActivity.class, new Intent()).setup().get();
        ((TextView) activity.findViewById(R.id.phono_num)).setText(phone);
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.action_next).performClick();
        return activity;
    }

    @Test
    public void registerThenSignInWithCodeSentBySms() throws Exception {
        PhoneRegisterActivity activity = submit("61234567", "new.user@example.com");
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(CaptchaDialogFragment.TAG) != null);
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) server.table("nx_users").get("61234567");
        assertEquals("new.user@example.com", user.get("email"));

        NorviTixLoginTest.solveCaptcha(activity);

        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so the intent is kept in the array when
        // first seen.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(VerificationPhoneConfirmActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("sso-61234567", next[0].getStringExtra("ssoUserId"));

        // The code screen: the code of the SMS signs the new user in.
        VerificationPhoneConfirmActivity codeScreen = Robolectric.buildActivity(VerificationPhoneConfirmActivity.class, next[0]).setup().get();
        // The OTP is stored under "otp:" plus the sso id the code screen received.
        String code = (String) server.table("nx_codes").get("otp:sso-61234567");
        // The field is looked up inside verify_free_text_container. Entering the code, with no
        // click, is expected to submit it.
        EditText input = codeScreen.findViewById(R.id.verify_free_text_container).findViewById(R.id.verify_code_input);
        input.setText(code);
        await(codeScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).getResultCode());
        // setUp marked the session as guest, so false here shows that the code signed the user in.
        assertFalse(AuthStore.getIsGuest());
        // The server has removed the used code from nx_codes.
        assertNull(server.table("nx_codes").get("otp:sso-61234567"));
    }

    @Test
    public void quickLoginKeepsItsPhoneWithTipsAndPresetsTheEmail() {
        // A phone verified before (PhoneNoVerifyFragment hands its quick-login model on).
        Intent intent = new Intent().putExtra("ARG_QUICK_LOGIN_MODEL",
                new QuickLoginModel(1, 852, "61234567", "quick@example.com", "biz"));
        // The model's phone must be shown and locked, both tips around the phone must be visible,
        // and its e-mail must fill the e-mail field.
        PhoneRegisterActivity activity = Robolectric.buildActivity(PhoneRegisterActivity.class, intent).setup().get();
        assertEquals("61234567", ((TextView) activity.findViewById(R.id.phono_num)).getText().toString());
        assertFalse(activity.findViewById(R.id.phono_num).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_before_phone_code).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_after_phone_code).getVisibility());
        assertEquals("quick@example.com", ((TextView) activity.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void phoneAlreadyUsedShowsErrorUnderPhone() throws Exception {
        // The phone is registered before the form is submitted.
        NorviTixApi.addUser(server, "91234567", "secret1", 0);
        PhoneRegisterActivity activity = submit("91234567", "other@example.com");
        await(() -> activity.findViewById(R.id.phone_error_layout).getVisibility() == View.VISIBLE);
        // The error is compared as literal text, not as a resource string.
        assertEquals("Already registered", ((TextView) activity.findViewById(R.id.phone_error_message)).getText().toString());
        // nx_captchas staying empty shows the flow stopped before any captcha.
        assertTrue(server.table("nx_captchas").isEmpty());
    }
}
