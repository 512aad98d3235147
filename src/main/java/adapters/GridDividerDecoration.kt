/*
 * Paints solid dividers around the items of a two-column RecyclerView grid. getItemOffsets
 * reserves a gap around every item, and onDraw fills those gaps with dividerPaint beneath the
 * items. The gaps are filled only when the layout manager is a GridLayoutManager with exactly two
 * spans; in any other layout they stay blank.
 */
package adapters

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribeza.R
import com.bribeza.utils.ResourceUtils

class GridDividerDecoration(private val dividerSize: Int) : RecyclerView.ItemDecoration() {
    private val dividerPaint: Paint

    init {
        dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        dividerPaint.color = ResourceUtils.loadColor(R.color.clear_background)
        dividerPaint.style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 分割线大小
        outRect.bottom = dividerSize
        // Each side gets half a divider, so two neighbouring items add up to one full gap. With
        // dividerSize 10, every item gets 5 on the left, 5 on the right and 10 below.
        outRect.right = dividerSize / 2
        outRect.left = dividerSize / 2
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Saving and restoring the canvas leaves its state unchanged for the drawing that follows.
        c.save()
        // 提供的是网格布局
        if (parent.layoutManager is GridLayoutManager) {
            val layoutManager = parent.layoutManager as GridLayoutManager?
            // 一共多少列
            val spanCount = layoutManager!!.spanCount
            if (spanCount == 2) {
                drawGridDividers(c, parent)
            }
        }
        c.restore()
    }

    private fun drawGridDividers(canvas: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        (0 until childCount).forEach { index ->
            val view: View = parent.getChildAt(index)

            var params = view.layoutParams as RecyclerView.LayoutParams
            var startX = view.left
            var endX = view.right
            var startY = view.bottom + params.bottomMargin
            var endY = startY + dividerSize
            canvas.drawRect(
                startX.toFloat(),
                startY.toFloat(),
                endX.toFloat(),
                endY.toFloat(),
                dividerPaint
            )

            // 此布局是两列格式的
            // 收尾的分割线只需要画一边就行了，剩下的都需要画两边
            // 这里的 position 是按照原有的 view 位置绘制的
            val position = parent.getChildLayoutPosition(view)
            // Even layout positions sit in the left column, so only they get a strip from the
            // parent's left edge up to the view. The strip runs down through the bottom divider.
            if (position % 2 == 0) {
                startX = 0
                startY = view.top
                endX = view.left
                endY = view.bottom + dividerSize
                canvas.drawRect(
                    startX.toFloat(),
                    startY.toFloat(),
                    endX.toFloat(),
                    endY.toFloat(),
                    dividerPaint
                )
            }

            // 绘制后续，两边
            startX = view.right + params.rightMargin
            // Every item gets a strip dividerSize wide starting just past its right margin,
            // running down through the bottom divider.
            endX = startX + dividerSize
            startY = view.top
            endY = view.bottom + dividerSize
            canvas.drawRect(
                startX.toFloat(),
                startY.toFloat(),
                endX.toFloat(),
                endY.toFloat(),
                dividerPaint
            )
        }
    }

}
