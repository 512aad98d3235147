/*
 * Each frame sizes the dots from the uptime clock and, while running, requests another frame, so
 * no animator is needed.
 */
package indicators

import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import com.wang.avi.Indicator

/** The loading animation: three dots in a row that pulse one after another. */
class LoadingIndicator : Indicator() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty) return
        paint.color = color
        val spacing = 4f
        val radius = (minOf(b.width().toFloat(), b.height().toFloat()) - spacing * 2) / 6
        val y = b.exactCenterY()
        val now = SystemClock.uptimeMillis()
        for (i in 0..2) {
            // Dots are offset by 120 ms within a 750 ms cycle; the scale bottoms out at 0.3 at
            // phase 0.5 and is 1 at phase 0 or 1.
            val phase = ((now + i * 120) % 750) / 750f
            val scale = if (isRunning) 0.3f + 0.7f * Math.abs(1 - 2 * phase) else 1f
            val x = b.exactCenterX() + (i - 1) * (radius * 2 + spacing)
            canvas.drawCircle(x, y, radius * scale, paint)
        }
        if (isRunning) invalidateSelf()
    }
}
