/*
 * Checks the forgot-password screen against the stub server: an address that matches a registered
 * user is sent to the server and the server's reply is shown in a dialog, with a record stored in
 * the mail table. A malformed address gets the app's own invalid-address message and no server
 * record, and clearing the field disables Submit. The submit helper types the address, presses
 * Submit and polls the main looper until an AlertDialog appears, then returns its message text.
 */
package com.norvitix.snap.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.login.forgetpassword.ForgetPasswordActivity;
import com.norvitix.stubserver.SnapApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiClient;
import unnamed.AppInitializer;

/** Forgot password: the entered address goes to the stub server; its answer is shown. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        // Initialises the app and gives ApiClient a Volley queue before any activity is built, so
        // the submit request has a queue to run on.
        AppInitializer.initialize(app);
        ApiClient.setQueue(Volley.newRequestQueue(app));
    }

    /**
     * Types the address, presses Submit and returns the message of the first AlertDialog that
     * appears.
     */
    private static String submit(ForgetPasswordActivity activity, String email) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edittext_email)).setText(email);
        ((Button) activity.findViewById(R.id.button_submit)).performClick();
        // Polls up to 1500 times, idling the looper and sleeping 10 ms, so the server's answer can
        // arrive from Volley's threads.
        for (int i = 0; i < 1500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no dialog appeared the cast yields null and the next line throws; a non-alert dialog
        // fails the cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aKnownAddressGetsTheServersMessage() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        ForgetPasswordActivity activity = Robolectric.setupActivity(ForgetPasswordActivity.class);
        Button submit = activity.findViewById(R.id.button_submit);

        // The message text comes from the server, not from the app's resources.
        assertEquals("A new password has been sent to amy@example.com", submit(activity, "amy@example.com"));
        // The server keyed its password mail by the address, showing the request reached it.
        assertTrue(stub.server.table("snap_password_mails").containsKey("amy@example.com"));
    }

    @Test
    public void aMalformedAddressIsRefusedWithoutAsking() throws Exception {
        ForgetPasswordActivity activity = Robolectric.setupActivity(ForgetPasswordActivity.class);

        // The app's own invalid-address string, shown without a server answer.
        assertEquals(app.getString(R.string.forget_password_invlid_mail), submit(activity, "amy-at-example"));
        // No mail record exists, so the malformed address never reached the server.
        assertFalse(stub.server.table("snap_password_mails").containsKey("amy-at-example"));
        ((EditText) activity.findViewById(R.id.edittext_email)).setText("");
        // An empty field must leave Submit disabled.
        assertFalse("an empty field disables submit", ((Button) activity.findViewById(R.id.button_submit)).isEnabled());
    }
}
