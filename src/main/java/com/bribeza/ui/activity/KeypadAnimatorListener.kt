/*
 * Finishes the keypad show and hide transitions started by InCallActivity.animateKeypad. When
 * showing, it makes the keypad visible at the start and swaps in dialedNumber. When hiding, it
 * removes the keypad at the end and restores firstLine and the second caller line. Changing
 * visibility at opposite ends keeps the keypad views on screen for the whole fade in both
 * directions.
 */
package com.bribeza.ui.activity

import android.animation.Animator
import android.text.TextUtils
import android.view.View
import com.bribeza.utils.FormatUtils
import adapters.EmptyAnimatorListener
import kotlinx.android.synthetic.main.activity_in_call.*

internal class KeypadAnimatorListener(private val show: Boolean, private val activity: InCallActivity) : EmptyAnimatorListener()
{

    override fun onAnimationEnd(animation: Animator)
    {
        super.onAnimationEnd(animation)
        if (show.not())
        {
            activity.hide_keyPad.visibility = View.GONE
            activity.keypad_layout.visibility = View.GONE
            activity.tellNumber.text = activity.firstLine
            // The second line comes back only if it has text and is currently hidden.
            if (TextUtils.isEmpty(activity.tellNumber2.text).not() && activity.tellNumber2.visibility == View.GONE)
                activity.tellNumber2.visibility = View.VISIBLE

        }
    }

    override fun onAnimationStart(animation: Animator)
    {
        super.onAnimationStart(animation)
        if (show)
        {
            activity.hide_keyPad.visibility = View.VISIBLE
            activity.keypad_layout.visibility = View.VISIBLE
            // With nothing typed yet, the caller text stays in tellNumber.
            if (FormatUtils.isEmpty(activity.dialedNumber).not())
            {
                activity.tellNumber.text = activity.dialedNumber
                activity.tellNumber2.visibility = View.GONE

            }

        }
    }


}
