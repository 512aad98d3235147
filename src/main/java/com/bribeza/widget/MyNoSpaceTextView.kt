/*
 * The padding is turned off once at construction, after the layout attributes are applied, so an
 * includeFontPadding given in XML has no effect.
 */
package com.bribeza.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view without the font's extra top and bottom padding, so short labels sit tight. */
class MyNoSpaceTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        includeFontPadding = false
    }
}
