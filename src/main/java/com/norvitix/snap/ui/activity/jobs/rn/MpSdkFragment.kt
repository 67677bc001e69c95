/*
 * Connects an external job SDK to the app's own screens. Each public open method stores the
 * caller's completion handler in a field, then starts an activity through a launcher registered
 * when the fragment is built. The matching result callback reports back through that stored
 * handler. Login, registration and SMS results are read from AuthStore and ProfileStore rather
 * than from the returned intent, so those screens must save credentials before they finish. The
 * web-view path runs further: its result feeds a phone authorization call, and that answer feeds a
 * login call, before the connect handler hears anything.
 */
package com.norvitix.snap.ui.activity.jobs.rn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.norvitix.mpsdk.callback.MpSdkManagerAccountSettingCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerConnectCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerMemberLoginCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOTPVerificationCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOpenJobNotificationCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOpenJobSettingLanguageCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerRegisterCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerSMSVerificationCompletionHandler
import com.norvitix.snap.NorviTixApplication
import com.norvitix.snap.R
import com.norvitix.snap.network.ApiConstants
import com.norvitix.snap.network.IResponseHandler
import com.norvitix.snap.network.manager.AccountManager
import com.norvitix.snap.network.manager.PhoneManager
import com.norvitix.snap.network.models.AccountType
import com.norvitix.snap.network.models.OAuthModel
import com.norvitix.snap.network.models.ShareSettingListModel
import com.norvitix.snap.network.store.AuthStore
import com.norvitix.snap.network.store.ProfileStore
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment
import com.norvitix.snap.ui.activity.member.ORLoginActivity
import com.norvitix.snap.ui.activity.member.PhoneRegisterActivity
import com.norvitix.snap.ui.activity.phoneVerification.PhoneVerificationActivity
import com.norvitix.snap.ui.activity.phoneVerification.VerificationPhoneConfirmActivity
import com.norvitix.snap.ui.activity.profile.overview.EditProfileActivity
import com.norvitix.snap.ui.activity.settings.language.SettingLanguageActivity
import com.norvitix.snap.ui.activity.settings.push.PushNotificationActivity
import com.norvitix.snap.ui.activity.webview.WebViewActivity
import java.util.ArrayList
import unnamed.AnalyticsTracker
import unnamed.AppGlobals
import unnamed.ConnectLoginHelper
import unnamed.StringDecodeState
import unnamed.ToastBuilder
import unnamed.ConnectPageSettings

class MpSdkFragment : NorviTixSuperFragment() {

    /**
     * Each handler field is assigned only by its open method and read only by the matching result
     * callback. None is ever cleared, so a second open of the same kind replaces the earlier
     * caller, and a late result reaches whichever handler was stored last.
     */
    private var otpVerificationHandler: MpSdkManagerOTPVerificationCompletionHandler? = null
    private var registerHandler: MpSdkManagerRegisterCompletionHandler? = null
    private var memberLoginHandler: MpSdkManagerMemberLoginCompletionHandler? = null
    private var connectHandler: MpSdkManagerConnectCompletionHandler? = null
    private var smsVerificationHandler: MpSdkManagerSMSVerificationCompletionHandler? = null
    private var openJobNotificationHandler: MpSdkManagerOpenJobNotificationCompletionHandler? = null
    private var languageHandler: MpSdkManagerOpenJobSettingLanguageCompletionHandler? = null
    private var accountSettingHandler: MpSdkManagerAccountSettingCompletionHandler? = null

    /**
     * Any result other than RESULT_OK, including the user backing out, reports cancel. Like the
     * other launchers, this one is a property initializer so that it is registered before the
     * fragment is created, as registerForActivityResult requires.
     */
    private val editProfileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            accountSettingHandler?.onComplete()
        } else {
            accountSettingHandler?.onCancel()
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_mp_sdk

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance, and with it the pending handler fields, across
        // configuration changes, so a result that arrives after the activity is recreated still
        // finds its handler.
        retainInstance = true
    }

    /**
     * Each launcher hands its ActivityResult to one private callback that pairs with one public
     * open method.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onLoginResult(result)
    }

    private val pushNotificationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onPushNotificationResult(result)
    }

    private val phoneVerificationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onPhoneVerificationResult(result)
    }

    private val verificationConfirmLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onVerificationConfirmResult(result)
    }

    private val languageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onLanguageResult(result)
    }

    private val webViewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onWebViewResult(result)
    }

    private val phoneRegisterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onPhoneRegisterResult(result)
    }

    /**
     * Stores the handler first, because both branches report through the field rather than through
     * the parameter.
     */
    fun openLogin(fromRefreshToken: Boolean, presetUsername: String?, isFromProfile: Boolean, cityId: Int, completionHandler: MpSdkManagerMemberLoginCompletionHandler) {
        memberLoginHandler = completionHandler
        if (fromRefreshToken) {
            // The refresh-token branch shows no screen and passes null credentials. On success it
            // saves AuthStore and refreshes analytics user info before reading the tokens back, so
            // the handler sees the new values. cityId is sent as text, so 3 becomes "3".
            AccountManager.getInstance().performUserLogin(activity, null, null, AccountType.RefreshToken, cityId.toString(), object : IResponseHandler<OAuthModel> {
                override fun onSuccess(code: Int, responseCode: Int, data: ByteArray?, result: OAuthModel?) {
                    AuthStore.save(NorviTixApplication.getInstance())
                    NorviTixApplication.getInstance().analyticsHelper.updateUserInfo(NorviTixApplication.getInstance())
                    memberLoginHandler?.onComplete(AuthStore.getOAuthAccessToken(), AuthStore.getOAuthRefreshToken(), AuthStore.getOAuthSSOUserID())
                }

                override fun onFailure(code: Int, responseCode: Int, error: Exception?, result: OAuthModel?) {
                    memberLoginHandler?.onCancel()
                }
            })
        } else {
            // Otherwise the interactive login screen runs, flagged as an SDK request. Its result
            // is handled in onLoginResult.
            loginLauncher.launch(Intent(activity, ORLoginActivity::class.java).apply {
                putExtra(MpSdkFragment.REQUEST_FROM_OPEN_JOB, true)
                putExtra("isFromProfile", isFromProfile)
                putExtra("presetUsername", presetUsername)
            })
        }
    }

    private fun onLoginResult(result: ActivityResult) {
        // On RESULT_OK the tokens come from AuthStore, so the login screen must have stored them;
        // any other code reports cancel.
        if (result.resultCode == Activity.RESULT_OK) {
            memberLoginHandler?.let {
                val accessToken = AuthStore.getOAuthAccessToken()
                val refreshToken = AuthStore.getOAuthRefreshToken()
                val userId = AuthStore.getOAuthSSOUserID()
                it.onComplete(accessToken, refreshToken, userId)
            }
        } else {
            memberLoginHandler?.onCancel()
        }
    }

    fun openPushNotification(jobTypeList: ArrayList<ShareSettingListModel>?, completionHandler: MpSdkManagerOpenJobNotificationCompletionHandler) {
        openJobNotificationHandler = completionHandler
        pushNotificationLauncher.launch(Intent(activity, PushNotificationActivity::class.java).apply {
            putParcelableArrayListExtra(PushNotificationActivity.EXTRA_SETTING_LIST, jobTypeList)
        })
    }

    /**
     * The result code is never checked, so cancelling also reports through onComplete, and the
     * handler never gets a cancel call.
     */
    private fun onPushNotificationResult(result: ActivityResult) {
        openJobNotificationHandler?.let { completion ->
            val isOpen = if (result.data == null) false else result.data?.getBooleanExtra(PushNotificationActivity.isOpen, false) ?: false
            completion.onComplete(isOpen)
        }
    }

    /**
     * phoneAreaCodeId is narrowed with toInt, so a value outside the Int range wraps. phoneCode
     * travels as text, so 852 becomes "852".
     */
    fun openPhoneVerification(phoneAreaCodeId: Long, phoneCode: Int, phoneNum: String, email: String, completionHandler: MpSdkManagerSMSVerificationCompletionHandler) {
        smsVerificationHandler = completionHandler
        phoneVerificationLauncher.launch(Intent(activity, PhoneVerificationActivity::class.java).apply {
            val bundle = Bundle().apply {
                putInt("phoneAreaCodeId", phoneAreaCodeId.toInt())
                putString("phoneCode", phoneCode.toString())
                putString("phoneNum", phoneNum)
                putString("ARG_EMAIL", email)
                putBoolean(REQUEST_FROM_OPEN_JOB, true)
                // The business service comes from AppGlobals when the screen launches, not when
                // this fragment was created.
                putString("ARG_BIZSERVICE", AppGlobals.bizService)
                putString("verification_type", JOB_TYPE)
            }
            putExtras(bundle)
        })
    }

    private fun onPhoneVerificationResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing result intent or extra counts as not a business registration.
            val isBizRegister = result.data?.getBooleanExtra("isBizRegister", false) ?: false
            smsVerificationHandler?.let { completionHandler ->
                val accessToken = AuthStore.getOAuthAccessToken()
                val refreshToken = AuthStore.getOAuthRefreshToken()
                // A business registration always reports a new user; otherwise the flag comes from
                // ProfileStore.
                val isNewUser = if (isBizRegister) true else ProfileStore.isIsNewUser()
                completionHandler.onComplete(accessToken, refreshToken, isNewUser)
            }
        } else {
            smsVerificationHandler?.onCancel()
        }
    }

    /**
     * Apart from the caller's values, this launch sends fixed extras: area code id 852, type
     * "DeleteAccount", a 30-second cool-down and code 200. The region comes from cityId.
     */
    fun openVerificationConfirm(ssoUserId: String, data: String, isPhone: Boolean, phoneNum: String?, email: String?, completionHandler: MpSdkManagerOTPVerificationCompletionHandler) {
        otpVerificationHandler = completionHandler
        verificationConfirmLauncher.launch(Intent(activity, VerificationPhoneConfirmActivity::class.java).apply {
            val bundle = Bundle().apply {
                putInt("phoneAreaCodeId", 852)
                putString("ssoUserId", ssoUserId)
                putString("data", data)
                putBoolean("isPhone", isPhone)
                putString("type", "DeleteAccount")
                putBoolean(REQUEST_FROM_OPEN_JOB, true)
                // Phone and email are added only when they are non-null, so the screen sees
                // missing keys rather than null strings.
                phoneNum?.let { putString("phoneNum", it) }
                email?.let { putString("email", it) }
                putInt("regionId", cityId)
                putInt("coolDownTimeInSeconds", 30)
                putInt("code", 200)
            }
            putExtras(bundle)
        })
    }

    private fun onVerificationConfirmResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A success that returns no code passes an empty string to onComplete rather than
            // cancelling.
            val verificationCode = result.data?.getStringExtra("verificationCode") ?: ""
            otpVerificationHandler?.onComplete(verificationCode)
        } else {
            otpVerificationHandler?.onCancel()
        }
    }

    fun openLanguageSettings(completionHandler: MpSdkManagerOpenJobSettingLanguageCompletionHandler) {
        languageHandler = completionHandler
        languageLauncher.launch(Intent(activity, SettingLanguageActivity::class.java))
    }

    /**
     * Runs for every result code. It pushes the language string currently resolved from resources
     * to the analytics tracker, so a language picked on the settings screen is recorded, then
     * always reports completion.
     */
    private fun onLanguageResult(result: ActivityResult) {
        AnalyticsTracker.getInstance().setAppLanguage(NorviTixApplication.getInstance().getString(R.string.accept_language))
        languageHandler?.onComplete()
    }

    fun openWebView(mpSdkManagerConnectCompletionHandler: MpSdkManagerConnectCompletionHandler) {
        // ConnectLoginHelper.prepare is called before the handler is stored and the page is
        // launched.
        ConnectLoginHelper.prepare()
        connectHandler = mpSdkManagerConnectCompletionHandler
        val intent = Intent(context, WebViewActivity::class.java)
        // This is null when the fragment has no context, and null is treated like false, so the
        // production prefix and suffix are used.
        val isStaging = context?.resources?.getBoolean(R.bool.is_staging)
        val urlPrefix = if (isStaging == true) {
            "https://staging-s.shortlink.example/Qrbn0W0000;"
        } else {
            "https://s.shortlink.example/Qrbn0W0000;"
        }
        // Chooses a language segment from the dictionary key and swaps it into the prefix. "tc"
        // and "tc-tw" keep the segment unchanged, and any unlisted key takes the else value. The
        // staging or production suffix is then appended; for example "sc" outside staging gives
        // the prefix with the sc segment plus OR_CONNECT_URL_SUFFIX_PRO.
        val initialUrl = urlPrefix.replace("Qrbn0W0000", when (getString(R.string.name_lang_dict_key)) {
            "tc" -> "Qrbn0W0000"
            "tc-tw" -> "Qrbn0W0000"
            "sc" -> "QrLn0W0000"
            "ja" -> "Qrgn0W0000"
            "th" -> "Qryn0W0000"
            "id" -> "QrTn0W0000"
            else -> "QrKn0W0000"
        }) + (if (isStaging == true) {
            ApiConstants.OR_CONNECT_URL_SUFFIX_STAGING
        } else {
            ApiConstants.OR_CONNECT_URL_SUFFIX_PRO
        })
        intent.putExtra("url", initialUrl)
        intent.putExtra("type", WebViewActivity.WebViewType.COMMON)
        // The first-deeplink setting is read from ConnectPageSettings on each launch.
        intent.putExtra("DontFirstDeeplink", ConnectPageSettings.getDontFirstDeeplink(context))
        webViewLauncher.launch(intent)
    }

    private fun onWebViewResult(result: ActivityResult) {
        // Only a RESULT_OK carrying data continues. In every other case nothing is sent to the
        // connect handler, and the loading dialog is not shown.
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            // The dialog shown here is dismissed later, in authorizePhone or loginUser.
            showLoadingDialog(false)
            // The extra key is built by decodeString from the first 14 table characters. A missing
            // value becomes an empty string, which is still sent for authorization.
            val phone = result.data?.getStringExtra(decodeString(0, 14, '\uD525').intern()) ?: ""
            authorizePhone(phone)
        }
    }

    private fun authorizePhone(phone: String) {
        // The authorization runs for the current cityId; the fragment's toString() is passed as
        // the last argument.
        PhoneManager.getInstance().authorize(phone, cityId, object : IResponseHandler<String> {
            override fun onSuccess(code: Int, responseCode: Int, data: ByteArray?, result: String?) {
                // When the fragment is not ready the callback returns at once, so the dialog stays
                // open and the connect handler is not called.
                if (!isFragmentReady()) return
                // A null or blank answer shows a toast and returns without calling the connect
                // handler.
                if (result.isNullOrBlank()) {
                    dismissLoadingDialog()
                    ToastBuilder.showToast(context, "No binding")
                    return
                }
                val phoneNumber = result
                // The authorized phone number returned by the server, not the one from the web
                // page, is what gets logged in.
                loginUser(phoneNumber)
            }

            override fun onFailure(code: Int, responseCode: Int, error: Exception?, result: String?) {
                if (!isFragmentReady()) return
                dismissLoadingDialog()
                ToastBuilder.showToast(context, "User authorize failed")
                connectHandler?.onCancel()
            }
        }, toString())
    }

    private fun loginUser(phone: String?) {
        // Logs in with the connect account type, the phone number and an empty password, for the
        // current city.
        AccountManager.getInstance().performUserLogin(
            activity, phone, "",
            AccountType.NorvitixConnect, cityId.toString(),
            object : IResponseHandler<OAuthModel> {
                override fun onSuccess(
                    code: Int,
                    responseCode: Int,
                    data: ByteArray?,
                    result: OAuthModel?
                ) {
                    if (!isFragmentReady()) return
                    dismissLoadingDialog()
                    // The user is marked as not a guest before AuthStore is saved, so the saved
                    // state shows the login.
                    AuthStore.setIsGuest(false)
                    AuthStore.save(NorviTixApplication.getInstance())
                    NorviTixApplication.getInstance().analyticsHelper.updateUserInfo(
                        NorviTixApplication.getInstance()
                    )
                    ToastBuilder.showToast(
                        activity,
                        getString(R.string.login_success)
                    )
                    // Tokens are read from AuthStore after the save, so the handler gets the
                    // values from this login.
                    connectHandler?.let {
                        val accessToken = AuthStore.getOAuthAccessToken()
                        val refreshToken = AuthStore.getOAuthRefreshToken()
                        val userId = AuthStore.getOAuthSSOUserID()
                        it.onComplete(accessToken, refreshToken, userId)
                    }
                }

                override fun onFailure(
                    code: Int,
                    responseCode: Int,
                    error: Exception?,
                    result: OAuthModel?
                ) {
                    if (!isFragmentReady()) return
                    dismissLoadingDialog()
                    // On failure the user is marked as a guest and that state is saved before the
                    // handler is told to cancel.
                    AuthStore.setIsGuest(true)
                    AuthStore.save(NorviTixApplication.getInstance())
                    // Shows the server's error message when the model carries one, and a fixed
                    // fallback otherwise.
                    ToastBuilder.showToast(
                        context,
                        result?.errorMessage ?: "Login failed"
                    )
                    connectHandler?.onCancel()
                }
            }
        )
    }

    fun openPhoneRegister(phoneNum: String?, email: String?, completionHandler: MpSdkManagerRegisterCompletionHandler) {
        registerHandler = completionHandler
        phoneRegisterLauncher.launch(Intent(activity, PhoneRegisterActivity::class.java).apply {
            // Phone and email are put as extras even when null.
            putExtra(REQUEST_FROM_OPEN_JOB, true)
            putExtra("phoneNum", phoneNum)
            putExtra("email", email)
        })
    }

    private fun onPhoneRegisterResult(result: ActivityResult) {
        // As with login, the tokens reported on success come from AuthStore, not from the result
        // intent.
        if (result.resultCode == Activity.RESULT_OK) {
            registerHandler?.let {
                val accessToken = AuthStore.getOAuthAccessToken()
                val refreshToken = AuthStore.getOAuthRefreshToken()
                val userId = AuthStore.getOAuthSSOUserID()
                it.onComplete(accessToken, refreshToken, userId)
            }
        } else {
            registerHandler?.onCancel()
        }
    }

    fun openEditProfile(completionHandler: MpSdkManagerAccountSettingCompletionHandler) {
        accountSettingHandler = completionHandler
        editProfileLauncher.launch(Intent(activity, EditProfileActivity::class.java).apply {
            // The outcome is handled by editProfileLauncher, which only tells completion apart
            // from cancellation.
            putExtra(REQUEST_FROM_OPEN_JOB, true)
        })
    }

    /**
     * This fragment has no view set-up or data loading; it exists only to launch screens and route
     * results.
     */
    override fun setupViews() {
    }

    override fun initData() {
    }

    companion object {
        /**
         * Both constants are also used as extra keys or values in the intents this fragment
         * builds.
         */
        const val JOB_TYPE = "job_type"
        const val REQUEST_FROM_OPEN_JOB = "request_from_open_job"

        private const val DECODE_KEY = -5879683033554047566L
        /**
         * Source characters for decodeString. Any offset and length it receives must stay within
         * these 14 entries.
         */
        private val ENCODED_CHARS = charArrayOf(
            '\ud546', '\u78fb', '\u8e28', '\udc56', '\u6383', '\ub12b', '\uc756', '\u6a8e',
            '\ub8c6', '\uce02', '\u1da3', '\ua3dc', '\uf114', '\u074b'
        )

        // Rebuilds an encoded string from a slice of the character table
        private fun decodeString(offset: Int, length: Int, key: Char): String {
            // Builds each character from the table entry at offset + index, XORed with index ×
            // DECODE_KEY and with key, then keeps the low 16 bits through toInt().toChar(). At
            // index 0 the product is zero, so only the key affects that character. If offset +
            // length goes past the table, the loop throws ArrayIndexOutOfBoundsException.
            val decoded: String
            // StringDecodeState.index is a shared loop counter, not a local. The lock keeps two
            // threads decoding at the same time from advancing each other's index, which would
            // skip or misplace characters.
            synchronized(StringDecodeState.lock) {
                val chars = CharArray(length)
                // The counter is reset inside the lock because it keeps its last value from the
                // previous call.
                StringDecodeState.index = 0
                while (StringDecodeState.index < length) {
                    chars[StringDecodeState.index] = (ENCODED_CHARS[StringDecodeState.index + offset].code.toLong() xor
                            (StringDecodeState.index * DECODE_KEY) xor key.code.toLong()).toInt().toChar()
                    StringDecodeState.index++
                }
                decoded = String(chars)
            }
            return decoded
        }
    }
}
