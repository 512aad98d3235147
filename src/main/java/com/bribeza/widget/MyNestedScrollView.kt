/*
 * A flag, true by default, gates the normal interception; when it is false, the view never takes a
 * gesture from its children.
 */
package com.bribeza.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView that can be told not to take touches from its children (a popup's content
 * that scrolls by itself).
 */
class MyNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        NestedScrollView(context, attrs, defStyleAttr) {
    private var interceptTouchEvent = true

    fun setInterceptTouchEvent(intercept: Boolean) {
        interceptTouchEvent = intercept
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The && short-circuits, so with the flag off the parent's drag tracking is skipped
        // entirely.
        return interceptTouchEvent && super.onInterceptTouchEvent(ev)
    }
}
