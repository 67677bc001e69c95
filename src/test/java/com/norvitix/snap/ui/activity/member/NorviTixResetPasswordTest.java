/*
 * Each test starts a fresh StubServer holding account 91234567 with password old-secret. It opens
 * a phone-code workflow, then builds ResetPasswordActivity with that workflow id, the workflow's
 * code from nx_codes and the phone. submit types into the PasswordInputLayout, clicks submit, and
 * returns the layout so that errors can be read from its inner TextInputLayout. The user map kept
 * in a field is read after each test to see whether the server changed the password.
 */
package com.norvitix.snap.ui.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.textfield.TextInputLayout;
import com.norvitix.snap.R;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.ui.activity.widget.PasswordInputLayout;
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

/** Forgotten password: with the code of the SMS the user sets a new password. */
@RunWith(RobolectricTestRunner.class)
public class NorviTixResetPasswordTest {

    private StubServer server;
    private Map<String, Object> user;
    private ResetPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        user = NorviTixApi.addUser(server, "91234567", "old-secret", 0);
        AuthStore.setIsGuest(true);
        int workFlowId = NorviTixApi.sendPhoneCode(server, "91234567");
        // The extras the forgot-password screen sends once the code is checked.
        Intent intent = new Intent()
                .putExtra("workFlowId", workFlowId)
                .putExtra("confirmCode", (String) server.table("nx_codes").get(String.valueOf(workFlowId)))
                .putExtra("phoneNum", "91234567");
        activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("norvitix.serverUrl");
        server.close();
    }

    /**
     * Up to 200 rounds, each of 100 ms of looper time and a 50 ms sleep. A timeout is caught by
     * the assertions that follow.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private PasswordInputLayout submit(String password) {
        PasswordInputLayout layout = activity.findViewById(R.id.password_layout);
        layout.getPasswordEditText().setText(password);
        activity.findViewById(R.id.submit_button).performClick();
        return layout;
    }

    @Test
    public void newPasswordIsSetAndScreenCloses() throws Exception {
        submit("newSecret9");
        // Waits up to about 10 s for the screen to finish. Its result then carries the phone back.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("91234567", shadowOf(activity).getResultIntent().getStringExtra("phoneNum"));
        assertEquals("newSecret9", user.get("password"));
    }

    @Test
    public void emptyOrShortPasswordShowsErrorAndSendsNothing() {
        // Both submits reuse one field. String.valueOf maps a missing error to "null", so a
        // missing error fails the comparison. Empty input and the three-character "abc" expect
        // different errors.
        TextInputLayout field = submit("").getPasswordTextInputLayout();
        assertEquals("register_alert_missing_password", String.valueOf(field.getError()));
        submit("abc");
        assertEquals("register_hint_password_numbers_input", String.valueOf(field.getError()));
        // No wait follows the clicks. An empty nx_checked and the unchanged old password show that
        // the invalid entries changed nothing on the server.
        assertTrue(server.table("nx_checked").isEmpty());
        assertEquals("old-secret", user.get("password"));
    }
}
