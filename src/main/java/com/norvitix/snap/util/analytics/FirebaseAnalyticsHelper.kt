/*
 * Sends screen views and events to Firebase Analytics as the concrete backend of
 * ThirdPartyAnalyticsHelperBase. The base class handles the null Context check, screen-name
 * prefixing and label parsing, then calls the four overrides here. Every override except sendEvent
 * also reports to App Center Analytics. Each override fetches the Firebase instance for the given
 * context on every call instead of keeping one.
 */
package com.norvitix.snap.util.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.microsoft.appcenter.analytics.Analytics
import com.norvitix.snap.network.CountryEnum

class FirebaseAnalyticsHelper(
    countryInfoProvider: ThirdPartyAnalyticsHelperBase.CountryInfoProvider,
    oAuthTokenProvider: ThirdPartyAnalyticsHelperBase.OAuthTokenProvider) : ThirdPartyAnalyticsHelperBase(countryInfoProvider, oAuthTokenProvider) {

    companion object {
        private val TW_TRACKING_ID = "YOUR_TW_TRACKING_ID"
        private val CN_TRACKING_ID = "YOUR_CN_TRACKING_ID"
        private val TH_TRACKING_ID = "YOUR_TH_TRACKING_ID"
        private val DEFAULT_TRACKING_ID = "YOUR_DEFAULT_TRACKING_ID"
        private val ID_TRACKING_ID = "YOUR_ID_TRACKING_ID"
        private val SG_TRACKING_ID = "YOUR_SG_TRACKING_ID"
        private val MY_TRACKING_ID = "YOUR_MY_TRACKING_ID"
        private val PH_TRACKING_ID = "YOUR_PH_TRACKING_ID"
        private val IN_TRACKING_ID = "YOUR_IN_TRACKING_ID"
        private val MO_TRACKING_ID = "YOUR_MO_TRACKING_ID"
        private val JP_TRACKING_ID = "YOUR_JP_TRACKING_ID"

        /**
         * Maps a country to its tracking id; any country not listed here gets DEFAULT_TRACKING_ID.
         */
        private fun trackingIdFor(ce: CountryEnum) : String {
            return when (ce) {
                CountryEnum.MO -> MO_TRACKING_ID
                CountryEnum.CN -> CN_TRACKING_ID
                CountryEnum.TW -> TW_TRACKING_ID
                CountryEnum.ID -> ID_TRACKING_ID
                CountryEnum.IN -> IN_TRACKING_ID
                CountryEnum.SG -> SG_TRACKING_ID
                CountryEnum.MY -> MY_TRACKING_ID
                CountryEnum.PH -> PH_TRACKING_ID
                CountryEnum.TH -> TH_TRACKING_ID
                CountryEnum.JP -> JP_TRACKING_ID
                else -> DEFAULT_TRACKING_ID
            }
        }
    }

    /**
     * Logs a SCREEN_VIEW event carrying fullScreenName, then sends the same name to App Center as
     * an event.
     */
    override fun trackScreen(context: Context, path: String, fullScreenName: String) {
        val tracker = FirebaseAnalytics.getInstance(context)
        // A null id skips the call, so any value set earlier for that property is left untouched.
        userId?.let { tracker.setUserProperty("ssoUserId", it) }
        deviceId?.let { tracker.setUserProperty("deviceId", it) }
        tracker.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, fullScreenName)
        })
        Analytics.trackEvent(fullScreenName)
    }

    override fun trackScreen(context: Context, path: String, i: Int, fullScreenName: String) {
        val tracker = FirebaseAnalytics.getInstance(context)
        // An empty full name falls back to the path; for example ("Home", 3, "") reports "Home".
        val screenName = fullScreenName.takeIf { it.isNotEmpty() } ?: path
        (context as? Activity)?.let { tracker.setCurrentScreen(it, screenName, null) }
        Analytics.trackEvent(screenName)
    }

    override fun sendEventWithParams(context: Context, category: String, action: String, label: String, params: Bundle) {
        val tracker = FirebaseAnalytics.getInstance(context)
        // Firebase gets the action with dots and hyphens turned into underscores, e.g.
        // "tap.buy-now" becomes "tap_buy_now", together with the parsed label params; App Center
        // gets the raw action with only the category.
        tracker.logEvent(action.replace("[.-]".toRegex(), "_"), params)
        Analytics.trackEvent(action, HashMap<String, String>().apply { put("category", category) })
    }

    /**
     * Reports to Firebase only, with an empty bundle; the category is not sent.
     */
    override fun sendEvent(context: Context, category: String, action: String) {
        val tracker = FirebaseAnalytics.getInstance(context)
        // Dots and hyphens become underscores, as in sendEventWithParams.
        tracker.logEvent(action.replace("[.-]".toRegex(), "_"), Bundle())
    }

}
