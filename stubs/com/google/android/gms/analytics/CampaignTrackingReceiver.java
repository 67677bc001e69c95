package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Analytics' install-campaign receiver (the served 8.4.0 clashes with Play
 * services 18; Google's servers can't be reached): it keeps the last install referrer it was given.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    public static final String PREFS = "com.google.android.gms.analytics.campaign";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
        }
    }
}
