/*
 * Sets up edge-to-edge inset handling for a window. It turns off enforced navigation bar contrast
 * on Android 10 and later and asks for a light navigation bar appearance. It then installs an
 * insets listener that pads the root view by the system bar insets on the left, top and right. The
 * bottom padding uses the IME inset while the keyboard is visible and the system bar inset
 * otherwise.
 */
package com.norvitix.mpsdk.utils

import android.os.Build
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object UiUtils {
    fun setupEdgeToEdgeStatusBar(rootView: View, window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        val windowInsetsController: WindowInsetsControllerCompat =
            WindowCompat.getInsetsController(window, window.decorView)!!
        windowInsetsController.isAppearanceLightNavigationBars = true
        ViewCompat.setOnApplyWindowInsetsListener(
            rootView
        ) { v, insets ->
            var bottomPadding = 0
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // While the keyboard is shown, its bottom inset replaces the system bar bottom inset
            // instead of being added to it.
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                bottomPadding = imeInsets.bottom
            } else {
                bottomPadding = systemBarsInsets.bottom
            }
            v.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                bottomPadding
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }
}
