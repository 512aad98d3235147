/*
 * Builds a popup list of text rows and places it above a reference point with a grow-in animation.
 * Callers chain addItem and setLocation to fill the item list and the location array. Then
 * bindView inflates one row per item and positions the holder last. Rows are built only there, so
 * any item added after bindView has run is not shown. Tapping a row runs its handler and dismisses
 * the dialog, and tapping elsewhere on the root only dismisses it.
 */
package app.preview

import android.animation.ValueAnimator
import android.content.Context
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import adapters.AppDialog
import com.bribeza.R
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.ViewUtils
import com.bribeza.widget.MyTextView

class AnchorMenuDialog(context: Context) : BaseDialog(context) {

    private val items = ArrayList<MenuItem>()
    /**
     * Positioning reads only index 1 (vertical reference) and index 4 (horizontal centre). Left as
     * zeros, both clamps resolve to 0, so the menu lands in the top-left corner.
     */
    private var location = intArrayOf(0, 0, 0, 0, 0, 0)

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.custom2dialog, null)
    }

    override fun bindView(layout: View, dialog: AppDialog) {
        layout.setOnClickListener { dismissOnClick(dialog, it) }
        val container = layout.findViewById<LinearLayout>(R.id.container)
        // One params object is shared by every row: width wraps the text and height is fixed at
        // 48dp.
        val itemLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ResourceUtils.getPixelSize(R.dimen.dp_48)
        )
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        items.forEach { item ->
            val itemLayout = layoutInflater.inflate(R.layout.item_anchor_menu_dialog, null)
            val itemText = itemLayout.findViewById<MyTextView>(com.bribeza.R.id.content)
            if (item.checked) {
                itemText.setTextColor(ResourceUtils.loadColor(R.color.text_red))
            }
            // A nonzero depth (the text colour) overrides the danger red set above. A value of 0 means no
            // colour was given, so fully transparent text cannot be requested.
            if (item.depth != 0) {
                itemText.setTextColor(item.depth)
            }
            // A nonzero width is passed to setSolid, and 0 leaves the row's own fill.
            if (item.width != 0) {
                itemText.setSolid(item.width)
            }
            // A height (the icon) of -1 means the item has no icon.
            if (item.height != -1) {
                val drawable = ResourceUtils.loadDrawable(item.height)
                val width = drawable.intrinsicWidth
                val height = drawable.intrinsicHeight
                // Scale the icon so its shorter side matches the standard icon size
                if (width > height) {
                    // For a 48x24 icon with dp_12 at 36px and dp_16 at 48px, the width becomes
                    // 72px and the left padding 48 - (72 - 36) / 2 = 30px. The extra width is
                    // split evenly around the square-icon slot.
                    val drawableWidth = width * 1f / height * ResourceUtils.getPixelSize(R.dimen.dp_12)
                    itemText.setDrawableWidth(drawableWidth)
                    itemText.setDrawablePaddingLeft(
                        ResourceUtils.getPixelSize(R.dimen.dp_16) - (drawableWidth - ResourceUtils.getPixelSize(R.dimen.dp_12)) / 2)
                } else if (height > width) {
                    // Taller icons get a proportional height instead, and square icons get neither
                    // call.
                    itemText.setDrawableHeight(height * 1f / width * ResourceUtils.getPixelSize(R.dimen.dp_12))
                }
                itemText.setPadding(ResourceUtils.getPixelSize(R.dimen.dp_8), 0, 0, 0)
                itemText.setDrawable(drawable)
                itemText.setShowState(true)
            } else {
                itemText.setShowState(false)
            }
            itemText.text = item.text
            // The item's handler runs before the dialog is dismissed.
            itemText.setOnClickListener { onItemClick(item, dialog, it) }
            container.addView(itemLayout, itemLayoutParams)
        }

        positionView(location, layout.findViewById<FrameLayout>(R.id.holder))
        container.invalidate()
    }

    fun addItem(item: MenuItem): AnchorMenuDialog {
        this.items.add(item)
        return this
    }

    /**
     * The array is kept by reference, not copied, so changes the caller makes before positioning
     * runs are picked up.
     */
    fun setLocation(location: IntArray): AnchorMenuDialog {
        this.location = location
        return this
    }

    // Places the menu above the anchor and animates it growing from the bottom center
    private fun positionView(location: IntArray, holder: View) {
        // Retry on the next frame until the view has been measured
        if (holder.measuredHeight == 0) {
            // Reposts itself about every 16 ms for as long as the holder's measured height stays
            // 0.
            Choreographer.getInstance().postFrameCallbackDelayed({ positionView(location, holder) }, 16)
            return
        }

        val statusHeight = ViewUtils.getStatusBarHeight()
        val width = holder.measuredWidth
        val height = holder.measuredHeight
        val screenSize = ViewUtils.getScreenSize()
        var x = 0
        // The horizontal position is clamped to the screen. With width 200 on a 1080px screen,
        // location[4] = 50 gives x = 0, 1000 gives x = 800 (right edge on the reference), and 500
        // gives x = 400.
        if (location[4] - width / 2 < 0) {
            x = 0
        } else if (location[4] + width / 2 > screenSize[0]) {
            x = location[4] - width
        } else {
            x = location[4] - width / 2
        }
        var y = 0
        // For location[1] = 300, height 200 and status bar 60, y = 40. Any negative result is
        // clamped to 0, which lets the menu extend below the reference.
        if (location[1] - height - statusHeight < 0) {
            y = 0
        } else {
            y = location[1] - height - statusHeight
        }
        // The four keyframes are spread evenly over the run, so growth is slow at both ends. Each
        // frame lays the holder out directly, widening from its centre and rising from the fixed
        // bottom y + height. At value 0.5 with width 200, the bounds span x + 50 to x + 150.
        val animator = ValueAnimator.ofFloat(0F, 0.15F, 0.85F, 1F).apply {
            addUpdateListener { 
                val value = it.animatedValue as Float
                holder.layout(
                    (x + width / 2 - width * value / 2).toInt(),
                    (y + height * (1 - value)).toInt(),
                    (x + width / 2 + width * value / 2).toInt(),
                    y + height
                )
            }
        }
        animator.start()
    }

    private fun dismissOnClick(dialog: AppDialog, view: View) {
        dialog.dismiss()
    }

    private fun onItemClick(item: MenuItem, dialog: AppDialog, view: View) {
        item.config.onClick(view)
        dialog.dismiss()
    }
}
