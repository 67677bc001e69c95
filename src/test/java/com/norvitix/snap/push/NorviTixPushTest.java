/*
 * Tests two push paths of a messaging service under Robolectric. One test hands the service a data
 * message, then follows the posted notification's tap intent through PushActivity to the React
 * activity it starts. The other gives the service a new token and polls a stub server until a
 * device row appears. The first test replaces the static SDK instance before the service runs. The
 * second passes the stub's address in a system property and clears it, and closes the server, in
 * finally.
 */
package com.norvitix.snap.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.MPSDKAsyncReactActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.norvitix.mpsdk.MPSDK;
import com.norvitix.mpsdk.common.MPSDKImpl;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/**
 * A push message shows a notification; its tap opens PushActivity, which opens the job deep link.
 * A new push token is registered with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NorviTixPushTest {
    /**
     * Robolectric's application for this test; its shadow holds the queue of started activities,
     * and it supplies the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushShowsANotificationThatOpensItsDeepLink() {
        // The SDK instance is static: a fresh one tracks this test's application and screens.
        MPSDK.setInstance(new MPSDKImpl(app));
        Bundle data = new Bundle();
        data.putString("alert", "A new job matches your search");
        data.putString("or_type", "51");
        data.putString("url", "https://s.jobs-portal.example/Qrbn0W0000");
        // create() runs the service's onCreate, so it has a context before onMessageReceived is
        // called directly.
        NorviTixFcmIntentService service = Robolectric.buildService(NorviTixFcmIntentService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One message must post exactly one notification.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A new job matches your search", shadowOf(notification).getContentText().toString());

        // The content intent is a PendingIntent; its shadow returns the wrapped Intent without
        // sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), tap.getComponent().getClassName());
        // setup() runs create, start and resume, so PushActivity's launch logic runs and queues
        // the next activity.
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tap).setup().get();

        // Pops the first activity start queued on the application.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MPSDKAsyncReactActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://s.jobs-portal.example/Qrbn0W0000", opened.getDataString());
        assertEquals("JobLanding", opened.getStringExtra("initialRouteName"));
        // PushActivity finishes itself once it has forwarded the link.
        assertEquals(true, push.isFinishing());
    }

    @Test
    public void newTokenIsSentToTheServerWithTheRegion() throws Exception {
        StubServer server = StubServer.start();
        // Set before the service is built so the token request goes to the stub, and cleared in
        // finally so later tests do not inherit it.
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        try {
            NorviTixFcmIntentService service = Robolectric.buildService(NorviTixFcmIntentService.class).create().get();
            service.onNewToken("fcm-token-1");
            // Registration completes off the test thread. Each of up to 100 rounds advances the
            // main looper 100 ms of fake time and sleeps 50 ms of real time, about 5 s at most;
            // the loop ends as soon as a row exists.
            for (int i = 0; i < 100 && server.table("nx_devices").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // If the loop timed out, the size is 0 and the test fails here.
            assertEquals(1, server.table("nx_devices").size());
            Map<?, ?> device = (Map<?, ?>) server.table("nx_devices").values().iterator().next();
            assertEquals("fcm-token-1", device.get("DeviceToken"));
            // The server holds the region as a string, so the settings' numeric region id is
            // compared through String.valueOf.
            assertEquals(String.valueOf(NorviTixApplication.getInstance().getSettings().getRegionId()), device.get("RegionId"));
        } finally {
            System.clearProperty("norvitix.serverUrl");
            server.close();
        }
    }
}
