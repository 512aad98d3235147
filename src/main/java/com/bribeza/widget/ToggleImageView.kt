/*
 * currentState is written only by applyState. Every public call goes through it, and so does the
 * tap listener set up at construction.
 */
package com.bribeza.widget

import adapters.Callback
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that flips between state 1 (the start) and state 2 on each tap, and tells the
 * callback whether it is now in state 2 (shown, checked). The view is selected while on, so a
 * selector drawable shows it. turnOn/check move it to state 2 on; turnOff/uncheck to state 1
 * off. setOn/setOff serve the settings switch, whose own click handler reads state 1 as on:
 * setOn moves to state 1 on, setOff to state 2 off. None of these calls the callback.
 */
class ToggleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    var currentState = 1
        private set

    private var callback: Callback<in Boolean>? = null

    init {
        setOnClickListener {
            // The state and the selection are each flipped from their own current values, not from
            // each other: from setOn's state 1 and selected, a tap gives state 2 and not selected,
            // and the callback gets true.
            applyState(if (currentState == 1) 2 else 1, !isSelected)
            // The callback runs after the change, so it sees the new state; without a callback, a
            // tap only flips the view.
            callback?.call(currentState == 2)
        }
    }

    fun setOnClickCallback(callback: Callback<in Boolean>) {
        this.callback = callback
    }

    fun turnOn() = applyState(2, true)

    fun turnOff() = applyState(1, false)

    fun check() = applyState(2, true)

    fun uncheck() = applyState(1, false)

    fun setOn() = applyState(1, true)

    fun setOff() = applyState(2, false)

    private fun applyState(state: Int, on: Boolean) {
        currentState = state
        isSelected = on
    }
}
