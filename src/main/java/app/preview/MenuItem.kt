package app.preview

import adapters.ViewClickListener
import com.bribeza.utils.ResourceUtils

/**
 * Omitted values default to height -1 and to depth and width 0.
 */
class MenuItem {
    val config: ViewClickListener
    val text: String
    var checked: Boolean = false
    val depth: Int
    val width:Int
    val height:Int

    /** The click handler, as the menu dialogs call it. */
    val listener: ViewClickListener get() = config
    /** A checked item is the menu's danger entry (red text). */
    val isDanger: Boolean get() = checked
    /** Text and background colours (0: the dialog's own) and icon (-1: none) of the entry. */
    var textColor: Int = 0
    var solidColor: Int = 0
    var iconRes: Int = -1

    constructor(resId: Int, config: ViewClickListener) : this(resId, config, -1)

    constructor(resId: Int, config: ViewClickListener, height: Int) : this(resId, config, false, height)

    constructor(resId: Int, config: ViewClickListener, checked: Boolean) : this(resId, config, checked, -1)


    constructor(resId: Int, config: ViewClickListener, checked: Boolean, height: Int) : this(resId, config, checked, 0, 0,height)

    /**
     * The label is resolved from resId here, once, when the item is built.
     */
    constructor(resId: Int, config: ViewClickListener, checked: Boolean, depth: Int, width:Int, height: Int) {
        this.text = ResourceUtils.loadString(resId)
        this.config = config
        this.checked = checked
        this.depth = depth
        this.width=width
        this.height=height
    }

}
