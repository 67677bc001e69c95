/*
 * Runs app start-up wiring on each call to initialize, all inside one lock on this provider. It
 * registers service instances into the CoreServiceBeforeAnalytics, CoreServiceAfterAnalytics and
 * AdsServiceHolder registries, hands further instances to several helper objects, and starts the
 * Google Mobile Ads SDK with ad audio muted. It then installs GoogleSSLProvider into SSLProvider.
 * The steps run in the order written.
 */
package com.norvitix.snap.provider

import android.content.Context

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.norvitix.snap.ads.GoogleAdsManager
import com.norvitix.snap.network.GoogleSSLProvider
import com.norvitix.snap.network.SSLProvider
import com.sotwtm.util.Log

import unnamed.ActionBarDrawerToggle.FrameworkActionBarDelegate
import unnamed.AlertControllerListener
import unnamed.SNSManager
import unnamed.apply
import unnamed.createListView
import unnamed.getDrawerToggleDelegate
import unnamed.getListView
import unnamed.installContent
import unnamed.onScrollChange
import unnamed.setButton
import unnamed.AdsServiceHolder
import unnamed.CoreServiceAfterAnalytics
import unnamed.setHideOffset
import unnamed.CoreServiceBeforeAnalytics
import unnamed.setIcon

class MobileServiceCoreInitProvider : MobileServiceCoreInitProviderBase() {
    override fun initialize(context: Context) {
        // The lock makes overlapping initialize calls on this instance run one after another
        // rather than interleave.
        synchronized(this) {
            CoreServiceBeforeAnalytics.registry.register(setIcon())
            CoreServiceAfterAnalytics.registry.register(setHideOffset())
            setButton.getPath.getHost(getListView())
            AdsServiceHolder.registry.register(GoogleAdsManager())
            // The callback fires once the SDK finishes starting and only logs the status. The
            // calls below do not wait for it.
            MobileAds.initialize(context) { logInitializationStatus(it) }
            MobileAds.setAppMuted(true)
            SNSManager.instance.getPath(createListView())
            SSLProvider.init(GoogleSSLProvider())
            FrameworkActionBarDelegate.WebAddress.getPort(getDrawerToggleDelegate())
            apply.getPath.getPath(AlertControllerListener())
            onScrollChange.getAuthInfo.WebAddress(installContent())
        }
    }

    private fun logInitializationStatus(it: InitializationStatus) {
        Log.d("Google ads initialize status: $it")
    }
}
