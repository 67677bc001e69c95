/*
 * Starts from an incoming URL extra and opens it with startActivityForResult, either as a deeplink
 * pinned to another package or in WebViewActivity. The deeplink is chosen when that package's
 * installed version code is above a minimum read by reflection. Its URI joins a language-specific
 * base deeplink, the first 8 hex characters of a hash, and a Base64 payload of this app's package
 * name plus the URL. Every key string comes from decryptString, which uses companion state set
 * once at class load and works under a shared lock. When the connect request returns, an extra
 * from the launching intent is copied into the result and the activity finishes.
 */
package com.norvitix.snap.ui.activity.splashscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.ViewConfiguration
import com.norvitix.snap.R
import com.norvitix.snap.network.utils.DeviceUtil
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity
import com.norvitix.snap.ui.activity.webview.WebViewActivity
import com.sotwtm.util.Log
import java.math.BigInteger
import java.security.MessageDigest
import unnamed.`AppCompatDelegateImpl$6$1`
import unnamed.ClassResolver
import unnamed.StringDecoderState

class ORConnectSplashScreenActivity : NorviTixSuperActivity() {

    companion object {
        @JvmField
        val EXTRA_KEY: String? = null
        /**
         * onActivityResult matches this code to tell the connect launch apart from other requests.
         */
        const val REQUEST_CODE_CONNECT: Int = 40001

        private var useCharInput = false
        private var useByteInput = false
        private var charShift = 0
        private var charTable: CharArray = charArrayOf()

        /**
         * This runs once, on the first use of the companion, so the table, shift and flags are set
         * before any decryptString call.
         */
        init {
            initStringTable()
        }

        private fun initStringTable() {
            useCharInput = true
            useByteInput = true
            charShift = 296
            charTable = charArrayOf()
        }

        // Builds a string by reading the input array backwards and mapping each entry through the char table.
        private fun decryptString(offset: Int, ints: IntArray?, chars: CharArray?, bytes: ByteArray?): String {
            // The loop counters are shared fields on StringDecoderState, so without this lock two
            // concurrent decodes would overwrite each other's index and length.
            synchronized(StringDecoderState.lock) {
                val table = charTable
                val shift = charShift
                // initStringTable sets this flag, so this branch runs and chars and ints are
                // ignored, while a null bytes array throws on the !! operator.
                if (useByteInput) {
                    StringDecoderState.length = bytes!!.size
                    val result = CharArray(StringDecoderState.length)
                    StringDecoderState.index = 0
                    while (StringDecoderState.index < StringDecoderState.length) {
                        result[StringDecoderState.index] =
                            (table[bytes[StringDecoderState.length - 1 - StringDecoderState.index] + offset].code - shift).toChar()
                        StringDecoderState.index++
                    }
                    return String(result)
                }
                if (useCharInput) {
                    StringDecoderState.length = chars!!.size
                    val result = CharArray(StringDecoderState.length)
                    StringDecoderState.index = 0
                    while (StringDecoderState.index < StringDecoderState.length) {
                        result[StringDecoderState.index] =
                            (table[chars[StringDecoderState.length - 1 - StringDecoderState.index].code - offset].code - shift).toChar()
                        StringDecoderState.index++
                    }
                    return String(result)
                }
                StringDecoderState.length = ints!!.size
                val result = CharArray(StringDecoderState.length)
                StringDecoderState.index = 0
                while (StringDecoderState.index < StringDecoderState.length) {
                    result[StringDecoderState.index] =
                        (table[ints[StringDecoderState.length - 1 - StringDecoderState.index] - offset].code - shift).toChar()
                    StringDecoderState.index++
                }
                return String(result)
            }
        }
    }

    override fun initContent(bundle: Bundle?) {
        val activity: Activity = this
        // The key offset is 2 + 125 = 127, so it depends on the resource string having at least
        // two characters, and a missing extra becomes an empty URL.
        var url: String? = intent.getStringExtra(
            decryptString(
                resources.getString(R.string.sr2_address_format).substring(0, 2).length + 125,
                null,
                null,
                byteArrayOf()
            ).intern()
        )
        if (url == null) {
            url = ""
        }
        openWebView(activity, url)
    }

    /**
     * BigInteger(1, …) reads the digest as non-negative, which drops leading zero bytes, and
     * padStart puts the zeros back up to 32 hex characters without cutting longer output.
     */
    private fun stringHash(input: String): String {
        val digest = MessageDigest.getInstance("")
        val hash = BigInteger(1, digest.digest(input.toByteArray(Charsets.UTF_8))).toString(16)
        return hash.padStart(32, '0')
    }

    /**
     * Returns true if the package is installed and its version code is greater than [versionCode],
     * false otherwise.
     */
    private fun isVersionNewer(activity: Activity, versionCode: Long): Boolean {
        val pm = activity.packageManager
        // Any failure, such as the package not being installed, becomes null here, and the method
        // then returns false.
        val packageInfo: PackageInfo? = runCatching {
            pm.getPackageInfo(
                decryptString(
                    resources.getString(R.string.address_format).substring(0, 2).length + 125,
                    null,
                    null,
                    byteArrayOf()
                ).intern(), 1
            )
        }.getOrNull()
        if (packageInfo != null) {
            // longVersionCode is only available from API 28 (P), so older devices use the int
            // versionCode.
            val packageVersionCode: Long =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            return packageVersionCode > versionCode
        } else {
            return false
        }
    }

    /**
     * Launches the connect deeplink in the target app when it is installed in a new enough version,
     * otherwise falls back to [WebViewActivity].
     */
    private fun openWebView(
        activity: Activity,
        url: String
    ) {
        Log.d("")
        val deviceUUID: String = DeviceUtil.getDeviceUUID(activity)
        `AppCompatDelegateImpl$6$1`.getAuthInfo()
        Log.d("")
        val v2 = activity.packageName + "" + url
        // NO_WRAP keeps the Base64 on one line so it can be placed in a URI.
        val encodeToString = Base64.encodeToString(v2.toByteArray(Charsets.UTF_8), Base64.NO_WRAP).trim()
        // Only the first 8 characters of this hash go into the URI, and the hash input is 8
        // decoded characters followed by the Base64 payload.
        val launcherDeeplink = stringHash(
            decryptString(
                resources.getString(R.string.address_format).substring(0, 2).codePointAt(1) + 12,
                null,
                null,
                byteArrayOf()
            ).intern().take(8) + encodeToString
        )
        val startString = activity.getString(R.string.norvitix_sdk_connect_deeplink)
        val name = getString(R.string.name_lang_dict_key)
        // Pick the deeplink variant for the current language
        val nameHash = name.hashCode()
        // Each branch matches the string's hashCode and then checks equality, so a hash collision
        // cannot pick the wrong variant, and unmatched languages use the else replacement.
        val deeplink = when (nameHash) {
            3355 -> if (name == "") startString.replace("", "") else startString.replace("", "")
            3383 -> if (name == "") startString.replace("", "") else startString.replace("", "")
            3664 -> if (name == "") startString.replace("", "") else startString.replace("", "")
            3695 -> if (name == "") startString.replace("", "") else startString.replace("", "")
            3700 -> if (name == "") startString.replace("", "") else startString.replace("", "")
            110124705 -> if (name == "") startString.replace("", "") else startString.replace("", "")
            else -> startString.replace("", "")
        }
        val intent = Intent(
            "",
            Uri.parse(deeplink + "" + launcherDeeplink.take(8) + encodeToString)
        )
        val classKey = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
        val floatValue = TypedValue.complexToFloat(0)
        // complexToFloat(0) yields 0f, so the middle argument here is 0.
        val versionClass = ClassResolver.resolveClass(
            classKey,
            if (floatValue > 0f) 1 else if (floatValue == 0f) 0 else -1,
            TextUtils.indexOf("", "", 0) + 11
        ) as Class<*>
        // The static field is read with a null receiver and must hold a Number, otherwise the cast
        // below throws ClassCastException.
        val minVersionCode: Any = versionClass.getField("").get(null)
        // A newer installed version pins the intent to the target package, and anything else,
        // including a missing package, routes to WebViewActivity.
        if (isVersionNewer(activity, (minVersionCode as Number).toLong())) {
            Log.d("")
            intent.setPackage(
                decryptString(
                    TextUtils.lastIndexOf("", '0', 0) + 128,
                    null,
                    null,
                    byteArrayOf()
                ).intern()
            )
        } else {
            Log.d("")
            intent.setClass(activity, WebViewActivity::class.java)
            // complexToFraction of 0 is 0, so the key offset below works out to 127.
            val fraction = TypedValue.complexToFraction(0, 0f, 0f)
            intent.putExtra(
                decryptString(
                    127 - (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1),
                    null,
                    null,
                    byteArrayOf()
                ).intern(), url
            )
        }
        // If the launch throws, for example because the pinned package cannot handle the URI, the
        // same intent is sent to WebViewActivity instead.
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CONNECT)
        } catch (e: Exception) {
            Log.e("", e)
            // This clears the package that may have been set above, so the retry targets only the
            // explicit WebViewActivity component.
            intent.setPackage(null)
            intent.setClass(activity, WebViewActivity::class.java)
            intent.putExtra(
                decryptString(
                    applicationInfo.targetSdkVersion + 93,
                    null,
                    null,
                    byteArrayOf()
                ).intern(), url
            )
            activity.startActivityForResult(intent, REQUEST_CODE_CONNECT)
        }
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The result extra is read from this activity's own launching intent, not from data, and
        // resultCode is passed through unchanged.
        if (requestCode == REQUEST_CODE_CONNECT) {
            val result = Intent()
            val extra = intent.getStringExtra(
                decryptString(
                    resources.getString(R.string.url_magazine_hk).substring(0, 22).length + 105,
                    null,
                    null,
                    byteArrayOf()
                ).intern()
            ) ?: ""
            result.putExtra(
                decryptString(
                    resources.getString(R.string.accept_language).substring(2, 3).length + 126,
                    null,
                    null,
                    byteArrayOf()
                ).intern(), extra
            )
            setResult(resultCode, result)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * This and the overrides below only delegate to super, so behavior matches
     * NorviTixSuperActivity.
     */
    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun getApplicationContext(): Context {
        return super.getApplicationContext()
    }

    override fun getBaseContext(): Context {
        return super.getBaseContext()
    }

    override fun getResources(): Resources {
        return super.getResources()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }
}
