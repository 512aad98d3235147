/*
 * Tracks the window's visible height for a content view and resizes that view to match, calling an
 * optional listener when the height changes. Every global layout pass runs checkKeyboardState,
 * which compares the visible frame bottom, capped at fullHeight, with the last height seen.
 * fullHeight and previousHeight stay 0 until a frame callback about 100 ms after construction
 * records the view's measured height, so the cap only becomes useful after that.
 */
package com.bribeza.utils

import android.graphics.Rect
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup

class KeyboardVisibilityObserver(private val content: View, private val listener: KeyboardListener?) {

    private var previousHeight: Int = 0
    private var fullHeight: Int = 0
    private var layoutParams: ViewGroup.LayoutParams?

    companion object {
        fun attach(content: View): KeyboardVisibilityObserver {
            return attachWithListener(content, null)
        }

        fun attachWithListener(
            content: View,
            listener: KeyboardListener?
        ): KeyboardVisibilityObserver {
            return KeyboardVisibilityObserver(content, listener)
        }
    }

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener {
            checkKeyboardState()
        }
        layoutParams = content.layoutParams
        Choreographer.getInstance().postFrameCallbackDelayed({
            fullHeight = content.measuredHeight
            previousHeight = fullHeight
        }, 100)
    }


    /**
     *
     * @return 窗口的最大可显示高度
     */
    private fun computeVisibleHeight(): Int {
        val visibleRect = Rect()
        content.getWindowVisibleDisplayFrame(visibleRect)
        return visibleRect.bottom.coerceAtMost(fullHeight)
    }

    /**
     * Example: with fullHeight 1920, a frame bottom of 1100 is below previousHeight 1920, so
     * onKeyboardHidden is called and the view height becomes 1100. Growing back to 1920 calls
     * onKeyboardShown. An unchanged height returns early, which stops the loop from requestLayout
     * firing another layout pass.
     */
    private fun checkKeyboardState() {
        val newHeight = computeVisibleHeight()
        if (newHeight == previousHeight) {
            return
        }

        if (previousHeight > newHeight) {
            listener?.onKeyboardHidden()
        } else if (newHeight > previousHeight) {
            listener?.onKeyboardShown()
        }

        layoutParams!!.height = newHeight
        content.requestLayout()
        previousHeight = newHeight
    }

    interface KeyboardListener {
        fun onKeyboardShown()
        fun onKeyboardHidden()
    }
}
