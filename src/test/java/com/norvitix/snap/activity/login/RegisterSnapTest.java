/*
 * Registers new accounts from the welcome page of RegisterLoginActivity against the server of
 * SnapServerRule. Before each test, setUp loads the city list and saves Taipei, id 704, as the
 * living city. The register helper switches to the register page, fills e-mail, name and password
 * and submits. It then polls, as the login test does, until a screen starts or the name or e-mail
 * error button shows. One test checks the new session and the server's stored record. The other
 * checks that a taken name and then a taken e-mail each show their error and store nothing.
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
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.stubserver.SnapApi;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CityManager;
import unnamed.OpenSnapAuth;
import unnamed.UserPrefs;

/** Registering from the welcome page the splash opens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rule supplies stub.server, which the tests read back to check what registration stored.
     */
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        // The living cities as the splash keeps them, and Taipei as the living city.
        stub.cityList();
        // The registration test expects registerCountry "TW" on the server with this living city
        // in place.
        CityManager.getInstance(app).saveLivingCity(704, "Taipei");
    }

    /** Opens the register page from the welcome page, fills the form in and submits it. */
    private static Intent register(RegisterLoginActivity activity, String email, String name, String password)
            throws InterruptedException {
        // This switches the welcome page to its register page. The idle lets that switch finish
        // before the register fields are filled.
        activity.findViewById(R.id.benefit_textview_reg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.register_edittext_email)).setText(email);
        ((EditText) activity.findViewById(R.id.register_edittext_username)).setText(name);
        ((EditText) activity.findViewById(R.id.register_edittext_password)).setText(password);
        activity.findViewById(R.id.register_button_done).performClick();
        // There are up to 1500 rounds of idling plus a 10 ms sleep, about 15 seconds. Either error
        // button ends the wait early with a null result.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || activity.findViewById(R.id.username_error_button).getVisibility() == View.VISIBLE
                    || activity.findViewById(R.id.email_error_button).getVisibility() == View.VISIBLE) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * The showBenefit extra opens RegisterLoginActivity on its welcome page, the page both tests
     * start from. setup() runs it through create, start and resume.
     */
    private static RegisterLoginActivity welcomePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterLoginActivity.class)
                .putExtra("showBenefit", true);
        return Robolectric.buildActivity(RegisterLoginActivity.class, intent).setup().get();
    }

    @Test
    public void registeringSignsInAndOpensTheMainScreen() throws Exception {
        RegisterLoginActivity activity = welcomePage();

        Intent next = register(activity, "ben@example.com", "ben.tw", "secret1");
        assertEquals(OpenSnapMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(OpenSnapAuth.isLoggedIn());
        assertFalse(OpenSnapAuth.isGuest());
        assertEquals("ben.tw", UserPrefs.getName());
        // This reads the record the server stored under the new name, so the check covers what
        // reached the server, not just local state.
        Map<?, ?> user = SnapApi.user(stub.server, "ben.tw");
        assertEquals("ben@example.com", user.get("email"));
        assertEquals("TW", user.get("registerCountry"));
    }

    @Test
    public void aTakenNameOrEmailIsShownUnderItsField() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        RegisterLoginActivity activity = welcomePage();

        // A new address with the taken name amy must fail on the name alone.
        assertNull(register(activity, "amy2@example.com", "amy", "secret1"));
        assertEquals(app.getString(R.string.register_username_checking_already_taken),
                ((TextView) activity.findViewById(R.id.username_error_label)).getText().toString());
        // The name error's button moves to the login page with the taken name already typed into
        // its e-mail field.
        activity.findViewById(R.id.username_error_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("its button offers the login page with the name", "amy",
                ((EditText) activity.findViewById(R.id.txtEmail)).getText().toString());

        // A fresh welcome page gives the second case a clean form with no error left over from the
        // first.
        activity = welcomePage();
        assertNull(register(activity, "amy@example.com", "amy.new", "secret1"));
        assertEquals(app.getString(R.string.register_email_checking_already_taken),
                ((TextView) activity.findViewById(R.id.email_error_label)).getText().toString());
        // A null record shows the failed registration left no account behind.
        assertNull(SnapApi.user(stub.server, "amy.new"));
        assertFalse(OpenSnapAuth.isLoggedIn() && !OpenSnapAuth.isGuest());
    }
}
