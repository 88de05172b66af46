package com.example.vibesensing

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView

/**
 * Shows the elapsed measuring time in both views as "m:ss:t" (minutes, two-digit seconds,
 * tenths), the form MainActivity writes there and reads back. It ticks on the main thread only
 * while running.
 */
class TimerManager(private val timerText: TextView, private val timerTopText: TextView) {

    private val handler = Handler(Looper.getMainLooper())
    private var heldMillis = 0L
    private var runningSince = 0L
    private var isRunning = false

    private val tick = object : Runnable {
        override fun run() {
            show(heldMillis + SystemClock.uptimeMillis() - runningSince)
            handler.postDelayed(this, 100)
        }
    }

    /** Counts from zero. */
    fun startTimer() {
        // Clears the flag and held time first, else resume would return early or count on.
        stopTimer()
        resumeTimer()
    }

    /** Holds the time shown. */
    fun pauseTimer() {
        if (!isRunning) return
        handler.removeCallbacks(tick)
        heldMillis += SystemClock.uptimeMillis() - runningSince
        isRunning = false
        // Shows the exact paused time; the last tick may be up to 100 ms behind.
        show(heldMillis)
    }

    /** Goes on from the held time. */
    fun resumeTimer() {
        if (isRunning) return
        runningSince = SystemClock.uptimeMillis()
        isRunning = true
        // Shows at once rather than after the first 100 ms.
        tick.run()
    }

    /** Stops and clears the count. */
    fun stopTimer() {
        handler.removeCallbacks(tick)
        isRunning = false
        heldMillis = 0L
    }

    private fun show(millis: Long) {
        // 63500 ms gives "1:03:5"; minutes are not wrapped at 60.
        val text = String.format("%d:%02d:%d", millis / 60000, millis / 1000 % 60, millis / 100 % 10)
        timerText.text = text
        timerTopText.text = text
    }
}
