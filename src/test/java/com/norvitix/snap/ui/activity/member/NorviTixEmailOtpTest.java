/*
 * Each test builds its screen from an Intent holding the extras an earlier screen would send, so
 * that earlier screen never runs. setUp only starts a fresh StubServer, points the system property
 * at it and marks the session as a guest. Accounts and codes are seeded through NorviTixApi and
 * read back from server tables that are keyed by the workflow id as a string. Every wait is the
 * same loop of up to 200 rounds of looper time plus a real sleep, and it stops on a started
 * activity, a shown dialog or a server change.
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
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.norvitix.snap.R;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.ui.activity.base.CommonConfirmDialogFragment;
import com.norvitix.snap.ui.activity.widget.PasswordInputLayout;
import com.norvitix.stubserver.NorviTixApi;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Map;

/** Forgotten password by e-mail: the code of the e-mail opens the new-password screen, which sets it; an address that is none or no account's gets no code. A Google sign-in of the account opens the new-password screen as well. */
@RunWith(RobolectricTestRunner.class)
public class NorviTixEmailOtpTest {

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

    @Test
    public void sentCodeOpensResetPasswordAndItsResultClosesTheScreen() throws Exception {
        // After the reset the test reads the password from this returned map, so it relies on the
        // server changing this same map.
        Map<String, Object> user = NorviTixApi.addUser(server, "amy", "old-secret", 0);
        int workFlowId = NorviTixApi.sendEmailCode(server, "amy@example.com");
        // The code is looked up under the id that sendEmailCode returned, turned into a string.
        String code = (String) server.table("nx_codes").get(String.valueOf(workFlowId));
        // The extras FindPasswordByEmailFragment sends once the code is sent.
        Intent intent = new Intent()
                .putExtra("email", "amy@example.com")
                .putExtra("phoneNum", (String) null)
                .putExtra("phoneAreaCodeId", 0)
                .putExtra("userWorkFlowId", workFlowId);
        Activity activity = Robolectric.buildActivity(EmailOPTActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        ((EditText) activity.findViewById(R.id.verify_code_input)).setText(code);
        // Only the code is filled in, with no click, so the screen is expected to check it on
        // entry. getNextStartedActivity removes the intent it returns, so the first non-null one
        // is kept in next.
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadow.getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra("confirmCode"));
        // The default of -1 makes a missing workflow extra fail the check.
        assertEquals(workFlowId, next.getIntExtra("workFlowId", -1));
        assertEquals("amy@example.com", next.getStringExtra("email"));
        // The server must have recorded the checked workflow in nx_checked, under the same string
        // key as nx_codes.
        assertTrue(server.table("nx_checked").containsKey(String.valueOf(workFlowId)));

        // The new password is set: the screen closes with the e-mail for the sign-in screen.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        ((PasswordInputLayout) reset.findViewById(R.id.password_layout)).getPasswordEditText().setText("newSecret9");
        reset.findViewById(R.id.submit_button).performClick();
        // Stops once the reset screen is finishing, or after about 10 s.
        for (int i = 0; i < 200 && !reset.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("newSecret9", user.get("password"));
        // The two activities are built separately, so the reset screen's result code and intent
        // are handed to the code screen by hand, under the intent that started it. idle then runs
        // what that result posts.
        shadow.receiveResult(next, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("amy@example.com", shadow.getResultIntent().getStringExtra("email"));
    }

    @Test
    public void phoneOfAnotherOwnerAsksToGoOnWithoutItAndTheCodeGoesByEmailAlone() throws Exception {
        // The account has phone 91234567, but the intent asks with its e-mail and with phone
        // 98765432, which this account does not hold.
        NorviTixApi.addUser(server, "91234567", "secret1", 0);
        // The forgot-password screen came with a phone that another account holds now.
        Intent intent = new Intent()
                .putExtra("email", "91234567@example.com")
                .putExtra("phoneNum", "98765432")
                .putExtra("phoneAreaCodeId", 1)
                .putExtra("userWorkFlowId", 0);
        FragmentActivity activity = Robolectric.buildActivity(EmailOPTActivity.class, intent).setup().get();
        // Lets the screen's start-up work run before the resend click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.findViewById(R.id.resendButton).performClick();
        // The dialog is shown in the child fragment manager of the EmailOPTFragment;
        // findFirst().get() throws if no such fragment is attached.
        FragmentManager children = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmailOPTFragment).findFirst().get().getChildFragmentManager();
        DialogFragment[] leave = new DialogFragment[1];
        for (int i = 0; i < 200 && leave[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            leave[0] = (DialogFragment) children.findFragmentByTag(CommonConfirmDialogFragment.class.getName());
        }
        assertNotNull(leave[0]);
        // No workflow exists while the dialog is open, so nothing was requested before the user
        // answered.
        assertTrue(server.table("nx_workflows").isEmpty());

        // "Continue": the code is asked for again, without the phone.
        leave[0].requireView().findViewById(R.id.positive_btn).performClick();
        // Waits until the positive button leads the server to open a workflow.
        for (int i = 0; i < 200 && server.table("nx_workflows").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(1, server.table("nx_workflows").size());
        // The first workflow this fresh server opens has key "1". Its text must not hold the other
        // owner's phone.
        assertFalse(String.valueOf(server.table("nx_workflows").get("1")).contains("98765432"));
    }

    @Test
    public void googleSignInOfTheAccountOpensResetPassword() throws Exception {
        NorviTixApi.addUser(server, "91234567", "secret1", 0);
        // Maps the token to the account's phone in nx_sns; the sign-in result below uses this
        // token.
        server.table("nx_sns").put("google-token-amy", "91234567");
        // The extras the forgot-password by phone screen sends for an account verified by sign-in.
        Intent intent = new Intent()
                .putExtra("phoneNum", "91234567")
                .putExtra("phoneAreaCodeId", 1)
                .putExtra("verify_by_thrdparty", true);
        VerifyIdentityActivity activity = Robolectric.buildActivity(VerifyIdentityActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Google's sign-in (stood in) answers with the account's token.
        activity.onAuthResult("google-token-amy", "google-user-amy");
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("google-token-amy", next.getStringExtra("third_party_token"));
        assertEquals("google", next.getStringExtra("verify_sns_type"));
        // 1 is the first workflow id this fresh server hands out; -1 would mean the extra is
        // missing.
        assertEquals(1, next.getIntExtra("workFlowId", -1));
    }

    @Test
    public void malformedOrUnknownAddressIsRefusedOnTheScreenAndOpensNoCodePage() throws Exception {
        NorviTixApi.addUser(server, "91234567", "secret1", 0);
        // The extras the forgot-password by phone screen sends for an account verified by e-mail.
        Intent intent = new Intent()
                .putExtra("email", "91234567@example.com")
                .putExtra("phoneNum", "91234567")
                .putExtra("phoneAreaCodeId", 1)
                .putExtra("verify_by_email", true);
        Activity activity = Robolectric.buildActivity(VerifyIdentityActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextInputLayout layout = activity.findViewById(R.id.email_input_layout);
        // Each row pairs an entered address with the error expected under the field. The malformed
        // one expects the resource string, and the unknown one expects that literal text.
        String[][] cases = {{"hana.oki@", activity.getString(R.string.register_alert_invalid_email)},
                {"nobody@example.com", "forget_password_verify_email_wrong"}};
        for (String[] entered : cases) {
            ((EditText) activity.findViewById(R.id.ed_email)).setText(entered[0]);
            activity.findViewById(R.id.btn_submit).performClick();
            // Waits only while the field shows no error, up to about 10 s per entry.
            for (int i = 0; i < 200 && layout.getError() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertEquals(entered[1], String.valueOf(layout.getError()));
        }
        // After both entries, no screen was started and no workflow was opened on the server.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.table("nx_workflows").isEmpty());
    }
}
