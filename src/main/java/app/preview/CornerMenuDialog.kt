/*
 * Builds a column of fixed-size menu rows and places it beside a reference point, preferring the
 * left side and above. The menu is animated outward from the corner nearest that point. addItem
 * and setLocation fill the item list and the location array, and bindView turns each item into an
 * 80x36dp row. It then rounds only the outer corners of the column and positions the container
 * last. Tapping a row runs its handler and dismisses the dialog, and tapping the root only
 * dismisses it.
 */
package app.preview

import android.animation.ValueAnimator
import android.content.Context
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.ViewUtils
import adapters.AppDialog

class CornerMenuDialog(context: Context) : BaseDialog(context) {

    private val items = ArrayList<MenuItem>()
    /**
     * positionView reads index 4 horizontally and index 5 for placement above. As fallbacks it
     * uses the midpoints of indices 0 and 2 and of indices 1 and 3.
     */
    private var location = intArrayOf(0, 0, 0, 0, 0, 0)

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.custom3dialog, null)
    }

    override fun bindView(layout: View, dialog: AppDialog) {
        layout.setOnClickListener { dismissOnClick(dialog, it) }
        val container = layout.findViewById<LinearLayout>(R.id.container)
        val itemLayoutParams = LinearLayout.LayoutParams(
            ResourceUtils.getPixelSize(R.dimen.dp_80),
            ResourceUtils.getPixelSize(R.dimen.dp_36)
        )
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        items.forEachIndexed { index, item ->
            val itemLayout = layoutInflater.inflate(R.layout.item_corner_menu_dialog, null)
            val itemText = itemLayout.findViewById<SuperTextView>(com.bribeza.R.id.content)
            if (item.checked) {
                itemText.setTextColor(ResourceUtils.loadColor(R.color.text_red))
            }
            // A nonzero depth (the text colour) overrides the danger red. A value of 0 means none was given.
            if (item.depth != 0) {
                itemText.setTextColor(item.depth)
            }
            if (item.width != 0) {
                itemText.setSolid(item.width)
            }
            if (item.height != -1) {
                val drawable = ResourceUtils.loadDrawable(item.height)
                val width = drawable.intrinsicWidth
                val height = drawable.intrinsicHeight
                // Scale the icon so its shorter side matches the standard icon size
                if (width > height) {
                    // A 48x24 icon with dp_12 at 36px and dp_16 at 48px becomes 72px wide with
                    // left padding 48 - 18 = 30px. This keeps it centred on the square-icon slot.
                    val drawableWidth = width * 1f / height * ResourceUtils.getPixelSize(R.dimen.dp_12)
                    itemText.setDrawableWidth(drawableWidth)
                    itemText.setDrawablePaddingLeft(
                        ResourceUtils.getPixelSize(R.dimen.dp_16) - (drawableWidth - ResourceUtils.getPixelSize(R.dimen.dp_12)) / 2)
                } else if (height > width) {
                    itemText.setDrawableHeight(height * 1f / width * ResourceUtils.getPixelSize(R.dimen.dp_12))
                }
                itemText.setPadding(ResourceUtils.getPixelSize(R.dimen.dp_8), 0, 0, 0)
                itemText.setDrawable(drawable)
                itemText.setShowState(true)
            } else {
                itemText.setShowState(false)
            }
            // Only the first and last items keep their rounded corners
            if (index == 0) {
                itemText.setRightTopCornerEnable(true)
                itemText.setLeftTopCornerEnable(true)
                if (index == items.size - 1) {
                    itemText.setRightBottomCornerEnable(true)
                    itemText.setLeftBottomCornerEnable(true)
                }
            } else {
                itemText.setRightTopCornerEnable(false)
                itemText.setLeftTopCornerEnable(false)
                if (index == items.size - 1) {
                    itemText.setRightBottomCornerEnable(true)
                    itemText.setLeftBottomCornerEnable(true)
                } else {
                    itemText.setCorner(0F)
                }
            }
            itemText.text = item.text
            itemText.setOnClickListener { onItemClick(item, dialog, it) }
            container.addView(itemLayout, itemLayoutParams)
        }

        // The container itself is laid out, so the fixed 80dp row width sets the menu width.
        positionView(location, container)
        container.invalidate()
    }

    fun addItem(item: MenuItem): CornerMenuDialog {
        this.items.add(item)
        return this
    }

    /**
     * The array is stored by reference, so the caller's array is read only when positioning runs.
     */
    fun setLocation(location: IntArray): CornerMenuDialog {
        this.location = location
        return this
    }

    // Places the menu beside the anchor and animates it growing out from the anchor
    private fun positionView(location: IntArray, holder: LinearLayout) {
        // Retry on the next frame until the view has been measured
        if (holder.measuredHeight == 0) {
            // Keeps reposting every ~16 ms while the container's measured height is 0.
            Choreographer.getInstance().postFrameCallbackDelayed({ positionView(location, holder) }, 16)
            return
        }

        val statusHeight = ViewUtils.getStatusBarHeight()
        val offset = ResourceUtils.getPixelSize(R.dimen.dp_12)
        val width = holder.measuredWidth
        val height = holder.measuredHeight
        val screenSize = ViewUtils.getScreenSize()
        val x: Int
        val y: Int
        val isLeft: Boolean
        val isTop: Boolean
        // Tries left of location[4] first, then right, each with a dp_12 gap. With width 240, gap
        // 36 and screen 1080, location[4] = 500 gives x = 224 (left) and 100 gives x = 136
        // (right). If neither fits, the menu starts at the midpoint of indices 0 and 2 and still
        // grows leftward.
        if (location[4] - width - offset >= 0) {
            x = location[4] - width - offset
            isLeft = true
        } else if (location[4] + width + offset < screenSize[0]) {
            x = location[4] + offset
            isLeft = false
        } else {
            x = (location[0] + location[2]) / 2
            isLeft = true
        }
        // The first choice ends the menu above location[5] less the status bar. Otherwise its
        // bottom sits at the midpoint m of indices 1 and 3. If that would push the top below 0, it
        // starts at y = 0 and is marked not-top.
        if (location[5] - height - statusHeight >= 0) {
            y = location[5] - height - statusHeight
            isTop = true
        } else if ((location[1] + location[3]) / 2 - height - statusHeight < 0) {
            y = 0
            isTop = false
        } else {
            y = (location[1] + location[3]) / 2 - height - statusHeight
            isTop = true
        }
        // isLeft pins the right edge, and otherwise the left edge is pinned; isTop pins the
        // bottom. When not top, the menu opens both ways from m. With m = 100 and height 300, top
        // and bottom both start at 100 and end at 0 and 300.
        val animator = ValueAnimator.ofFloat(0F, 0.15F, 0.85F, 1F).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                val left = if (isLeft) {
                    (x + width * (1 - value)).toInt()
                } else {
                    x
                }
                val right = if (isLeft) x + width else (x + width * value).toInt()
                val top = if (isTop) {
                    (y + height * (1 - value)).toInt()
                } else {
                    ((location[1] + location[3]) / 2 - ((location[1] + location[3]) / 2 - y) * value).toInt()
                }
                val bottom = if (isTop) {
                    y + height
                } else {
                    ((location[1] + location[3]) / 2 + (y + height - (location[1] + location[3]) / 2) * value).toInt()
                }
                holder.layout(left, top, right, bottom)
            }
        }
        animator.start()
    }

    private fun dismissOnClick(dialog: AppDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * The handler runs before dismissal, and a tap on the root outside any row only dismisses.
     */
    private fun onItemClick(item: MenuItem, dialog: AppDialog, view: View) {
        item.config.onClick(view)
        dialog.dismiss()
    }
}
