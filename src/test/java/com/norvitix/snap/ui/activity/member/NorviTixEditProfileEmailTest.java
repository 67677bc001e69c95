/*
 * Drives EditProfileEmailActivity under Robolectric against a StubServer that is started fresh for
 * each test. The server's base URL is published through a system property before the activity is
 * built, so anything read during setup already sees it. Tests type an address and click submit
 * through submit, then poll the main looper with await until the reply shows on screen. Afterwards
 * they read server tables to see what was sent. tearDown clears the property and closes the
 * server, so no test sees another's state.
 */
package com.norvitix.snap.ui.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.norvitix.snap.R;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.ui.activity.base.SingleButtonConfirmDialogFragment;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Edit profile e-mail: a verification e-mail goes to the new address, which goes back to the profile. */
@RunWith(RobolectricTestRunner.class)
public class NorviTixEditProfileEmailTest {

    private StubServer server;
    private EditProfileEmailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        AuthStore.setIsGuest(true);
        activity = Robolectric.buildActivity(EditProfileEmailActivity.class, new Intent()).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("norvitix.serverUrl");
        server.close();
    }

    /**
     * Polls for up to 200 rounds. Each round advances the paused main looper by 100 ms so posted
     * work runs, then sleeps 50 ms of real time for work that runs off that looper, which caps the
     * wait at about 10 s. It never fails by itself on timeout; the assertion after it does.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void submit(String email) {
        ((TextView) activity.findViewById(R.id.ed_email)).setText(email);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void newAddressGetsVerificationMailAndGoesBack() throws Exception {
        submit("new.mail@example.com");
        String tag = SingleButtonConfirmDialogFragment.class.getName();
        // The lambda cannot assign the found dialog to a local, so the fragment is looked up again
        // once the wait ends.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        // Only the first key of nx_code_sent is read, and iterator().next() throws if the table is
        // empty.
        assertTrue(server.table("nx_code_sent").keySet().iterator().next().toString().contains("new.mail@example.com"));

        dialog.requireView().findViewById(R.id.okButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("new.mail@example.com", shadow.getResultIntent().getStringExtra("email"));
    }

    @Test
    public void malformedAddressShowsErrorAndSendsNothing() {
        submit("not-an-address");
        TextInputLayout layout = activity.findViewById(R.id.email_input_layout);
        // No wait comes before this check, so the error is expected right after the click.
        // String.valueOf turns a missing error into "null", which fails the comparison instead of
        // throwing.
        assertEquals(activity.getString(R.string.register_alert_invalid_email), String.valueOf(layout.getError()));
        assertTrue(server.table("nx_code_sent").isEmpty());
    }
}
