package com.norvitix.snap.ads;

import android.app.Activity;

import java.util.HashMap;

import unnamed.AdsServiceHolder;

/**
 * The app's Google ads service, registered by MobileServiceCoreInitProvider. Google Mobile Ads is
 * a plain stand-in here: no ad is loaded, and no consent is asked (the callback is not called).
 * Keeps whether an interstitial is on screen, which InterstitialLoadCallback clears when it ends.
 */
public class GoogleAdsManager implements AdsServiceHolder.AdsService {

    private boolean interstitialShowing = false;

    public void setInterstitialShowing(boolean showing) {
        interstitialShowing = showing;
    }

    @Override
    public void reload() {
    }

    @Override
    public void requestConsent(Activity activity, String userId, int themeType, boolean nonPersonalAds,
                        HashMap<String, String> targeting, AdsServiceHolder.ConsentCallback callback) {
    }
}
