/*
 * Robolectric tests that drive the app's API clients over real HTTP against a StubServer started
 * for each test. The server's base URL reaches the clients through the snap.serverUrl system
 * property. Each call is given a Result callback, and Result.await idles the main looper, where
 * Volley delivers responses, until a callback has run. The tests then check the parsed model, the
 * HTTP status and responseFrom values, the changes made to OpenSnapAuth and UserPrefs, and the
 * server's tables and request log. Before each test the client's retry count is reset; after it
 * the property is cleared and the server closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.android.volley.toolbox.Volley;
import com.norvitix.snap.lib.network.models.HomeMenuModel;
import com.norvitix.snap.lib.network.models.UnreadMsgModel;
import com.norvitix.snap.lib.network.models.api.ForgetPasswordApiModel;
import com.norvitix.snap.lib.network.models.api.HomeFeedApiModel;
import com.norvitix.snap.lib.network.models.api.HomeMenuApiModel;
import com.norvitix.snap.lib.network.models.api.HomeSliderApiModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.lib.network.models.api.OfferPromotionApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2DetailApiModel;
import com.norvitix.snap.lib.network.models.api.TopicApiModel;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;
import com.norvitix.snap.lib.network.models.api.UserInfoApiModel;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.UserInfoPojo;
import com.norvitix.snap.lib.network.pojo.snap.SnapSessionV2Pojo;
import com.norvitix.snap.lib.network.pojo.snap.legacy.ServerInfoPojo;
import com.norvitix.stubserver.SnapApi;
import com.norvitix.stubserver.StubServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

/** Rules of the Snap app's API clients (ApiClient, SnapApiClient, NorviTixApiClient) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SnapApiClientsSnapTest {
    /**
     * A new server per test, so users, activities and promotions added by one test are not seen by
     * the next.
     */
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /** What a callback got. */
    static final class Result<T> extends ApiCallback<T> {
        /**
         * await polls done. The other fields are written before the volatile write of done in each
         * callback, so once done reads true they are visible too.
         */
        volatile boolean done;
        boolean success;
        int status;
        int apiStatus;
        Exception error;
        T model;

        @Override
        public void onSuccess(int statusCode, int responseFrom, byte[] body, T data) {
            status = statusCode;
            apiStatus = responseFrom;
            model = data;
            success = true;
            done = true;
        }

        @Override
        public void onFailure(int statusCode, int responseFrom, Exception e, T data) {
            status = statusCode;
            apiStatus = responseFrom;
            error = e;
            model = data;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            // Up to 1500 rounds of idling plus a 10 ms sleep, roughly 15 s, before failing with
            // "no answer". Any client timeout a test waits on has to fit inside this budget.
            for (int i = 0; i < 1500 && !done; i++) {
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
        // Set before any request, because buildUrl sends every endpoint to this base URL while the
        // property is present.
        System.setProperty("snap.serverUrl", server.baseUrl());
        ContextHolder.init(context);
        // A fresh Volley queue bound to this test's context.
        ApiClient.setQueue(Volley.newRequestQueue(context));
        // The client's 401 budget outlives a test in this JVM; each test starts as a new process does.
        ReflectionHelpers.setField(SnapApiClient.getInstance(), "retryCount", 0);
    }

    @After
    public void tearDown() {
        // Cleared so that later code falls back to the per-country hosts held in ServerConfig.
        System.clearProperty("snap.serverUrl");
        server.close();
    }

    @Test
    public void everyServiceTypeGoesToTheSettingAndUnsetKeepsTheHosts() {
        SnapApiClient client = SnapApiClient.getInstance();
        String base = server.baseUrl();
        // With the property set, the country makes no difference (SG, TW, HK and Unspecified all
        // go to base). Path values are filled from the map, e.g. cityId 704 gives
        // /api/v3.1/home/city/704/menu.
        assertEquals(base + "/api/UserGetInfoApi.htm", client.buildUrl(ServerConfig.ApiEndpoint.UserGetInfo, CountryCode.SG, null));
        assertEquals(base + "/api/Sr2ForSnapApi.htm", client.buildUrl(ServerConfig.ApiEndpoint.Sr2ForSnapApi, CountryCode.TW, null));
        assertEquals(base + "/api/ApiGetLivingCityList", client.buildUrl(ServerConfig.ApiEndpoint.snap_city_list, CountryCode.HK, null));
        HashMap<String, String> path = new HashMap<>();
        path.put("cityId", "704");
        assertEquals(base + "/api/v3.1/home/city/704/menu", client.buildUrl(ServerConfig.ApiEndpoint.GetHomeMenu, CountryCode.Unspecified, path));

        // With no property, the host comes from ServerConfig: SG uses sgApiHost and Unspecified
        // has no host, so null. The static field is shared across tests, so finally puts it back.
        System.clearProperty("snap.serverUrl");
        String saved = ServerConfig.sgApiHost;
        ServerConfig.sgApiHost = "https://sg.host";
        try {
            assertEquals("https://sg.host/api/UserGetInfoApi.htm", client.buildUrl(ServerConfig.ApiEndpoint.UserGetInfo, CountryCode.SG, null));
            assertNull(ServerConfig.getApiHost(CountryCode.Unspecified));
        } finally {
            ServerConfig.sgApiHost = saved;
        }
    }

    @Test
    public void appStartReadsTheVersionCheckAndTheLivingCities() throws Exception {
        Result<ServerInfoPojo> config = new Result<>();
        // Under the server's default config, app version 2.0 is compatible and the message is
        // empty.
        SnapApiClient.getInstance().getServerConfigs(context, "snap", "2.0", config);
        config.await();
        assertTrue(config.success);
        assertTrue(config.model.versionCheck.getIsAppVerCompat());
        assertEquals("", config.model.versionCheck.getMsg());
        String checksum = config.model.checksums.codeLivingCityList;

        // Raising minAppVersion to 3.1 makes 2.0 incompatible, while the living-city checksum
        // stays the same.
        server.table("snap_config").put("minAppVersion", "3.1");
        Result<ServerInfoPojo> old = new Result<>();
        SnapApiClient.getInstance().getServerConfigs(context, "snap", "2.0", old);
        assertFalse(old.await().model.versionCheck.getIsAppVerCompat());
        assertEquals(checksum, old.model.checksums.codeLivingCityList);

        Result<LivingCitiesApiModel> cities = new Result<>();
        SnapApiClient.getInstance().getLivingCities(context, cities);
        cities.await();
        assertTrue(cities.success);
        // Cities are nested under three countries: the third country's second city is Taichung in
        // Language.EN, with NorviTix region id 705.
        assertEquals(3, cities.model.getCountries().size());
        assertEquals("Taichung", cities.model.getCountries().get(2).getCities().get(1).getCityName(Language.EN));
        assertEquals(705, cities.model.getCountries().get(2).getCities().get(1).getNorviTixRegionId());
    }

    @Test
    public void guestSessionThenLogonSessionAndUserInfo() throws Exception {
        Result<SnapSessionV2Pojo> guest = new Result<>();
        // A guest session for city 704 stores the returned authToken in OpenSnapAuth and marks the
        // user as a guest.
        SnapApiClient.getInstance().sessionStart(context, 704, null, AuthManager.LoginType.Guest, guest);
        guest.await();
        assertTrue(guest.success);
        assertTrue(OpenSnapAuth.isGuest());
        assertEquals(guest.model.authToken, OpenSnapAuth.getAccessToken());
        // addHeaders sends that token as a Bearer Authorization header, and Accept-Language is
        // "en" here.
        java.util.Map<String, String> headers = SnapApiClient.getInstance().addHeaders(new HashMap<>(), ServerConfig.ApiEndpoint.GetHomeFeed);
        assertEquals("Bearer " + guest.model.authToken, headers.get("Authorization"));
        assertEquals("en", headers.get("Accept-Language"));

        SnapApi.addUser(server, "amy", "secret", "HK");
        Result<Object> wrong = new Result<>();
        // A wrong password still comes back as HTTP 200. The failure shows as responseFrom 401,
        // with the server's error code as the exception message.
        NorviTixApiClient.getInstance().norviTixLogon(context, 0, "amy", "nope", wrong);
        wrong.await();
        assertFalse(wrong.success);
        assertEquals(200, wrong.status);
        assertEquals(401, wrong.apiStatus);
        assertEquals("InvalidUserNameOrPassword", wrong.error.getMessage());

        Result<Object> logon = new Result<>();
        // A successful logon fills UserPrefs with the SSO id ("snap-sso-" plus the user name) and
        // the register country given to addUser.
        NorviTixApiClient.getInstance().norviTixLogon(context, 0, "amy", "secret", logon);
        assertTrue(logon.await().success);
        assertEquals("snap-sso-amy", UserPrefs.getSsoUserId());
        assertEquals(CountryCode.HK, UserPrefs.getRegisterCountry());

        Result<SnapSessionV2Pojo> session = new Result<>();
        // A Login-type session after the logon is a user session: the guest flag is cleared,
        // UserPrefs gets the server's snapUserId, and the server maps the token to amy.
        SnapApiClient.getInstance().sessionStart(context, 1, null, AuthManager.LoginType.Login, session);
        assertTrue(session.await().success);
        assertFalse(OpenSnapAuth.isGuest());
        assertEquals(String.valueOf(SnapApi.user(server, "amy").get("snapUserId")), UserPrefs.getUserId());
        assertEquals("amy", server.table("snap_sessions").get(session.model.authToken));

        SnapApi.addActivity(server, "amy", "bob likes your photo");
        Result<UnreadMsgModel> unread = new Result<>();
        SnapApiClient.getInstance().getUnreadCount(context, 1, "en", this, unread);
        // The one activity added for amy gives an unread count of 1.
        assertEquals(1, (int) unread.await().model.unreadActivityCount);

        Result<UserFollowApiModel> follow = new Result<>();
        // The follow made here is what the profile below reflects: followerCount 1 and isFollowed
        // true for the first feed user.
        SnapUserApi.getInstance().followUser(context, 1, "en", "snap-sso-foodie_hk", true, follow);
        assertEquals("snap-sso-foodie_hk", follow.await().model.ssoUserId);
        Result<HomeFeedApiModel> feed = new Result<>();
        SnapApiClient.getInstance().getHomeFeed(context, null, feed);
        assertEquals("foodie_hk", feed.await().model.userModels.get(0).Username);
        assertEquals(3, feed.model.userModels.get(0).topPhotos.size());
        Result<UserInfoApiModel> profile = new Result<>();
        SnapApiClient.getInstance().getUserInfo(context, feed.model.userModels.get(0).SnapUserId, 1, this, profile);
        assertEquals(1, profile.await().model.statistic.followerCount);
        assertTrue(profile.model.user.isFollowed);

        Result<UserInfoPojo> info = new Result<>();
        // The NorviTix user info call stores the avatar path in UserPrefs.
        NorviTixApiClient.getInstance().getUserInfo(context, info);
        assertTrue(info.await().success);
        assertEquals("/avatar/amy.png", UserPrefs.getAvatarUrl());
    }

    @Test
    public void aSettingConnectSessionIsAUserSession() throws Exception {
        SnapApi.addUser(server, "amy", "secret", "HK");
        Result<Object> logon = new Result<>();
        NorviTixApiClient.getInstance().norviTixLogon(context, 0, "amy", "secret", logon);
        assertTrue(logon.await().success);

        Result<SnapSessionV2Pojo> session = new Result<>();
        // SettingConnect ends the same way as Login: not a guest, and the session token belongs to
        // amy.
        SnapApiClient.getInstance().sessionStart(context, 704, null, AuthManager.LoginType.SettingConnect, session);
        assertTrue(session.await().success);
        assertFalse(OpenSnapAuth.isGuest());
        assertEquals("amy", server.table("snap_sessions").get(session.model.authToken));
    }

    @Test
    public void homeAnswersAreParsedAndCachedCallsAnswerFromTheCacheFirst() throws Exception {
        Result<HomeSliderApiModel> slider = new Result<>();
        SnapApiClient.getInstance().getHomeSlider(context, 1, "", this, slider);
        assertEquals(2, slider.await().model.homeSiderModel.size());
        Result<TopicApiModel> topics = new Result<>();
        SnapApiClient.getInstance().getAllTopics(context, 1, "en", this, topics);
        assertEquals(2, topics.await().model.items.get(0).subTopicModel.size());
        assertEquals("Late Night Eats", topics.model.items.get(0).subTopicModel.get(1).name);

        // Pairs become query parameters; rows=2 limits the page to 2 photos, each with its author
        // and place parsed.
        ArrayList<Pair<String, String>> page = new ArrayList<>();
        page.add(new Pair<>("cityId", "1"));
        page.add(new Pair<>("rows", "2"));
        Result<SearchPhotoApiModel> popular = new Result<>();
        SnapApiClient.getInstance().getPopularPhotos(context, page, this, popular);
        assertEquals(2, popular.await().model.photoModels.size());
        assertEquals("Roast Goose", popular.model.photoModels.get(0).DishName);
        assertEquals("foodie_hk", popular.model.photoModels.get(0).Author.Username);
        assertEquals("Kam's Roast Goose", popular.model.photoModels.get(0).Poi.Name);

        // A promotion added for city 704 shows up at the head of that city's offers.
        SnapApi.addPromotion(server, 704, "Noodle Week");
        Result<OfferPromotionApiModel> promotions = new Result<>();
        SnapApiClient.getInstance().getOfferPromotions(context, 704, this, promotions);
        assertEquals("Noodle Week", promotions.await().model.offerPromotionModel.get(0).name);

        Result<HomeMenuApiModel> fresh = new Result<>();
        SnapApiClient.getInstance().getHomeMenu(context, 704, "en", this, fresh);
        assertEquals(5, fresh.await().model.items.size()); // bookmarks, nearby, editor picks, new restaurants, offers
        assertEquals(HomeMenuModel.MenuType.EditorPick, fresh.model.items.get(2).menuType);
        // The first menu request is answered from the network.
        assertEquals(ServerConfig.responseFromNetwork, fresh.apiStatus);
        Result<HomeMenuApiModel> again = new Result<>();
        SnapApiClient.getInstance().getHomeMenu(context, 704, "en", this, again);
        // await stops once the first callback has run, so this sees the cached answer, which is
        // delivered before any network reply to the repeated call.
        assertEquals(ServerConfig.responseFromCache, again.await().apiStatus);
        assertEquals(5, again.model.items.size());
    }

    @Test
    public void legacyCallsSharingAPathAreToldApartByMethod() throws Exception {
        Result<SnapSessionV2Pojo> guest = new Result<>();
        SnapApiClient.getInstance().sessionStart(context, 1, null, AuthManager.LoginType.Guest, guest);
        guest.await();
        Result<Boolean> city = new Result<>();
        // Under the guest session, the server stores city 705 under the key "guest:" plus the
        // token.
        SnapUserApi.getInstance().setLivingCity(context, "705", city);
        assertTrue(city.await().model);
        assertEquals(705, server.table("snap_living_cities").get("guest:" + guest.model.authToken));
        Result<Boolean> unknown = new Result<>();
        // City 9 is refused with responseFrom 400, and the callback's model is false.
        SnapUserApi.getInstance().setLivingCity(context, "9", unknown);
        assertEquals(400, unknown.await().apiStatus);
        assertFalse(unknown.model);

        Result<ForgetPasswordApiModel> mail = new Result<>();
        // An unknown e-mail address gives responseFrom 404 and a failed callback.
        NorviTixApiClient.getInstance().forgetPassword(context, "nobody@example.com", "0", mail);
        assertEquals(404, mail.await().apiStatus);
        assertFalse(mail.success);
    }

    @Test
    public void a401IsRetriedTwiceThenReachesTheCallback() throws Exception {
        Result<Object> refused = new Result<>();
        // No session has been started yet, so the bookmark is refused with HTTP 401 once the
        // retries are used up.
        SnapApiClient.getInstance().bookmarkPhoto(context, "302", true, refused);
        assertEquals(401, refused.await().status);
        // Volley tries each send twice; ApiClient sends it again twice before giving up.
        assertEquals(4, server.log.stream().filter("PUT /api/v3/photo/302/bookmark"::equals).count());

        Result<SnapSessionV2Pojo> guest = new Result<>();
        SnapApiClient.getInstance().sessionStart(context, 1, null, AuthManager.LoginType.Guest, guest);
        guest.await();
        Result<Object> bookmarked = new Result<>();
        // With a guest session the same bookmark succeeds, and the server records "guest" in the
        // photo's bookmarkedBy.
        SnapApiClient.getInstance().bookmarkPhoto(context, "302", true, bookmarked);
        assertTrue(bookmarked.await().success);
        assertEquals("[guest]", String.valueOf(((java.util.Map<?, ?>) server.table("snap_photos").get("302")).get("bookmarkedBy")));

        Result<Sr2DetailApiModel> restaurant = new Result<>();
        // A known place returns its detail and one place of the same cuisine; place id 1 is
        // unknown and gives responseFrom 404.
        NorviTixApiClient.getInstance().getPoiDetail(context, 70002, "0", "en", restaurant);
        assertEquals("Kam's Roast Goose", restaurant.await().model.pois.get(0).Name);
        assertEquals(1, restaurant.model.pois.get(0).bookmarkCount);
        assertEquals(1, restaurant.model.sameCuisinePois.size());
        Result<Sr2DetailApiModel> unknown = new Result<>();
        NorviTixApiClient.getInstance().getPoiDetail(context, 1, "0", "en", unknown);
        assertEquals(404, unknown.await().apiStatus);
    }

    @Test
    public void httpErrorAndTimeoutReachTheCallback() throws Exception {
        Result<SnapSessionV2Pojo> unknownCity = new Result<>();
        // City 99 is refused with HTTP 400, and the failed session start leaves no access token.
        SnapApiClient.getInstance().sessionStart(context, 99, null, AuthManager.LoginType.Guest, unknownCity);
        unknownCity.await();
        assertFalse(unknownCity.success);
        assertEquals(400, unknownCity.status);
        assertNull(OpenSnapAuth.getAccessToken());

        // Port 0 takes a free port. The socket listens but never accepts or answers, so the
        // request hangs until the client times out and fails with status -1, meaning no HTTP
        // status. The socket closes when the block ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("snap.serverUrl", "http://127.0.0.1:" + silent.getLocalPort());
            Result<LivingCitiesApiModel> timedOut = new Result<>();
            SnapApiClient.getInstance().getLivingCities(context, timedOut);
            timedOut.await();
            assertFalse(timedOut.success);
            assertEquals(-1, timedOut.status);
        }
    }
}
