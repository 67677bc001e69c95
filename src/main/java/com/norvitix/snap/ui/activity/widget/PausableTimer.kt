/*
 * A pausable countdown built on CountDownTimer. Each tick stores millisUntilFinished before
 * calling onTickInvoke, and createTimer builds timers from that stored value. Because pauseTimer
 * discards the timer, resumeTimer rebuilds one that counts down only the time left.
 */
package com.norvitix.snap.ui.activity.widget

import android.os.CountDownTimer
import java.util.concurrent.atomic.AtomicBoolean

class PausableTimer(
    private val totalTime: Long,
    private val interval: Long,
    private val onTickInvoke: (ms: Long) -> Unit,
    private val onFinishInvoke: () -> Unit
) {

    private var timeRemaining: Long = totalTime
    private var isPaused = AtomicBoolean(true)
    /**
     * timeRemaining is declared first, so this first timer counts the full totalTime.
     */
    private var timer: CountDownTimer? = createTimer()

    fun startTimer() {
        isPaused.set(false)
        timer?.start()
    }

    /**
     * Only a timer built later sees this value, and a running timer's next tick overwrites it.
     */
    fun syncTime(ms: Long) {
        timeRemaining = ms
    }

    private fun createTimer(): CountDownTimer {
        return object : CountDownTimer(timeRemaining, interval) {
            override fun onTick(millisUntilFinished: Long) {
                timeRemaining = millisUntilFinished
                onTickInvoke.invoke(millisUntilFinished)
            }

            override fun onFinish() {
                onFinishInvoke.invoke()
            }
        }
    }

    fun pauseTimer() {
        timer?.cancel()
        timer = null
        isPaused.set(true)
    }

    fun resumeTimer() {
        synchronized(this) {
            if (isPaused.get()) {
                // A non-null timer exists here only before the first start, and it is started as
                // is, while a timer nulled by pauseTimer is rebuilt.
                if (timer?.start() == null) {
                    timer = createTimer()
                    timer?.start()
                }
                isPaused.set(false)
            }
        }
    }

    fun restartTimer() {
        timer?.cancel()
        timeRemaining = totalTime
        timer = createTimer()
        timer?.start()
    }
}
