package com.bribeza.widget

import android.content.Context
import android.util.AttributeSet
import com.coorchice.library.SuperTextView

/** The app's text view: a SuperTextView (corners, solid, stroke, state drawable). */
open class MyTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        SuperTextView(context, attrs, defStyleAttr)
