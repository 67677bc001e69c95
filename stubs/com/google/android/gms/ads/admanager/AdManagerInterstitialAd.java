// Stand-in for Google Mobile Ads (play-services-ads: its public API is not served at a usable
// version here). Ads are a plain stand-in: nothing is loaded or shown.
package com.google.android.gms.ads.admanager;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class AdManagerInterstitialAd {
    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
