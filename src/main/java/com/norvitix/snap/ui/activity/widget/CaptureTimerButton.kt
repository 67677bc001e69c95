/*
 * A clickable capture button that counts elapsed seconds toward maxTime and shows them on a
 * progress indicator. Each click toggles isTimerActive, which resumes or pauses a PausableTimer
 * and moves the host layout to its end or start state, and each pause is marked on the path view.
 * The timer's tick callback turns remaining time into elapsed seconds, and its second callback
 * runs stop(). setMaxTime() and clear() replace the timer, pausing the old one first.
 */
package com.norvitix.snap.ui.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.norvitix.snap.R
import com.sotwtm.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import unnamed.CaptureTimerButtonBinding

class CaptureTimerButton : ConstraintLayout {
    companion object {
        const val DEFAULT_MAX_TIME = 30
    }

    /**
     * Built by initTimer() in the constructor, which must run before any toggle, setMaxTime() or
     * clear().
     */
    private lateinit var timer: PausableTimer
    var isTimerActive: AtomicBoolean = AtomicBoolean(false)
    var currentTime: AtomicInteger = AtomicInteger(0)
    private var maxTime: Int = DEFAULT_MAX_TIME
    val binding: CaptureTimerButtonBinding
    var isLoopForever: Boolean = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = DataBindingUtil.inflate<CaptureTimerButtonBinding>(
            LayoutInflater.from(context),
            R.layout.capture_timer_button,
            this,
            true
        )

        // Read after inflating so the path and indicator exist to receive the values; maxTime must
        // be read before initTimer() builds the timer from it.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaptureTimerButton)
        isLoopForever = typedArray.getBoolean(R.styleable.CaptureTimerButton_loopForever, false)
        maxTime = typedArray.getInt(R.styleable.CaptureTimerButton_maxTime, DEFAULT_MAX_TIME)
        val captureTimerWidth = typedArray.getInt(
            R.styleable.CaptureTimerButton_captureTimerWidth,
            10
        )
        val captureTimerColor = typedArray.getColor(
            R.styleable.CaptureTimerButton_captureTimerColor,
            ContextCompat.getColor(context, R.color.y)
        )
        val captureTimerStyle = typedArray.getInt(
            R.styleable.CaptureTimerButton_captureTimerStyle,
            10
        )

        binding.path.initView(captureTimerWidth, captureTimerColor, captureTimerStyle, maxTime)
        binding.progressIndicator.apply {
            max = maxTime
            setIndicatorColor(captureTimerColor)
        }
        typedArray.recycle()

        initTimer()
        setOnClickListener {
            toggleIsActive(null)
        }
    }

    private fun initTimer() {
        // Ticks every second; the callback receives the remaining time in milliseconds
        timer = PausableTimer(
            maxTime.seconds.inWholeMilliseconds,
            1000L,
            {
                // Remaining time becomes elapsed seconds: with maxTime 30 and 12000 ms left this
                // is 30 - 12 = 18, shown as 18 of 30 on the indicator.
                val currentSeconds = maxTime - it.milliseconds.inWholeSeconds.toInt()
                Log.d("WTF: $currentSeconds")
                currentTime.set(currentSeconds)
                updateTime(currentSeconds.seconds)
            },
            { stop() }
        )
    }

    private fun updateTime(time: Duration) {
        binding.progressIndicator.progress = time.inWholeSeconds.toInt()
    }

    fun setMaxTime(maxTime: Int) {
        this.maxTime = maxTime
        binding.path.setMaxTime(maxTime)
        binding.progressIndicator.max = maxTime
        // The old timer is paused before its reference is replaced, since nothing can reach it
        // afterwards.
        timer.pauseTimer()
        initTimer()
    }

    /**
     * Sets currentTime to maxTime and adds a pause mark at maxTime; unlike clear(), it keeps the
     * current timer.
     */
    fun stop() {
        isTimerActive.set(false)
        currentTime.set(maxTime)
        binding.path.apply {
            addPauseTime(maxTime)
        }
        binding.host.transitionToStart()
    }

    fun clear() {
        isTimerActive.set(false)
        currentTime.set(0)
        timer.pauseTimer()
        initTimer()
        binding.path.apply {
            clearTime()
        }
        binding.host.transitionToStart()
    }

    fun isActive(): Boolean {
        return isTimerActive.get()
    }


    /**
     * An optional time is synced into the timer before toggling, and a click passes null. Pausing
     * adds a pause mark at the current elapsed second.
     */
    fun toggleIsActive(forceSyncTimeMs: Long?) {
        if(forceSyncTimeMs!=null){
            forceSyncTime(forceSyncTimeMs)
        }
        isTimerActive.set(!isTimerActive.get())
        val mainTransitionLayout = binding.host
        if (!isTimerActive.get()) {
            timer.pauseTimer()
            binding.path.apply {
                addPauseTime(currentTime.get())
            }
            mainTransitionLayout.transitionToStart()
        } else {
            timer.resumeTimer()
            mainTransitionLayout.transitionToEnd()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.pauseTimer()
    }

    fun forceSyncTime(ms: Long) {
        timer.syncTime(ms)
    }

}
