/*
 * Relays each received broadcast to a conversion install receiver and then to an analytics
 * campaign receiver, creating a fresh instance of each per broadcast.
 */
package com.norvitix.snap.util.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class ManyInstallTrackersReceiver extends BroadcastReceiver {

	// Forwards the install referrer broadcast to each tracker
	@Override
	public void onReceive(Context context, Intent intent) {
		new InstallReceiver().onReceive(context, intent);
		new CampaignTrackingReceiver().onReceive(context, intent);
	}

}
