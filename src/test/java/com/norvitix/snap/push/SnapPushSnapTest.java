/*
 * Tests push handling that is driven by intents. A helper starts the messaging service with
 * message extras. The first test checks that messages are dropped unless they match the signed-in
 * user. It also checks that accepted messages are merged into one notification and that its tap
 * goes through PushActivity to the splash screen. Other tests check that a token refresh registers
 * the device token on a stub server under the ANDROID_ID, and that an install-referrer broadcast
 * is saved in both trackers' preference files.
 */
package com.norvitix.snap.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.norvitix.snap.activity.splashscreen.PushActivity;
import com.norvitix.stubserver.StubServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppInitializer;
import unnamed.ContextHolder;
import unnamed.PushRegistrar;
import unnamed.UserPrefs;

/** Snap push: a message shows a notification that opens PushActivity; the token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class SnapPushSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a start intent with a fixed sender and the message text. The "sso" extra is added
     * only when it is non-null, so a null argument sends no user id at all.
     */
    private void push(String message, String sso) {
        Intent intent = new Intent(app, SnapGcmIntentService.class).putExtra("from", "sender").putExtra("message", message);
        if (sso != null) {
            intent.putExtra("sso", sso);
        }
        // startCommand(0, 1) delivers the intent to onStartCommand with flags 0 and start id 1,
        // the same path a real start takes.
        Robolectric.buildService(SnapGcmIntentService.class, intent).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushForTheSignedInUserShowsANotificationThatOpensTheAppWithItsExtras() {
        ContextHolder.init(app);
        // No SSO user is stored yet, so even a message without an "sso" extra is dropped.
        push("dropped: nobody signed in", null);
        assertEquals(0, shadowOf(notifications()).size());

        // With user 42 stored, a message for user 7 is dropped. A message for 42 and one with no
        // user id are both accepted.
        UserPrefs.setSsoUserId("42");
        push("dropped: for another user", "7");
        assertEquals(0, shadowOf(notifications()).size());
        push("Your photo is live", "42");
        push("New follower", null);
        // Both accepted messages share one notification. The content text is the newest message,
        // and the big text lists the messages newest first, one per line.
        assertEquals(1, shadowOf(notifications()).size());
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New follower", shadowOf(n).getContentText().toString());
        assertEquals("New follower\nYour photo is live", shadowOf(n).getBigText().toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries isMultiCase because the notification combines more than one
        // message.
        assertTrue(tap.getBooleanExtra("isMultiCase", false));

        PushActivity opened = Robolectric.buildActivity(PushActivity.class, tap).setup().get();
        assertTrue(opened.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // The splash screen is compared by class-name string.
        assertEquals("com.norvitix.snap.activity.splashscreen.SplashScreenActivity", next.getComponent().getClassName());
        // The forwarded "message" extra is the newest message.
        assertEquals("New follower", next.getStringExtra("message"));
    }

    @Test
    public void tokenRefreshRegistersTheDeviceTokenWithTheServer() throws Exception {
        AppInitializer.initialize(app);
        // Fixes ANDROID_ID so the test knows the key the server row must have.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        try (StubServer server = StubServer.start()) {
            System.setProperty("snap.serverUrl", server.baseUrl());
            // Starting the instance-ID listener triggers the refresh that obtains and stores a
            // token.
            Robolectric.buildService(SnapInstanceIDListenerService.class).create().startCommand(0, 1);
            String token = PushRegistrar.getRegistrationId(app);
            assertFalse(token.isEmpty());
            // Wall-clock deadline of 10 s. idle() runs the queued main-looper tasks and the short
            // sleep gives background threads time to post.
            long end = System.currentTimeMillis() + 10000;
            // registered under the device's ANDROID_ID
            while (!server.table("snap_device_tokens").containsKey("a1b2c3") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The server log is the failure message, so a missing request shows what was actually
            // sent.
            assertTrue(server.log.toString(), server.log.contains("POST /api/v3/setting/deviceToken"));
            // The token stored on the server is the same one the registrar stored locally.
            assertEquals(token, ((Map<?, ?>) server.table("snap_device_tokens").get("a1b2c3")).get("token"));
        } finally {
            System.clearProperty("snap.serverUrl");
        }
    }

    @Test
    public void installReferrerBroadcastReachesBothTrackers() {
        // setPackage makes the broadcast explicit, so it reaches this app's receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test"));
        // Broadcast delivery runs on the main looper and needs idle() before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each receiver must store the same referrer string under "referrer" in its own PREFS
        // file.
        assertEquals("utm_source=test", app.getSharedPreferences(com.google.ads.conversiontracking.InstallReceiver.PREFS, 0).getString("referrer", null));
        assertEquals("utm_source=test", app.getSharedPreferences(com.google.android.gms.analytics.CampaignTrackingReceiver.PREFS, 0).getString("referrer", null));
    }
}
