/*
 * Drives AccountManager's token refresh and login against a StubServer on the local machine, with
 * the SDK pointed at it through the norvitix.serverUrl system property. Each test gets a new
 * MPSDKImpl and a cleared AccountManager singleton, and stores a refresh token with AuthStore. It
 * then collects the status codes the callback receives: 200 with rotated tokens, 401 for a token
 * already spent, and a single -1 when no server listens.
 */
package com.norvitix.mpsdk.network.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvitix.mpsdk.MPSDK;
import com.norvitix.mpsdk.common.MPSDKImpl;
import com.norvitix.mpsdk.enums.ContainerEnvEnum;
import com.norvitix.mpsdk.network.AuthStore;
import com.norvitix.stubserver.NorviTixApi;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/** The container's token refresh against the stub server: new tokens stored, a refused one signs out. */
@RunWith(RobolectricTestRunner.class)
public class MpSdkTokenRefreshTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        MPSDK.setInstance(new MPSDKImpl(RuntimeEnvironment.getApplication()));
        // AccountManager keeps the Application it was first made with; each test has its own.
        java.lang.reflect.Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field through reflection lets the next getInstance build a new
        // AccountManager with this test's Application.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Cleared before closing, so a later test cannot reach a closed server through a leftover
        // property.
        System.clearProperty("norvitix.serverUrl");
        server.close();
    }

    @Test
    public void refreshStoresNewTokensAndARefusedTokenSignsOut() {
        Application app = RuntimeEnvironment.getApplication();
        NorviTixApi.addUser(server, "amy", "secret", 0);
        // nx_refresh maps a refresh token to its user, which the server looks up when refreshing.
        server.table("nx_refresh").put("rt-amy", "amy");
        AuthStore.setIsGuest(app, false);
        AuthStore.setOAuthRefreshToken(app, "rt-amy");
        List<Integer> codes = new ArrayList<>();
        List<String> logouts = new ArrayList<>();
        MPSDK.getInstance().setMpSdkManagerMemberLogoutHandler(done -> logouts.add("logout"));

        AccountManager.getInstance(app).runRefreshTokenBlocking(0, (code, model) -> {
            codes.add(code);
            return Unit.INSTANCE;
        });
        // The callback has run by the time runRefreshTokenBlocking returns, so codes can be read
        // straight away.
        assertEquals(Integer.valueOf(200), codes.get(0));
        assertTrue(AuthStore.getOAuthAccessToken(app).startsWith("at-"));
        // The server rotates the refresh token, so the stored one is no longer rt-amy.
        assertNotEquals("rt-amy", AuthStore.getOAuthRefreshToken(app));

        AuthStore.setOAuthRefreshToken(app, "rt-amy"); // already used
        AccountManager.getInstance(app).runRefreshTokenBlocking(0, (code, model) -> {
            codes.add(code);
            return Unit.INSTANCE;
        });
        // rt-amy was spent by the first refresh, so the server answers 401; the access token is
        // then removed and the logout handler runs.
        assertEquals(Integer.valueOf(401), codes.get(1));
        assertNull(AuthStore.getOAuthAccessToken(app));
        // Exactly one logout, so the successful refresh did not call the handler.
        assertEquals(List.of("logout"), logouts);
    }

    @Test
    public void refreshInTheNorviTixContainerStoresTheNewTokens() {
        Application app = RuntimeEnvironment.getApplication();
        NorviTixApi.addUser(server, "amy", "secret", 0);
        server.table("nx_refresh").put("rt-amy", "amy");
        // Switches the SDK to the OR container environment before the tokens are stored; the same
        // rotation must happen there.
        MPSDK.getInstance().init(false, null, null, null, null, ContainerEnvEnum.OR);
        AuthStore.setIsGuest(app, false);
        AuthStore.setOAuthAccessToken(app, "at-old");
        AuthStore.setOAuthRefreshToken(app, "rt-amy");
        List<Integer> codes = new ArrayList<>();

        AccountManager.getInstance(app).runRefreshTokenBlocking(0, (code, model) -> {
            codes.add(code);
            return Unit.INSTANCE;
        });
        assertEquals(List.of(200), codes);
        String access = AuthStore.getOAuthAccessToken(app);
        assertTrue(access, access != null && access.startsWith("at-") && !access.equals("at-old"));
        String refresh = AuthStore.getOAuthRefreshToken(app);
        // The new refresh token must be one that the server recorded for the same user.
        assertEquals("amy", refresh == null ? null : server.table("nx_refresh").get(refresh));
    }

    @Test
    public void unreachableServerAnswersLoginAndRefreshOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer gone = StubServer.start();
        // Closing right after start leaves an address where no server listens.
        gone.close();
        System.setProperty("norvitix.serverUrl", gone.baseUrl());
        AuthStore.setIsGuest(app, false);
        AuthStore.setOAuthRefreshToken(app, "rt-amy");

        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        AccountManager.getInstance(app).runRefreshTokenBlocking(0, (code, model) -> {
            codes.add(code);
            return Unit.INSTANCE;
        });
        // A single -1, the no-connection code, and no further callback.
        assertEquals(List.of(-1), new ArrayList<>(codes));

        codes.clear();
        AccountManager.getInstance(app).performUserLogin("amy", "secret", 0, (code, model) -> {
            codes.add(code);
            return Unit.INSTANCE;
        });
        // Login answers on another thread, hence the timed poll; the second, empty poll shows it
        // answered only once.
        assertEquals(Integer.valueOf(-1), codes.poll(5, TimeUnit.SECONDS));
        assertNull(codes.poll(1, TimeUnit.SECONDS));
    }
}
