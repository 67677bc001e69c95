/*
 * Takes an incoming deep link, works out which app or browser referred it, and either hands the
 * link to another installed app or shows an animated splash and passes the link to the MPSDK
 * job-landing route before finishing. A second path, decodeUri, sends a URI to one of three
 * decoders: restaurant search links are parsed locally, links on known hosts go to
 * NotificationManager.getShortenDeepLink and the rest to getDeepLink. A decoded model opens job
 * landing through DeepLinkRouter. A failure goes to onDeepLinkDecodeFailure, which may retry once
 * after a second and otherwise opens SplashScreenActivity with error extras. forwardedExtras is
 * merged into every splash intent and into saved state, and retriedUri limits retries to one per
 * URI.
 */
package com.norvitix.snap.push

import unnamed.StringUtils
import android.annotation.TargetApi
import android.app.assist.AssistContent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.VolleyError
import com.facebook.react.MPSDKAsyncReactActivity
import com.google.gson.Gson
import com.norvitix.snap.NorviTixApplication
import com.norvitix.snap.R
import com.norvitix.snap.network.IResponseHandler
import com.norvitix.snap.network.manager.NotificationManager
import com.norvitix.snap.network.models.DeepLinkModel
import com.norvitix.snap.network.models.I499Model
import com.norvitix.snap.network.models.StatusModel
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity
import com.norvitix.snap.ui.activity.jobs.rn.MpSdkRouteName
import com.norvitix.snap.ui.activity.splashscreen.SplashScreenActivity
import com.sotwtm.util.Log
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.DeepLinkRouter
import unnamed.LocaleUtils
import com.norvitix.mpsdk.MPSDK

class DeepLinkActivity : AppCompatActivity() {

    /**
     * Extras handed to DeepLinkRouter, copied into every SplashScreenActivity intent before the
     * call's own bundle, and written into saved instance state; null means nothing is added
     * anywhere.
     */
    private var forwardedExtras: Bundle? = null
    /**
     * The URI last rescheduled after a generic decode failure. A second generic failure for the
     * same URI stops the retry and clears it, and any decode success clears it as well.
     */
    private var retriedUri: Uri? = null

    /**
     * From API 24 the base context is wrapped with the app's stored locale before it is attached,
     * so resources resolve in that locale; older versions attach the context unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleUtils.wrapContext(newBase,
                NorviTixApplication.getInstance().settings.locale))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NorviTixApplication.getInstance().updateLocale(this)
        window.statusBarColor = Color.TRANSPARENT

        val intent = intent
        // The platform-typed intent is checked before any of its data is read.
        if (intent == null) {
            Log.e("No intent for deeplink activity!")
            finish()
            return
        }

        //Filter search text here
        val textToFilter: String? = if (intent.data?.encodedQuery?.startsWith("s=") == true) {
            intent.data?.encodedQuery?.substring(2)
        } else {
            null
        }

        // Resets the static flag that the decode success handlers set to true.
        NorviTixSuperActivity.clearDisableCurlLogging()

        //Check if thee intent has a referrer URI
        var refUri: Uri? = null
        //Check not including the case which a user sending out the deep link to share
        if (textToFilter == null || textToFilter.isBlank()) {
            // The referrer is looked up only when there is no search text and the fragment equals
            // WHITELABEL_FRAGMENT exactly; otherwise refUri stays null.
            if (intent?.data?.encodedFragment != null && intent?.data?.encodedFragment.equals(WHITELABEL_FRAGMENT)) {
                // From API 22 Activity.getReferrer is used. Earlier versions read EXTRA_REFERRER
                // and fall back to parsing EXTRA_REFERRER_NAME.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    refUri = getReferrer()
                } else {
                    refUri = intent.getParcelableExtra<Uri?>(Intent.EXTRA_REFERRER)
                    if (refUri == null) {
                        val referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME)
                        if (referrerName != null) {
                            refUri = Uri.parse(referrerName)
                        }
                    }
                }
            }
        } else {
            // With search text, builds an android-app URI from it, so the scheme check below
            // treats the link as app-referred and skips the redirect and the splash.
            refUri = Uri.fromParts(ANDROID_APP_SCHEME, textToFilter, null)
        }

        var refPackageId: String? = null

        //Get referrer from SavedInstanceState
        //Check not including the case which a user sending out the deep link to share
        if (textToFilter == null || textToFilter.isBlank()) {
            // A package id restored from saved state takes precedence over the referrer URI.
            if (savedInstanceState != null) {
                refPackageId = savedInstanceState.getString(REFERRER_PACKAGE_ID_KEY)
            }

            if (refPackageId == null) {
                //Get referrer from URI
                if (refUri != null) {
                    refPackageId = refUri.authority
                    //If referrer is this app, clear the value
                    if (refPackageId == "com.norvitix.snap") {
                        refPackageId = null
                    }
                }
            }
        } else {
            refPackageId = textToFilter
        }

        // Package of the browser that sent the link, when the browser supplies this extra.
        val webPackageId = intent.getStringExtra("com.android.browser.application_id")

        Log.d("refPackageId: $refPackageId")
        Log.d("webRefPackageId: $webPackageId")

        //Only try redirecting and show the splash when not opened with an android-app referrer
        if (!ANDROID_APP_SCHEME.equals(refUri?.scheme, ignoreCase = true) || refPackageId == null) {

            // A redirect is only considered on API 23 and up, for http or https links whose host
            // contains neither listed host string. A null host makes both host checks false, so
            // the redirect is skipped.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                    intent.data?.host?.contains("staging-s.jobs-portal.example") == false &&
                    intent.data?.host?.contains("s.jobs-portal.example") == false &&
                    intent.data?.scheme.toString().matches("http[s]?".toRegex())) {

                // This app as the browser or the referrer skips the redirect. The chooser entry
                // built below sets this extra to the own package, so picking this app lands here
                // and does not redirect again.
                if (webPackageId != packageName && refPackageId != packageName) {
                    val packageManager = packageManager
                    val testIntent = Intent(intent.action, intent.data)
                    intent.extras?.let { testIntent.putExtras(it) }
                    val list = packageManager.queryIntentActivities(testIntent, 0)
                    // Only runs when exactly one activity resolves the full link with its action
                    // and extras.
                    if (list.size == 1) {
                        //1.Redirect to original application
                        try {
                            val redirectIntent = Intent(intent.action, Uri.parse(intent.data?.scheme + "://" + intent.data?.host))
                            intent.extras?.let {
                                redirectIntent.putExtras(it)
                            }
                            val redirectList = packageManager.queryIntentActivities(redirectIntent, 0).filter { it.activityInfo.packageName != packageName }
                            if (redirectList.isNotEmpty()) {
                                // If one of those apps is the referrer or the sending browser, the
                                // full link goes straight to it.
                                val redirectInfo = redirectList.find { it.activityInfo.packageName != packageName && (it.activityInfo.packageName == refPackageId || it.activityInfo.packageName == webPackageId) }
                                if (redirectInfo != null) {
                                    redirectIntent.data = intent.data
                                    redirectIntent.setPackage(redirectInfo.activityInfo.packageName)
                                    startActivity(redirectIntent)
                                } else {
                                    // Otherwise each other app gets its own scoped intent carrying
                                    // the full link and extras, and this app's intent is put first
                                    // in the list.
                                    val scopedIntentList = redirectList.map {
                                        val scopedIntent = Intent()
                                        scopedIntent.action = intent.action
                                        scopedIntent.data = intent.data
                                        scopedIntent.setPackage(it.activityInfo.packageName)
                                        intent.extras?.let {
                                            scopedIntent.putExtras(it)
                                        }
                                        scopedIntent
                                    }.toMutableList()
                                    redirectIntent.data = intent.data
                                    redirectIntent.setPackage(packageName)
                                    redirectIntent.putExtra("com.android.browser.application_id", packageName)
                                    scopedIntentList.add(0, redirectIntent)
                                    // The chooser's base intent is empty; the choices come only
                                    // from EXTRA_INITIAL_INTENTS.
                                    val chooserIntent = Intent.createChooser(Intent(), "open_with")
                                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, scopedIntentList.toTypedArray())
                                    startActivity(chooserIntent)
                                }

                                // The activity finishes here only after a redirect has started. An
                                // empty redirect list falls through to the splash.
                                finish()
                                return
                            }
                        } catch (e: Exception) {
                            // Any failure while redirecting finishes the activity without the
                            // splash or the job landing.
                            Log.e("Error on redirect deeplink to original app", e)
                            finish()
                            return
                        }
                    }
                }
            }

            // The splash theme and layout are only applied when the link is not app-referred.
            setTheme(R.style.SplashTheme)
            setContentView(R.layout.activity_deeplink)

            // The logo view may be missing. The animation starts only if the set drawable really
            // is an AnimationDrawable.
            val splashLogo = findViewById<ImageView?>(R.id.splash_logo)
            val drawableAnim = splashLogo?.let {
                it.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.splash_logo_anim))
                it.drawable  as? AnimationDrawable
            }
            drawableAnim?.start()
        }

        //Handle react page handling
        val isReactPage = NorviTixApplication.getInstance().getActivityStack()?.any { it is MPSDKAsyncReactActivity } == true
        if (isReactPage) {
            val value = Bundle().also {
                it.putString("deeplink", intent?.data.toString())
            }
            MPSDK.getInstance().openAppNonNew("openjob", MpSdkRouteName.JobLanding.toString(), value)
        } else {
            val value = Bundle().also {
                it.putString("deeplink", intent?.data.toString())
            }
            MPSDK.getInstance().openAppNonNew("openjob", MpSdkRouteName.JobLanding.toString(), value)
        }

        // Finishes right after the hand-off, whether or not the splash was shown.
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onCreate reads REFERRER_PACKAGE_ID_KEY back from this state, so it is restored only when
        // forwardedExtras held that key.
        super.onSaveInstanceState(outState)
        // Only the keys held in forwardedExtras are saved. Nothing is saved when it is null.
        this.forwardedExtras?.let {
            outState.putAll(it)
        }
    }

    /**
     * The assist content's web URI goes to decodeUri. A null URI or one without a scheme just
     * opens the splash.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onProvideAssistContent(outContent: AssistContent) {
        super.onProvideAssistContent(outContent)
        decodeUri(outContent.webUri)
    }

    private fun decodeUri(uri: Uri?) {
        if (uri == null || uri.scheme.isNullOrBlank()) {
            openSplashScreen()
        } else {
            Log.d("decodeUri: $uri")
            val mainFolder = uri.path
            val host = uri.host
            val isKnowHost = DeepLinkRouter.instance.isKnownHost(host)
            // Stores the URI path as the link folder for this host in the shared router before
            // decoding.
            DeepLinkRouter.instance.setLinkFolder(host, mainFolder)
            DeepLinkRouter.instance.getLinkFolder(host)
            var path = uri.path
            try {
                if (!StringUtils.isEmpty(uri.query)) {
                    val sb = StringBuilder()
                    sb.append("?")
                    for (query in uri.queryParameterNames) {
                        sb.append(query)
                        sb.append("=").append(URLEncoder.encode(uri.getQueryParameter(query), "UTF-8"))
                    }

                    path = sb.toString()
                }
            } catch (e: Exception) {
                Log.e("Error", e)
            }

            if (uri.toString().contains(RESTAURANTS_PATH)) {
                decodeSearchUri(uri)
            } else if (isKnowHost) {
                decodeShortenUrl(uri)
            } else {
                decodeDeepLink(uri)
            }
        }
    }

    /**
     * Rebuilds path plus query for the short-link request. Example: path "/abc" with a="x y" and
     * b="1" gives "/abc?a=x+y&b=1". For a repeated key only its first value is kept.
     */
    private fun decodeShortenUrl(deepLinkUri: Uri) {
        Log.d("decodeUri: $deepLinkUri")
        val host = deepLinkUri.host
        DeepLinkRouter.instance.isKnownHost(deepLinkUri.host)
        var path: String? = deepLinkUri.path
        try {
            if (!StringUtils.isEmpty(deepLinkUri.query)) {
                val params = StringBuilder()
                params.append("?")
                for (query in deepLinkUri.queryParameterNames) {
                    // The builder starts as "?" (length 1), so "&" goes only before the second and
                    // later parameters.
                    if (params.length > 1) {
                        params.append("&")
                    }
                    params.append(query)
                    params.append("=").append(URLEncoder.encode(deepLinkUri.getQueryParameter(query), "UTF-8"))
                }

                path = "$path$params"
            }
        } catch (e: Exception) {
            Log.e("Error", e)
        }

        // The host and the query map from uriToShortenUrlQueries are sent as well; the result
        // arrives through the handler below.
        NotificationManager.getInstance().getShortenDeepLink(
            this,
            path,
            NotificationManager.uriToShortenUrlQueries(deepLinkUri),
            host, object : IResponseHandler<DeepLinkModel> {
                override fun onSuccess(type: Int, requestCode: Int, response: ByteArray?, tag: DeepLinkModel?) {
                    handleShortenSuccess(type, requestCode, response, tag)
                }

                override fun onFailure(type: Int, requestCode: Int, error: Exception?, tag: DeepLinkModel?) {
                    handleShortenFailure(type, requestCode, error, tag)
                }

                // A success clears the retry marker. A null model counts as a failure with code
                // -1, which reaches the generic retry branch.
                fun handleShortenSuccess(type: Int, requestCode: Int, response: ByteArray?, model: DeepLinkModel?) {
                    retriedUri = null
                    if (model != null) {
                        NorviTixSuperActivity.disableCurlLogging = true
                        DeepLinkRouter(this@DeepLinkActivity, model.regionId, forwardedExtras).openJobLanding(
                            model,
                            deepLinkUri
                        )
                    } else {
                        onDeepLinkDecodeFailure(deepLinkUri, -1, null, null)
                    }
                }

                fun handleShortenFailure(type: Int, requestCode: Int, error: Exception?, model: DeepLinkModel?) {
                    // The tag is passed on typed as I499Model?; a null tag passes as null.
                    onDeepLinkDecodeFailure(deepLinkUri, type, error, model as I499Model?)
                }
            }
        )
    }

    /**
     * The whole path is URL-encoded, so "/a/b" becomes "%2Fa%2Fb", and the query is not sent. A
     * null path makes encode throw, which is logged, and null is sent.
     */
    private fun decodeDeepLink(deepLinkUri: Uri) {
        var path: String? = deepLinkUri.path
        val host = deepLinkUri.host
        DeepLinkRouter.instance.isKnownHost(deepLinkUri.host)
        try {
            path = URLEncoder.encode(path, "UTF-8")
        } catch (e: Exception) {
            Log.e("Error on URL encode : $path", e)
        }

        NotificationManager.getInstance().getDeepLink(
            this,
            path,
            host,
            object : IResponseHandler<DeepLinkModel> {
                override fun onSuccess(type: Int, requestCode: Int, response: ByteArray?, tag: DeepLinkModel?) {
                    handleDeepLinkSuccess(type, requestCode, response, tag)
                }

                override fun onFailure(type: Int, requestCode: Int, error: Exception?, tag: DeepLinkModel?) {
                    handleDeepLinkFailure(type, requestCode, error, tag)
                }

                fun handleDeepLinkSuccess(type: Int, requestCode: Int, response: ByteArray?, model: DeepLinkModel?) {
                    retriedUri = null
                    if (model != null) {
                        NorviTixSuperActivity.disableCurlLogging = true
                        DeepLinkRouter(this@DeepLinkActivity, model.regionId, forwardedExtras).openJobLanding(
                            model,
                            deepLinkUri
                        )
                    } else {
                        onDeepLinkDecodeFailure(deepLinkUri, -1, null, null)
                    }
                }

                fun handleDeepLinkFailure(type: Int, requestCode: Int, error: Exception?, model: DeepLinkModel?) {
                    onDeepLinkDecodeFailure(deepLinkUri, type, error, model as I499Model?)
                }
            }
        )
    }

    /**
     * Splits the raw query on "&". Example: "what=pizza%20bar&where=Oslo" gives what "pizza bar"
     * and where "Oslo". Keys match case-insensitively, a later duplicate overwrites an earlier
     * one, and a key with no "=" gets a null value.
     */
    private fun decodeSearchUri(uri: Uri) {
        var what: String? = null
        var where: String? = null
        // parse query parts.
        var query: String? = uri.getQuery()
        if (query != null) {
            try {
                var params = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (param in params) {
                    var idx = 0
                    try {
                        idx = param.indexOf("=")
                        // When "=" is at index 0, as in "=x", the whole "=x" is taken as the key,
                        // so it matches nothing.
                        val key = if (idx > 0) URLDecoder.decode(param.substring(0, idx), "UTF-8") else param
                        val value = if (idx > 0 && param.length > idx + 1) URLDecoder.decode(param.substring(idx + 1), "UTF-8") else null
                        if (key.equals("what", ignoreCase = true)) {
                            what = value
                        } else if (key.equals("where", ignoreCase = true)) {
                            where = value
                        }
                    } catch (e: Exception) {
                        Log.e("Error on read query")
                        // A decode error stops the loop, and the values already found are kept.
                        break
                    }
                }
            } catch (e: Exception) {
                Log.e("Error on read query")
            }
        }
        openSearchResults(what, where)
    }

    /**
     * Turns a failed decode into splash extras, or schedules one retry. code is the HTTP status,
     * or -1 when a success returned no model.
     */
    fun onDeepLinkDecodeFailure(deepLinkUri: Uri, code: Int, error: Exception?, customerError: I499Model?) {
        Log.e("onDeeplinkDecodeFailure [$deepLinkUri]: $code", error)
        val bundle = Bundle()

        // The customer error is only attached for code 499 with a non-null model.
        if (code == CODE_499 && customerError != null) {
            bundle.putParcelable("EXTRA_CUSTOME_ERROR", customerError)
        }

        val host: String? = deepLinkUri.host
        if (DeepLinkRouter.instance.isKnownHost(host)) {
            var hasPrefix = false
            // Example: "/abc/ " trims to "abc". Known-host paths that start with none of
            // SUPPORTED_PREFIXES open the splash with no message and are never retried.
            deepLinkUri.path?.trim { it == '/' || it.isWhitespace() }?.let {
                hasPrefix = SUPPORTED_PREFIXES.any { prefix -> it.startsWith(prefix) }
            }
            if (!hasPrefix) {
                Log.i("Not a supported shorten URI. Not showing error message.")
                openSplashScreen(bundle)
                return
            }
        }
        when (code) {
            HTTP_BAD_REQUEST -> {
                // A 400 body is parsed as a StatusModel and its non-empty message becomes the
                // snackbar text. A missing response body throws and is logged.
                if (error is VolleyError) {
                    try {
                        val strBody = String(error.networkResponse.data, Charsets.UTF_8)
                        val res = Gson().fromJson(strBody, StatusModel::class.java)
                        if (!TextUtils.isEmpty(res.message)) {
                            bundle.putString("EXTRA_SNACKBAR_MSG", res.message)
                        }
                    } catch (e: Exception) {
                        Log.d("onDeeplinkDecodeFailure():", e)
                    }
                }
            }
            HTTP_NOT_FOUND -> {
                Log.e("Deeplink 404 error")
                // Passes the key "url_invalid", not a resolved message.
                bundle.putString("EXTRA_SNACKBAR_MSG", "url_invalid")
            }
            HTTP_EXPECTATION_FAILED -> {
                try {
                    if (error is VolleyError) {
                        val strBody = String(error.networkResponse.data, Charsets.UTF_8)
                        val data = Gson().fromJson(strBody, StatusModel::class.java)
                    }
                } catch (e: Exception) {
                    // Parse errors for 417 are only logged, and the splash then opens with the
                    // bundle built so far.
                    Log.e("Error on handling HTTP 417 error", e)
                }
            }
            else -> {
                // Every other code, including -1 and 499, lands here. The first failure for a URI
                // waits 1000 ms and calls decodeUri again on the main thread, returning without
                // the splash. A repeat failure for the same URI clears the marker and opens the
                // splash.
                Log.e("Error on decode: $deepLinkUri")
                //Try again once if fails
                if (retriedUri != deepLinkUri) {
                    Log.d("Retry decode once after 1 second: $deepLinkUri")
                    retriedUri = deepLinkUri
                    CoroutineScope(Dispatchers.Main).launch {
                        withContext(Dispatchers.IO) {
                            delay(1000)
                        }
                        decodeUri(deepLinkUri)
                    }
                    return
                } else {
                    Log.w("Deeplink failed once already")
                    retriedUri = null
                }
            }
        }
        openSplashScreen(bundle)
    }

    /**
     * Open search results.
     */
    private fun openSearchResults(what: String?, where: String?) {
        var query = ""
        if (what != null) {
            query = "what=$what"
        }
        if (where == null) {
            if (query.isNotEmpty()) {
                query += "&"
            }
            query += "sortBy=distance"
        } else if (where.trim { it <= ' ' }.isNotEmpty()) {
            if (query.isNotEmpty()) {
                query += "&"
            }
            query += "where=$where"
        }

        val value = Bundle()
        value.putBoolean("isDeeplink", true)
        value.putInt("deepLinkRegionID", 0)
        value.putString("extraData", query)
        openSplashScreen(value)
    }

    private fun openSplashScreen(bundle: Bundle? = null) {
        val homeIntent = Intent(this, SplashScreenActivity::class.java)
        // These flags clear the existing task, so the splash starts as the root of a new task.
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // forwardedExtras are added first, so keys in bundle override them.
        this.forwardedExtras?.let {
            homeIntent.putExtras(it)
        }
        bundle?.let {
            homeIntent.putExtras(it)
        }

        startActivity(homeIntent)
        // This activity finishes after the hand-off on every path that reaches here.
        finish()
    }

    /**
     * This override and the four that follow only defer to the superclass.
     */
    override fun getApplicationContext(): Context {
        return super.getApplicationContext()
    }

    override fun getBaseContext(): Context {
        return super.getBaseContext()
    }

    override fun getResources(): android.content.res.Resources {
        return super.getResources()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        private const val HTTP_BAD_REQUEST = 400
        private const val HTTP_NOT_FOUND = 404
        private const val HTTP_EXPECTATION_FAILED = 417
        private const val CODE_499 = 499
        /**
         * The key onCreate reads from saved state. A value is saved there only when
         * forwardedExtras holds it.
         */
        const val REFERRER_PACKAGE_ID_KEY = "ReferrerPackageId"
        private const val ORPAY_PATH = "/orpay/"
        private const val WHITELABEL_FRAGMENT = "whitelabel"
        private const val ANDROID_APP_SCHEME = "android-app"
        private const val RESTAURANTS_PATH = "/restaurants"
        private const val SEARCH_ACTION = "com.google.android.gms.actions.SEARCH_ACTION"

        const val TAG = "DeepLinkActivity"

        const val CODE_0 = 0
        const val CODE_9 = 9
        const val CODE_10 = 10
        const val CODE_11 = 11
        const val CODE_12 = 12
        const val CODE_13 = 13
        const val CODE_17 = 17
        const val CODE_22 = 22
        const val CODE_23 = 23
        const val CODE_27 = 27
        const val CODE_28 = 28
        const val CODE_29 = 29
        const val CODE_30 = 30
        const val CODE_36 = 36
        const val CODE_39 = 39
        const val CODE_43 = 43
        const val CODE_45 = 45
        const val CODE_54 = 54

        const val CODE_105 = 105
        const val CODE_106 = 106
        const val CODE_108 = 108
        const val CODE_109 = 109
        const val CODE_111 = 111
        const val CODE_112 = 112

        // Path prefixes of shorten URIs that show an error message on failure
        val SUPPORTED_PREFIXES: List<String> = arrayListOf("Qr", "cH", "Kt", "jV", "rP", "Dn", "xh", "eK", "Lc", "Ub")
    }
}
