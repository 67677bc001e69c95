/*
 * A bottom sheet dialog that, once created, stretches its window to full width and to the
 * display's pixel height. On Android Q and later it also asks the system to enforce navigation bar
 * contrast. A private helper can build a two-layer window background from a dim colour and a
 * navigation bar colour.
 */
package com.norvitix.snap.ui.activity.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import com.google.android.material.bottomsheet.BottomSheetDialog

class NorviTixBottomSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get the screen height
        window?.let { mWindow ->
            val height = context.resources.displayMetrics.heightPixels

            setDialogHeight(mWindow, height)
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window?.setNavigationBarContrastEnforced(true)
        }

    }



    /**
     * setting the dialog height
     */
    private fun setDialogHeight(window: Window, height: Int) {
        // A reported height of 0 falls back to MATCH_PARENT, so the window is never laid out with
        // zero height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, if (height == 0) ViewGroup.LayoutParams.MATCH_PARENT else height)
    }


    private fun setNavigationBarBackgroundColor(
        window: Window,
        color: Int? = null,
        dimColor: Int? = null
    ) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color ?: window.navigationBarColor)

        val drawable2 = GradientDrawable()
        drawable2.shape = GradientDrawable.RECTANGLE
        drawable2.setColor(dimColor ?: Color.TRANSPARENT)

        val layerDrawable = LayerDrawable(arrayOf(drawable2, drawable))
        // Layer 1 is inset from the top by the full display height, so the navigation-colour layer
        // begins at that offset and the dim layer shows above it.
        layerDrawable.setLayerInsetTop(1, window.context.resources.displayMetrics.heightPixels)

        window.setBackgroundDrawable(layerDrawable)
    }
}
