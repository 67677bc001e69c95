package com.norvitix.snap.ui.activity.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment
import com.sotwtm.util.Log

/**
 * Defers the subclass's load until the fragment is first shown to the user, as reported through
 * setUserVisibleHint.
 */
abstract class LazyLoadFragment : NorviTixSuperFragment() {
    protected var isLoaded = false
    open fun applyToolbar(toolbar: Toolbar, isLightContent: Boolean) {
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Return true to run the visibility load every time the fragment becomes visible,
     * not only the first time.
     */
    protected open fun disableCurlLogging(): Boolean {
        return false
    }

    protected abstract fun onVisibilityLoad(firstLoad: Boolean)

    /**
     * Called by the host when this page is brought to the front (a pager page or a single-page
     * screen).
     */
    open fun onPageSelected() {
    }

    override fun initData() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loads only while visible: on every show if disableCurlLogging() returns true, otherwise
        // only until isLoaded is set.
        if (userVisibleHint && (disableCurlLogging() || !isLoaded)) {
            // Captures isLoaded now, so the posted retry passes the value from when the hint
            // changed.
            val tmpLoad = isLoaded
            if (isFragmentReady()) {
                onVisibilityLoad(!isLoaded)
                Log.d("LazyLoad", "${javaClass} loaded")
                onLoaded(true)
            } else {  // not ready yet, retry on the next main-loop pass
                // Only one retry is made. If isFragmentReady() is still false then, nothing
                // loads until the hint is set again.
                handler.post {
                    if (isFragmentReady()) {
                        onVisibilityLoad(!tmpLoad)
                        Log.d("LazyLoad", "${javaClass} loaded")
                        onLoaded(true)
                    }
                }
            }
        }

        // The toolbar is applied on every hint change, whether visible or not, with the current
        // hint as the second argument.
        if (isFragmentReady()) {
            val toolbar = superActivity?.actionBarContainer as? Toolbar
            if (toolbar != null) applyToolbar(
                toolbar,
                userVisibleHint
            )
        } else {
            handler.post {
                if (isFragmentReady()) {
                    val toolbar = superActivity?.actionBarContainer as? Toolbar
                    if (toolbar != null) applyToolbar(
                        toolbar,
                        userVisibleHint
                    )
                }
            }
        }
    }


    /**
     * Runs the queued callback once after a load, then drops it. A callback set later waits for
     * the next load.
     */
    private fun onLoaded(b: Boolean) {
        isLoaded = b
        pendingLoad?.invoke()
        pendingLoad = null
    }

    /**
     * Checks direct children only and returns the first one described as "home_ricebowl", or null.
     */
    fun findHomeIcon(toolbar: Toolbar): View? {
        val count = toolbar.childCount
        for (i in 0 until count) {
            val childAt = toolbar.getChildAt(i)
            if (childAt != null && childAt.getContentDescription() != null) if (childAt.getContentDescription() == "home_ricebowl") {
                return childAt
            }
        }
        return null
    }

    /**
     * Replaces any callback already queued. Null clears the queue.
     */
    fun setPendingLoad(value: (() -> Unit)?) {
        pendingLoad = value
    }

    private var pendingLoad: (() -> Unit)? = null
}
