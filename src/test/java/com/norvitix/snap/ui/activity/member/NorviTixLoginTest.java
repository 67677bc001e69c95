/*
 * Tests ORLoginActivity against a fresh StubServer that setUp seeds with one account, phone
 * 91234567, and the screen is built anew for each test. passCaptcha drives the whole path: submit
 * the input, wait for the captcha sheet, complete it with solveCaptcha, then wait for the code
 * screen's intent and return it. solveCaptcha does by hand the loading and link following a web
 * engine would do, and it is package-visible so the registration test can reuse it. Input errors
 * are read right after the click, with no wait.
 */
package com.norvitix.snap.ui.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvitix.snap.R;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.ui.activity.phoneVerification.VerificationPhoneConfirmActivity;
import com.norvitix.stubserver.NorviTixApi;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Login by phone number: OTP request, captcha, then the code screen; and the input checks. */
@RunWith(RobolectricTestRunner.class)
public class NorviTixLoginTest {

    private StubServer server;
    private ORLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        NorviTixApi.addUser(server, "91234567", "secret1", 0);
        AuthStore.setIsGuest(true);
        activity = Robolectric.buildActivity(ORLoginActivity.class, new Intent()).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("norvitix.serverUrl");
        server.close();
    }

    /**
     * Up to 200 rounds, each of 100 ms of looper time and a 50 ms sleep. A timeout is reported by
     * the caller's assertion.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void submit(String text) {
        ((TextView) activity.findViewById(R.id.user_name)).setText(text);
        activity.findViewById(R.id.loginButton).performClick();
    }

    /** Logs in with a phone number or e-mail address; returns the intent of the code screen. */
    private Intent passCaptcha(String input) throws Exception {
        submit(input);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(CaptchaDialogFragment.TAG) != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CaptchaDialogFragment.TAG));

        // The user solves the captcha page; its result URL goes back to the login screen.
        solveCaptcha(activity);

        // The lambda cannot assign a local, so the intent goes into a one-slot array.
        // getNextStartedActivity also removes what it returns, so the intent must be kept when
        // first seen.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    @Test
    public void phoneLoginPassesCaptchaThenOpensCodeScreen() throws Exception {
        Intent next = passCaptcha("91234567");
        assertEquals(VerificationPhoneConfirmActivity.class.getName(), next.getComponent().getClassName());
        // The seeded account's id is "sso-" plus its phone, and its OTP sits in nx_codes under
        // "otp:" plus that id.
        assertEquals("sso-91234567", next.getStringExtra("ssoUserId"));
        assertEquals("91234567", next.getStringExtra("phoneNum"));
        assertNotNull(server.table("nx_codes").get("otp:sso-91234567"));
    }

    /**
     * The web engine's part on the captcha sheet (none runs under Robolectric): it fetches the page
     * the sheet loaded, follows its solve link and hands each URL it reaches to the page's client.
     */
    static void solveCaptcha(FragmentActivity activity) throws Exception {
        // Runs pending main-looper work so the sheet and its web view are attached before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(CaptchaDialogFragment.TAG);
        // The WebView sits in the fragment that the sheet's child fragment manager holds in
        // webContainer.
        WebView web = sheet.getChildFragmentManager().findFragmentById(R.id.webContainer).requireView().findViewById(R.id.webview);
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first href on the page is followed.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // The href may be relative, so it is resolved against the page URL.
        URL solve = new URL(page, link.group(1));
        // The client must return false here, letting the web view load the solve link itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, solve.toString()));
        HttpURLConnection connection = (HttpURLConnection) solve.openConnection();
        // With redirects off, the redirect's Location is read rather than followed; getHeaderField
        // is what sends the request.
        connection.setInstanceFollowRedirects(false);
        // The client must return true for this result URL, taking it over from the web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, connection.getHeaderField("Location")));
        // Runs the work the client posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emailLoginOpensCodeScreenForTheAccountsPhone() throws Exception {
        // An e-mail of the same account must reach the same id and phone as the phone number does.
        Intent next = passCaptcha("91234567@example.com");
        assertEquals("sso-91234567", next.getStringExtra("ssoUserId"));
        assertEquals("91234567", next.getStringExtra("phoneNum"));
        // The code screen opens with the phone the code went to.
        Robolectric.buildActivity(VerificationPhoneConfirmActivity.class, next).setup();
    }

    @Test
    public void emptyOrMalformedInputShowsErrorAndSendsNothing() {
        // Each error is read right after its click, so it is expected without a server round trip.
        submit("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.usernameErrorLayout).getVisibility());
        assertEquals(activity.getString(R.string.login_required),
                ((TextView) activity.findViewById(R.id.usernameErrorMsg)).getText().toString());

        // "12ab" is neither a phone number nor an e-mail. The second submit reuses the same error
        // view.
        submit("12ab");
        assertEquals(activity.getString(R.string.OJ_app_login_input_error_phone_email),
                ((TextView) activity.findViewById(R.id.usernameErrorMsg)).getText().toString());
        // nx_captchas staying empty shows that neither entry got as far as a captcha.
        assertTrue(server.table("nx_captchas").isEmpty());
    }
}
