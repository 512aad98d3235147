/*
 * An AppCompatImageView that clips its own drawing to a rounded rectangle. Each corner uses its
 * own radius when that radius is non-zero and falls back to the shared radius otherwise. The
 * setters change one value and invalidate, so the next onDraw rebuilds the clip. onMeasure takes
 * the spec sizes directly instead of the image's size.
 */
package com.bribeza.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bribeza.R

class CustomImageView : AppCompatImageView {
    private val fillPaint = Paint()
    private val strokePaint = Paint()

    private var radius = 0f
    private var leftTopRadius = 0f
    private var leftBottomRadius = 0f
    private var rightBottomRadius = 0f
    private var rightTopRadius = 0f

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr, 0)
        // The shared corner radius comes from styleable index 1 as a dimension. It defaults to 0,
        // which gives square corners.
        radius = a.getDimension(1, 0f)
        a.getBoolean(0, false)
        val sourceResId = attrs?.getAttributeResourceValue(
            "http://schemas.android.com/apk/res/android",
            "src",
            0
        ) ?: 0
        if (sourceResId != 0) {
            BitmapFactory.decodeResource(resources, sourceResId)
        }
        a.recycle()

        fillPaint.isAntiAlias = true
        strokePaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        // A new path and rectangle are built on every draw, sized to the current view bounds.
        val clipPath = Path()
        val w = this.width
        val h = this.height
        val rect = RectF(0.0F, 0F, w.toFloat(), h.toFloat())
        // Holds x/y radius pairs for top-left, top-right, bottom-right and bottom-left, in the
        // order Path.addRoundRect expects. Setting a corner to 0 makes it fall back to the shared
        // radius, so one corner cannot be square while the shared radius is non-zero.
        val clipRadius = FloatArray(8)
        clipRadius[0] = if (leftTopRadius == 0f) radius else leftTopRadius
        clipRadius[1] = if (leftTopRadius == 0f) radius else leftTopRadius
        clipRadius[2] = if (rightTopRadius == 0f) radius else rightTopRadius
        clipRadius[3] = if (rightTopRadius == 0f) radius else rightTopRadius
        clipRadius[4] = if (rightBottomRadius == 0f) radius else rightBottomRadius
        clipRadius[5] = if (rightBottomRadius == 0f) radius else rightBottomRadius
        clipRadius[6] = if (leftBottomRadius == 0f) radius else leftBottomRadius
        clipRadius[7] = if (leftBottomRadius == 0f) radius else leftBottomRadius
        clipPath.addRoundRect(rect, clipRadius, Path.Direction.CW)
        // The clip is applied before super.onDraw, so the image and its drawable are cut to the
        // rounded shape.
        canvas.clipPath(clipPath)
            super.onDraw(canvas)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the spec size whatever the mode. Under wrap_content (AT_MOST) the view therefore
        // takes all the space offered, not the image's size.
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    fun setLeftBottomRadius(radius: Float) {
        leftBottomRadius = radius
        invalidate()
    }

    fun setLeftTopRadius(radius: Float) {
        leftTopRadius = radius
        invalidate()
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    fun setRightBottomRadius(radius: Float) {
        rightBottomRadius = radius
        invalidate()
    }

    fun setRightTopRadius(radius: Float) {
        rightTopRadius = radius
        invalidate()
    }
}
