/*
 * Stores the raw screen position of each ACTION_DOWN before normal dispatch, so the position is
 * kept even if a listener consumes the touch. Move and up events leave it as it is, and it is 0
 * before any touch.
 */
package com.bribeza.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A MyTextView that remembers where it was last touched (raw screen coordinates), so a menu can
 * open at the touch point.
 */
open class OperationHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        MyTextView(context, attrs, defStyleAttr) {
    var touchX = 0
        private set
    var touchY = 0
        private set

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchX = event.rawX.toInt()
            touchY = event.rawY.toInt()
        }
        return super.dispatchTouchEvent(event)
    }
}
