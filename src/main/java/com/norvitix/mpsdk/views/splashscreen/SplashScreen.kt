/*
 * Shows a non-cancellable dialog with an animated logo over an activity and later dismisses it.
 * The single dialog and a weak reference to the last activity passed to show are shared across
 * calls. This lets hide work even when it gets no activity. All dialog work is posted to the
 * activity's UI thread.
 */
package com.norvitix.mpsdk.views.splashscreen

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.view.KeyEvent
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.norvitix.mpsdk.R
import com.norvitix.mpsdk.interfaces.ILaunchScreen
import java.lang.ref.WeakReference

internal object SplashScreen : ILaunchScreen {

    private var mSplashDialog: Dialog? = null
    /**
     * Held weakly so the singleton does not keep a finished activity alive. hide falls back to it
     * when passed null.
     */
    private var activityRef: WeakReference<Activity>? = null

    fun show(activity: Activity?, themeResId: Int) {
        activity ?: return
        activityRef = WeakReference(activity)
        activity.runOnUiThread {
            if (!activity.isFinishing) {
                // A dialog still on screen is dismissed before its reference is overwritten, since
                // hide could no longer reach it afterwards.
                mSplashDialog?.takeIf { it.isShowing }?.dismiss()
                mSplashDialog = Dialog(activity, themeResId)
                with(mSplashDialog) {
                    this?.setContentView(R.layout.launch_screen)
                    // The logo is given an AnimationDrawable and started explicitly, because its
                    // frames do not advance until start is called.
                    val logo = this?.findViewById(R.id.splash_logo) as ImageView?
                    logo?.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.splash_logo_anim
                        )
                    )
                    (logo?.drawable as? AnimationDrawable)?.start()
                    this?.setOnKeyListener { _, keyCode, _ ->
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // The dialog can't be cancelled, so back closes the activity instead
                            activity.finish()
                        }
                        // Every key event is consumed by the splash dialog
                        true
                    }
                    this?.setCancelable(false)

                    if (this?.isShowing == false) {
                        this?.show()
                    }
                }
            }
        }
    }

    override fun show(activity: Activity?, fullScreen: Boolean) {
        // A true flag selects the fullscreen style, and false selects the regular splash theme.
        show(activity, if (fullScreen) R.style.SplashScreen_Fullscreen else R.style.SplashScreen_SplashTheme)
    }

    override fun hide(activity: Activity?) {
        // If no activity is passed and the remembered one has been collected, nothing happens.
        val activity = activity ?: activityRef?.get()
        activity?.runOnUiThread {
            if (mSplashDialog != null && mSplashDialog!!.isShowing) {
                // Dismissal is skipped for a finishing or destroyed activity, yet the reference is
                // still cleared so the next show starts fresh.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    mSplashDialog?.dismiss()
                }
                mSplashDialog = null
            }
        }
    }
}
