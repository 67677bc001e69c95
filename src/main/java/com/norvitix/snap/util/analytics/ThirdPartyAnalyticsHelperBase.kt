/*
 * Common front end for analytics. It returns early on a null Context, builds country-prefixed
 * screen names, and turns an event label into key/value params before handing off to the abstract
 * methods a subclass implements. It also passes screens and events to ORGAHelper. State shared
 * across calls includes the user and device ids, the current screenPath used by the four-argument
 * trackEvent, and a tracking tag added to event labels until it expires. As a LifecycleObserver,
 * it must be registered on a lifecycle for the ON_RESUME expiry check to run.
 */
package com.norvitix.snap.util.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.norvitix.snap.network.CountryEnum
import com.norvitix.snap.network.store.AuthStore
import com.norvitix.snap.network.utils.DeviceUtil
import com.norvitix.snap.util.analytics.orga.ORGAHelper
import com.sotwtm.util.Log
import java.util.Date
import java.util.Locale

abstract class ThirdPartyAnalyticsHelperBase(private val countryInfoProvider: CountryInfoProvider,
                                             private val oAuthTokenProvider: OAuthTokenProvider) : LifecycleObserver {
    companion object {
        /**
         * 30 minutes: 30 × 60 × 1000 = 1,800,000 ms.
         */
        private const val SESSION_TIMEOUT_MS = 1800000
    }

    interface CountryInfoProvider {
        fun getScreenPrefix(): String
        fun getScreenPrefix(countryId: Int): String
        fun getCountry(): CountryEnum
    }

    interface OAuthTokenProvider {
        fun getToken(): String?
    }

    /**
     * userId and deviceId stay null until updateUserInfo runs; subclasses read them when reporting
     * screens.
     */
    var userId: String? = null
    var deviceId: String? = null
    /**
     * Already-prefixed path from setScreenPathWithPrefix; the four-argument trackEvent sends it as
     * the sn param.
     */
    var screenPath: String? = null

    /**
     * Tag added to event labels as tracking:<tag>; lastTagTime marks when it was set so it can
     * lapse after SESSION_TIMEOUT_MS.
     */
    private var trackingTag: String? = null
    private var lastTagTime: Date? = null

    /**
     * Takes the signed-in user's SSO id and the device id for the events that follow (after a
     * sign-in).
     */
    fun updateUserInfo(context: Context) {
        userId = AuthStore.getOAuthSSOUserID()
        deviceId = DeviceUtil.getDeviceUUID(context)
    }

    fun setScreenPathWithPrefix(screenName: String?) {
        // A null name clears screenPath rather than storing the prefix alone.
        screenPath = screenName?.let { countryInfoProvider.getScreenPrefix() + it }
    }

    fun prefixedScreenName(screenName: String) : String {
        return countryInfoProvider.getScreenPrefix() + screenName
    }

    fun trackScreenName(context: Context?, fullScreenName: String) {
        if (context == null) return
        // The name goes to trackScreen as both path and full name, with no prefix added.
        trackScreen(context, fullScreenName, fullScreenName)
        Log.v("Analytics ===== trackScreenName $fullScreenName")

        ORGAHelper.getInstance().insertScreen(context, fullScreenName)
    }

    fun trackScreenWithPrefix(context: Context?, screenPath: String) {
        if (context == null) return
        // With prefix P and path "home", the full name is P + "home"; the unprefixed path is
        // passed along separately.
        val prefixedScreenName = countryInfoProvider.getScreenPrefix() + screenPath
        trackScreen(context, screenPath, prefixedScreenName)
        Log.v("Analytics ===== trackScreenName $prefixedScreenName")

        ORGAHelper.getInstance().insertScreen(context, prefixedScreenName)
    }

    fun trackScreenWithPrefix(context: Context?, screenPath: String, id: Int) {
        if (context == null) return
        // Here the prefix comes from the id-based getScreenPrefix, and the same id is forwarded to
        // trackScreen.
        val prefixedScreenName = countryInfoProvider.getScreenPrefix(id) + screenPath
        trackScreen(context, screenPath, id, prefixedScreenName)
        Log.v("Analytics ===== trackScreenName $prefixedScreenName")

        ORGAHelper.getInstance().insertScreen(context, prefixedScreenName)
    }

    /* events with an explicit screen name */
    fun trackEvent(context: Context?, category: String, action: String, label: String, screenName: String?) {
        trackEventWithTags(context, category, action, label, screenName)
    }

    /* events using the current screen path */
    fun trackEvent(context: Context?, category: String, action: String, label: String) {
        trackEventWithTags(context, category, action, label, screenPath)
    }

    fun trackEventWithTags(context: Context?, category: String, action: String, label: String, screenName: String?) {
        if (context == null) return

        try {
            // Starts from "label;Lang: <locale>;Ver: <version>", so locale and app version always
            // reach the params.
            var labelNew = buildTrackingString(label, context)
            trackingTag?.let {
                if (it.isNotEmpty()) {
                    // Adds tracking:<tag> only when the tag is non-empty.
                    labelNew += if (labelNew.isEmpty()) "tracking:${it}" else "; tracking:${it}"
                }
            }
            screenName?.let {
                labelNew += "; sn:${it}"
            }

            // Example: "id:42;Lang: en_US;Ver: 1.0; sn:Home" is split on ";" and then at the first
            // ":" only, giving id=42, Lang=" en_US", Ver=" 1.0" and sn=Home. Keys are trimmed, but
            // values keep their leading space. Pieces with no colon or an empty value are dropped,
            // and a repeated key keeps its last value.
            val entries = labelNew.split(";")
                .map {
                    it.split(":", limit = 2)
                }
                .filter {
                    it.count() == 2 && it[1].isNotEmpty()
                }
                .map {
                    it[0].trim() to it[1]
                }.toMap()

            // The subclass gets the original label plus the parsed params, while ORGA below gets
            // the fuller labelNew.
            sendEventWithParams(context, category, action, label, Bundle().apply {
                entries.forEach { (key, value) ->
                    putString(key, value)
                }
            })
            Log.v("Analytics ===== trackEvent Category:$category Action:$action label=$labelNew")

            // ORGA
            ORGAHelper.getInstance().insertEvent(context, category, action, labelNew)
        } catch (e : Exception) {
            Log.e("Error on tack event", e)
        }
    }

    /**
     * Variant with no label: no locale, version, tag or screen name is added, and ORGA gets an
     * empty label.
     */
    fun trackEvent(context: Context?, category: String, action: String) {
        if (context == null) return

        sendEvent(context, category, action)
        Log.v("Analytics ===== trackEvent Category:$category Action:$action")

        // ORGA
        ORGAHelper.getInstance().insertEvent(context, category, action, "")
    }

    // check if the tag expire timer expires or not.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun checkTimedTagsExpiry() {
        // Clears the tag once more than 30 minutes have passed since setTrackingTag; the check
        // runs only on resume, so an older tag is still attached until then.
        lastTagTime?.let {
            if (Date().time - it.time > SESSION_TIMEOUT_MS) {
                lastTagTime = null
                trackingTag = null
            }
        }
    }

    fun setTrackingTag(tag: String?) {
        // A null tag is ignored and keeps the current one; a new tag restarts the 30-minute
        // window.
        if (tag == null) return

        lastTagTime = Date()
        trackingTag = tag
    }

    private fun buildTrackingString(label: String, context: Context) : String {
        return try {
            // If the package lookup fails, the version part is dropped but the language remains.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            "$label;Lang: ${Locale.getDefault()};Ver: ${packageInfo.versionName}"
        } catch (e : PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "$label;Lang: ${Locale.getDefault()}"
        }
    }

    /**
     * Backends implement these four; every caller in this class has already rejected a null
     * Context.
     */
    protected abstract fun sendEvent(context: Context, category: String, action: String)
    protected abstract fun sendEventWithParams(context: Context, category: String, action: String, label: String, params: Bundle)
    protected abstract fun trackScreen(context: Context, partialPath: String, viewId: Int, fullScreenName: String)
    protected abstract fun trackScreen(context: Context, fullPath: String, fullScreenName: String)
}
