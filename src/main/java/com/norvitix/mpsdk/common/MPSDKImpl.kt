/*
 * Implements MPSDK by watching every activity in the application and using that record to launch
 * mini apps through MPSDKManager. The constructor registers lifecycle callbacks that keep the
 * latest created and resumed activities, plus an ordered list of app ids for started
 * MPSDKAsyncReactActivity screens. The open methods read that state to choose the Context they
 * launch from and to set the isNew flag. Environment and language are cached in atomic references
 * backed by a private SharedPreferences file, so the getters recover stored values after a
 * restart. The class is also a CoroutineScope on the main dispatcher, whose child coroutines
 * cancelJob cancels.
 */
package com.norvitix.mpsdk.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.facebook.react.MPSDKAsyncReactActivity
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.enums.ContainerEnvEnum
import com.norvitix.mpsdk.enums.EnvironmentEnum
import com.norvitix.mpsdk.models.LanguageEnum
import com.norvitix.mpsdk.models.toLanguageEnum
import com.norvitix.mpsdk.network.ApiConstants
import com.norvitix.mpsdk.network.manager.DomainManager
import com.norvitix.mpsdk.react.MPSDKManager
import com.norvitix.mpsdk.utils.AppHelpfulLocaleUtil
import com.norvitix.mpsdk.utils.NotificationCenterUtil
import com.norvitix.mpsdk.utils.NotificationType
import com.sotwtm.util.Log

import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

import unnamed.KeyedDecodeState
import unnamed.XorDecodeState

class MPSDKImpl(context: Context) : MPSDK(), CoroutineScope {

    companion object {
        private const val REQUEST_CODE_MAX = 60000

        /**
         * Combined with every character produced by decodeXor and decodeKeyed respectively.
         */
        private const val XOR_SEED = -12567190104918065L
        private const val KEYED_SEED = -7700872563662283481L

        /**
         * Decoded once when the class loads and used as the name of the preferences file opened in
         * init; intern() returns the pooled canonical instance.
         */
        private val SDK_SHARED_PREF_NAME = decodeXor(charArrayOf(), 9497).intern()
        // Both keys decoded alike (to "") in this tree while one holds an Int and one a String:
        // they are kept under the names the code gives them.
        private const val PREF_KEY_LANG = "PREF_KEY_LANG"
        private const val PREF_KEY_ENV = "PREF_KEY_ENV"

        @JvmField
        val CLIENT_USER_ID: String = decodeXor(charArrayOf(), 21517).intern()

        // Decodes an obfuscated string constant with a position-dependent xor
        private fun decodeXor(chars: CharArray, key: Int): String {
            // The lock guards XorDecodeState's shared key and index, which this loop uses as its
            // counter, so concurrent decodes cannot overwrite each other's progress.
            synchronized(XorDecodeState.lock) {
                XorDecodeState.key = key
                val result = CharArray(chars.size)
                XorDecodeState.index = 0
                while (XorDecodeState.index < chars.size) {
                    // Each output char is the input code xor (index × key), widened to Long, xor
                    // the seed, then cut to 16 bits by toInt().toChar(); at index 0 the product is
                    // 0, so only code xor seed remains.
                    result[XorDecodeState.index] =
                        ((chars[XorDecodeState.index].code xor XorDecodeState.index * XorDecodeState.key).toLong() xor XOR_SEED)
                            .toInt().toChar()
                    XorDecodeState.index++
                }
                return String(result)
            }
        }

        // Decodes an obfuscated string constant whose first four chars hold the key
        private fun decodeKeyed(chars: CharArray, key: Int): String {
            synchronized(KeyedDecodeState.lock) {
                // unpack yields the working array; positions 0 to 3 serve as the repeating key and
                // are never rewritten.
                val result = KeyedDecodeState.unpack(KEYED_SEED, chars, key)
                KeyedDecodeState.index = 4
                while (KeyedDecodeState.index < result.size) {
                    KeyedDecodeState.offset = (KeyedDecodeState.index - 4).toLong()
                    // Each payload char is xored with key char index % 4, then with offset × seed,
                    // where offset counts from 0 at the first payload char; at index 4 the offset
                    // is 0, so only result[0] is applied.
                    result[KeyedDecodeState.index] =
                        ((result[KeyedDecodeState.index].code xor result[KeyedDecodeState.index % 4].code).toLong() xor KeyedDecodeState.offset * KEYED_SEED)
                            .toInt().toChar()
                    KeyedDecodeState.index++
                }
                // Drops the four key chars and returns only the decoded payload.
                return String(result, 4, result.size - 4)
            }
        }
    }

    /**
     * The constructor's context, passed to MPSDKManager.getInstance and to notifications.
     */
    private val mContext: Context

    /**
     * Last-resort launch anchor when no activity is recorded; the constructor also casts it to
     * Application.
     */
    private val appContext: Context

    /**
     * Supervisor job so that all child jobs can be cancelled when [cancelJob] is called.
     */
    private val sdkJob: CompletableJob = SupervisorJob()

    /**
     * IO context of this SDK, includes:
     * - the parent job ([sdkJob]); _and_
     * - the coroutine dispatcher ([Dispatchers.IO])
     */
    private val sdkIOContext: CoroutineContext = sdkJob + Dispatchers.IO

    // Coroutine scope of this SDK runs on the main dispatcher
    override val coroutineContext: CoroutineContext
        get() = sdkJob + Dispatchers.Main

    /**
     * Latest activity whose onCreate ran; it is cleared only when that same activity is destroyed.
     */
    private val createdActivity = AtomicReference<Activity>()
    /**
     * Latest resumed activity; it is cleared only when that same activity pauses.
     */
    private val frontActivity = AtomicReference<Activity>()
    /**
     * Null until set or loaded from preferences; the getters fill it lazily.
     */
    private val languageEnumRef = AtomicReference<LanguageEnum>()
    private val environmentEnumRef = AtomicReference<EnvironmentEnum>()

    // App ids of the started MPSDK activities, most recent first
    private val mpsdkActivities = ArrayList<String>()

    /**
     * Stays OJ until init supplies another value.
     */
    private var mContainerEnv: ContainerEnvEnum = ContainerEnvEnum.OJ

    private val sdkPref: SharedPreferences

    init {
        mContext = context
        appContext = context.applicationContext
        // The cast requires applicationContext to be an Application; otherwise construction throws
        // ClassCastException.
        val appContext = appContext as Application
        sdkPref =
            appContext.getSharedPreferences(SDK_SHARED_PREF_NAME, Context.MODE_PRIVATE)
        appContext.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
            ) {
                Log.d("onActivityCreated: $activity")
                createdActivity.set(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                Log.d("onActivityStarted: $activity")
                if (activity is MPSDKAsyncReactActivity) {
                    // Remove-then-insert keeps each app id once, with the most recently started
                    // first: [A, B] followed by starting B gives [B, A].
                    mpsdkActivities.remove(activity.appId)
                    mpsdkActivities.add(0, activity.appId)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                Log.d("onActivityResumed: $activity")
                frontActivity.set(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                Log.d("onActivityPaused: $activity")
                // compareAndSet clears the slot only if the pausing activity is still the recorded
                // one; if B resumed before A paused, B stays recorded.
                if (frontActivity.compareAndSet(activity, null)) {
                    Log.d("Release activity: $activity")
                }
            }

            override fun onActivityStopped(activity: Activity) {
                Log.d("onActivityStopped: $activity")
            }

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                Log.d("onActivityDestroyed: $activity")
                // Dropping the id makes later opens of this app pass isNew = true.
                if (activity is MPSDKAsyncReactActivity) {
                    mpsdkActivities.remove(activity.appId)
                }
                // Same identity check as on pause, so a newer created activity is not cleared by
                // an older one's destruction.
                if (createdActivity.compareAndSet(activity, null)) {
                    Log.d("Release activity: $activity")
                }
            }
        })
    }

    /**
     * Walks up the activity's class hierarchy while it is still an Activity type and returns the
     * first WebView field. A Fragment field is searched through the fragment's own class
     * hierarchy. Subclass fields are checked before superclass fields. Any exception, including a
     * null field rejected by requireNotNull, makes the whole call return null rather than continue
     * the search.
     */
    private fun getWebView(activity: Activity): WebView? {
        return try {
            var klass: Class<*>? = activity.javaClass
            while (Activity::class.java.isAssignableFrom(klass!!)) {
                var ret: Any? = null
                klass.declaredFields.forEach {
                    // return@forEach only skips the remaining field bodies; iteration itself
                    // continues.
                    if (ret != null) return@forEach
                    if (WebView::class.java.isAssignableFrom(it.type)) {
                        it.isAccessible = true
                        ret = requireNotNull(it.get(activity))
                    } else if (Fragment::class.java.isAssignableFrom(it.type)) {
                        it.isAccessible = true
                        val fragment = requireNotNull(it.get(activity)) as Fragment
                        var klass2: Class<*>? = fragment.javaClass
                        // Stops once a WebView is found or the superclass is no longer a Fragment
                        // type.
                        while (Fragment::class.java.isAssignableFrom(klass2!!) && ret == null) {
                            klass2.declaredFields.forEach { f2 ->
                                if (ret != null) return@forEach
                                if (WebView::class.java.isAssignableFrom(f2.type)) {
                                    f2.isAccessible = true
                                    ret = requireNotNull(f2.get(fragment))
                                }
                            }
                            klass2 = klass2.superclass
                        }
                    }
                }
                if (ret != null) return ret as WebView
                klass = klass.superclass
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    override fun openAppNonNew(
        activity: Context,
        appId: String,
        initialRouteName: String,
        initialParams: Bundle?
    ) {
        // isNew is true unless an activity for this appId has started and not yet been destroyed.
        MPSDKManager.getInstance(mContext).openAppNonNew(
            activity,
            appId,
            initialRouteName,
            initialParams,
            isNew = mpsdkActivities.contains(appId).not()
        )
    }

    override fun openAppNonNew(appId: String, initialRouteName: String, initialParams: Bundle?) {
        val isInternalSource = appId in mpsdkActivities
        // Prefers the resumed activity, then the last created one, then the application context.
        val anchor: Context = frontActivity.get() ?: createdActivity.get() ?: appContext

        MPSDKManager.getInstance(mContext).openAppNonNew(
            activity = anchor,
            appId = appId,
            initialRouteName = initialRouteName,
            initialParams = initialParams,
            isNew = isInternalSource.not()
        )
    }

    override fun openAppNonNew(appId: String, initialRouteName: String) {
        val isInternalSource = appId in mpsdkActivities
        val anchor: Context = frontActivity.get() ?: createdActivity.get() ?: appContext

        MPSDKManager.getInstance(mContext).openAppNonNew(
            activity = anchor,
            appId = appId,
            initialRouteName = initialRouteName,
            initialParams = null,
            isNew = isInternalSource.not()
        )
    }

    /**
     * Each open overload funnels into openApp, passing null for the route or params it lacks.
     */
    override fun open(appId: String) = openApp(appId, null, null)

    override fun open(appId: String, initialParams: Bundle) =
        openApp(appId, null, initialParams)

    override fun open(appId: String, initialRouteName: String) =
        openApp(appId, initialRouteName, null)

    override fun open(appId: String, initialRouteName: String, initialParams: Bundle) =
        openApp(appId, initialRouteName, initialParams)

    /**
     * Opens the app from the resumed activity, or from the application context if none is resumed
     */
    private fun openApp(appId: String, initialRouteName: String?, initialParams: Bundle?) {
        // Same rule as openAppNonNew: an app whose activity is still alive is not marked new.
        val isInternalSource = appId in mpsdkActivities
        val anchor: Context = frontActivity.get() ?: appContext

        MPSDKManager.getInstance(mContext).openApp(
            activity = anchor,
            appId = appId,
            initialRouteName = initialRouteName,
            initialParams = initialParams,
            isNew = isInternalSource.not()
        )
    }

    /**
     * The openForResult overloads launch from the caller's activity, so the tracked activities are
     * not used as the anchor here.
     */
    override fun openForResult(
        activity: Activity,
        appId: String,
        code: Int
    ) = openAppForResult(activity, appId, code, null, null)

    override fun openForResult(
        activity: Activity,
        appId: String,
        code: Int,
        initialParams: Bundle
    ) = openAppForResult(activity, appId, code, null, initialParams)

    override fun openForResult(
        activity: Activity,
        appId: String,
        code: Int,
        initialRouteName: String
    ) = openAppForResult(activity, appId, code, initialRouteName, null)

    override fun openForResult(
        activity: Activity,
        appId: String,
        code: Int,
        initialRouteName: String,
        initialParams: Bundle
    ) = openAppForResult(activity, appId, code, initialRouteName, initialParams)

    private fun openAppForResult(
        activity: Activity,
        appId: String,
        code: Int,
        initialRouteName: String?,
        initialParams: Bundle?
    ) {
        val isInternalSource = appId in mpsdkActivities
        MPSDKManager.getInstance(mContext).openAppForResult(
            activity = activity,
            appId = appId,
            code = code,
            initialRouteName = initialRouteName,
            initialParams = initialParams,
            isNew = isInternalSource.not()
        )
    }

    override fun init(
        isGuest: Boolean,
        ssoUserId: String?,
        oAuthAccessToken: String?,
        oAuthRefreshToken: String?,
        appVersion: String?,
        containerEnv: ContainerEnvEnum?
    ) {
        // A null appVersion leaves ApiConstants.APP_VERSION unchanged.
        if (appVersion != null) {
            ApiConstants.APP_VERSION = appVersion
        }

        // A null containerEnv resets the value to OJ, even if an earlier call set something else.
        setContainerEnv(containerEnv ?: ContainerEnvEnum.OJ)
        // Cookies are refreshed only after the version and container environment are set.
        DomainManager.getInstance().updateHTTPCookies()
    }

    private fun setContainerEnv(containerEnv: ContainerEnvEnum) {
        mContainerEnv = containerEnv
    }

    override fun getContainerEnv(): ContainerEnvEnum = mContainerEnv

    /**
     * The in-memory value is set first, then the ordinal is stored asynchronously by apply(). The
     * stored number therefore depends on the declaration order of EnvironmentEnum.
     */
    override fun setEnvironment(environment: EnvironmentEnum) {
        environmentEnumRef.set(environment)
        sdkPref.edit().putInt(
            PREF_KEY_ENV,
            environment.ordinal
        ).apply()

        Log.d(decodeKeyed(charArrayOf(), 1).intern() + environment.name)
    }

    override fun getEnvironment(): EnvironmentEnum {
        // On a cache miss, reads the stored ordinal, defaulting to Staging's ordinal, and caches
        // it only if some constant matches. An ordinal with no match falls through to Staging
        // without being cached.
        val enum = if (environmentEnumRef.get() == null) {
            val cacheEnumOrdinal = sdkPref.getInt(
                PREF_KEY_ENV,
                EnvironmentEnum.Staging.ordinal
            )
            val matchedEnum = EnvironmentEnum.values().find { it.ordinal == cacheEnumOrdinal }
            matchedEnum?.also {
                environmentEnumRef.set(it)
            }
        } else {
            environmentEnumRef.get()
        } ?: EnvironmentEnum.Staging
        return enum
    }

    override fun setAppLanguage(language: String?) {
        // fromLangCode receives the system-default language, limited to the available locales, as
        // its fallback for an unknown or null code.
        languageEnumRef.set(
            LanguageEnum.fromLangCode(
                language,
                AppHelpfulLocaleUtil
                    .getDefaultLangFromSystemSetting(LanguageEnum.toAvailableLocaleList())
                    .toLanguageEnum()
            )
        )
        // If the cached enum is null, putString receives null; SharedPreferences treats that as
        // removing the key.
        sdkPref.edit().putString(
            PREF_KEY_LANG,
            languageEnumRef.get()?.acceptLangCode
        ).apply()

        NotificationCenterUtil.postNotification(
            context = mContext,
            notification = NotificationType.MPSDKLanguageChangedNotification,
            params = Bundle().apply {
                // Uses getLanguageNonNull so listeners always receive a code, even when nothing is
                // cached.
                putString(decodeXor(charArrayOf(), 16249).intern(), getLanguageNonNull())
            }
        )
        Log.d(decodeKeyed(charArrayOf(), 1).intern() + languageEnumRef.get()?.acceptLangCode)
    }

    override fun getAppLanguage(): String? {
        // Cache first; otherwise the stored code is parsed with no fallback and cached only if it
        // matches. Null is returned when it does not match, which leaves the system default to
        // getLanguageNonNull.
        if (languageEnumRef.get() != null) {
            return languageEnumRef.get()?.acceptLangCode
        } else {
            val cacheLang = sdkPref.getString(
                PREF_KEY_LANG,
                null
            )

            LanguageEnum.fromLangCode(
                cacheLang,
                null
            ).also {
                if (it != null) {
                    languageEnumRef.set(it)
                    return it.acceptLangCode
                }
            }
        }
        return null
    }

    internal fun getLanguageNonNull(): String {
        // appLanguage is the property form of getAppLanguage(); when it is null, the
        // system-default language limited to the available locales supplies the code.
        return appLanguage
            ?: AppHelpfulLocaleUtil
                .getDefaultLangFromSystemSetting(LanguageEnum.toAvailableLocaleList())
                .toLanguageEnum()
                .acceptLangCode
    }

    /**
     * Re-parses the guaranteed code to reach its Locale.
     */
    internal fun getLocale(): Locale = LanguageEnum.fromLangCode(getLanguageNonNull()).locale

    internal fun cancelJob() {
        // Both calls cancel children of sdkJob, since sdkIOContext carries that same job. sdkJob
        // itself stays active, so the scope can launch new coroutines afterwards.
        sdkIOContext.cancelChildren()
        sdkJob.cancelChildren() // Main dispatcher
        Log.d(decodeXor(charArrayOf(), 30594).intern())
    }
}
