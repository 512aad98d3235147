/*
 * Draws a vertical letter index bar near the right edge and turns touches on it into letter
 * selections. A touch that starts inside the bar runs a ValueAnimator that swells a bulge at the
 * touch height and slides a round bubble in from the right. Moves then change the selected row and
 * notify the listener. Up or cancel animates back and clears the selection. The draw methods read
 * the same touch state (touchY, selectedIndex, animProgress), so each touch change ends in
 * invalidate(). onMeasure must set baseRect before the touch maths is meaningful.
 */
package com.bribeza.widget

import app.log.Logger
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.bribeza.R
import com.bribeza.utils.ViewUtils
import kotlin.math.cos
import kotlin.math.sin

class BarIndexView : View {
    private var textColor = 0
    private var textSize = 0
    private var selectedTextColor = 0
    private var selectedTextSize = 0
    private var itemSpacing = 0
    private var bubbleTextColor = 0
    private var bubbleTextSize = 0
    private var bubbleRadius = 0
    private var bubbleColor = 0
    private var verticalPadding = 0
    private var width = 0
    /**
     * Y of the latest touch in view coordinates. The bubble and the bulge are centred on it
     * vertically.
     */
    private var touchY = 0
    /**
     * -1 means nothing is selected. With -1 the bubble shows no letter, drawSelectedLetter draws
     * nothing and drawLetters draws every row in the normal style.
     */
    private var selectedIndex = 0
    /**
     * Snapshot of selectedIndex taken at the start of each touch event. The selection code
     * compares it with touchedIndex so the listener fires only when the row really changes.
     */
    private var previousIndex = 0
    private var touchedIndex = 0

    private lateinit var letters: MutableList<String?>

    private var animator: ValueAnimator? = null
    /**
     * Animation fraction from 0 (bar at rest) to 1 (bulge and bubble fully out). It scales the
     * bubble's x and the bulge depth.
     */
    private var animProgress = 0f

    private var listener: OnLetterChangeListener? = null

    /**
     * Pi/4 radians (45 degrees). Its cos and sin place the ends of the bulge curves.
     */
    private val arcAngle = Math.PI * 0.25

    /**
     * One path is reused for every indicator draw and reset each time, so no path is allocated per
     * frame.
     */
    private var path = Path()

    private val baseRect = RectF()
    private val tempRect = Rect()
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * A callback that notifies clients when `letterIndexView` is clicked or scrolled on.
     */
    interface OnLetterChangeListener {

        /**
         * @param letter the letter that is currently selected.
         */
        fun onLetterChanged(letter: String)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarIndexView)
        // Reads index 0 of the styleable as an int. A value of 0 picks the index_bar_letters
        // array; any other value picks index_bar_letters_hash_first.
        val letterArrayId = typedArray.getInt(0, 0)

        letters = run {
            if (letterArrayId == 0) {
                mutableListOf(*resources.getStringArray(R.array.index_bar_letters))
            } else mutableListOf(*resources.getStringArray(R.array.index_bar_letters_hash_first))
        }

        // Recycles the typed array as soon as the one value is read; nothing below uses it.
        typedArray.recycle()

        loadResources()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val eventY = event.y
        val eventX = event.x

        // Taken before touchedIndex is recomputed, so it holds the row that was selected when this
        // event arrived.
        previousIndex = selectedIndex
        // Row index is touch y below the bar's top as a fraction of the bar height, times the
        // letter count, rounded to the nearest row, since letter i is drawn centred at row i. For
        // example, a bar 520 high with 26 letters and y = 100 below its top gives
        // 100 / 520 * 26 + 0.5 = 5.5, so row 5. Outside the bar this falls outside
        // letters.indices, which is checked before use.
        touchedIndex = ((eventY - baseRect.top) / (baseRect.bottom - baseRect.top) * letters.size + 0.5f).toInt()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A down outside the bar (left of it, above it or below it) returns false, so this
                // view receives no more events from that gesture. The right edge is not tested.
                if (eventX < baseRect.left || eventY < baseRect.top || eventY > baseRect.bottom) return false
                touchY = eventY.toInt()
                // Starts the reveal animation. The selection for a down is made in the animator's
                // update once progress reaches 1, not here.
                animateTo(1f)
            }
            MotionEvent.ACTION_MOVE -> {
                touchY = eventY.toInt()
                // Fires only when the row under the finger differs from the current one and is a
                // real row. Sliding past either end of the bar keeps the last valid selection.
                if (previousIndex != touchedIndex && touchedIndex in letters.indices) {
                    selectedIndex = touchedIndex
                    listener?.onLetterChanged(letters[selectedIndex]!!)
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Animates the bulge and bubble back and sets selectedIndex to -1, so no row is
                // drawn as selected.
                animateTo(0f)
                selectedIndex = -1
            }
        }

        // Every event other than a rejected down is consumed, so moves and ups keep coming to this
        // view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw order matters: the bulge goes first, the letters on top of it, then the bubble, and
        // the selected letter last so it stays visible above the rest.
        drawIndicator(canvas)
        drawLetters(canvas)
        drawBubble(canvas)
        drawSelectedLetter(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val paddingRight = resources.getDimensionPixelSize(R.dimen.dp10)
        val paddingVertical = resources.getDimensionPixelSize(R.dimen.dp6)
        // The bar is `width` (twice the text size) wide and sits dp10 in from the right edge, with
        // dp6 margins above and below. For example, measuredWidth 200, width 28 and padding 10
        // give left 162 and right 190.
        val left = (measuredWidth - width - paddingRight).toFloat()
        val right = (measuredWidth - paddingRight).toFloat()
        val bottom = (measuredHeight - paddingVertical).toFloat()
        // The indexed-set operator calls RectF.set(left, top, right, bottom).
        baseRect[left, paddingVertical.toFloat(), right] = bottom
    }


    fun setOnLetterChangeListener(listener: OnLetterChangeListener) {
        this.listener = listener
    }


    private fun drawBubble(canvas: Canvas) {
        // The x simplifies to measuredWidth + r − (measuredWidth/2 + r) × progress. With
        // measuredWidth 200 and r 60, progress 0 gives 260 (the circle is fully off the right
        // edge) and progress 1 gives 100 (the circle is centred in the view).
        val x = measuredWidth + bubbleRadius - (-measuredWidth / 2 + (measuredWidth + bubbleRadius)) * animProgress
        paint.style = Paint.Style.FILL
        paint.color = bubbleColor
        canvas.drawCircle(x, touchY.toFloat(), bubbleRadius.toFloat(), paint)

        if (selectedIndex != -1) {
            textPaint.textSize = bubbleTextSize.toFloat()
            textPaint.color = bubbleTextColor
            textPaint.textAlign = Paint.Align.CENTER
            val indexLetter = letters[selectedIndex]!!
            ViewUtils.measureTextBounds(indexLetter, textPaint, tempRect)
            // Centres the letter's measured bounds on touchY: baseline = touchY + height/2 −
            // bottom. With bounds from −20 to 0 this gives touchY + 10.
            val y = touchY + tempRect.height() / 2 - tempRect.bottom
            canvas.drawText(indexLetter, x, y.toFloat(), textPaint)
        }
    }

    private fun drawLetters(canvas: Canvas) {
        // Each row's height is the bar height minus verticalPadding above and below, divided by
        // the letter count. For example, (520 − 2) / 26 ≈ 19.9.
        val itemHeight = (baseRect.bottom - baseRect.top - 2 * verticalPadding) / letters.size

        textPaint.color = textColor
        textPaint.textSize = textSize.toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        for (i in letters.indices) {
            // The selected row is skipped here so drawSelectedLetter can draw it in its own colour
            // and size without overdrawing.
            if (selectedIndex == i) continue
            ViewUtils.measureTextBounds(letters[i]!!, textPaint, tempRect)
            val baseY: Float = baseRect.top + verticalPadding + itemHeight * i + tempRect.height() / 2 - tempRect.bottom
            val x: Float = baseRect.left + (baseRect.right - baseRect.left) / 2.0f
            canvas.drawText(letters[i]!!, x, baseY, textPaint)
        }
    }

    private fun drawSelectedLetter(canvas: Canvas) {
        if (selectedIndex == -1) return

        textPaint.color = selectedTextColor
        textPaint.textSize = selectedTextSize.toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        // Uses the same row geometry as drawLetters, so the selected letter stays in its own row.
        val itemHeight = (baseRect.bottom - baseRect.top - 2 * verticalPadding) / letters.size

        ViewUtils.measureTextBounds(letters[selectedIndex]!!, textPaint, tempRect)
        val baseY = baseRect.top + verticalPadding + itemHeight * selectedIndex + tempRect.height() / 2 - tempRect.bottom
        val x = baseRect.left + (baseRect.right - baseRect.left) / 2f
        canvas.drawText(letters[selectedIndex]!!, x, baseY, textPaint)
    }

    /**
     * Builds a closed shape along the right edge from touchY − 3·itemSpacing to touchY +
     * 3·itemSpacing, bulging left by up to 1.8·itemSpacing at touchY. At progress 0 every x equals
     * measuredWidth, so the shape has no width and nothing shows.
     */
    private fun drawIndicator(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.color = bubbleColor

        path.reset()
        path.moveTo(measuredWidth.toFloat(), (touchY - 3 * itemSpacing).toFloat())
        path.quadTo(
            measuredWidth.toFloat(),
            (touchY - 2 * itemSpacing).toFloat(),
            (measuredWidth - itemSpacing * cos(arcAngle) * animProgress).toInt()
                .toFloat(),
            (touchY - 2 * itemSpacing + itemSpacing * sin(arcAngle)).toInt()
                .toFloat()
        )

        val leftX: Int = (measuredWidth - 1.8f * itemSpacing * animProgress).toInt()
        // The control point at (leftX, touchY) gives the deepest point of the bulge, level with
        // the finger.
        path.quadTo(
            leftX.toFloat(),
            touchY.toFloat(),
            (measuredWidth - itemSpacing * cos(arcAngle) * animProgress).toInt()
                .toFloat(),
            (touchY + 2 * itemSpacing - itemSpacing * cos(arcAngle)).toInt()
                .toFloat()
        )

        path.quadTo(
            measuredWidth.toFloat(),
            (touchY + 2 * itemSpacing).toFloat(),
            measuredWidth.toFloat(),
            (touchY + 3 * itemSpacing).toFloat()
        )

        // Closing the path joins the end back to the start along the right edge, so the fill
        // covers only the bulge.
        path.close()
        canvas.drawPath(path, paint)
    }


    private fun loadResources() {
        textColor = context.resources.getColor(R.color.iron)
        textSize = context.resources.getDimensionPixelSize(R.dimen.sp14)
        selectedTextColor = context.resources.getColor(R.color.white)
        selectedTextSize = context.resources.getDimensionPixelSize(R.dimen.sp16)
        bubbleTextColor = context.resources.getColor(R.color.white)
        bubbleTextSize = context.resources.getDimensionPixelSize(R.dimen.sp28)
        bubbleRadius = context.resources.getDimensionPixelSize(R.dimen.dp60)
        bubbleColor = context.resources.getColor(R.color.radical_red)
        itemSpacing = context.resources.getDimensionPixelSize(R.dimen.dp8)
        // verticalPadding is 1 px. The bar width is set to twice the normal text size in px.
        verticalPadding = 1
        width = textSize * 2
        paint.isAntiAlias = true
        // Starts with no selection, so the first draw shows only plain letters.
        selectedIndex = -1
    }

    /**
     * Reuses one animator. It cancels any running animation and clears old update listeners before
     * setting new values, so only one listener ever writes animProgress.
     */
    private fun animateTo(vararg values: Float) {
        if (animator == null) animator = ValueAnimator()
        animator?.let {
            it.cancel()
            it.setFloatValues(*values)
            it.removeAllUpdateListeners()
            it.addUpdateListener {
                animProgress = it.animatedValue as Float
                // The selection for a touch down happens here, when the reveal finishes. It uses
                // the same changed-row and in-range test as ACTION_MOVE, and logs instead when no
                // listener is set.
                if (animProgress == 1f) {
                    if (previousIndex != touchedIndex && touchedIndex in letters.indices) {
                        selectedIndex = touchedIndex
                        if (listener != null) {
                            listener!!.onLetterChanged(letters[selectedIndex]!!)
                        } else {
                            Logger.log("letterChange listener is null")
                        }
                    }
                }
                // Redraws on every animation frame so the bulge and bubble follow animProgress.
                invalidate()
            }
            it.start()
        }
    }
}
