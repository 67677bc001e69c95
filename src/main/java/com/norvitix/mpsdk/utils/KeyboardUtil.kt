/*
 * Keeps the activity's content child above the soft keyboard by watching layout passes and setting
 * the child's height by hand. The constructor takes the first child of the content frame and
 * registers a global-layout listener on it. On the first pass the listener records a baseline
 * height. On every pass it compares the visible window height with the last one seen, and on a
 * change it shrinks the child or restores the baseline. The listener captures this instance, so
 * the view tree observer keeps it alive.
 */
package com.norvitix.mpsdk.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

// Resizes the activity's content view so it stays above the soft keyboard
class KeyboardUtil(activity: Activity) {
    /**
     * Baseline height restored when the keyboard hides; measured once, on the first layout pass.
     */
    private var contentHeight = 0
    /**
     * Starts at 0, so the first layout with a non-zero visible height always passes the change
     * check.
     */
    private var usableHeightPrevious = 0
    private var statusBarHeight = 0

    private var childOfContent: View ?= null
    private var frameLayoutParams: FrameLayout.LayoutParams ?= null

    private var isFirst = true
    init {
        isFirst = true
        statusBarHeight = getStatusBarHeight(activity)
        val content = activity.findViewById<ViewGroup?>(android.R.id.content)
        childOfContent = content?.getChildAt(0)
        childOfContent?.viewTreeObserver?.addOnGlobalLayoutListener {
            if (isFirst) {
                // Before Android 15 the baseline is child height plus status bar height; from
                // Android 15 it is child height minus navigation bar height.
                contentHeight = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    statusBarHeight + (childOfContent?.height ?: 0)
                } else {
                    (childOfContent?.height ?: 0) - getNavigationBarHeight(activity)
                }
                isFirst = false
            }
            if (!activity.isFinishing) possiblyResizeChildOfContent()
        }
        // Stays null if the child's params are not FrameLayout.LayoutParams; the height writes
        // then do nothing, but requestLayout still runs.
        frameLayoutParams = childOfContent?.layoutParams as? FrameLayout.LayoutParams
    }

    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        // Looks up the system dimension by name in the platform package.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    fun getStatusBarHeight(context: Context?): Int {
        var result = 0
        if (context != null) {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // An identifier of 0 means the dimension was not found, so the result stays 0.
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
        }
        return result
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootView = childOfContent?.rootView
            val usableHeightSansKeyboard = rootView?.height ?: 0
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // Example: root 2400, visible 1400, difference 1000 > 600, so height = 2400 - 1000 +
            // status bar 80 = 1480; visible 2300 gives difference 100, so the baseline is
            // restored.
            if (heightDifference > usableHeightSansKeyboard/4) {
                // keyboard probably just became visible
                frameLayoutParams?.height = usableHeightSansKeyboard - heightDifference + statusBarHeight
            } else {
                // keyboard probably just become hidden
                frameLayoutParams?.height = contentHeight
            }
            childOfContent?.requestLayout()
            // Stored so the following layout pass, caused by requestLayout, does not resize again
            // unless the visible height changes.
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        childOfContent?.getWindowVisibleDisplayFrame(r)
        // The visible frame leaves out the window area covered by the keyboard.
        return r.bottom - r.top
    }

    companion object {
        /**
         * The instance is not stored; the registered listener keeps it reachable.
         */
        fun assistActivity(activity: Activity) {
            KeyboardUtil(activity)
        }
    }
}
