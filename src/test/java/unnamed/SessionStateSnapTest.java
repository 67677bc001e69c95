/*
 * Robolectric tests of the stored sign-in state. OpenSnapAuth's token and guest flag, and
 * UserPrefs' account fields, are held in memory and written only by saveAuth and saveToPrefs.
 * Calling ContextHolder.init again acts as a process restart: unsaved values are dropped and saved
 * ones are read back. The tests also check that LoginLauncher asks for a login while the user is a
 * guest and opens the register/login screen with the benefit extras, and that the clear methods
 * leave signed-out defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The Snap app's stored sign-in state: guest or signed in, kept across a restart, and when a login is asked for. */
@RunWith(RobolectricTestRunner.class)
public class SessionStateSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Both stores reach storage through ContextHolder, so it is initialised before each test
        // touches them.
        ContextHolder.init(app);
    }

    /** A new process start: the stores read what was saved. */
    private void restart() {
        // The tests rely on this re-init throwing away unsaved in-memory values and reloading what
        // was saved; a new ContextWrapper over the same application keeps the same storage.
        ContextHolder.init(new ContextWrapper(app));
    }

    @Test
    public void guestSessionIsKeptAcrossRestartAndAsksForLoginUntilSignedIn() {
        // Robolectric gives each test fresh app storage, so nothing is saved yet.
        assertFalse(OpenSnapAuth.isLoggedIn());
        OpenSnapAuth.setLegacyAuthToken("guest-token");
        OpenSnapAuth.setGuest(true);
        OpenSnapAuth.saveAuth(app);
        restart();
        // A saved guest token counts as logged in, and the access token is the legacy token that
        // was set.
        assertTrue(OpenSnapAuth.isLoggedIn());
        assertTrue(OpenSnapAuth.isGuest());
        assertEquals("guest-token", OpenSnapAuth.getAccessToken());
        // needsLogin stays true for a guest even though isLoggedIn is true.
        assertTrue(LoginLauncher.needsLogin(app));

        // Passing true puts both the showBenefit and isBenefit extras on the login intent.
        LoginLauncher.launch(app, true);
        Intent login = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.norvitix.snap.activity.login.RegisterLoginActivity", login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showBenefit", false));
        assertTrue(login.getBooleanExtra("isBenefit", false));

        // The values are set without calling saveAuth, so the restart below reloads the saved
        // guest state.
        OpenSnapAuth.setLegacyAuthToken("user-token");
        OpenSnapAuth.setGuest(false);
        restart();
        assertTrue("not saved, so a restart brings the guest back", OpenSnapAuth.isGuest());
        OpenSnapAuth.setLegacyAuthToken("user-token");
        OpenSnapAuth.setGuest(false);
        // Saved this time, so after the restart the signed-in user no longer needs a login.
        OpenSnapAuth.saveAuth(app);
        restart();
        assertFalse(LoginLauncher.needsLogin(app));
        assertEquals("user-token", OpenSnapAuth.getLegacyAuthToken());

        // clearAuth also wipes the saved state: after a restart nothing is logged in and the
        // access token is null.
        OpenSnapAuth.clearAuth(app);
        restart();
        assertFalse(OpenSnapAuth.isLoggedIn());
        assertNull(OpenSnapAuth.getAccessToken());
    }

    @Test
    public void accountDetailsAreReadBackAfterRestartUntilCleared() {
        UserPrefs.setSsoUserId("sso-7");
        UserPrefs.setUserId("9001");
        UserPrefs.setName("amy");
        UserPrefs.setRegisterCountryByCode("SG");
        UserPrefs.setCelebrity(true);
        UserPrefs.saveToPrefs(app);
        // Set after saveToPrefs, so the restart below brings back "amy" instead of this value.
        UserPrefs.setName("not saved");
        restart();
        assertTrue(UserPrefs.isLoggedIn());
        assertEquals("sso-7", UserPrefs.getSsoUserId());
        assertEquals("9001", UserPrefs.getUserId());
        assertEquals("amy", UserPrefs.getName());
        assertEquals(CountryCode.SG, UserPrefs.getRegisterCountry());
        assertTrue(UserPrefs.isCelebrity());

        // The same fallback appears after clearPrefs: the country reads HK and the celebrity flag
        // reads false.
        UserPrefs.setRegisterCountryByCode("XX");
        assertEquals("an unknown code falls back to HK", CountryCode.HK, UserPrefs.getRegisterCountry());

        UserPrefs.clearPrefs(app);
        restart();
        assertFalse(UserPrefs.isLoggedIn());
        assertNull(UserPrefs.getName());
        assertEquals(CountryCode.HK, UserPrefs.getRegisterCountry());
        assertFalse(UserPrefs.isCelebrity());
    }
}
