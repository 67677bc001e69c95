/*
 * A WebView that passes each scroll position change on to an optional listener after the framework
 * has handled it.
 */
package com.norvitix.snap.ui.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ObservableWebView : WebView {

    /**
     * Null by default, and when it is null no scroll change is forwarded.
     */
    var onScrollChangedCallback: OnScrollChangeListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onScrollChanged(
        currentHorizontalScroll: Int,
        currentVerticalScroll: Int,
        oldHorizontalScroll: Int,
        oldcurrentVerticalScroll: Int
    ) {
        super.onScrollChanged(currentHorizontalScroll, currentVerticalScroll, oldHorizontalScroll, oldcurrentVerticalScroll)
        // The listener runs after super, so it sees a position the view has already applied, with
        // arguments as new x, new y, old x, old y.
        onScrollChangedCallback?.onScrollChanged(currentHorizontalScroll, currentVerticalScroll, oldHorizontalScroll, oldcurrentVerticalScroll)
    }


    /**
     * Receives the same four values, in the same order, as onScrollChanged.
     */
    interface OnScrollChangeListener {
        /**
         * Implement in the activity/fragment/view that you want to listen to the webview
         */
        fun onScrollChanged(
            currentHorizontalScroll: Int,
            currentVerticalScroll: Int,
            oldHorizontalScroll: Int,
            oldcurrentVerticalScroll: Int
        )
    }

}
