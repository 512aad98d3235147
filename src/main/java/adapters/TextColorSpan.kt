package adapters

import android.text.TextPaint
import android.text.style.CharacterStyle
import com.bribeza.utils.ResourceUtils

/** Colours a stretch of text: the text colour and the background colour, both colour resources. */
class TextColorSpan(private val textColorRes: Int, private val backgroundColorRes: Int) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        tp.color = ResourceUtils.loadColor(textColorRes)
        tp.bgColor = ResourceUtils.loadColor(backgroundColorRes)
    }
}
