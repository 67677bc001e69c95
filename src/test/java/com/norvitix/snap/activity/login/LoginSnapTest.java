/*
 * Drives the e-mail login page of RegisterLoginActivity under Robolectric against the server held
 * by SnapServerRule, with the account amy added before each test. The login helper fills both
 * fields and taps login. It then drains the main looper and sleeps in turns until the page either
 * starts another activity or shows its error layout. One test expects the main screen, a non-guest
 * session and the stored name amy. The other expects no new screen, the error shown, no non-guest
 * session and the page left open.
 */
package com.norvitix.snap.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.stubserver.SnapApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.OpenSnapAuth;
import unnamed.UserPrefs;

/** Signing in with e-mail and password against the stub server, from the login page. */
@RunWith(RobolectricTestRunner.class)
public class LoginSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rule's server field is what setUp seeds, so the rule has to be in place before setUp
     * runs for each test.
     */
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
    }

    /** Types the address and password on the login page and taps login; the screen it opens, or null. */
    private static Intent login(RegisterLoginActivity activity, String email, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        // The answer arrives off the main thread, so the result is polled below rather than read
        // right after the click.
        activity.findViewById(R.id.btnLogin).performClick();
        // There are up to 1500 rounds with a 10 ms sleep each, so about 15 seconds of sleeping
        // before giving up.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A visible error layout ends the wait at once, with next still null, so a failed
            // login returns quickly instead of timing out.
            if (next != null || activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE) {
                return next;
            }
            Thread.sleep(10);
        }
        // Reached only when neither a new screen nor the error appeared in time.
        return null;
    }

    @Test
    public void signingInWithEmailOpensTheMainScreen() throws Exception {
        RegisterLoginActivity activity = Robolectric.setupActivity(RegisterLoginActivity.class);

        Intent next = login(activity, "amy@example.com", "secret");
        assertEquals(OpenSnapMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(OpenSnapAuth.isLoggedIn());
        assertFalse(OpenSnapAuth.isGuest());
        assertEquals("amy", UserPrefs.getName());
        // After opening the main screen the login page finishes itself, so back does not return to
        // it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        RegisterLoginActivity activity = Robolectric.setupActivity(RegisterLoginActivity.class);

        assertNull(login(activity, "amy@example.com", "nope"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        // A guest session is allowed here; only a real, non-guest login would fail the test.
        assertFalse(OpenSnapAuth.isLoggedIn() && !OpenSnapAuth.isGuest());
        assertFalse(activity.isFinishing());
    }
}
