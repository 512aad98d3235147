/*
 * Draws a touch ripple on a SuperTextView. onTouch records the press point, resets the radius and
 * starts the view's animation. Each adjust call then grows the radius and paints a filled circle
 * clipped to the view's rounded, stroke-inset outline. Two offscreen bitmaps are created on the
 * first draw and reused afterwards: a white mask of the rounded rectangle and a layer holding the
 * circle. They are combined with SRC_IN so only the part of the circle inside the mask shows.
 * Lifting or cancelling the touch stops the animation and auto-adjusting.
 */
package adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.view.MotionEvent
import com.coorchice.library.SuperTextView

class RippleAdjuster(private val color: Int) : SuperTextView.Adjuster() {
    private var density = 0f
    private var radius = 0f
    private var clipPath: Path? = null
    private var clipRect: RectF? = null
    private var maskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private var contentBitmap: Bitmap? = null
    private var contentCanvas: Canvas? = null
    private val maxRadius = 100f
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    /**
     * When both coordinates are -1 no touch has been recorded, and adjust draws nothing.
     */
    private var centerX = -1f
    private var centerY = -1f
    private val paint = Paint()
    private val bounds = RectF()
    /**
     * Multiplier applied on each frame once the radius has reached maxRadius.
     */
    private val growthFactor = 1.123f

    init {
        paint.isAntiAlias = true
        paint.color = color
    }

    @SuppressLint("WrongConstant")
    override fun adjust(v: SuperTextView, canvas: Canvas) {
        val width = v.width
        val height = v.height
        if (centerX == -1f && centerY == -1f) {
            return
        }
        if (maskCanvas == null) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            maskCanvas = Canvas(maskBitmap!!)
        }
        if (contentCanvas == null) {
            contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            contentCanvas = Canvas(contentBitmap!!)
        }
        if (density == 0f) {
            density = v.resources.displayMetrics.density
        }
        if (centerX == -1f) {
            centerX = width / 2f
        }
        if (centerY == -1f) {
            centerY = height / 2f
        }
        // Growth is linear at first and geometric afterwards. From 0 the radius goes 20, 40, 60,
        // 80, 100, then 112.3, about 126.1 and so on. Once it reaches 1.1 times the width, the
        // animation is stopped.
        if (radius < width * 1.1) {
            if (radius < maxRadius) {
                radius += 20F
            } else {
                radius *= growthFactor
            }
        } else {
            v.stopAnim()
        }
        bounds.setEmpty()
        bounds[0f, 0f, width.toFloat()] = height.toFloat()
        if (clipPath == null) {
            clipPath = Path()
        } else {
            clipPath!!.reset()
        }
        if (clipRect == null) {
            clipRect = RectF()
        } else {
            clipRect!!.setEmpty()
        }
        val strokeWidth = v.strokeWidth
        clipRect?.set(strokeWidth, strokeWidth, v.width.toFloat() - strokeWidth, v.height.toFloat() - strokeWidth)
        clipPath?.addRoundRect(clipRect!!, v.corners, Path.Direction.CW)
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        // Both layers are cleared every frame before redrawing, so the previous frame's circle
        // does not linger.
        maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        maskCanvas?.drawPath(clipPath!!, paint)
        paint.color = color
        contentCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        contentCanvas?.drawCircle(centerX, centerY, radius * density, paint)
        // Compositing happens in a separate layer so SRC_IN combines only the mask and the circle.
        // restoreToCount then merges the result onto the view. Older API levels take explicit save
        // flags.
        val saveCount: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        } else {
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null,
                Canvas.MATRIX_SAVE_FLAG or Canvas.CLIP_SAVE_FLAG or Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        or Canvas.FULL_COLOR_LAYER_SAVE_FLAG or Canvas.CLIP_TO_LAYER_SAVE_FLAG)
        }
        canvas.drawBitmap(maskBitmap!!, 0f, 0f, paint)
        // SRC_IN keeps circle pixels only where the mask drawn just before is opaque. The xfermode
        // is cleared afterwards so the shared paint draws normally on the next frame.
        paint.xfermode = xfermode
        canvas.drawBitmap(contentBitmap!!, 0f, 0f, paint)
        paint.xfermode = null
        canvas.restoreToCount(saveCount)
    }

    override fun onTouch(v: SuperTextView, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                centerX = event.x
                centerY = event.y
                radius = 0f
                v.setAutoAdjust(true)
                v.startAnim()
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                v.stopAnim()
                v.setAutoAdjust(false)
            }
        }
        // Always consumes the event so the later UP and CANCEL events reach this handler.
        return true
    }

}
