/*
 * Exposes the three auto-scroll settings as data binding attributes; isAutoScroll sets the
 * LiveData the view observes, and the other two forward to the view's setters.
 */
package com.norvitix.snap.ui.activity.widget

import androidx.databinding.BindingAdapter

object AutoScrollRecyclerViewBindingAdapter {
    @BindingAdapter("isAutoScroll")
    @JvmStatic
    fun AutoScrollRecyclerView.isAutoScroll(enable: Boolean) {
        isAutoScroll.value = enable
    }

    @BindingAdapter("autoScrollInterval")
    @JvmStatic
    fun AutoScrollRecyclerView.autoScrollInterval(timeInMs: Long) {
        setAutoScrollInterval(timeInMs)
    }

    @BindingAdapter("autoScrollItemCount")
    @JvmStatic
    fun AutoScrollRecyclerView.autoScrollItems(count: Int) {
        setAutoScrollItemCount(count)
    }
}
