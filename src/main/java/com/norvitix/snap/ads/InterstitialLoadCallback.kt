/*
 * Shows an Ad Manager interstitial as soon as it loads and tells GoogleAdsManager when the ad is
 * no longer on screen. A load failure, a show failure and a dismissal each call
 * setInterstitialShowing(false). A successful show only logs, so the manager's showing state is
 * cleared only on those three events.
 */
package com.norvitix.snap.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.sotwtm.util.Log

class InterstitialLoadCallback(
    private val adTag : String,
    private val context: Context,
    private val manager: GoogleAdsManager
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        showAd(ad)
    }

    /**
     * The full-screen callback is attached before show(), so that a dismissal or a show failure
     * reaches the manager.
     */
    fun showAd(ad: AdManagerInterstitialAd) {
        Log.d("Native Ad($adTag) onAdLoaded")
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d("Native Ad($adTag) onAdShowedFullScreenContent")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when ad fails to show.
                Log.d("Native Ad($adTag) onAdFailedToShowFullScreenContent")
                manager.setInterstitialShowing(false)
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d("Native Ad($adTag) onAdDismissedFullScreenContent")
                manager.setInterstitialShowing(false)
            }
        }
        // The context passed to the constructor must be an Activity; any other Context makes this
        // cast throw ClassCastException.
        ad.show(context as Activity)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.d("Native Ad($adTag) onAdFailedToLoad")
        manager.setInterstitialShowing(false)
    }
}
