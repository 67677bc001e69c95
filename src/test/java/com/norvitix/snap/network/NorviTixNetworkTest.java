/*
 * Checks the NorviTix app's networking layer against a StubServer started anew for each test.
 * Before each test, setUp points the app at that server through a system property, sets the
 * language and clears stored auth; tearDown undoes the property and closes the server. Calls go
 * through the managers and report into Result, whose await idles the main looper until a callback
 * has run. The tests cover guest and password login and how the token is stored, the headers sent
 * and token refresh after a 401, and the status codes of errors and redirects. They also cover one
 * shared disk cache, a verification code cool-down, the session cookie and checksum round trip,
 * and region loading.
 */
package com.norvitix.snap.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.VolleyError;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.network.manager.AccountManager;
import com.norvitix.snap.network.manager.HomeManager;
import com.norvitix.snap.network.manager.MetaDataManager;
import com.norvitix.snap.network.manager.PhoneManager;
import com.norvitix.snap.network.models.APIControlledModel;
import com.norvitix.snap.network.models.AccountType;
import com.norvitix.snap.network.models.CountryModel;
import com.norvitix.snap.network.models.OAuthModel;
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel;
import com.norvitix.snap.network.models.UserProfileModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.stubserver.NorviTixApi;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Rules of the NorviTix app's server access (managers, stores, headers) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NorviTixNetworkTest {
    /**
     * A new server is started in setUp and closed in tearDown, so no tables carry over between
     * tests.
     */
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /** What a handler got: status, model, and whether it was a success. */
    static final class Result<T> implements IResponseHandler<T> {
        /**
         * done is volatile so the polling loop in await sees it set; the other fields are written
         * before it.
         */
        volatile boolean done;
        boolean success;
        int status;
        T model;

        @Override
        public void onSuccess(int statusCode, int id, byte[] response, T data) {
            status = statusCode;
            model = data;
            success = true;
            done = true;
        }

        /**
         * A failure leaves success false, so tests tell the two apart by success and read the
         * error status and model.
         */
        @Override
        public void onFailure(int statusCode, int id, Exception e, T data) {
            status = statusCode;
            model = data;
            done = true;
        }

        /**
         * Up to 500 passes of looper idling and 10 ms sleeps, about 5 seconds, then fails if no
         * callback ran.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The app reads its base URL from this property, so every request in the test goes to this
        // server.
        System.setProperty(ApiConstants.SERVER_URL_PROPERTY, server.baseUrl());
        ApiManager.setAcceptLanguage("en");
        // Stored auth is cleared so that a login from an earlier test cannot change what this test
        // sees.
        AuthStore.clear(context);
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiConstants.SERVER_URL_PROPERTY);
        server.close();
    }

    private Result<OAuthModel> login(String user, String password, AccountType type) throws Exception {
        Result<OAuthModel> result = new Result<>();
        AccountManager.getInstance().performUserLogin(context, user, password, type, "0", result);
        return result.await();
    }

    @Test
    public void guestLoginIsStoredAndSurvivesARestart() throws Exception {
        Result<OAuthModel> result = login(null, null, AccountType.Guest);
        assertTrue(result.success);
        assertTrue(AuthStore.getIsGuest());
        String token = AuthStore.getOAuthAccessToken();
        assertEquals(result.model.accessToken, token);
        // The token is saved, then removed from memory, so the restore below can only succeed from
        // the saved copy.
        AuthStore.save(context);
        AuthStore.setOAuthAccessToken(null);
        assertTrue(AuthStore.restoreAccessTokenFromV4(context));
        assertEquals(token, AuthStore.getOAuthAccessToken());
    }

    @Test
    public void passwordLoginAndItsErrorAnswer() throws Exception {
        NorviTixApi.addUser(server, "amy", "secret", 0);
        Result<OAuthModel> wrong = login("amy", "nope", AccountType.Normal);
        assertEquals(401, wrong.status);
        // On a failed login, the error text arrives in the model and no access token is stored.
        assertEquals("wrong user name or password", wrong.model.errorMessage);
        assertEquals(null, AuthStore.getOAuthAccessToken());

        Result<OAuthModel> ok = login("amy", "secret", AccountType.Normal);
        assertTrue(ok.success);
        assertEquals("sso-amy", AuthStore.getOAuthSSOUserID());
        assertTrue(!AuthStore.getIsGuest());
    }

    @Test
    public void userInfoCarriesHeadersAndRefreshesTheTokenAfter401() throws Exception {
        NorviTixApi.addUser(server, "bob", "pw", 300);
        login("bob", "pw", AccountType.Normal);
        String first = AuthStore.getOAuthAccessToken();
        // With the token removed from the server's token table, the profile call below is first
        // answered with 401.
        server.table("nx_tokens").remove(first); // the server forgets the token: next call gets 401

        Result<UserProfileModel> profile = new Result<>();
        // The call still succeeds and a new token is stored, which shows that the client refreshed
        // the token after the 401 and retried.
        HomeManager.getInstance().getUserProfile(7, profile, null);
        profile.await();
        assertTrue(profile.success);
        assertEquals("bob", profile.model.getUsername());
        assertNotEquals(first, AuthStore.getOAuthAccessToken());

        // The server records the headers of each path's latest request, keyed by lower-case header
        // names.
        @SuppressWarnings("unchecked")
        Map<String, String> headers = (Map<String, String>) server.table("nx_headers").get("/api/v3/user");
        assertEquals("Bearer " + AuthStore.getOAuthAccessToken(), headers.get("authorization"));
        assertEquals("en", headers.get("accept-language"));
        assertTrue(headers.get("user-agent").contains("(Android; "));
        assertNotNull(headers.get("x-deviceid"));
    }

    @Test
    public void errorsMapToTheHttpStatusOrMinusOne() throws Exception {
        login(null, null, AccountType.Guest);
        Result<UserProfileModel> guest = new Result<>();
        HomeManager.getInstance().getUserProfile(1, guest, null);
        // A guest asking for a user profile is refused with 403, and that status reaches the
        // handler unchanged.
        assertEquals(403, guest.await().status);

        // Nothing is expected to listen on port 1, so the connection fails and the handler reports
        // status -1.
        System.setProperty(ApiConstants.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        Result<UserProfileModel> offline = new Result<>();
        HomeManager.getInstance().getUserProfile(1, offline, null);
        assertEquals(-1, offline.await().status);
    }

    @Test
    public void aRedirectToAnErrorAnswersWithTheRedirectStatus() throws Exception {
        login(null, null, AccountType.Guest);
        // Any path under /moved is redirected to the same path without the prefix, with the query
        // kept, so the request moves from the base URL + /moved to the base URL.
        server.route("*", "/moved(/.*)", r -> {
            StubServer.Reply moved = new StubServer.Reply(302, "text/plain", new byte[0]);
            moved.headers.put("Location", server.baseUrl() + r.groups.get(0) + (r.query == null ? "" : "?" + r.query));
            return moved;
        });
        System.setProperty(ApiConstants.SERVER_URL_PROPERTY, server.baseUrl() + "/moved");
        Result<UserProfileModel> guest = new Result<>();
        HomeManager.getInstance().getUserProfile(1, guest, null); // the new place refuses a guest (403)
        // The handler gets the redirect's 302, not the 403 of the place it points to.
        assertEquals(302, guest.await().status);
    }

    @Test
    public void requestsShareOneDiskCache() throws Exception {
        login(null, null, AccountType.Guest);
        // If each request opened its own disk cache, the count of open journal files would grow
        // across the three calls.
        long before = openCacheJournals();
        for (int i = 0; i < 3; i++) {
            Result<UserProfileModel> profile = new Result<>();
            HomeManager.getInstance().getUserProfile(1, profile, null);
            profile.await();
        }
        assertTrue(openCacheJournals() <= before);
    }

    /** Open files of this process that are a disk cache's journal. */
    private static long openCacheJournals() throws Exception {
        // On Linux, each entry in /proc/self/fd is a link to a file that this process has open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().endsWith("/journal");
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void aSecondCodeWithinTheCoolDownIsRefusedWith499() throws Exception {
        String phone = "{\"data\":\"enc-91234567\"}";
        Result<RegisterVerificationPhoneModel> first = new Result<>();
        PhoneManager.getInstance().sendPhoneVerificationCode(phone, "register", 0, null, null, first, null);
        // The first code is accepted and the server reports a cool-down of 60 seconds.
        assertEquals(60, first.await().model.coolDownTimeInSeconds);

        Result<RegisterVerificationPhoneModel> again = new Result<>();
        PhoneManager.getInstance().sendPhoneVerificationCode(phone, "register", 0, null, null, again, null);
        // A second request within that cool-down gets status 499, with a reason code that asks for
        // a toast.
        assertEquals(499, again.await().status);
        assertEquals(APIControlledModel.REASON_CODE_ERROR_TYPE_TOAST, again.model.getReasonCode());
        assertTrue(again.model.getMessage().startsWith("Please wait"));
    }

    @Test
    public void sessionCookieAndChecksumGoBackToTheServer() throws Exception {
        NorviTixApi.addUser(server, "cat", "pw", 0);
        NorviTixApi.addMessage(server, "cat", "hello");
        login("cat", "pw", AccountType.Normal);
        // The anonymous listener can only write to a final variable, so the two checksums go into
        // array slots.
        final String[] checksums = new String[2];
        for (int i = 0; i < 2; i++) {
            final int index = i;
            NorviTixLegacyApiManager.getInstance().requestApi(true, HomeManager.HomePageApiMethod.RetrieveUserInbox,
                    CountryEnum.HK, null, null, 0, new ApiListener() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            checksums[index] = response.headers.get("X-OR-Checksum");
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            checksums[index] = "error";
                        }
                    }, null, false);
            // Each request is waited for before the next one starts, so the second request can
            // carry the first answer's checksum.
            for (int t = 0; t < 500 && checksums[i] == null; t++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        @SuppressWarnings("unchecked")
        Map<String, String> sent = (Map<String, String>) server.table("nx_headers").get("/api/v3/inbox/home");
        assertEquals(checksums[0], sent.get("x-or-checksum")); // the second request sent the first answer's checksum
        // The session cookie that the login or the first answer set is sent back as a sessionid
        // cookie.
        assertTrue(sent.get("cookie").startsWith("sessionid="));
        assertTrue(server.table("nx_sessions").containsValue(2));
    }

    @Test
    public void regionChoiceKeepsActiveRegionsAndAsksTheServerWithoutLocation() throws Exception {
        RegionManager regions = RegionManager.getInstance(context);
        // One-element arrays let the lambdas hand their results back to the test thread.
        final Intent[] loaded = new Intent[1];
        regions.loadAllCountries(intent -> loaded[0] = intent);
        final Object[] found = new Object[2];
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The load result arrives as an Intent whose status code extra should be 200.
        assertEquals(200, loaded[0].getIntExtra("statuscode", 0));
        assertEquals("Singapore", regions.getCountryName(300));
        // A region that the server marks inactive has no name, so the lookup returns an empty
        // string.
        assertEquals("", regions.getCountryName(812)); // inactive on the server

        regions.getRegionFromLocation((name, regionId) -> {
            found[0] = name;
            found[1] = regionId;
        });
        for (int i = 0; i < 500 && found[1] == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Without location permission, the region comes from the server's answer to the request:
        // id 0, named Hong Kong.
        assertEquals(0, found[1]); // no location permission: the server's region for this request
        assertEquals("Hong Kong", found[0]);
    }

    @Test
    public void regionListParsesIntoCountryGroups() throws Exception {
        Result<List<List<CountryModel>>> result = new Result<>();
        MetaDataManager.getInstance().getAllCountries(false, result);
        // Countries arrive grouped: the first group starts with HK followed by Macau, and the
        // second group starts with region 300.
        List<List<CountryModel>> groups = result.await().model;
        assertEquals("HK", groups.get(0).get(0).countryCode);
        assertEquals("Macau", groups.get(0).get(1).nameLangDict.get("en"));
        assertEquals(300, groups.get(1).get(0).regionId);
    }
}
