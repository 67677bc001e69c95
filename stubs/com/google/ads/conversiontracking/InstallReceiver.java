package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the ads conversion-tracking install receiver (a jar-only SDK, not served; its servers
 * can't be reached): it keeps the last install referrer it was given.
 */
public class InstallReceiver extends BroadcastReceiver {
    public static final String PREFS = "com.google.ads.conversiontracking";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
        }
    }
}
