/*
 * Supplies React Native with an instance manager for one app id, keeping it in the MPSDK singleton
 * so it is built once and then reused. Building it pulls in the autolinked packages plus MPSDK's
 * own and Reanimated packages. It loads the JS bundle from the file CodePush reports, writing that
 * path into the shared manifest along the way.
 */
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.MutableContextWrapper
import com.facebook.react.bridge.JSIModulePackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.LifecycleState
import com.microsoft.codepush.react.CodePushManager
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.models.react.ManifestModel
import com.norvitix.mpsdk.reactmodule.MPSDKPackage
import com.swmansion.reanimated.ReanimatedJSIModulePackage
import com.swmansion.reanimated.ReanimatedPackage
import java.util.concurrent.atomic.AtomicReference

@Suppress("DEPRECATION")
class MPSDKReactNativeHost(
    private val contextWrapper: MutableContextWrapper,
    private val manifest: AtomicReference<ManifestModel>?,
    private val appId: String
) :
    ReactNativeHost(contextWrapper.baseContext.applicationContext as? Application) {

    override fun getUseDeveloperSupport(): Boolean {
        return false
    }

    private val customPackages: MutableList<ReactPackage>
        get() {
            // Each time the package list is built, the shared manifest's bundle path is
            // overwritten with the CodePush path; nothing is written if no manifest is set.
            manifest?.get()?.mainJsBundlePath = mainJsBundlePath
            return mutableListOf(MPSDKPackage(contextWrapper, manifest),
                object : ReanimatedPackage() {
                    // Reanimated is handed this host's manager, which comes from
                    // createReactInstanceManager and so is the one cached for appId.
                    override fun getReactInstanceManager(reactContext: ReactApplicationContext): ReactInstanceManager {
                        return this@MPSDKReactNativeHost.reactInstanceManager
                    }
                }
            )
        }


    private val mainJsBundlePath: String?
        get() {
            // getUseDeveloperSupport returns false here, so this CodePush branch is the one taken.
            if (!useDeveloperSupport) {
                val codepushInstace = CodePushManager.getInstance(contextWrapper.baseContext)
                return codepushInstace.getJSBundleFile(DEFAULT_JS_BUNDLE_NAME)
            }
            return null
        }

    override fun getPackages(): MutableList<ReactPackage> {
        // Autolinked packages come first, and the custom packages are appended after them.
        val packageList = PackageList(application)
        val packages = packageList.packages
        packages.addAll(customPackages)
        return packages
    }

    override fun getJSIModulePackage(): JSIModulePackage {
        return ReanimatedJSIModulePackage()
    }

    // The manager is cached per app id in MPSDK and only built once.
    override fun createReactInstanceManager(): ReactInstanceManager? {
        // Check then set: a second host for the same appId reuses the first manager, built with
        // the first host's activity and packages.
        if (MPSDK.getInstance().getReactInstanceManager(appId) == null) {
            MPSDK.getInstance().setReactInstanceManager(
                appId,
                ReactInstanceManager.builder()
                    .setCurrentActivity(contextWrapper.baseContext as? Activity)
                    .setApplication(application)
                    .addPackages(packages)
                    .setJSMainModulePath("index").let {
                        // The bundle file is set only without developer support; otherwise the
                        // builder is passed on unchanged and the JS main module path is used.
                        if (!useDeveloperSupport) {
                            it.setJSBundleFile(mainJsBundlePath)
                        } else {
                            it
                        }
                    }
                    .setJSIModulesPackage(jsiModulePackage)
                    .setUseDeveloperSupport(useDeveloperSupport)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                    .build()
            )
        }
        return MPSDK.getInstance().getReactInstanceManager(appId)
    }

    companion object {
        const val DEFAULT_JS_BUNDLE_NAME = "base.android.bundle"
    }
}
