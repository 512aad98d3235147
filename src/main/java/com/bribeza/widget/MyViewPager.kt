/*
 * addListener only forwards both arguments to setPageTransformer and replaces any earlier
 * transformer; reverseDrawingOrder true draws later pages first.
 */
package com.bribeza.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The app's ViewPager; addListener sets the transformer that draws the pages as cards. */
class MyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    fun addListener(reverseDrawingOrder: Boolean, transformer: PageTransformer) {
        setPageTransformer(reverseDrawingOrder, transformer)
    }
}
