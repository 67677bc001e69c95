/*
 * Tests that requests from a mini-app's JS module reach the host app's handlers and that their
 * answers come back. standIn fakes the React engine interfaces with dynamic proxies. module()
 * builds a fresh MPSDKBaseModule on that fake. call() sends an AppModule code and parameters and
 * stores the promise's arguments in the shared answer field. await() polls by advancing the main
 * looper and sleeping. Most tests start a host FragmentActivity, issue a request, drive the screen
 * it opens, and hand that screen's result back to the host before reading answer. Tests that need
 * a network start a stub server, pass its URL in a system property, and undo both in finally.
 */
package com.norvitix.snap.ui.activity.jobs.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.norvitix.mpsdk.MPSDK;
import com.norvitix.mpsdk.models.react.ManifestModel;
import com.norvitix.mpsdk.reactmodule.AppModule;
import com.norvitix.mpsdk.reactmodule.MPSDKBaseModule;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.AccountManager;
import com.norvitix.snap.network.models.AccountType;
import com.norvitix.snap.network.models.OAuthModel;
import com.norvitix.snap.network.models.ShareSettingListModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.ui.activity.base.CommonLoadingFragment;
import com.norvitix.snap.ui.activity.member.RegisterVerificationPhoneActivity;
import com.norvitix.snap.ui.activity.phoneVerification.PhoneVerificationActivity;
import com.norvitix.snap.ui.activity.phoneVerification.VerificationPhoneConfirmActivity;
import com.norvitix.snap.ui.activity.settings.language.SettingLanguageActivity;
import com.norvitix.snap.ui.activity.settings.push.PushNotificationActivity;
import com.norvitix.snap.ui.activity.uploadPhoto.PreviewPdfActivity;
import com.norvitix.snap.ui.activity.webview.WebViewActivity;
import com.norvitix.snap.util.analytics.orga.ORGAHelper;
import com.norvitix.snap.util.analytics.orga.ORGAService;
import com.norvitix.stubserver.NorviTixApi;
import com.norvitix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** A mini-app's request reaches the handlers the NorviTix app registers: the app's screen answers it. */
@RunWith(RobolectricTestRunner.class)
public class MpSdkJoinTest {

    /** A stand-in of the JS engine's interfaces: answers interfaces with stand-ins, else nothing. */
    @SuppressWarnings("unchecked")
    private static <T> T standIn(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : r.isInterface() ? standIn(r) : null;
        });
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the argument array of the most recent promise call, or null before any answer. Tests
     * read index 0 as the resolved value and index 1 as the map passed with a rejection code.
     */
    private final AtomicReference<Object[]> answer = new AtomicReference<>();

    /** The SDK's JS module, as a mini-app's JS has it. */
    private MPSDKBaseModule module() {
        // A new context per call, so each module starts without state from an earlier one.
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.initializeWithInstance(standIn(CatalystInstance.class));
        return new MPSDKBaseModule(context, new MutableContextWrapper(app),
                new AtomicReference<>(new ManifestModel(null, null, 1)));
    }

    /** Asks the app for a module the way a mini-app's JS does; the promise keeps the answer. */
    private void call(AppModule appModule, Object... params) {
        // Every Promise method, resolve or reject, stores its arguments the same way. A later call
        // overwrites the earlier answer.
        Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
                new Class<?>[] {Promise.class}, (p, m, args) -> answer.getAndSet(args));
        // JavaOnlyMap.of pairs the parameters as key, value, key, value. For example ("url", "x")
        // becomes {url: x}, and no parameters give an empty map.
        module().call(appModule.getCode(), JavaOnlyMap.of(params), promise);
    }

    /**
     * Up to 200 rounds of 100 ms fake looper time plus 50 ms real sleep, about 10 s of wall time.
     * On timeout it returns quietly, and the next assertion reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void languageRequestOpensAppLanguageScreenAndAnswersWhenItCloses() {
        // Requests are handled on the resumed host activity; the connect test finds an
        // MpSdkFragment attached to it by tag.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        call(AppModule.SettingLanguage);
        shadowOf(Looper.getMainLooper()).idle();
        // No answer is given until the language screen returns a result.
        assertNull(answer.get());
        // The language screen is started for a result, which is why the test reads it from the
        // for-result queue.
        Intent language = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SettingLanguageActivity.class.getName(), language.getComponent().getClassName());

        // The language the user picks reaches the mini-program.
        SettingLanguageActivity settings = Robolectric.buildActivity(SettingLanguageActivity.class, language).setup().get();
        ListView list = settings.findViewById(R.id.listView);
        // Clicks the first row unless it is the current language, otherwise the second, so the
        // click always picks a language other than the current one.
        shadowOf(list).performItemClick(NorviTixApplication.getInstance().getSettings().getLanguage().equals(list.getItemAtPosition(0)) ? 1 : 0);
        assertEquals("en", MPSDK.getInstance().getAppLanguage());

        // Hands the settings screen's result code back with no data. The following idle runs the
        // host's result handling, which resolves the promise.
        shadowOf(screen).receiveResult(language, shadowOf(settings).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ReadableMap) answer.get()[0]).getBoolean("success"));
    }

    @Test
    public void notificationRequestOpensUsersPushSettingsSavesASwitchAndAnswersWhetherAnyIsOn() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        try {
            // A mutable HashMap copy is needed because Map.of is immutable. The server updates
            // isEnabled in this same map, which await then watches.
            Map<String, Object> offers = new HashMap<>(Map.of("type", 3, "name", "Offers", "isEnabled", false));
            NorviTixApi.pushSettings(NorviTixApi.addUser(server, "amy", "secret", 0)).add(offers);
            // Maps the access token to amy in the stub's token table. The app stores the same
            // token so its requests are made as amy.
            server.table("nx_tokens").put("at-amy", "amy");
            AuthStore.setOAuthAccessToken("at-amy");
            FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();

            call(AppModule.Notification);
            // The settings list is fetched from the server before the screen is started, so the
            // test polls instead of idling once.
            await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            Intent push = shadowOf(screen).getNextStartedActivityForResult().intent;
            ArrayList<ShareSettingListModel> listed = push.getParcelableArrayListExtra(PushNotificationActivity.EXTRA_SETTING_LIST);
            assertEquals("Offers", listed.get(0).name);

            PushNotificationActivity settings = Robolectric.buildActivity(PushNotificationActivity.class, push).setup().get();
            // The toggle list is the first child of the container view.
            ListView list = (ListView) ((ViewGroup) settings.findViewById(R.id.container)).getChildAt(0);
            // Clicking row 0 toggles Offers. The switch is saved to the server asynchronously, so
            // the test waits for the map to change.
            list.performItemClick(list.getChildAt(0), 0, 0);
            await(() -> Boolean.TRUE.equals(offers.get("isEnabled")));
            assertEquals(true, offers.get("isEnabled"));

            // Leaving the screen sets its result, which is then passed back to the host with the
            // screen's result intent.
            settings.onBackPressed();
            shadowOf(screen).receiveResult(push, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // The answer reports whether any setting is on; Offers is now on, so it is true.
            assertTrue(((ReadableMap) answer.get()[0]).getBoolean("isEnabled"));
        } finally {
            System.clearProperty("norvitix.serverUrl");
            server.close();
        }
    }

    @Test
    public void webPageAndPdfRequestsOpenAppWebViewAndPdfPreviewAndAnswer() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // isFullScreen true must become the FULL_SCREEN type extra on the web view intent.
        call(AppModule.WebPage, "title", "Terms", "url", "https://example.com/terms", "isFullScreen", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Web page and PDF screens are started with a plain start, not for a result.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/terms", page.getStringExtra("url"));
        assertEquals(WebViewActivity.WebViewType.FULL_SCREEN, page.getSerializableExtra("type"));
        // The web page request is answered at once with a single argument, a resolve.
        assertEquals(1, answer.get().length);

        // This second call replaces the previous answer.
        call(AppModule.PdfViewer, "url", "https://example.com/cv.pdf");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://example.com/cv.pdf", pdf.getStringExtra(PreviewPdfActivity.EXTRA_PDF_URL));
        assertTrue(((ReadableMap) answer.get()[0]).getBoolean("success"));
    }

    @Test
    public void signedInUserIsSignedInInsideTheMiniProgramUntilItsLogoutRequest() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        try {
            NorviTixApi.addUser(server, "amy", "secret", 0);
            AtomicReference<OAuthModel> signedIn = new AtomicReference<>();
            // Signs in normally through the app. onFailure does nothing, so a failed sign-in
            // leaves signedIn null and await times out.
            AccountManager.getInstance().performUserLogin(app, "amy", "secret", AccountType.Normal, "0", new IResponseHandler<OAuthModel>() {
                @Override
                public void onSuccess(int statusCode, int id, byte[] response, OAuthModel model) {
                    signedIn.set(model);
                }

                @Override
                public void onFailure(int statusCode, int id, Exception e, OAuthModel model) {
                }
            });
            await(() -> signedIn.get() != null);
            MPSDKBaseModule module = module();
            // A module built after sign-in reads the login state synchronously.
            assertTrue(module.getUserInfoSync().getBoolean("isLogin"));
            // The SDK's own AuthStore must hold the same access token that the app's sign-in
            // returned.
            assertEquals(signedIn.get().accessToken, com.norvitix.mpsdk.network.AuthStore.getOAuthAccessToken(app));

            call(AppModule.MemberLogout);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((ReadableMap) answer.get()[0]).getBoolean("success"));
            // After logout, the same module reports that no user is signed in and the app's token
            // is cleared.
            assertFalse(module.getUserInfoSync().getBoolean("isLogin"));
            assertNull(AuthStore.getOAuthAccessToken());
        } finally {
            System.clearProperty("norvitix.serverUrl");
            server.close();
        }
    }

    @Test
    public void miniProgramScreensAndEventsReachTheServer() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        try {
            MPSDKBaseModule module = module();
            // Logged before the helper is attached and its service built; the test expects both
            // records to reach the server afterwards.
            module.logScreenView(JavaOnlyMap.of("screenName", "JobLanding"));
            module.logEvent(JavaOnlyMap.of("event", "job", "eventAction", "apply", "eventLabel", "7"));

            ORGAHelper.getInstance().attach(app);
            // Attaching starts a service intent. The test pops that intent and builds the service
            // with it, since Robolectric does not start services on its own.
            ServiceController<ORGAService> service = Robolectric.buildService(ORGAService.class, shadowOf(app).getNextStartedService()).create();
            Map<String, Object> screens = server.table("nx_orga_screenview");
            Map<String, Object> events = server.table("nx_orga_events");
            await(() -> !screens.isEmpty() && !events.isEmpty());
            // The service is destroyed before the assertions so it stops working during the
            // checks.
            service.destroy();
            // The first row of each table, key "0", holds the screen name under "sn" and the event
            // action under "ea".
            assertEquals("JobLanding", ((Map<?, ?>) screens.get("0")).get("sn"));
            assertEquals("apply", ((Map<?, ?>) events.get("0")).get("ea"));
        } finally {
            System.clearProperty("norvitix.serverUrl");
            server.close();
        }
    }

    @Test
    public void guestVerifiesPhoneForMiniAppWhichGetsTheAppsTokens() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        try {
            // Clears stored auth so that the guest sign-in starts from an empty store. Its
            // callback is null, so the test polls for the token instead.
            AuthStore.clear(app);
            AccountManager.getInstance().performUserLogin(app, null, null, AccountType.Guest, "0", null);
            await(() -> AuthStore.getOAuthAccessToken() != null);
            FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();

            // Opens the phone verification screen for a result with the given area code, phone and
            // email.
            call(AppModule.SMSVerification, "phoneAreaCodeId", 1, "phoneAreaCode", 852, "phone", "61234567", "email", "amy@example.com");
            await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            Intent verify = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(PhoneVerificationActivity.class.getName(), verify.getComponent().getClassName());

            // The phone screen sends a code to the number; the code screen takes the SMS's code.
            PhoneVerificationActivity phoneScreen = Robolectric.buildActivity(PhoneVerificationActivity.class, verify).setup().get();
            ((EditText) phoneScreen.findViewById(R.id.email)).setText("amy@example.com");
            // Pressing next sends a code to the number and then starts the code screen for a
            // result, after a network round trip.
            phoneScreen.findViewById(R.id.action_next).performClick();
            await(() -> shadowOf(phoneScreen).peekNextStartedActivityForResult() != null);
            Intent codeIntent = shadowOf(phoneScreen).getNextStartedActivityForResult().intent;
            assertEquals(RegisterVerificationPhoneActivity.class.getName(), codeIntent.getComponent().getClassName());
            RegisterVerificationPhoneActivity codeScreen = Robolectric.buildActivity(RegisterVerificationPhoneActivity.class, codeIntent).setup().get();
            EditText input = codeScreen.findViewById(R.id.verify_free_text_container).findViewById(R.id.verify_code_input);
            // The code is read from the stub's code table, keyed by the workflow id as a string (0
            // if the extra is missing). Entering it lets the screen verify the code and finish by
            // itself.
            input.setText((String) server.table("nx_codes").get(String.valueOf(codeIntent.getIntExtra("workFlowId", 0))));
            await(codeScreen::isFinishing);

            // Results travel back one level at a time: code screen to phone screen, then phone
            // screen to host. Each step is followed by idle so its handler runs.
            shadowOf(phoneScreen).receiveResult(codeIntent, shadowOf(codeScreen).getResultCode(), shadowOf(codeScreen).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(screen).receiveResult(verify, shadowOf(phoneScreen).getResultCode(), shadowOf(phoneScreen).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((ReadableMap) answer.get()[0]).getBoolean("success"));
        } finally {
            System.clearProperty("norvitix.serverUrl");
            server.close();
        }
    }

    @Test
    public void connectWhosePhoneCannotBeAuthorizedClosesItsLoadingAndAnswersCancelled() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        // Tracks whether the test closed the server itself, so finally does not close it a second
        // time.
        boolean closed = false;
        try {
            FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            call(AppModule.Connect);
            shadowOf(Looper.getMainLooper()).idle();
            Intent connectPage = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(WebViewActivity.class.getName(), connectPage.getComponent().getClassName());

            // The connect page comes back signed in, but the network is gone by then.
            server.close();
            // The server is closed before the result arrives, so the phone authorization request
            // that follows cannot succeed.
            closed = true;
            // RESULT_OK with an empty intent stands for a connect page that came back signed in.
            shadowOf(screen).receiveResult(connectPage, Activity.RESULT_OK, new Intent());
            await(() -> answer.get() != null);
            assertNotNull(answer.get());
            // The rejection's map carries data.error equal to "cancelled".
            assertEquals("cancelled", ((ReadableMap) answer.get()[1]).getMap("data").getString("error"));
            MpSdkFragment fragment = (MpSdkFragment) screen.getSupportFragmentManager().findFragmentByTag(MpSdkFragment.class.getName());
            // After the failure, the loading fragment must have been removed from the
            // MpSdkFragment's child manager.
            assertNull(fragment.getChildFragmentManager().findFragmentByTag(CommonLoadingFragment.class.getName()));
        } finally {
            System.clearProperty("norvitix.serverUrl");
            if (!closed) {
                server.close();
            }
        }
    }

    @Test
    public void otpVerificationTheUserLeavesAnswersCancelled() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        try {
            FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // Opens the OTP confirmation screen for a result with the given data and phone.
            call(AppModule.OTP, "data", "job 7", "isPhone", true, "phone", "61234567");
            shadowOf(Looper.getMainLooper()).idle();
            Intent confirm = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(VerificationPhoneConfirmActivity.class.getName(), confirm.getComponent().getClassName());

            VerificationPhoneConfirmActivity confirmScreen = Robolectric.buildActivity(VerificationPhoneConfirmActivity.class, confirm).setup().get();
            // Leaving the screen without confirming gives a result that the host turns into a
            // "cancelled" rejection.
            confirmScreen.onBackPressed();
            shadowOf(screen).receiveResult(confirm, shadowOf(confirmScreen).getResultCode(), shadowOf(confirmScreen).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("cancelled", ((ReadableMap) answer.get()[1]).getMap("data").getString("error"));
        } finally {
            System.clearProperty("norvitix.serverUrl");
            server.close();
        }
    }
}
