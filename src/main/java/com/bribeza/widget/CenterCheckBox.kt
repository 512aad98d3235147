/*
 * Sets CENTER gravity once, after the layout attributes are applied, so any gravity given in XML
 * is replaced.
 */
package com.bribeza.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/** A check box whose box is centred in the view. */
class CenterCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatCheckBox(context, attrs) {
    init {
        gravity = android.view.Gravity.CENTER
    }
}
