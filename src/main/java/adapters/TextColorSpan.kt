/*
 * updateDrawState runs each time the spanned text is drawn and looks up both colours again at that
 * point, so the span stores only the resource ids.
 */
package adapters

import android.text.TextPaint
import android.text.style.CharacterStyle
import com.blankj.utilcode.util.ColorUtils

/** Colours a stretch of text: the text colour and the background colour, both colour resources. */
class TextColorSpan(private val textColorRes: Int, private val backgroundColorRes: Int) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        tp.color = ColorUtils.getColor(textColorRes)
        tp.bgColor = ColorUtils.getColor(backgroundColorRes)
    }
}
