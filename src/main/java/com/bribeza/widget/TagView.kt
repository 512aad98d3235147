/*
 * Compound view that inflates a tag layout into itself and offers chainable setters that fill the
 * tag's background colour, set its label text and cap the label's width from a dimension resource.
 */
package com.bribeza.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.utils.ResourceUtils

class TagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val tag: SuperTextView
    private val tagName: TextView

    init {
        // Passing this with attachToRoot true makes the layout's children children of this
        // LinearLayout, so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_tag, this, true)
        tag = findViewById(R.id.tag)
        tagName = findViewById(R.id.tagName)
    }

    fun setSolidColor(color: Int): TagView {
        tag.setSolid(color)
        return this
    }

    fun setText(text: String?): TagView {
        tagName.text = text
        return this
    }

    /**
     * id is a dimension resource converted to pixels; a null id throws at the !! instead of being
     * ignored.
     */
    fun setMaxWidth(id: Int?): TagView {
        tagName.maxWidth = ResourceUtils.getPixelSize(id!!)
        return this
    }

}
