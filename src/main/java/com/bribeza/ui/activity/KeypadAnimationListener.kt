/*
 * Drives the visibility side of the keypad transition that OutCallActivity.toggleKeypad animates.
 * When showing, the keypad and its hide button become visible as the animation starts, so the
 * fade-in can be seen. When hiding, they are removed only when it ends, so the fade-out can
 * finish. Both paths swap the number line between the typed digits and the activity's stored
 * number span.
 */
package com.bribeza.ui.activity

import android.animation.Animator
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bribeza.R
import com.bribeza.utils.FormatUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView

import adapters.EmptyAnimatorListener

class KeypadAnimationListener(private val show: Boolean, private val activity: OutCallActivity) : EmptyAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        if (!show) {
            activity.findViewById<MyTextView>(R.id.hide_keyPad).visibility = View.GONE
            activity.findViewById<MyRecyclerView>(R.id.keypad_layout).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tellNumber).text = activity.getNumberSpan()
            // The second line is brought back only when it holds text, so an empty one stays
            // hidden instead of leaving a blank row.
            if (!TextUtils.isEmpty(activity.findViewById<TextView>(R.id.tellNumber2).text) &&
                activity.findViewById<TextView>(R.id.tellNumber2).visibility == View.GONE
            )
                activity.findViewById<TextView>(R.id.tellNumber2).visibility = View.VISIBLE
        }
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        if (show) {
            activity.findViewById<MyTextView>(R.id.hide_keyPad).visibility = View.VISIBLE
            activity.findViewById<MyRecyclerView>(R.id.keypad_layout).visibility = View.VISIBLE
            // With nothing typed yet, the number line keeps its current text and the second line
            // is left as it was.
            if (!FormatUtils.isEmpty(activity.currentNumber)) {
                activity.findViewById<TextView>(R.id.tellNumber).text = activity.currentNumber
                activity.findViewById<TextView>(R.id.tellNumber2).visibility = View.GONE
            }
        }
    }
}
