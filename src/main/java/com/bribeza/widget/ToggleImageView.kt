package com.bribeza.widget

import adapters.Callback
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that toggles between two states on each tap: 1 (on, the start state) and 2 (off).
 * The view is selected in state 2, so a selector drawable shows the state. A tap tells the
 * callback whether the view is now in state 2; setOn/setOff and turnOn/turnOff change the state
 * without telling it.
 */
class ToggleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    var currentState = STATE_ON
        private set

    private var callback: Callback<in Boolean>? = null

    init {
        setOnClickListener {
            applyState(if (currentState == STATE_ON) STATE_OFF else STATE_ON)
            callback?.call(currentState == STATE_OFF)
        }
    }

    fun setOnClickCallback(callback: Callback<in Boolean>) {
        this.callback = callback
    }

    fun setOn() = applyState(STATE_ON)

    fun setOff() = applyState(STATE_OFF)

    fun turnOn() = applyState(STATE_ON)

    fun turnOff() = applyState(STATE_OFF)

    private fun applyState(state: Int) {
        currentState = state
        isSelected = state == STATE_OFF
    }

    companion object {
        const val STATE_ON = 1
        const val STATE_OFF = 2
    }
}
