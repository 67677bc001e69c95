/*
 * A RecyclerView that, while enabled, scrolls itself forward a fixed number of items on a
 * repeating delay. The isAutoScroll LiveData is the switch: each constructor observes it through a
 * LifecycleOwner context, mapping true to start() and false to stop(), and the lifecycle observer
 * pauses and resumes with the screen. start() launches one main-thread coroutine whose ticks call
 * scrollOnce(). Touching the list, detaching it or reaching the last item cancels that coroutine
 * through stop().
 */
package com.norvitix.snap.ui.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.sotwtm.util.Log
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutoScrollRecyclerView : RecyclerView {
    companion object {
        const val DEFAULT_AUTO_SCROLL_INTERVAL: Long = 4000L
        const val DEFAULT_AUTO_SCROLL_ITEM_COUNT: Int = 2

        // Adjust the value to scroll the recycler view slower or faster
        private const val MILLISECONDS_PER_INCH: Float = 50f
    }

    /**
     * Read again on ON_RESUME, so scrolling returns after a pause only while this is still true.
     */
    internal val isAutoScroll = MutableLiveData(false)
    private var autoScrollInterval = AtomicLong(DEFAULT_AUTO_SCROLL_INTERVAL)
    private var autoScrollItemCount = AtomicInteger(DEFAULT_AUTO_SCROLL_ITEM_COUNT)
    /**
     * stop() cancels the job but keeps the reference, and start() replaces it only when it is
     * inactive.
     */
    private val autoScrollJob = AtomicReference<Job>()
    /**
     * Last touch action; the loop skips ticks while it is ACTION_DOWN or ACTION_MOVE.
     */
    private val touchState = AtomicInteger(MotionEvent.ACTION_UP)

    constructor(context: Context) : super(context) {
        (context as? LifecycleOwner)?.let { lcOwner ->
            lcOwner.lifecycle.addObserver(lifecycleObserver)

            isAutoScroll.observe(lcOwner) { enable ->
                if (enable)
                    start()
                else
                    stop()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        (context as? LifecycleOwner)?.let { lcOwner ->
            lcOwner.lifecycle.addObserver(lifecycleObserver)

            isAutoScroll.observe(lcOwner) { enable ->
                if (enable)
                    start()
                else
                    stop()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        (context as? LifecycleOwner)?.let { lcOwner ->
            lcOwner.lifecycle.addObserver(lifecycleObserver)

            isAutoScroll.observe(lcOwner) { enable ->
                if (enable)
                    start()
                else
                    stop()
            }
        }
    }

    /**
     * Registers again so a reattached view follows the lifecycle; LifecycleRegistry ignores an
     * observer that is already added.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)
    }

    override fun onDetachedFromWindow() {
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(lifecycleObserver)
        stop()
        super.onDetachedFromWindow()
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        touchState.set(motionEvent.action)

        if (motionEvent.action == MotionEvent.ACTION_DOWN || motionEvent.action == MotionEvent.ACTION_MOVE) {
            // A drag cancels the job, and release does not restart it; only a new true from
            // isAutoScroll or an ON_RESUME does.
            stop()
        }

        return super.onTouchEvent(motionEvent)
    }

    /**
     * A running job is stopped and restarted so the new interval counts from now; for example,
     * changing 4000 to 3000 puts the next scroll 3000 ms later. A value of 0 or less stores 0 and
     * leaves scrolling stopped.
     */
    fun setAutoScrollInterval(timeInMs: Long) = synchronized(this) {
        if (autoScrollInterval.get() == timeInMs)
            return
        val isAutoScrollLocal = isAutoScroll.value == true
        if (isAutoScrollLocal)
            stop()

        if (timeInMs <= 0) {
            Log.d("TimeInMs: $timeInMs No auto scroll")
            autoScrollInterval.set(0)
            return
        }

        autoScrollInterval.set(timeInMs)

        if (isAutoScrollLocal)
            start()

        Log.d("setAutoScrollInterval: $autoScrollInterval")
    }

    fun setAutoScrollItemCount(count: Int) = synchronized(this) {
        // Counts of 0 or less become 1, and the next tick reads the new count.
        autoScrollItemCount.set(if (count <= 0) 1 else count)
    }

    fun start() = synchronized(this) {
        if (autoScrollJob.get()?.isActive == true && autoScrollJob.get()?.isCancelled != true) {
            return
        }

        if (autoScrollInterval.get() <= 0) {
            Log.d("No auto scroll")
            return
        }

        Log.d("Start Auto Scroll")
        autoScrollJob.set(
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    delay(autoScrollInterval.get())
                    while (true) {
                        if (touchState.get() == MotionEvent.ACTION_DOWN || touchState.get() == MotionEvent.ACTION_MOVE) {
                            Log.d("Moving recycler view. Not auto scroll")
                        } else {
                            scrollOnce()
                        }

                        delay(autoScrollInterval.get())
                    }
                } catch (e: Exception) {
                    Log.i("Auto scroll stopped")
                }
            }
        )
    }

    fun stop() = synchronized(this) {
        if (autoScrollJob.get()?.isActive == true && autoScrollJob.get()?.isCancelled != true) {
            Log.d("Stop Auto Scroll")
            autoScrollJob.get()?.cancel()
        }
    }

    /**
     * Targets the first visible position plus autoScrollItemCount, capped at the last adapter
     * position. With first visible 3, count 2 and 6 items the target is 5; from first visible 5
     * the target stays 5 and nothing scrolls. An empty adapter yields -1 for both and returns.
     */
    private fun scrollOnce() {
        val linearLayoutManager = layoutManager as? LinearLayoutManager ?: return
        val recyclerViewAdapter = adapter ?: return
        val totalItemCount = recyclerViewAdapter.itemCount

        val lastViewItem = linearLayoutManager.findLastVisibleItemPosition()
        val firstViewItem = linearLayoutManager.findFirstVisibleItemPosition()

        val previousItem = (firstViewItem + autoScrollItemCount.get())
            .coerceAtMost(totalItemCount - 1)
        if (firstViewItem == previousItem) {
            return
        }

        Log.d("Scroll once to : $previousItem")
        smoothScroller.targetPosition = previousItem
        linearLayoutManager.startSmoothScroll(smoothScroller)

        // Uses the last position seen before this scroll, so this scroll still runs and the job
        // ends on the tick that first finds the end visible.
        if (lastViewItem == totalItemCount - 1) {
            Log.d("Reached End")
            stop()
        }
    }

    private val smoothScroller: SmoothScroller =
        object : LinearSmoothScroller(context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // At 480 dpi this gives 50 / 480 ≈ 0.104 ms per pixel, so 1000 px takes about 104
                // ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
            }

            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
        }

    /**
     * Property initializers run before the secondary constructor bodies, so this observer exists
     * when they register it.
     */
    private val lifecycleObserver = object : LifecycleObserver {
        @Suppress("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            if (isAutoScroll.value == true)
                start()
        }

        @Suppress("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            stop()
        }
    }
}
