/*
 * Hosts a React Native screen for one app id inside an AppCompat activity. It forwards lifecycle,
 * key, back, intent, permission, focus and configuration events to an
 * MPSDKAsyncReactActivityDelegate once one exists. onCreate reads the app id and container
 * environment from the intent extras. If MPSDK already holds a ReactInstanceManager for that id,
 * the delegate is built with no bundle path; otherwise CodePushManager resolves a bundle path
 * first. loadJSBundle then creates the delegate and, on the UI thread, waits for a React context
 * before loadJSFile loads the script and loadApp resumes the delegate and starts the app.
 */
package com.facebook.react

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.facebook.soloader.SoLoader
import com.microsoft.codepush.react.CodePushManager
import com.microsoft.codepush.react.UpdateProgressListener
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.enums.ContainerEnvEnum
import com.norvitix.mpsdk.interfaces.ILaunchScreen
import com.norvitix.mpsdk.react.MPSDKManager
import com.norvitix.mpsdk.utils.NotificationCenterUtil
import com.norvitix.mpsdk.utils.NotificationType
import com.sotwtm.util.Log
import unnamed.StringDecoderState

open class MPSDKAsyncReactActivity : AppCompatActivity(),
    DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {

    private lateinit var mAppId: String
    /**
     * Stays null until loadJSBundle runs, which may happen only after an asynchronous CodePush
     * callback, so every forwarding call below uses safe calls and falls back to the base class.
     */
    private var mDelegate: MPSDKAsyncReactActivityDelegate? = null
    /**
     * Keeps the OJ default only when the intent has no extras at all.
     */
    private var mContainerEnv: ContainerEnvEnum = ContainerEnvEnum.OJ
    /**
     * Read once when the activity is constructed; when null, showing and hiding the launch screen
     * do nothing.
     */
    private var launchScreen: ILaunchScreen? = MPSDK.getInstance().launchScreen

    val appId: String
        get() = this.mAppId

    /**
     * Returns null while the delegate or its instance manager is missing; otherwise returns the
     * manager's current context, which can itself be null until initialization finishes.
     */
    fun getReactContext(): ReactContext? {
        if (mDelegate == null) {
            return null
        }

        val reactInstanceManager = mDelegate!!.reactInstanceManager

        reactInstanceManager ?: return null

        return reactInstanceManager.currentReactContext
    }

    /**
     * Creates a new [MPSDKAsyncReactActivityDelegate] for the given bundle path and app id,
     * using the current container environment and the intent extras.
     */
    private fun createReactActivityDelegate(
        jsBundlePath: String?,
        appId: String
    ): MPSDKAsyncReactActivityDelegate {
        return MPSDKAsyncReactActivityDelegate(this, getMainComponentName(), jsBundlePath, appId, mContainerEnv, intent.extras)
    }

    /**
     * No main component name is given to the delegate.
     */
    private fun getMainComponentName(): String? {
        return null
    }

    /**
     * Returns the instance of the [ReactNativeHost], used by the activity.
     */
    private fun getReactNativeHost(): ReactNativeHost? {
        return mDelegate?.getReactNativeHost()
    }

    /**
     * Returns the instance of the [ReactInstanceManager], used by the activity.
     */
    private fun getReactInstanceManager(): ReactInstanceManager? {
        return mDelegate?.reactInstanceManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The light-status-bar flag exists only from API 23 (M), so older versions get the dark
        // theme color and no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.statusBarColor = ContextCompat.getColor(this, com.norvitix.mpsdk.R.color.NorviTix_Theme_Color_Light)
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            this.window.statusBarColor = ContextCompat.getColor(this, com.norvitix.mpsdk.R.color.NorviTix_Theme_Color_Dark)
        }

        // Passing null instead of savedInstanceState discards saved state, so a recreated activity
        // rebuilds everything from the intent.
        super.onCreate(null)
        showLaunchScreen()
        SoLoader.init(this, false)

        val extras = intent.extras
        // Without extras the app id stays empty.
        mAppId =
            if (extras == null) {
                ""
            } else {
                extras.getString(MPSDKManager.EXTRA_APP_ID) ?: ""
            }

        // Bundle.getInt returns 0 for a missing key, so extras without an environment entry still
        // replace the default with fromInt(0).
        extras?.getInt(MPSDKManager.EXTRA_CONTAINER_ENV)?.let {
            mContainerEnv = ContainerEnvEnum.fromInt(it)
        }

        val instance = MPSDK.getInstance()
        // appId reads mAppId, so the assignment above must come first.
        if (instance.getReactInstanceManager(appId) != null) {
            loadJSBundle()
        } else {
            // The callback runs on whatever thread CodePush calls complete from, which is why
            // loadJSBundle posts its React work with runOnUiThread.
            loadScript { jsBundlePath ->
                if (jsBundlePath == null) {
                    // With no bundle path the app id becomes AppIdErr, loadJSFile loads no script,
                    // and loadApp is called with AppIdErr.
                    mAppId = AppIdErr
                }

                loadJSBundle(jsBundlePath)
            }
        }
    }

    private fun loadJSBundle(jsBundlePath: String? = null) {
        // The delegate receives mAppId, which may already have been replaced by AppIdErr in the
        // callback above.
        this.mDelegate = createReactActivityDelegate(jsBundlePath, mAppId)
        mDelegate?.onCreate(null)

        runOnUiThread {
            loadJSBundleOnUi(this, jsBundlePath)
        }
    }

    private fun loadScript(callback: (jsBundlePath: String?) -> Unit) {
        val context = this.applicationContext
        val codePush = CodePushManager.getInstance(context)

        codePush.loadWithAppId(mAppId, null, true,
            object : UpdateProgressListener {
                override fun complete(jsBundlePath: String?) {
                    callback.invoke(jsBundlePath)
                }

                override fun updateProgressChange(progress: Int) {
                    runOnUiThread {
                        // Here `this` refers to the anonymous listener, not the activity; progress
                        // only feeds the log message, for example 1 is printed as 100%.
                        Log.d("MPSDKAsyncReactActivity-loadScript: $this percent: ${progress * 100}%.")
                    }
                }
            })
    }

    private fun loadJSFile(jsBundlePath: String?) {
        val context = getReactInstanceManager()?.currentReactContext

        // The run block returns from loadJSFile, so without a current context nothing is loaded
        // and loadApp is never reached.
        context ?: Log.e("MPSDKAsyncReactActivity-loadJSFile: $this currentReactContext is NULL.").run {
            return
        }

        if (jsBundlePath != null) {
            val catalystInstance =
                getReactInstanceManager()!!.currentReactContext!!.catalystInstance
            // The prefix check is case-sensitive, and the full path including the prefix is passed
            // to loadScriptFromAssets; any other path is loaded as a file and doubles as the
            // source URL.
            if (jsBundlePath.startsWith(AssetsStr)) {
                catalystInstance.loadScriptFromAssets(this.assets, jsBundlePath, false)
            } else {
                catalystInstance.loadScriptFromFile(jsBundlePath, jsBundlePath, false)
            }
        }

        // Also reached when jsBundlePath is null, which is the reuse path from onCreate where
        // MPSDK already had an instance manager.
        loadApp(mAppId)
    }

    private fun loadApp(appId: String) {
        // The delegate is resumed before loadApp, so the app starts on an already resumed
        // instance.
        mDelegate?.onResume()
        mDelegate?.loadApp(appId)
    }

    override fun onPause() {
        super.onPause()
        mDelegate?.onPause()
    }

    override fun onResume() {
        // The activity's toString() serves as the identifier the handler receives; onStop passes
        // the same string.
        MPSDK.getInstance().activityHandler?.onResume(this.toString())
        super.onResume()
        mDelegate?.onResume()
    }

    override fun onStop() {
        MPSDK.getInstance().activityHandler?.onStop(this.toString())
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The launch screen is hidden here whether or not loadJSFile ever ran.
        launchScreen?.hide(this)
        mDelegate?.onDestroy()
    }

    fun showLaunchScreen() {
        launchScreen?.show(this, true)
    }

    fun hideLaunchScreen() {
        launchScreen?.hide(this)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mDelegate?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (mDelegate?.onKeyDown(keyCode, event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (mDelegate?.onKeyUp(keyCode, event) == true) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        if (mDelegate?.onKeyLongPress(keyCode, event) == true) {
            return true
        }
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onBackPressed() {
        // The flag lives in the companion object, so it is shared by every instance of this
        // activity and is consumed in onWindowFocusChanged.
        isBackPressed = true

        if (mDelegate?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun invokeDefaultOnBackPressed() {
        // Called back when the React side leaves a back press unhandled; it goes straight to the
        // platform handler, so the delegate is not asked again.
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        // The platform handler runs only when there is no delegate or the delegate does not
        // consume the intent.
        if (mDelegate?.onNewIntent(intent) != true) {
            super.onNewIntent(intent)
        }

        // The notification is posted for every new intent, with its extras even when they are
        // null.
        NotificationCenterUtil.postNotification(this.baseContext, NotificationType.MPSDKReceivedNewRouteNotification, intent.extras)
    }

    override fun requestPermissions(
        permissions: Array<String?>,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // Without a delegate the request is dropped and the listener is never called.
        mDelegate?.requestPermissions(permissions, requestCode, listener)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        mDelegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        MPSDK.getInstance().windowFocusedHandler?.onWindowFocusChanged(hasFocus)

        // After a back press, a lost focus is reported as regained focus
        if (isBackPressed && hasFocus == false) {
            // Clearing the flag limits this to the first focus loss after a back press; the
            // handler then sees false immediately followed by true.
            isBackPressed = false
            MPSDK.getInstance().windowFocusedHandler?.onWindowFocusChanged(true)
        }

        super.onWindowFocusChanged(hasFocus)
        mDelegate?.onWindowFocusChanged(hasFocus)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mDelegate?.onConfigurationChanged(newConfig)
    }

    companion object {
        private const val decodeKey = -5604507799644371507L
        private val decodeChars = charArrayOf(
            'a', '\u85bd', '\u0bea', '\u912e', '\u1750', 'c', '\u85a2', '\u0bf4',
            '\u9113', '\u1755', '\u9d68', '\u22a0', '\ua8fe', '\u2e1a', '\ub470', '\u3a6c',
            '\ubfb9'
        )

        private var isBackPressed = false

        //region Constants

        private const val AppIdErr = "MPSDKERROR"
        private const val AssetsStr = "assets://"

        //endregion

        /*
         * Decodes an encoded string of the given length from the char table,
         * starting at offset and masked with the key and c.
         */
        private fun decodeString(index: Int, c: Char, offset: Int): String {
            return synchronized (StringDecoderState.lock) {
                val charArray = CharArray(index)
                StringDecoderState.position = 0
                while (StringDecoderState.position < index) {
                    val b = StringDecoderState.position
                    charArray[b] = (decodeChars[offset + b].toInt() xor (b * decodeKey).toInt() xor c.toInt()).toChar()
                    StringDecoderState.position++
                }
                String(charArray)
            }
        }

        /**
         * A null catalystInstance covers both a manager that has not started creating its context
         * and one whose context is not ready yet; in both cases a one-shot listener is registered
         * and context creation is requested.
         */
        private fun loadJSBundleOnUi(activity: MPSDKAsyncReactActivity, jsBundlePath: String?) {
            // Wait for the initial createReactContextInBackground() call
            // to complete before loading the file.

            var catalystInstance: CatalystInstance? = null
            // When the delegate or its host is missing, the manager is null, every call below is
            // skipped and no script is loaded.
            val reactNativeHost: ReactNativeHost? = activity.getReactNativeHost()
            val reactInstanceManager: ReactInstanceManager? =
                reactNativeHost?.reactInstanceManager

            if (reactInstanceManager?.hasStartedCreatingInitialContext() == true) {
                catalystInstance = reactInstanceManager.currentReactContext?.catalystInstance
            }

            if (catalystInstance == null) {
                val listener: ReactInstanceManager.ReactInstanceEventListener =
                    object : ReactInstanceManager.ReactInstanceEventListener {
                        override fun onReactContextInitialized(context: ReactContext) {
                            // The listener removes itself right after loading, so later context
                            // initializations do not load the file again.
                            activity.loadJSFile(jsBundlePath)
                            // Unregister the listener so this only happens once

                            reactInstanceManager?.removeReactInstanceEventListener(this)
                        }
                    }

                reactInstanceManager?.addReactInstanceEventListener(listener)
                reactInstanceManager?.createReactContextInBackground()
            } else {
                // The context already exists, so the file loads immediately on the UI thread.
                activity.loadJSFile(jsBundlePath)
            }
        }
    }
}
