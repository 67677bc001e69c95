/*
 * Binds a React Native activity to a per-app host. Each delegate points a shared
 * MutableContextWrapper at its activity and fills a shared manifest reference, then hands both to
 * an MPSDKReactNativeHost. The host and its packages therefore see whichever activity is current.
 */
package com.facebook.react

import android.content.MutableContextWrapper
import android.os.Bundle
import com.norvitix.mpsdk.enums.ContainerEnvEnum
import com.norvitix.mpsdk.models.react.ManifestModel
import java.util.concurrent.atomic.AtomicReference

class MPSDKAsyncReactActivityDelegate(
    activity: MPSDKAsyncReactActivity,
    mainComponentName: String?,
    jsBundlePath: String?,
    appId: String,
    containerEnv: ContainerEnvEnum,
    private val mLaunchOptions: Bundle?,
) : ReactActivityDelegate(activity, mainComponentName) {
    private val mMPSDKReactNativeHost: MPSDKReactNativeHost

    init {
        // Must run before the host is built, because the host's constructor reads the wrapper's
        // base context to get the Application.
        sContextWrapper.baseContext = activity
        // Each new delegate replaces the shared manifest, so every holder of sManifest sees the
        // latest bundle path and environment ordinal.
        sManifest.set(ManifestModel(null, jsBundlePath, containerEnv.ordinal))
        mMPSDKReactNativeHost = MPSDKReactNativeHost(sContextWrapper, sManifest, appId)
    }

    override fun getLaunchOptions() = mLaunchOptions

    public override fun getReactNativeHost(): ReactNativeHost {
        return mMPSDKReactNativeHost
    }

    public override fun onResume() {
        super.onResume()
        sContextWrapper.baseContext = plainActivity
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Cleared only if no later activity has taken the wrapper over, so destroying an older
        // activity leaves a newer one in place.
        if (sContextWrapper.baseContext === plainActivity) sContextWrapper.baseContext = null
    }

    companion object {
        // Shared by all delegates: the base context points at the activity last created or resumed and
        // is cleared when that activity is destroyed.
        private val sContextWrapper = MutableContextWrapper(null)
        private val sManifest = AtomicReference<ManifestModel>(null)
    }
}
