/*
 * Receives Firebase Cloud Messaging callbacks. For each incoming message it turns the message into
 * an Intent aimed at PushActivity, initialises the PushHelper singleton with the sender id and
 * icons, and shows a notification. A new token goes to that same singleton, cast to
 * PushTokenRegistrar, to be registered.
 */
package com.norvitix.snap.push;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvitix.snap.mobile.gms.R;
import com.sotwtm.util.Log;

import unnamed.PushTokenRegistrar;
import unnamed.PushHelper;

public class NorviTixFcmIntentService extends FirebaseMessagingService {

    /**
     * Static, so it is shared by every message in the process; the first notification gets 1000
     * and each later one the next number.
     */
    private static int notificationId = 1000;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = remoteMessage.toIntent();

        intent.setClassName(this.getApplicationContext(), "com.norvitix.snap.push.PushActivity");
        // The notification title comes from the "alert" extra and is null if the message has no
        // such key.
        String messageTitle = intent.getStringExtra("alert");

        final String senderId = getString(R.string.sender_id);
        // init runs on every message, before showNotification, so the helper is set up even when
        // this service is the first thing to run in the process.
        PushHelper.getInstance().init(this, senderId, R.drawable.push_icon, R.mipmap.app_icon, null);
        PushHelper.getInstance().showNotification(messageTitle, intent, notificationId++);

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.i("FCM new token : " + s);

        // The cast throws ClassCastException if the PushHelper instance does not implement
        // PushTokenRegistrar.
        PushTokenRegistrar pushTokenRegistrar = (PushTokenRegistrar) PushHelper.getInstance();
        pushTokenRegistrar.registerToken(this, s);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }
}
