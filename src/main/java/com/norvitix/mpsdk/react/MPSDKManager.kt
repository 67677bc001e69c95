/*
 * Bridges a React Native host and the MPSDK singleton. The openApp variants start
 * MPSDKAsyncReactActivity, passing the app id, initial params, route name and container
 * environment as intent extras. openAppModule takes a numeric module id and passes the request to
 * the handler the host registered with MPSDK. Handlers are fetched again from MPSDK.getInstance()
 * on every read, so one registered after this manager was created is still found. The login, SMS,
 * connect, register, account and logout completions write to AuthStore before answering through
 * onResult, so getUserInfo reflects them afterwards. getInstance keeps one process-wide instance,
 * bound to the Context of its first call.
 */
package com.norvitix.mpsdk.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.facebook.react.MPSDKAsyncReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.R
import com.norvitix.mpsdk.callback.MpSdkManagerAccountSettingCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerAccountSettingHandler
import com.norvitix.mpsdk.callback.MpSdkManagerConnectCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerConnectHandler
import com.norvitix.mpsdk.callback.MpSdkManagerMemberLoginCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerMemberLoginHandler
import com.norvitix.mpsdk.callback.MpSdkManagerMemberLogoutCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerMemberLogoutHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOTPVerificationCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOTPVerificationHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOpenJobNotificationCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOpenJobNotificationHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOpenJobSettingLanguageCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOpenJobSettingLanguageHandler
import com.norvitix.mpsdk.callback.MpSdkManagerOpenPushHandler
import com.norvitix.mpsdk.callback.MpSdkManagerPdfViewerHandler
import com.norvitix.mpsdk.callback.MpSdkManagerPoiListHandler
import com.norvitix.mpsdk.callback.MpSdkManagerRegisterCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerRegisterHandler
import com.norvitix.mpsdk.callback.MpSdkManagerSMSVerificationCompletionHandler
import com.norvitix.mpsdk.callback.MpSdkManagerSMSVerificationHandler
import com.norvitix.mpsdk.callback.MpSdkManagerWebPageHandler
import com.norvitix.mpsdk.common.MPSDKImpl
import com.norvitix.mpsdk.enums.ContainerEnvEnum
import com.norvitix.mpsdk.models.MpSdkPoiModel
import com.norvitix.mpsdk.models.log.MpSdkManagerLogHandler
import com.norvitix.mpsdk.models.react.MpSdkManagerOpenAppModuleHandler
import com.norvitix.mpsdk.models.track.MpSdkManagerEventHandler
import com.norvitix.mpsdk.models.track.MpSdkManagerScreenHandler
import com.norvitix.mpsdk.network.ApiConstants
import com.norvitix.mpsdk.network.AuthStore
import com.norvitix.mpsdk.reactmodule.AppModule
import com.sotwtm.util.Log
import unnamed.DecodeState

/**
 * MPSDKManager 管理類，負責管理 MPSDK 相關操作
 */
class MPSDKManager(
    private val context: Context
) {
    /**
     * 取得 MpSdkManagerWebPageHandler
     * @return               返回 MpSdkManagerWebPageHandler 實例，可能為 null
     */
    private val webPageHandler: MpSdkManagerWebPageHandler?
        get() {
            // The handler is looked up again on each read instead of being kept in a field, so
            // this returns whatever the host last registered with MPSDK, or null when nothing is
            // registered.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getWebPageHandler()
        }
    
    /**
     * 取得 MpSdkManagerPoiListHandler，用於顯示 POI 列表
     * @return               返回 MpSdkManagerPoiListHandler 實例，可能為 null
     */
    private val poiListHandler: MpSdkManagerPoiListHandler?
        get() {
            // A null result here makes openAppModule answer the PoiList request with an "is not
            // initialized" Error instead of throwing.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getMpSdkManagerPoiListHandler()
        }
    
    /**
     * 取得 MpSdkManagerMemberLoginHandler，用於觸發登入流程
     * @return               返回 MpSdkManagerMemberLoginHandler 實例，可能為 null
     */
    private val memberLoginHandler: MpSdkManagerMemberLoginHandler?
        get() {
            // Read only when the current user is a guest, because the MemberLogin branch answers
            // logged-in users without calling any handler.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getMemberLoginHandler()
        }

    /**
     * 取得 MpSdkManagerSMSVerificationHandler，用於觸發 SMS 驗證流程
     * @return               返回 MpSdkManagerSMSVerificationHandler 實例，可能為 null
     */
    private val smsVerificationHandler: MpSdkManagerSMSVerificationHandler?
        get() {
            // Read after the SMS parameters have been parsed, so bad input fails with a parse
            // error even when no handler is registered.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getSMSVerificationHandler()
        }
    
    /**
     * 取得 MpSdkManagerAccountSettingHandler，用於觸發帳號設定流程
     * @return               返回 MpSdkManagerAccountSettingHandler 實例，可能為 null
     */
    private val accountSettingHandler: MpSdkManagerAccountSettingHandler?
        get() {
            // Its completion clears the new-user flag in AuthStore.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getAccountSettingHandler()
        }
    
    /**
     * 取得 MpSdkManagerPdfViewerHandler，用於顯示 PDF
     * @return               返回 MpSdkManagerPdfViewerHandler 實例，可能為 null
     */
    private val pdfViewerHandler: MpSdkManagerPdfViewerHandler?
        get() {
            // Its completion is not awaited, so success is reported as soon as onView returns.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getPdfViewerHandler()
        }
    
    /**
     * 取得 MpSdkManagerOpenJobNotificationHandler，用於開啟通知功能
     * @return               返回 MpSdkManagerOpenJobNotificationHandler 實例，可能為 null
     */
    private val notificationHandler: MpSdkManagerOpenJobNotificationHandler?
        get() {
            // Its completion reports isEnabled and has no cancel path.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getOpenJobNotificationHandler()
        }
    
    /**
     * 取得 MpSdkManagerOpenPushHandler，用於開啟推送功能
     * @return               返回 MpSdkManagerOpenPushHandler 實例，可能為 null
     */
    private val openPushHandler: MpSdkManagerOpenPushHandler?
        get() {
            // Takes no arguments and has no completion callback, so the OpenPush branch reports
            // success right after calling it.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getMpSdkManagerOpenPushHandler()
        }
    
    /**
     * 取得 MpSdkManagerMemberLogoutHandler，用於觸發登出流程
     * @return               返回 MpSdkManagerMemberLogoutHandler 實例，可能為 null
     */
    private val logoutHandler: MpSdkManagerMemberLogoutHandler?
        get() {
            // Its completion clears the whole AuthStore before success is reported.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getMpSdkManagerMemberLogoutHandler()
        }
    
    /**
     * 取得 MpSdkManagerOpenJobSettingLanguageHandler，用於開啟語言設定功能
     * @return               返回 MpSdkManagerOpenJobSettingLanguageHandler 實例，可能為 null
     */
    private val settingLanguageHandler: MpSdkManagerOpenJobSettingLanguageHandler?
        get() {
            // Like the other handler getters, this is read inside the main-thread block that
            // openAppModule posts, not on the caller's thread.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getMpSdkManagerOpenJobSettingLanguageHandler()
        }
    
    /**
     * 取得 MpSdkManagerOTPVerificationHandler，用於觸發 OTP 驗證流程
     * @return               返回 MpSdkManagerOTPVerificationHandler 實例，可能為 null
     */
    private val otpVerificationHandler: MpSdkManagerOTPVerificationHandler?
        get() {
            // Its completion hands back the OTP string, which is put into the result Bundle.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getOTPVerificationHandler()
        }
    
    /**
     * 取得 MpSdkManagerConnectHandler，用於觸發帳號連結流程
     * @return               返回 MpSdkManagerConnectHandler 實例，可能為 null
     */
    private val connectHandler: MpSdkManagerConnectHandler?
        get() {
            // Its completion gives nullable tokens, which are stored as they arrive.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getConnectHandler()
        }
    
    /**
     * 取得 MpSdkManagerRegisterHandler，用於觸發註冊新用戶流程
     * @return               返回 MpSdkManagerRegisterHandler 實例，可能為 null
     */
    private val registerHandler: MpSdkManagerRegisterHandler?
        get() {
            // Like MemberLogin, the Register branch uses this only for guests.
            val mpsdk = MPSDK.getInstance()
            return mpsdk.getRegisterHandler()
        }

    /**
     * 取得 ContainerEnvEnum，用於取得 React Native 容器環境類型
     */
    private val containerEnv: ContainerEnvEnum get() = MPSDK.getInstance().getContainerEnv()

    /**
     * 設定是否允許 splash ad
     * @param allowsSplashAd 是否允許 splash ad
     */
    fun setAllowsSplashAd(allowsSplashAd: Boolean) {
        // Only forwards the flag to the SDK singleton; this manager keeps no copy of it.
        MPSDK.getInstance().setAllowsSplashAd(allowsSplashAd)
    }
    
    /**
     * 開啟 App
     * @param activity         上下文
     * @param appId            要開啟的 App ID
     * @param initialRouteName 導航名稱
     * @param initialParams    初始 props
     * @param isNew            是否在新任務中開啟
     */
    fun openApp(
        activity: Context,
        appId: String,
        initialRouteName: String?,
        initialParams: Bundle?,
        isNew: Boolean
    ) {
        // Explicit intent to MPSDKAsyncReactActivity. The extras are first collected in a separate
        // Bundle and then copied onto the intent by putExtras.
        val intent = Intent(activity, MPSDKAsyncReactActivity::class.java)
        
        val bundle = Bundle()
        bundle.putString(EXTRA_APP_ID, appId)
        
        // A null initialParams becomes an empty Bundle, so the receiving activity always finds a
        // Bundle under EXTRA_INITIAL_PARAMS.
        val initialProps = initialParams ?: Bundle()
        bundle.putBundle(EXTRA_INITIAL_PARAMS, initialProps)
        
        // initialRouteName may be null; the key is still written, holding null.
        bundle.putString(EXTRA_INITIAL_ROUTE_NAME, initialRouteName)
        // The container environment travels as its enum ordinal. The reader must map the int back
        // through the same enum order, so reordering ContainerEnvEnum constants changes what the
        // stored numbers mean.
        bundle.putInt(EXTRA_CONTAINER_ENV, this.containerEnv.ordinal)
        
        // Logs the whole extras Bundle at debug level, initial params included.
        Log.d("-------------- open app: ", bundle.toString())
        
        intent.putExtras(bundle)
        val isActivity = activity is Activity
        
        // Android rejects startActivity from a non-Activity Context unless FLAG_ACTIVITY_NEW_TASK
        // is set. This is a plain assignment that replaces any earlier flags, which is why it runs
        // before the addFlags calls below.
        if (!isActivity) {
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        
        // NEW_DOCUMENT opens the activity as its own document task in recents. Traced: from an
        // Activity with isNew=false the flags are NEW_DOCUMENT only; with isNew=true they are
        // NEW_DOCUMENT|MULTIPLE_TASK. From a non-Activity Context MULTIPLE_TASK is already set, so
        // isNew changes nothing there.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        if (isNew) {
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        
        // Uses the caller's Context to start the activity, so the new screen's task depends on the
        // flags chosen above.
        activity.startActivity(intent)
        
        // The fade transition can only be overridden on an Activity, so it is skipped when a plain
        // Context was passed.
        val hostActivity: Activity? = if (isActivity) activity as Activity else null
        hostActivity?.overridePendingTransition(R.anim.view_fade_in, R.anim.view_fade_out)
    }
    
    /**
     * Variant without FLAG_ACTIVITY_NEW_DOCUMENT. It can carry a deep link as intent data, and it
     * can bring an existing instance forward instead of opening another document task.
     */
    fun openAppNonNew(
        activity: Context,
        appId: String,
        initialRouteName: String?,
        initialParams: Bundle?,
        isNew: Boolean
    ) {
        // deep link based
        val deepLink: String? = initialParams?.getString("deeplink")
        
        // When initialParams holds a "deeplink" string, the intent becomes ACTION_VIEW with that
        // URI, still aimed explicitly at MPSDKAsyncReactActivity. The key is removed from the
        // caller's own Bundle first, so the link travels only as intent data and not also inside
        // the initial params.
        val intent = if (deepLink != null) {
            initialParams?.remove("deeplink")
            Intent(Intent.ACTION_VIEW, Uri.parse(deepLink), activity, MPSDKAsyncReactActivity::class.java)
        } else {
            Intent(activity, MPSDKAsyncReactActivity::class.java)
        }
        
        val bundle = Bundle()
        bundle.putString(EXTRA_APP_ID, appId)
        
        // The Bundle put here is the caller's, already without "deeplink"; null becomes an empty
        // Bundle as in openApp.
        val initialProps = initialParams ?: Bundle()
        bundle.putBundle(EXTRA_INITIAL_PARAMS, initialProps)
        
        bundle.putString(EXTRA_INITIAL_ROUTE_NAME, initialRouteName)
        // Same ordinal encoding as openApp, so both launch paths are read the same way.
        bundle.putInt(EXTRA_CONTAINER_ENV, this.containerEnv.ordinal)
        
        Log.d("-------------- open app: ", bundle.toString())
        intent.putExtras(bundle)
        
        val isActivity = activity is Activity
        
        // Same non-Activity rule as openApp. Here it is the only source of MULTIPLE_TASK, because
        // isNew does not add it in this variant.
        if (!isActivity) {
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        
        // With isNew=false, REORDER_TO_FRONT moves an instance of the activity already in the task
        // to the front instead of stacking a new one. Traced from an application Context with
        // isNew=false: NEW_TASK|MULTIPLE_TASK|REORDER_TO_FRONT. From an Activity with isNew=true:
        // no flags at all.
        if (!isNew) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        activity.startActivity(intent)
        
        val hostActivity: Activity? = if (isActivity) activity as Activity else null
        // Transition is applied only when the caller is an Activity, as in openApp.
        hostActivity?.overridePendingTransition(R.anim.view_fade_in, R.anim.view_fade_out)
    }
        
    /**
     * Result-returning launch. The caller must be an Activity because startActivityForResult and
     * overridePendingTransition are Activity methods, so there is no non-Activity branch.
     */
    fun openAppForResult(
        activity: Activity,
        appId: String,
        code: Int,
        initialRouteName: String?,
        initialParams: Bundle?,
        isNew: Boolean
    ) {
        val intent = Intent(activity, MPSDKAsyncReactActivity::class.java)
        
        val bundle = Bundle()
        bundle.putString(EXTRA_APP_ID, appId)
        
        // Extras are built exactly as in openApp, so the receiving activity needs no special
        // handling for this path.
        val initialProps = initialParams ?: Bundle()
        bundle.putBundle(EXTRA_INITIAL_PARAMS, initialProps)
        
        bundle.putString(EXTRA_INITIAL_ROUTE_NAME, initialRouteName)
        bundle.putInt(EXTRA_CONTAINER_ENV, this.containerEnv.ordinal)
        
        Log.d("-------------- open for result: ", bundle.toString())
        intent.putExtras(bundle)
        
        // Flags match openApp's Activity path: NEW_DOCUMENT always, plus MULTIPLE_TASK when isNew
        // is true.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        if (isNew) {
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        
        // code is returned to the calling activity's onActivityResult as the requestCode. Under
        // Android's contract, a negative code means no result is delivered.
        activity.startActivityForResult(intent, code)
        
        // Runs right after the launch so the fade applies to this transition.
        activity.overridePendingTransition(R.anim.view_fade_in, R.anim.view_fade_out)
    }

    /**
     * 開啟指定功能模組
     * 
     * @param appModuleId AppModule 的代碼值
     * @param params 參數字典
     * @param handler 回調函數，接收 (result: Bundle?, error: Error?)
     */
    fun openAppModule(
        appModuleId: Int,
        params: HashMap<String, *>,
        handler: MpSdkManagerOpenAppModuleHandler,
    ) {
        // 確保在主線程執行
        val mainHandler = Handler(Looper.getMainLooper())
        
        // The work is posted to the main looper, so openAppModule returns at once, even when
        // called from the React Native bridge thread. Every handler runs on the UI thread, and an
        // exception thrown inside is caught by the try below, not by the caller.
        mainHandler.post {
            try {
                // 根據 appModuleId 匹配功能
                when (appModuleId) {
                    AppModule.WebPage.code -> {
                        val moduleHandler = webPageHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("WebPageHandler is not initialized"))
                        } else {
                            // Missing title or url become empty strings. isFullScreen goes through
                            // String.toBoolean, so only "true" in any letter case gives true: a
                            // Boolean true from the params yields "true" and true, while "1" or
                            // "yes" yields false.
                            val title = params["title"]?.toString() ?: ""
                            val url = params["url"]?.toString() ?: ""
                            val isFullScreen = params["isFullScreen"]?.toString()?.toBoolean() ?: false
                            moduleHandler.onPage(title, url, isFullScreen)
                            // Success is reported as soon as onPage returns, with a null result
                            // rather than a success Bundle.
                            handler.onResult(null, null)
                        }
                    }
                    
                    AppModule.PdfViewer.code -> {
                        val moduleHandler = pdfViewerHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("PdfViewerHandler is not initialized"))
                        } else {
                            val url = params["url"].toString()
                            // onView is fire-and-forget here. The success Bundle below is sent
                            // without waiting for the PDF to be shown or closed.
                            moduleHandler.onView(url)
                            // 返回成功結果
                            val result = Bundle().apply {
                                putBoolean("success", true)
                            }
                            handler.onResult(result, null)
                        }
                    }
                    
                    AppModule.PoiList.code -> {
                        val moduleHandler = poiListHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("PoiListHandler is not initialized"))
                        } else {
                            // "pois" must be an ArrayList. Any other type, or no entry, gives
                            // null, and onPoiList is then called with an empty array.
                            val poisData = params["pois"] as? ArrayList<*>
                            // 執行 poiList
                            val list = ArrayList<MpSdkPoiModel>()
                            poisData?.forEach {map ->
                                val data = map as HashMap<*, *>
                                val item = MpSdkPoiModel()
                                item.orPoiId = data[""].toString().toInt()
                                // regionId must render as a plain integer. A value whose string
                                // form is "3.0" throws NumberFormatException, so a single bad
                                // entry fails the whole request.
                                item.regionId = data["regionId"].toString().toInt()
                                // String.toBoolean, so only a "true" rendering marks the POI as
                                // paid.
                                item.isPaidAccount = data["isPaidAccount"].toString().toBoolean()
                                item.name = data["name"].toString()
                                list.add(item)
                            }
                            // The handler receives all parsed items at once as an array, in the
                            // order they came in "pois".
                            moduleHandler.onPoiList(list.toTypedArray())
                            // 返回成功結果
                            val result = Bundle().apply {
                                putBoolean("success", true)
                            }
                            handler.onResult(result, null)
                        }
                    }
                    
                    AppModule.MemberLogin.code -> {
                        // Only guests go through the login flow. A stored non-guest session gets
                        // success at once, without calling memberLoginHandler.
                        if (AuthStore.getIsGuest(context)) {
                            val data = params["data"]?.toString()
                            // Same toBoolean rule as isFullScreen: a missing value or anything but
                            // "true" means false.
                            val isFromProfile = params["isFromProfile"]?.toString()?.toBoolean() ?: false
                            val moduleHandler = memberLoginHandler
                            if (moduleHandler == null) {
                                handler.onResult(null, Error("MemberLoginHandler is not initialized"))
                            } else {
                                // A missing "data" entry reaches the handler as an empty string.
                                moduleHandler.onLogin(
                                    false,
                                    data ?: "",
                                    isFromProfile,
                                    object : MpSdkManagerMemberLoginCompletionHandler {
                                        // AuthStore is updated first: guest off, both tokens, SSO
                                        // user id. Only then is success reported, so a getUserInfo
                                        // call made after the result already sees isLogin true.
                                        override fun onComplete(accessToken: String, refreshToken: String, ssoUserId: String) {
                                            AuthStore.setIsGuest(context, false)
                                            AuthStore.setOAuthAccessToken(context, accessToken)
                                            AuthStore.setOAuthRefreshToken(context, refreshToken)
                                            AuthStore.setSsoUserId(context, ssoUserId)
                                            val result = Bundle().apply {
                                                putBoolean("success", true)
                                            }
                                            handler.onResult(result, null)
                                        }
                                        // Cancellation follows the convention used across the
                                        // module branches: a null result and an Error with message
                                        // "cancelled".
                                        override fun onCancel() {
                                            handler.onResult(null, Error("cancelled"))
                                        }
                                    }
                                )
                            }
                        } else {
                            // 已登入，直接返回成功結果
                            val result = Bundle().apply {
                                putBoolean("success", true)
                            }
                            handler.onResult(result, null)
                        }
                    }
                    
                    AppModule.SMSVerification.code -> {
                        // These conversions run before the handler check. A non-numeric area code
                        // id or area code throws NumberFormatException, which is reported as an
                        // Error even when no handler is registered.
                        val phoneAreaCodeId = params["phoneAreaCodeId"].toString().toLong()
                        val phoneAreaCode = params["phoneAreaCode"].toString().toInt()
                        val phone = params["phone"].toString()
                        val email = params["email"].toString()
                        
                        // 執行 smsVerification
                        val moduleHandler = smsVerificationHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("SmsVerificationHandler is not initialized"))
                        } else {
                            // Unlike MemberLogin, this branch has no guest check and always starts
                            // verification.
                            moduleHandler.onVerify(phoneAreaCodeId, phoneAreaCode, phone, email, object : MpSdkManagerSMSVerificationCompletionHandler {
                                override fun onComplete(accessToken: String, refreshToken: String, isNewUser: Boolean) {
                                    AuthStore.setIsGuest(context, false)
                                    // SMS completion stores isNewUser and does not store an SSO
                                    // user id. Login and register do the opposite.
                                    AuthStore.setIsNewUser(context, isNewUser)
                                    AuthStore.setOAuthAccessToken(context, accessToken)
                                    AuthStore.setOAuthRefreshToken(context, refreshToken)
                                    val result = Bundle().apply {
                                        putBoolean("success", true)
                                    }
                                    handler.onResult(result, null)
                                }
                                override fun onCancel() {
                                    handler.onResult(null, Error("cancelled"))
                                }
                            })
                        }
                    }
                    
                    AppModule.AccountSetting.code -> {
                        val moduleHandler = accountSettingHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("AccountSettingHandler is not initialized"))
                        } else {
                            moduleHandler.onSet(object : MpSdkManagerAccountSettingCompletionHandler {
                                override fun onComplete() {
                                    // Completing account setting clears the new-user flag, so
                                    // getUserInfo then reports isNewUser false. The result Bundle
                                    // is null.
                                    AuthStore.setIsNewUser(context, false)
                                    handler.onResult(null, null)
                                }
                                override fun onCancel() {
                                    handler.onResult(null, Error("cancelled"))
                                }
                            })
                        }
                    }
                    
                    AppModule.Notification.code -> {
                        val moduleHandler = notificationHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("NotificationHandler is not initialized"))
                        } else {
                            // 執行 notification openJob
                            moduleHandler.onOpen(object : MpSdkManagerOpenJobNotificationCompletionHandler {
                                // The result carries the handler's reported state under isEnabled,
                                // not a success flag.
                                override fun onComplete(isOpen: Boolean) {
                                    val result = Bundle().apply {
                                        putBoolean("isEnabled", isOpen)
                                    }
                                    handler.onResult(result, null)
                                }
                            })
                        }
                    }
                    
                    AppModule.MemberLogout.code -> {
                        // 執行 logout
                        val moduleHandler = logoutHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("logoutHandler is not initialized"))
                        } else {
                            // The logout handler's completion has no cancel callback, so AuthStore
                            // is left untouched until onComplete runs.
                            moduleHandler.onLogout(object : MpSdkManagerMemberLogoutCompletionHandler {
                                override fun onComplete() {
                                    // Clearing the store drops the tokens and flags written by the
                                    // login, SMS, connect and register completions.
                                    AuthStore.clear(context)
                                    val result = Bundle().apply {
                                        putBoolean("success", true)
                                    }
                                    handler.onResult(result, null)
                                }
                            })
                        }
                    }
                    
                    AppModule.OTP.code -> {
                        val url = params["url"]?.toString() ?: ""
                        val message = params[""]?.toString() ?: ""
                        val data = params["data"]?.toString() ?: ""
                        // isPhone defaults to true when absent. A present value goes through
                        // toBoolean, so any string other than "true" gives false.
                        val isPhone = params["isPhone"]?.toString()?.toBoolean() ?: true
                        val phone = params["phone"]?.toString()
                        val email = params["email"]?.toString()
                        
                        // 執行 otp
                        val moduleHandler = otpVerificationHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("otpVerificationHandler is not initialized"))
                        } else {
                            // Null phone or email reach the handler as empty strings, as in
                            // Register.
                            moduleHandler.onOTP(
                                url,
                                message,
                                data,
                                isPhone,
                                phone ?: "",
                                email ?: "",
                                object : MpSdkManagerOTPVerificationCompletionHandler {
                                    // The entered OTP is returned inside the result Bundle
                                    // together with success=true.
                                    override fun onComplete(otp: String) {
                                        val result = Bundle().apply {
                                            putString("", otp)
                                            putBoolean("success", true)
                                        }
                                        handler.onResult(result, null)
                                    }
                                    override fun onCancel() {
                                        handler.onResult(null, Error("cancelled"))
                                    }
                                }
                            )
                        }
                    }
                    
                    AppModule.SettingLanguage.code -> {
                        // 執行 settingLanguage
                        val moduleHandler = settingLanguageHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("settingLanguageHandler is not initialized"))
                        } else {
                            // Completion gives a success Bundle, and cancel gives the usual
                            // "cancelled" Error.
                            moduleHandler.onOpen(object : MpSdkManagerOpenJobSettingLanguageCompletionHandler {
                                override fun onComplete() {
                                    val result = Bundle().apply {
                                        putBoolean("success", true)
                                    }
                                    handler.onResult(result, null)
                                }
                                override fun onCancel() {
                                    handler.onResult(null, Error("cancelled"))
                                }
                            })
                        }
                    }
                    
                    AppModule.OpenPush.code -> {
                        // 執行 openPush
                        val moduleHandler = openPushHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("OpenPushHandler is not initialized"))
                        } else {
                            // onOpen returns nothing, so success here means only that the call
                            // returned without throwing.
                            moduleHandler.onOpen()
                            val result = Bundle().apply {
                                putBoolean("success", true)
                            }
                            handler.onResult(result, null)
                        }
                    }
                    
                    AppModule.Connect.code -> {
                        // 執行 connect
                        val moduleHandler = connectHandler
                        if (moduleHandler == null) {
                            handler.onResult(null, Error("ConnectHandler is not initialized"))
                        } else {
                            moduleHandler.onConnect(object : MpSdkManagerConnectCompletionHandler {
                                // Unlike login, the tokens and user id are nullable and are passed
                                // to AuthStore unchanged, while the guest flag is cleared in every
                                // case.
                                override fun onComplete(accessToken: String?, refreshToken: String?, ssoUserId: String?) {
                                    AuthStore.setIsGuest(context, false)
                                    AuthStore.setOAuthAccessToken(context, accessToken)
                                    AuthStore.setOAuthRefreshToken(context, refreshToken)
                                    AuthStore.setSsoUserId(context, ssoUserId)
                                    val result = Bundle().apply {
                                        putBoolean("success", true)
                                    }
                                    handler.onResult(result, null)
                                }
                                override fun onCancel() {
                                    handler.onResult(null, Error("cancelled"))
                                }
                            })
                        }
                    }

                    AppModule.Register.code -> {
                        // Same guest gate as MemberLogin: a logged-in user gets success without
                        // reaching the register handler.
                        if (AuthStore.getIsGuest(context)) {
                            val phone = params["phone"]?.toString()
                            val email = params["email"]?.toString()

                            // 執行 register
                            val moduleHandler = registerHandler
                            if (moduleHandler == null) {
                                handler.onResult(null, Error("RegisterHandler is not initialized"))
                            } else {
                                // Null phone or email become empty strings before the handler is
                                // called.
                                moduleHandler.onRegister(phone ?: "", email ?: "", object : MpSdkManagerRegisterCompletionHandler {
                                    override fun onComplete(accessToken: String, refreshToken: String, ssoUserId: String) {
                                        AuthStore.setIsGuest(context, false)
                                        AuthStore.setOAuthAccessToken(context, accessToken)
                                        AuthStore.setOAuthRefreshToken(context, refreshToken)
                                        AuthStore.setSsoUserId(context, ssoUserId)
                                        val result = Bundle().apply {
                                            putBoolean("success", true)
                                        }
                                        handler.onResult(result, null)
                                    }
                                    override fun onCancel() {
                                        handler.onResult(null, Error("cancelled"))
                                    }
                                })
                            }
                        } else {
                            // 已登入，直接返回成功結果
                            val result = Bundle().apply {
                                putBoolean("success", true)
                            }
                            handler.onResult(result, null)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in the posted block, whether a parse, cast or handler failure,
                // becomes an Error built from localizedMessage, which may itself be null.
                handler.onResult(null, Error(e.localizedMessage))
            }
        }
    }


    /**
     * 取得系統資訊
     */
    fun getSystemInfo(): WritableMap {
        // Both reads cast the SDK singleton to MPSDKImpl, so another MPSDK implementation would
        // throw ClassCastException here. The environment goes out as an enum ordinal, like
        // EXTRA_CONTAINER_ENV.
        return Arguments.createMap().apply {
            putInt("env", (MPSDK.getInstance() as MPSDKImpl).getEnvironment().ordinal)
            putString("language", (MPSDK.getInstance() as MPSDKImpl).getLanguageNonNull())
            putString("clientVersion", ApiConstants.APP_VERSION)
        }
    }

    /**
     * 取得用戶信息
     */
    fun getUserInfo(): WritableMap {
        return Arguments.createMap().apply {
            // isLogin is the inverse of the stored guest flag, so it changes whenever the login,
            // SMS, connect, register or logout completions update AuthStore.
            putBoolean("isLogin", !AuthStore.getIsGuest(context))
            putBoolean("isNewUser", AuthStore.getIsNewUser(context))
        }
    }

    /**
     * 取得 MpSdkManagerScreenHandler
     * @return MpSdkManagerScreenHandler 實例
     */
    fun getTrackingScreenHandler(): MpSdkManagerScreenHandler? {
        // Passes the SDK's handler through unchanged. It is null when the host registered none,
        // and callers must check.
        return MPSDK.getInstance().getTrackingScreenHandler()
    }

    /**
     * 取得 MpSdkManagerEventHandler
     * @return MpSdkManagerEventHandler 實例
     */
    fun getTrackingEventHandler(): MpSdkManagerEventHandler? {
        // Same pass-through as the screen handler, with the same null rule.
        return MPSDK.getInstance().getTrackingEventHandler()
    }

    /**
     * 取得 MpSdkManagerLogHandler
     * @return MpSdkManagerLogHandler 實例
     */
    fun getLogHandler(): MpSdkManagerLogHandler? {
        // Same pass-through; the result can be null.
        return MPSDK.getInstance().getLogHandler()
    }

    companion object {
        // 字串解碼設定
        private var useCharInput = true
        private var useByteInput = true
        private var keyShift = 131
        private var keyChars = charArrayOf()
        
        /**
         * Holds the one manager handed out by getInstance. It is set once and never reset.
         */
        private var instance: MPSDKManager? = null

        // The extras' keys decoded alike (to "") in this tree: writer and reader use the names
        // the code gives these values.
        const val EXTRA_APP_ID = "appId"
        /**
         * Holds a nested Bundle, an empty one when the caller passed none.
         */
        const val EXTRA_INITIAL_PARAMS = "initialParams"
        const val EXTRA_INITIAL_ROUTE_NAME = "initialRouteName"
        /**
         * Stores ContainerEnvEnum.ordinal as an Int, so the reader decodes it by position in that
         * enum.
         */
        const val EXTRA_CONTAINER_ENV = "containerEnv"
        
        @JvmStatic
        fun getInstance(context: Context): MPSDKManager {
            // Fast path without locking. The lock below is taken only while no instance exists
            // yet, and the second null check inside it stops two racing first calls from each
            // creating a manager.
            instance?.let { return it }
            synchronized(MPSDKManager::class.java) {
                if (instance == null) {
                    // The Context from the first call is kept for the life of the process and used
                    // for every AuthStore access. Contexts passed in later calls are ignored.
                    instance = MPSDKManager(context)
                }
                return instance!!
            }
        }
        
        // 以反向索引查表解碼字串
        private fun decodeString(intInput: IntArray?, offset: Int, charInput: CharArray?, byteInput: ByteArray?): String {
            synchronized(DecodeState.lock) {
                val key = keyChars
                val shift = keyShift
                val decoded: CharArray
                return when {
                    useByteInput -> {
                        DecodeState.length = byteInput!!.size
                        decoded = CharArray(DecodeState.length)
                        DecodeState.index = 0
                        while (DecodeState.index < DecodeState.length) {
                            decoded[DecodeState.index] = key[byteInput[DecodeState.length - 1 - DecodeState.index] + offset] - shift
                            DecodeState.index++
                        }
                        String(decoded)
                    }
                    useCharInput -> {
                        DecodeState.length = charInput!!.size
                        decoded = CharArray(DecodeState.length)
                        DecodeState.index = 0
                        while (DecodeState.index < DecodeState.length) {
                            decoded[DecodeState.index] = key[charInput[DecodeState.length - 1 - DecodeState.index].code - offset] - shift
                            DecodeState.index++
                        }
                        String(decoded)
                    }
                    else -> {
                        DecodeState.length = intInput!!.size
                        decoded = CharArray(DecodeState.length)
                        DecodeState.index = 0
                        while (DecodeState.index < DecodeState.length) {
                            decoded[DecodeState.index] = key[intInput[DecodeState.length - 1 - DecodeState.index] - offset] - shift
                            DecodeState.index++
                        }
                        String(decoded)
                    }
                }
            }
        }
        
    }
    
}
