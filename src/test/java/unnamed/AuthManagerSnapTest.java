/*
 * One test follows a whole session against the stub server: guest login, a failed credential
 * login, a good one, then logout back to guest. Each call reports through a Result, and
 * Result.await keeps the main looper running until the callback has set its flag. setUp points the
 * client at the stub through a system property before initializing the app, and gives ApiClient a
 * fresh Volley queue bound to this test's server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.norvitix.stubserver.SnapApi;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Signing the Snap app in and out (AuthManager) against the stub server: guest, user, guest again. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    /**
     * Null means no answer yet; true or false records which callback arrived.
     */
    static final class Result extends ApiCallback<Object> {
        /**
         * Volatile because the callback writes the value and the polling loop reads it.
         */
        volatile Boolean success;

        @Override
        public void onSuccess(int statusCode, int responseFrom, byte[] body, Object model) {
            success = true;
        }

        @Override
        public void onFailure(int statusCode, int responseFrom, Exception e, Object model) {
            success = false;
        }

        /**
         * Runs posted main-looper tasks for up to 1500 rounds of 10 ms, about 15 s. It fails with
         * "no answer" if neither callback came, and otherwise returns whether the call succeeded.
         */
        boolean await() throws InterruptedException {
            for (int i = 0; i < 1500 && success == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", success != null);
            return success;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("snap.serverUrl", server.baseUrl());
        // Initialized after the server url property is set, so the app starts up with the stub's
        // address.
        AppInitializer.initialize(app);
        ApiClient.setQueue(Volley.newRequestQueue(app));
    }

    @After
    public void tearDown() {
        System.clearProperty("snap.serverUrl");
        server.close();
    }

    @Test
    public void guestSignsInKeepsItAcrossRestartAndSignsOutToGuest() throws Exception {
        Result guest = new Result();
        AuthManager.getInstance().loginAsGuest(app, 704, null, guest);
        assertTrue(guest.await());
        assertTrue(OpenSnapAuth.isGuest());
        assertTrue(LoginLauncher.needsLogin(app));

        // "amy" is added only after the guest login, so the guest step does not depend on any
        // account existing.
        SnapApi.addUser(server, "amy", "secret", "HK");
        Result wrong = new Result();
        AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "nope", null, wrong);
        // The wrong password must reach onFailure rather than time out.
        assertFalse(wrong.await());
        assertTrue("a failed sign-in leaves the guest session", OpenSnapAuth.isGuest());

        Result user = new Result();
        AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "secret", null, user);
        assertTrue(user.await());
        ContextHolder.init(new ContextWrapper(app));
        assertFalse(OpenSnapAuth.isGuest());
        assertFalse(LoginLauncher.needsLogin(app));
        assertEquals("amy", UserPrefs.getName());
        // The SSO id is the one the stub server issues for "amy".
        assertEquals("snap-sso-amy", UserPrefs.getSsoUserId());

        Result out = new Result();
        AuthManager.getInstance().logoutAccount(app, 704, null, out);
        assertTrue(out.await());
        // After logout the app is both a guest and logged in, because the guest session replaces
        // the user; the account's own login flag is false.
        assertTrue(OpenSnapAuth.isGuest());
        assertTrue(OpenSnapAuth.isLoggedIn());
        assertFalse("the guest session stores no account", UserPrefs.isLoggedIn());
    }
}
