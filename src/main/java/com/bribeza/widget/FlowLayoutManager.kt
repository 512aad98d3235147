/*
 * A RecyclerView layout manager that places items left to right and wraps to a new row when the
 * next item would exceed the width inside the padding. Each row's height is its tallest item, and
 * shorter items are moved down to sit vertically centred in it. Each layout pass measures every
 * adapter position, records a frame per position and a FlowLine per row. It then attaches only the
 * rows that overlap the visible area and reports the total row height to the listener when that
 * height changes.
 */
package com.bribeza.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import kotlin.math.max

class FlowLayoutManager(private val listener: OnContentHeightChangeListener) : RecyclerView.LayoutManager() {
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var availableWidth = 0
    private var contentHeight = 0
    private var lastContentHeight = 0

    /**
     * Rebuilt from scratch on every layout pass, in top-to-bottom row order.
     */
    private val lines: MutableList<FlowLine> = ArrayList()
    /**
     * Frame rectangles indexed by adapter position, reallocated to itemCount on each pass.
     */
    private lateinit var mAllItemFrames: Array<Rect?>

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // An empty adapter scraps any attached views and lays out nothing.
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            return
        }

        if (childCount == 0 && state.isPreLayout) {
            return
        }
        detachAndScrapAttachedViews(recycler)

        // The padding and available width are read here, only when no child is attached.
        if (childCount == 0) {
            paddingLeft = getPaddingLeft()
            paddingRight = getPaddingRight()
            paddingTop = getPaddingTop()
            availableWidth = getWidth() - paddingLeft - paddingRight
        }

        contentHeight = 0
        lines.clear()
        mAllItemFrames = arrayOfNulls(itemCount)

        var i: Int
        var line: FlowLine = FlowLine()
        var lineWidth = 0
        var top = paddingTop
        var maxLineHeight = 0

        removeAllViews()
        i = 0
        val n = itemCount
        while (i < n) {
            val view = recycler.getViewForPosition(i)
            measureChildWithMargins(view, 0, 0)
            val width = getDecoratedMeasuredWidth(view)
            val height = getDecoratedMeasuredHeight(view)
            // An item stays on the current row if it fits exactly or with room to spare. With
            // availableWidth 300 and a row already 250 wide, a 60-wide item (310) wraps. An item
            // wider than availableWidth always starts a new row; if it is the first item, an empty
            // row of height 0 is recorded first.
            if (lineWidth + width <= availableWidth) {
                //item layout
                var offset = 0
                val rect: Rect = mAllItemFrames[i] ?: Rect().also {
                    mAllItemFrames[i] = it
                }

                offset = paddingLeft + (lineWidth)
                rect[offset, top, offset + width] = top + height
                lineWidth += width
                maxLineHeight = max(maxLineHeight, height)

                line.addItem(FlowItem(height, view, rect))
                // The row's top and height are updated as each item joins, so the height tracks
                // the tallest item so far.
                line.top = top.toFloat()
                line.height = maxLineHeight.toFloat()
            } else { //start a new line
                finishLine(line)
                line = FlowLine()

                // The next row starts below the previous row's tallest item, and that height is
                // added to contentHeight.
                top += maxLineHeight
                contentHeight += maxLineHeight

                lineWidth = width
                maxLineHeight = height

                //new Line layout new item
                val rect = Rect()
                val offset = paddingLeft
                rect[offset, top, offset + width] = top + height
                mAllItemFrames[i] = rect
                line.addItem(FlowItem(height, view, rect))
                line.top = top.toFloat()
                line.height = height.toFloat()
            }
            // The last item closes its row and adds that row's height. Rows 40 and 30 tall give
            // contentHeight 70; top padding is not counted.
            if (i == itemCount - 1) { //last line
                finishLine(line)
                contentHeight += maxLineHeight
            }
            ++i
        }

        layoutVisibleRows(recycler, state)

        if (lastContentHeight != contentHeight) {
            listener.onContentHeightChanged(contentHeight)
        }
        lastContentHeight = contentHeight
    }

    /**
     * Moves shorter items down to centre them in the row: top = line.top + (line.height −
     * item.height)/2. In a row at 0 with height 40, a 20-tall item goes to top 10. The tallest
     * items already sit at line.top and are left as they are.
     */
    private fun finishLine(line: FlowLine) {
        var item: FlowItem
        var j = 0
        val n1 = line.items.size
        while (j < n1) {
            item = line.items[j]
            val view: View = item.view
            val position = getPosition(view)
            val frame: Rect = mAllItemFrames[position] ?: Rect().also {
                mAllItemFrames[position] = it
            }
            if (frame.top < line.top + (line.height - item.height) / 2f) {
                frame[frame.left, (line.top + (line.height - item.height) / 2.0F).toInt(), frame.right] =
                    (line.top + (line.height - item.height) / 2f + getDecoratedMeasuredHeight(view)).toInt()
                item.rect = frame
            }
            ++j
        }
        lines.add(line)
    }

    private fun layoutVisibleRows(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Pre-layout places nothing; the frames computed above are used only for the real layout.
        if (state.isPreLayout) {
            return
        }

        //可见区域
        val visibleRect = Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom())
        //可见行
        var line: FlowLine
        var item: FlowItem
        var i = 0
        val n = lines.size
        while (i < n) {
            line = lines[i]
            // A line is laid out only if it overlaps the visible rect vertically; lines outside it
            // have their views passed with the recycler to removeAndRecycleView.
            if (visibleRect.bottom > line.top && visibleRect.top < line.top + line.height) { //可见
                var j = 0
                val n1 = line.items.size
                while (j < n1) {
                    item = line.items[j]
                    val view = item.view
                    // Each visible view is measured again before it is attached and placed at its
                    // stored frame.
                    measureChildWithMargins(view, 0,0)
                    addView(view) //add to rv
                    val rect = item.rect
                    layoutDecoratedWithMargins(view, rect.left, rect.top, rect.right, rect.bottom)
                    ++j
                }
            } else {
                var j = 0
                val n1 = line.items.size
                while (j < n1) {
                    item = line.items[j]
                    removeAndRecycleView(item.view, recycler)
                    ++j
                }
            }
            ++i
        }
    }

    interface OnContentHeightChangeListener {
        fun onContentHeightChanged(contentHeight: Int)
    }

    /**
     * top and height are in pixels. height is the tallest item on the row.
     */
    inner class FlowLine {
        var top = 0f

        var height = 0f

        val items: MutableList<FlowItem> = ArrayList()


        fun addItem(item: FlowItem) {
            items.add(item)
        }

    }

    /**
     * height is the item's decorated measured height. rect is the same object stored in
     * mAllItemFrames and is adjusted in place by finishLine.
     */
    inner class FlowItem(val height: Int, val view: View, var rect: Rect) {
    }

    init {
        // Lets RecyclerView size itself by running this layout during measurement.
        isAutoMeasureEnabled = true
    }
}
