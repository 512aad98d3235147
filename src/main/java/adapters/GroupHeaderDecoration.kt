/*
 * Draws grouped-list headers for a RecyclerView, asking a SectionCallback per adapter position
 * whether a group starts there and which sticky title applies. getItemOffsets opens headerHeight
 * of space above the first item of a group, or one pixel above any other item. onDraw fills that
 * space with a gradient header and title, or draws a thin divider line. onDrawOver paints a header
 * pinned to the top, which the next header pushes upward. All passes share one Paint, one
 * text-bounds Rect and one lazily built gradient, so the color and shader are set before each
 * draw.
 */
package adapters

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribeza.R
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.ViewUtils

class GroupHeaderDecoration(private val decoration: SectionCallback) :
    RecyclerView.ItemDecoration() {

    private val headerHeight: Int = ResourceUtils.getPixelSize(R.dimen.list_header_height)
    private val textSize: Int = ResourceUtils.getPixelSize(R.dimen.text_size_body)
    private val headerColor: Int = ResourceUtils.loadColor(R.color.group_header_bg)
    private val textColor = ResourceUtils.loadColor(R.color.text_regular)
    private val dividerColor = ResourceUtils.loadColor(R.color.divider_line_grey)
    private val textMarginStart: Int = ResourceUtils.getPixelSize(R.dimen.margin_horizontal)

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Built on the first draw from the parent's measured width, then reused by both draw passes,
     * so it keeps that first width.
     */
    private var gradient : LinearGradient? = null
    private val textBounds = Rect()

    init {
        paint.textSize = textSize.toFloat()
        paint.strokeWidth = 1f
    }

    /**
     * 设置偏移，为 header 的填充预留空间
     * 实际上，它也是计算元素大小所使用的方法
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val groupId = position.toLong()
        // A view with no adapter position (-1) keeps the offsets the superclass set.
        if(groupId == -1L) return

        if(decoration.getGroupTitle(position) != null){
            outRect.top = headerHeight
        } else {
            // One pixel leaves room for the divider line that onDraw draws at view.top - 0.5.
            outRect.top = 1
        }
    }



    override fun onDraw(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        (0 until childCount).forEach { index ->
            val view = parent.getChildAt(index) ?: return@forEach
            val position = parent.getChildAdapterPosition(view)
            if(position == -1) return@forEach
            val title: String? = decoration.getGroupTitle(position)

            if(title == null) {
                paint.color = dividerColor
                c.drawLine(
                    textMarginStart.toFloat(),
                    view.top - 0.5f,
                    view.right.toFloat(),
                    view.top - 0.5f,
                    paint
                )
            } else {
                paint.color = headerColor

                if(gradient == null) {
                    gradient = LinearGradient(
                        0f,
                        0f,
                        parent.measuredWidth.toFloat(),
                        0f,
                        Color.parseColor("#DBDBDB"),
                        Color.parseColor(ResourceUtils.loadString(R.color.group_header_gradient_end)),
                        Shader.TileMode.CLAMP
                    )
                }
                paint.shader = gradient

                c.drawRect(
                    Rect(
                        view.left,
                        view.top - headerHeight,
                        view.right,
                        view.top
                    ),
                    paint
                )
                // The shader is cleared so the title text and any later divider lines draw in a
                // plain color instead of the gradient.
                paint.shader = null

                ViewUtils.measureTextBounds(title!!, paint, textBounds)
                paint.color = textColor
                // The baseline centers the text in the header band. With headerHeight 40, view.top
                // 100, bounds height 20 and bounds bottom 4, it lands at 100 - 20 + 10 - 4 = 86.
                c.drawText(
                    title,
                    textMarginStart.toFloat(),
                    (view.top - headerHeight/2 + textBounds.height()/2 - textBounds.bottom).toFloat(),
                    paint
                )
            }
        }

    }

    /**
     * 通常调用 onDrawOver() 来在渲染结果之上绘制内容。
     * 为了在渲染结果之下绘制内容（比如，背景色），改为实现 onDraw()。
     */
    override fun onDrawOver(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.onDrawOver(c, parent, state)
        if(parent.getChildCount() == 0) return

        val view = parent.getChildAt(0) ?: return

        val position = parent.getChildAdapterPosition(view)
        if (position == -1) return
        // 可以在这里改变 header 的颜色
        paint.color = headerColor

        // The pinned title comes from the first visible child. Nothing is drawn when
        // FormatUtils.isEmpty reports the title empty.
        val title = decoration.getStickyTitle(position)
        if(FormatUtils.isEmpty(title)) return

        val left: Int = view.getLeft()
        val right: Int = view.getRight()
        // 这是我们的魔法，当新的 header 开始进入到视线中时，把之前的 header 往上推
        var top = 0
        // When the first child's bottom rises above headerHeight, the pinned header moves up with
        // it. With headerHeight 40 and bottom 25, top becomes -15 and the header spans -15 to 25.
        // isStickyBlocked keeps the header at 0 instead.
        if (parent.getChildCount() > 1 && !decoration.isStickyBlocked(position)) {
            if (view.getBottom() < headerHeight) {
                top = view.getBottom() - headerHeight
            }
        }
        if(gradient == null) {
            gradient = LinearGradient(
                0f,
                0f,
                parent.measuredWidth.toFloat(),
                0f,
                Color.parseColor("#DBDBDB"),
                Color.parseColor(ResourceUtils.loadString(R.color.group_header_gradient_end)),
                Shader.TileMode.CLAMP
            )
        }

        paint.shader = gradient
        c.drawRect(
            Rect(
                left,
                top,
                right,
                top + headerHeight
            ),
            paint
        )
        paint.shader = null
        ViewUtils.measureTextBounds(title!!, paint, textBounds)
        paint.color = textColor
        c.drawText(
            title,
            textMarginStart.toFloat(),
            (top + headerHeight / 2 + textBounds.height() / 2 - textBounds.bottom).toFloat(),
            paint
        )
    }


    /**
     * Answers per adapter position: getGroupTitle is non-null where a header belongs,
     * getStickyTitle gives the pinned title, and isStickyBlocked stops the push-up.
     */
    interface SectionCallback {
        fun isStickyBlocked(position: Int): Boolean
        fun getGroupTitle(position: Int): String?
        fun getStickyTitle(position: Int): String?
    }
}
