package com.norvitix.pushgcm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public abstract class SnapGcmListenerService extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The value is null when the bundle has no "message" key, and the log then shows null.
        String message = data.getString("message");
        Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "Message: " + message);
        // An empty bundle is logged but never reaches handleMessageBundle.
        if (!data.isEmpty()) {
            handleMessageBundle(data);
        }
    }

    /**
     * Receives every non-empty bundle, whether or not it has a "message" key.
     */
    public abstract void handleMessageBundle(Bundle bundle);
}
