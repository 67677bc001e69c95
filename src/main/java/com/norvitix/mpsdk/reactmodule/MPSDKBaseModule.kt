/*
 * Implements the React Native native module "MpSdkModule", which lets JavaScript make HTTP calls,
 * upload files, open SDK app modules, read user and system info, send tracking and log lines, and
 * receive SDK notifications as device events. JavaScript requests go through request(), which
 * sends uploads to uploadFile(); that builds multipart parts and re-enters the four-argument
 * request(), which runs OkHttp on an IO coroutine and settles the promise. Three broadcast
 * receivers are registered together by addListener and removed by removeListeners or on instance
 * teardown, with hasAddListener as the shared flag. contextWrapper's base context decides which
 * activity finish() closes and which app id new-route events must match.
 */
package com.norvitix.mpsdk.reactmodule

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.Bundle
import android.view.ViewConfiguration
import com.facebook.react.MPSDKAsyncReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.models.react.ManifestModel
import com.norvitix.mpsdk.models.react.MpSdkManagerOpenAppModuleHandler
import com.norvitix.mpsdk.react.MPSDKManager
import com.norvitix.mpsdk.utils.FileUtil
import com.norvitix.mpsdk.utils.NotificationCenterUtil
import com.norvitix.mpsdk.utils.NotificationType
import com.norvitix.mpsdk.utils.PermissionsUtil
import com.norvitix.mpsdk.utils.ReactNativeUtil
import com.sotwtm.util.Log
import java.io.File
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class MPSDKBaseModule(
    context: ReactApplicationContext,
    private val contextWrapper: MutableContextWrapper,
    private val manifest: AtomicReference<ManifestModel>?
) : ReactContextBaseJavaModule(context) {
    /**
     * One Gson instance serves three jobs: encoding JSON request bodies, decoding response bodies
     * in convert(), and serializing the manifest constant.
     */
    private val gson = Gson()
    /**
     * Makes the three receivers register only once, however many times JavaScript calls
     * addListener. It is cleared only by removeListeners(0); onCatalystInstanceDestroy leaves it
     * as it is.
     */
    private var hasAddListener = false

    companion object {
        /**
         * call() reports openAppModule errors with STATUS_CODE_NOT_PROCESS.
         */
        private const val STATUS_CODE_NOT_PROCESS = 0
        private const val STATUS_CODE_FAILED = 1
        private const val STATUS_CODE_CANCELED = 2

        /**
         * Event names emitted to JavaScript through RCTDeviceEventEmitter; JavaScript listeners
         * must subscribe under these exact strings.
         */
        private const val MPSDKNewRouteEventName = "MPSDKNewRoute"
        private const val MPSDKUserLoggedInEventName = "MPSDKUserLoggedIn"
        private const val MPSDKLanguageChangedEventName = "MPSDKLanguageChanged"

        private const val FILE_SIZE_LIMIT = "fileSizeLimit"

        private const val KEY_SCREEN_NAME = "screenName"

        private const val KEY_EVENT_NAME = "event"
        private const val KEY_EVENT_ACTION = "eventAction"
        private const val KEY_EVENT_LABEL = "eventLabel"
    }

    /**
     * The manager is looked up again on every access instead of being cached in a field.
     */
    private val mMPSDKManager: MPSDKManager
        get() = MPSDKManager.getInstance(reactApplicationContext)

    /**
     * JavaScript finds this module under this name, so renaming it breaks the JavaScript-side
     * lookup.
     */
    override fun getName() = "MpSdkModule"

    /**
     * Forwards a new route only to the activity whose appId equals the broadcast's EXTRA_APP_ID.
     * If the extras are missing and the base context is not an MPSDKAsyncReactActivity, both sides
     * are null, the == comparison holds, and the event is still sent.
     */
    private val newRouteNotificationResponseHandler = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // This string is built only for the debug log below; the event payload is rebuilt from
            // the extras separately.
            val s = Arguments.makeNativeMap(intent.extras).toString()
            Log.d("-------------", s)
            val extras = intent.extras
            val extraValue = if (extras != null) {
                extras.get(MPSDKManager.EXTRA_APP_ID)
            } else {
                null
            }
            val baseContext = contextWrapper.baseContext
            if (extraValue == (baseContext as? MPSDKAsyncReactActivity)?.appId) {
                sendEvent(MPSDKNewRouteEventName, Arguments.makeNativeMap(intent.extras))
            }
        }
    }

    /**
     * The login event carries no payload; JavaScript only learns that a login happened.
     */
    private val userLoggedInNotificationResponseHandler = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            sendEvent(MPSDKUserLoggedInEventName, null)
        }
    }

    /**
     * The full extras bundle is passed through as the event body, unfiltered.
     */
    private val languageChangedNotificationResponseHandler = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            sendEvent(MPSDKLanguageChangedEventName, Arguments.makeNativeMap(intent.extras))
        }
    }

    /**
     * Parses the whole body stream as one JSON object into a map. With Gson, JSON numbers become
     * Double. A body that is not a JSON object throws, and request() catches that and reports it
     * as HttpNetworkError.
     */
    fun convert(value: ResponseBody): HashMap<String, Any> {
        return gson.fromJson(
            value.charStream(),
            object : TypeToken<HashMap<String, Any>>() {}.type
        )
    }

    /**
     * Exposes the APIMethod and AppModule codes to JavaScript, so JavaScript passes these same
     * ints back to request() and call(). The manifest is sent as a JSON string rather than as a
     * map.
     */
    override fun getConstants(): Map<String, Any?> {
        val constants = hashMapOf<String, Any?>().apply {
            put("APIMethodGet", APIMethod.APIMethodGet.code)
            put("APIMethodPost", APIMethod.APIMethodPost.code)
            put("APIMethodPut", APIMethod.APIMethodPut.code)
            put("APIMethodDelete", APIMethod.APIMethodDelete.code)
            put("APIMethodUpload", APIMethod.APIMethodUpload.code)
            put("HttpNetworkError", RNConstants.ErrorCode.HttpNetworkError)
            put("manifest", gson.toJson(manifest?.get()))
            put("AppModuleWebPage", AppModule.WebPage.code)
            put("AppModulePoiList", AppModule.PoiList.code)
            put("AppModuleMemberLogin", AppModule.MemberLogin.code)
            put("AppModuleAccountSetting", AppModule.AccountSetting.code)
            put("AppModuleSMSVerification", AppModule.SMSVerification.code)
            put("AppModulePdfViewer", AppModule.PdfViewer.code)
            put("AppModuleNotification", AppModule.Notification.code)
            put("AppModuleOpenPush", AppModule.OpenPush.code)
            put("AppModuleMemberLogout", AppModule.MemberLogout.code)
            put("AppModuleSettingLanguage", AppModule.SettingLanguage.code)
            put("AppModuleOTP", AppModule.OTP.code)
            put("AppModuleConnect", AppModule.Connect.code)
            put("AppModuleMemberRegister", AppModule.Register.code)
        }
        return constants
    }

    /**
     * Finishes the wrapped activity and removes its task only if the base context is an Activity.
     * The back-to-home handler is notified either way.
     */
    @ReactMethod
    fun finish() {
        (contextWrapper.baseContext as? Activity)?.finishAndRemoveTask()
        MPSDK.getInstance().backToHomeHandler?.onBackToHome()
    }

    /**
     * Uses the module's current activity, not contextWrapper, so it acts on whichever activity is
     * in the foreground.
     */
    @ReactMethod
    fun hideSplashScreen() {
        (currentActivity as? MPSDKAsyncReactActivity)?.hideLaunchScreen()
    }

    /**
     * If "method" is missing, it defaults to the GET code. The upload code goes to uploadFile,
     * which later calls the four-argument overload with a multipart map.
     */
    @ReactMethod
    fun request(urlString: String, params: ReadableMap, promise: Promise) {
        val method = if (params.hasKey("method")) params.getInt("method") else APIMethod.APIMethodGet.code
        if (method == APIMethod.APIMethodUpload.code) {
            uploadFile(urlString, params, promise)
        } else {
            request(urlString, params, null, promise)
        }
    }

    /**
     * Runs on a new IO-dispatcher scope that is not tied to the module's lifecycle, so the promise
     * is settled from a background thread. The body is chosen in this order: multipart httpBodyMap
     * first, then a JSON "body" map, then nothing.
     */
    fun request(
        urlString: String,
        params: ReadableMap,
        httpBodyMap: HashMap<String, RequestBody>? = null,
        promise: Promise,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val method = if (params.hasKey("method")) params.getInt("method") else APIMethod.APIMethodGet.code
                // The timeout is in milliseconds and defaults to 30000. It is applied as OkHttp's
                // call timeout, which covers the whole call, including reading the response.
                val timeout = if (params.hasKey("timeout")) params.getDouble("timeout").toLong() else 30000L
                val headers = ReactNativeUtil.getInstance().readableMapToHashMap(params.getMap("headers"))
                val client = OkHttpClient.Builder()
                    .callTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build()
                val requestBuilder = Request.Builder().url(urlString)
                for ((key, value) in headers) {
                    // header() replaces any earlier value with the same name, so each key produces
                    // exactly one header.
                    requestBuilder.header(key, value.toString())
                }
                val requestBody: RequestBody? = if (httpBodyMap != null) {
                    val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    for ((key, part) in httpBodyMap) {
                        // The key is inserted raw into the disposition. For the upload key from
                        // addFileToRequestBody, such as file"; filename="a.pdf, the header becomes
                        // form-data; name="file"; filename="a.pdf".
                        multipartBuilder.addPart(
                            Headers.headersOf("Content-Disposition", "form-data; name=\"$key\""),
                            part
                        )
                    }
                    multipartBuilder.build()
                } else if (params.hasKey("body")) {
                    gson.toJson(ReactNativeUtil.getInstance().readableMapToHashMap(params.getMap("body")))
                        .toRequestBody("application/json".toMediaTypeOrNull())
                } else {
                    null
                }
                // OkHttp rejects POST and PUT without a body, so an empty body is substituted for
                // them. DELETE accepts null. Any other code becomes GET, and a built body is then
                // dropped.
                when (method) {
                    APIMethod.APIMethodPost.code, APIMethod.APIMethodUpload.code ->
                        requestBuilder.post(requestBody ?: "".toRequestBody())
                    APIMethod.APIMethodPut.code ->
                        requestBuilder.put(requestBody ?: "".toRequestBody())
                    APIMethod.APIMethodDelete.code ->
                        requestBuilder.delete(requestBody)
                    else -> requestBuilder.get()
                }
                // use() closes the response. A null body resolves as an empty map. Non-2xx
                // statuses pass the HTTP status code and the parsed body to resolveError.
                client.newCall(requestBuilder.build()).execute().use { response ->
                    val result = response.body?.let { convert(it) } ?: HashMap()
                    if (response.isSuccessful) {
                        promise.resolve(Arguments.makeNativeMap(result))
                    } else {
                        promise.resolveError(response.code, Arguments.makeNativeMap(result))
                    }
                }
            } catch (e: Exception) {
                val error = Arguments.createMap().apply {
                    putString("error", e.localizedMessage ?: "")
                }
                promise.resolveError(RNConstants.ErrorCode.HttpNetworkError, error)
            }
        }
    }

    /**
     * Runs on the calling bridge thread until the file is resolved; only the HTTP call itself
     * moves to IO. Any validation failure settles the promise here with HttpNetworkError.
     */
    @ReactMethod
    fun uploadFile(urlString: String, params: ReadableMap, promise: Promise) {
        try {

            val body = params.getMap("body") ?: throw Exception("File path is not available.")

            // fileSizeLimit arrives as a string. If it is absent, 0.0 is passed. A non-numeric
            // value throws NumberFormatException, which the catch reports.
            var fileSizeLimit = 0.0
            val fileSizeLimitString = body.getString(FILE_SIZE_LIMIT)
            if (fileSizeLimitString != null) {
                fileSizeLimit = fileSizeLimitString.toDouble()
            }

            val filePath = body.getString("filePath") ?: throw Exception("File path is not available.")

            val readableMap: WritableMap = Arguments.createMap()
            val file: File? = FileUtil.getUploadFile(contextWrapper.applicationContext, filePath, fileSizeLimit)

            // The remaining body entries become plain-text form fields. For example, {filePath,
            // fileSizeLimit, userId: "7"} sends userId as text plus the file part.
            val bodyHashMap = ReactNativeUtil.getInstance().readableMapToHashMap(body)
            bodyHashMap.remove("filePath")
            bodyHashMap.remove("fileSizeLimit")

            // This check sits after the map copy, but any exception still lands in the catch
            // below.
            file ?: throw Exception("File is not available.")
            val requestBodyMap = HashMap<String,RequestBody>()

            for (key in bodyHashMap.keys) {
                requestBodyMap[key] = textToRequestBody("${bodyHashMap[key]}")
            }
            addFileToRequestBody("file", requestBodyMap, file)

            val httpHeaders = ReactNativeUtil.getInstance().readableMapToHashMap(params.getMap("headers"))
            // The timeout is carried over as a double because the overload reads it with getDouble
            // and then truncates it to milliseconds.
            val timeout = if (params.hasKey("timeout")) params.getDouble("timeout") else 30000.0

            // The rebuilt params hold only headers, method and timeout. The original "body" is
            // deliberately absent; the fields travel as multipart parts instead.
            readableMap.putMap("headers", Arguments.makeNativeMap(httpHeaders))
            readableMap.putInt("method", APIMethod.APIMethodUpload.code)
            readableMap.putDouble("timeout", timeout)
            /* api call */
            request(urlString, readableMap, requestBodyMap, promise)
        } catch (e: Exception) {
            val error = Arguments.createMap().apply {
                putString("error", e.localizedMessage ?: "")
            }
            promise.resolveError(RNConstants.ErrorCode.HttpNetworkError, error)

        }
    }

    // The map key carries the part name and the file name of the form-data disposition
    private fun addFileToRequestBody(fileDataKey: String, requestBodyMap: HashMap<String,RequestBody>, file: File) {
        if (file.name.lowercase(Locale.getDefault()).endsWith(".pdf")) {
            requestBodyMap[String.format("%s", fileDataKey + "\"; filename=\"" + file.name)] =
                pdfFileToRequestBody(file)
        } else {
            requestBodyMap[String.format(
                fileDataKey + "\"; filename=\"" + with(FileUtil) {
                    file.name.getFileSuffix().generateTmpFileName()
                }
            )] = imgFileToRequestBody(file)
        }
    }

    /**
     * Text parts are typed text/plain so that each form field is sent as a string.
     */
    private fun textToRequestBody(body: String): RequestBody {
        return body.toRequestBody("text/plain".toMediaTypeOrNull())
    }

    private fun pdfFileToRequestBody(file: File): RequestBody {
        return file.asRequestBody("application/pdf".toMediaTypeOrNull())
    }

    private fun imgFileToRequestBody(file: File): RequestBody {
        return file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
    }

    /**
     * params are converted to a HashMap for the manager. A reported error resolves with
     * STATUS_CODE_NOT_PROCESS and the error message; otherwise the result Bundle is converted to a
     * map.
     */
    @ReactMethod
    fun call(appModuleId: Int, params: ReadableMap, promise: Promise) {
        mMPSDKManager.openAppModule(appModuleId, ReactNativeUtil.getInstance().readableMapToHashMap(params), object : MpSdkManagerOpenAppModuleHandler {
            override fun onResult(result: Bundle?, error: Error?) {
                if (error != null) {
                    val errorMap = Arguments.createMap().apply {
                        putString("error", error.localizedMessage ?: "")
                    }
                    promise.resolveError(STATUS_CODE_NOT_PROCESS, errorMap)
                } else {
                    promise.resolve( Arguments.makeNativeMap(result))
                }
            }
        })
    }

    /**
     * The promise-based variant does not block the JavaScript thread.
     */
    @ReactMethod
    fun getUserInfo(promise: Promise) = promise.resolve(mMPSDKManager.getUserInfo())

    /**
     * The synchronous variant returns directly to JavaScript and blocks its thread until
     * getUserInfo returns.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getUserInfoSync() = mMPSDKManager.getUserInfo()

    @ReactMethod
    fun getSystemInfo(promise: Promise) = promise.resolve(mMPSDKManager.getSystemInfo())

    /**
     * Same data as getSystemInfo, returned synchronously and blocking the JavaScript thread.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getSystemInfoSync() = mMPSDKManager.getSystemInfo()

    @ReactMethod
    fun setAllowsSplashAd(allows: Boolean) = mMPSDKManager.setAllowsSplashAd(allows)


    /**
     * A missing screenName, or the absence of a screen handler, makes this call do nothing.
     */
    @ReactMethod
    fun logScreenView(attributes: ReadableMap) {
        val screenName = attributes.getString(KEY_SCREEN_NAME)
        screenName?.let { mMPSDKManager.getTrackingScreenHandler()?.onPage(it) }
    }

    /**
     * All three strings are required; if any one is missing, the event is dropped without notice.
     */
    @ReactMethod
    fun logEvent(attributes: ReadableMap) {
        val event = attributes.getString(KEY_EVENT_NAME)
        val eventAction = attributes.getString(KEY_EVENT_ACTION)
        val eventLabel = attributes.getString(KEY_EVENT_LABEL)

        if (event != null && eventAction != null && eventLabel != null) {
            mMPSDKManager.getTrackingEventHandler()?.onEvent(event, eventAction, eventLabel)
        }
    }

    /**
     * The handler receives a single string formatted as "[tag] message".
     */
    @ReactMethod
    fun log(tag: String, message: String) {
        mMPSDKManager.getLogHandler()?.onLog("[$tag] $message")
    }

    /**
     * eventName is ignored: the first call for any event registers all three receivers together.
     */
    @ReactMethod
    fun addListener(eventName: String) {
        if (!hasAddListener) {
            NotificationCenterUtil.addObserver(reactApplicationContext, NotificationType.MPSDKReceivedNewRouteNotification, newRouteNotificationResponseHandler)
            NotificationCenterUtil.addObserver(reactApplicationContext, NotificationType.MPSDKUserLoggedInNotification, userLoggedInNotificationResponseHandler)
            NotificationCenterUtil.addObserver(reactApplicationContext, NotificationType.MPSDKLanguageChangedNotification, languageChangedNotificationResponseHandler)
            hasAddListener = true
        }
    }

    /**
     * Only a count of exactly 0 unregisters the receivers and resets the flag; any other count
     * leaves them registered.
     */
    @ReactMethod
    fun removeListeners(count: Int) {
        if (count == 0) {
            NotificationCenterUtil.removeObserver(reactApplicationContext, newRouteNotificationResponseHandler)
            NotificationCenterUtil.removeObserver(reactApplicationContext, userLoggedInNotificationResponseHandler)
            NotificationCenterUtil.removeObserver(reactApplicationContext, languageChangedNotificationResponseHandler)
            hasAddListener = false
        }
    }

    @ReactMethod
    fun areNotificationsEnabled(promise: Promise) {
        val permissionsUtil = PermissionsUtil.getInstance(reactApplicationContext)
        promise.resolve(permissionsUtil.checkNotificationPermission())
    }

    /**
     * JavaScript receives params as the event payload; a null params gives an event with no body.
     */
    private fun sendEvent(eventName: String, params: WritableMap?) {
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
    }

    /**
     * On teardown, observers are removed by notification type on the base context, which is a
     * different overload from the one removeListeners uses.
     */
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        NotificationCenterUtil.removeObserver(reactApplicationContext.baseContext, NotificationType.MPSDKReceivedNewRouteNotification)
        NotificationCenterUtil.removeObserver(reactApplicationContext.baseContext, NotificationType.MPSDKUserLoggedInNotification)
        NotificationCenterUtil.removeObserver(reactApplicationContext.baseContext, NotificationType.MPSDKLanguageChangedNotification)
    }
}
