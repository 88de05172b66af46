package com.example.vibesensing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A few dots orbiting the view's centre. The whole view turns, at one sixtieth of the measured
 * speed (2400 RPM turns it 40 times a minute), so the motion stays visible at any speed.
 */
class OrbitingDotsView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#8A59FF") }
    private var rpm = 0f
    private var isRunning = false

    private var lastFrame = 0L

    private val frame = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            // rpm / 60 turns a minute is rpm * 6 / 60 degrees a second.
            rotation = (rotation + rpm / 10f * (now - lastFrame) / 1000f) % 360f
            lastFrame = now
            // Repeats until pause; the step uses real elapsed time, so late frames don't slow the
            // turn.
            postDelayed(this, FRAME_MILLIS)
        }
    }

    fun updateRPM(rpm: Float) {
        this.rpm = rpm
    }

    fun pause() {
        isRunning = false
        removeCallbacks(frame)
    }

    fun resume() {
        // A second post would run two frame loops and double the speed.
        if (isRunning) return
        isRunning = true
        // Without this the whole paused time would be added as one jump.
        lastFrame = SystemClock.uptimeMillis()
        postDelayed(frame, FRAME_MILLIS)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // Radius orbit / 4 on a 0.7 orbit reaches 0.875 of the half side, so the dots stay inside.
        val orbit = min(cx, cy) * 0.7f
        for (i in 0 until DOT_COUNT) {
            val angle = 2 * Math.PI * i / DOT_COUNT
            canvas.drawCircle(cx + orbit * cos(angle).toFloat(), cy + orbit * sin(angle).toFloat(), orbit / 4, paint)
        }
    }

    private companion object {
        const val DOT_COUNT = 3
        const val FRAME_MILLIS = 16L
    }
}
