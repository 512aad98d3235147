/*
 * A looping animator moves phase from 0 to 1 every 1.6 seconds and redraws the view on each step.
 * onDraw paints the ring and the solid circle, then the text view draws the letter on top. The
 * animator is cancelled on detach.
 */
package com.bribeza.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The calling avatar: its letter on a circle of [color], with a ring around it that slowly
 * grows and fades while a call is in progress. pause and resume stop and restart the breathing.
 */
class BreatheView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var phase = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1600
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    var color: Int = 0xFF888888.toInt()
        set(value) {
            field = value
            invalidate()
        }

    init {
        gravity = Gravity.CENTER
    }

    fun pause() {
        animator.pause()
    }

    fun resume() {
        // A paused animator continues where it stopped; one that was never started, or was
        // cancelled on detach, starts again.
        if (animator.isStarted) animator.resume() else animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val full = minOf(width, height) / 2f
        val inner = full * 0.8f
        paint.color = color
        // The ring fades as it grows: at phase 0.5 on a view 100 pixels wide, its alpha is 45 and
        // its radius is 45, between the solid circle's 40 and the edge's 50.
        paint.alpha = (90 * (1 - phase)).toInt()
        canvas.drawCircle(cx, cy, inner + (full - inner) * phase, paint)
        paint.alpha = 255
        canvas.drawCircle(cx, cy, inner, paint)
        super.onDraw(canvas)
    }
}
