/*
 * Binds one cell of a 12-position phone keypad grid and picks its label and handler by adapter
 * position. Positions 0–8 are digits 1–9 and position 10 is 0. Positions 9 and 11 are * and #, or
 * with singleTelCode an action key and a press-and-hold delete key. Labels are spannables whose
 * first character is large and dark and whose remainder is small and grey. The delete key drives a
 * Choreographer loop: ACTION_DOWN sets pressing and starts scheduleRepeat. Each round posts a
 * DeleteFrameCallback plus a delayed next round, and release clears pressing and removes both
 * pending callbacks.
 */
package com.bribeza.ui.viewHolder

import adapter.KeyPadAdapter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class KeyPadHolder(activity: BaseActivity, itemView: View, private val singleTelCode: Boolean): BaseViewHolder(activity, itemView) {

    companion object {
        fun create(baseActivity: BaseActivity, singleTelCode: Boolean): KeyPadHolder {
            return KeyPadHolder(
                baseActivity,
                View.inflate(baseActivity, R.layout.li_delegate_kp, null),
                singleTelCode
            )
        }
    }

    fun bind(position: Int, listener: KeyPadAdapter.KeyPadListener) {
        // Text and touch listener are reset first because holders are reused across positions. A
        // touch listener that returns false lets normal click handling proceed.
        rootView.findViewById<MyTextView>(R.id.text).text = ""
        rootView.findViewById<MyTextView>(R.id.text).setOnTouchListener { _, event ->
            false
        }
        // An empty click listener makes the root clickable, so taps outside the key text are
        // consumed without effect.
        rootView.setOnClickListener {
            // 点击位置不做处理
        }
        when (position) {
            0 -> {
                // The trailing spaces give key 1 a second line like the letter keys, so buildLabel
                // styles it the same way.
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("1\n  ")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 1))
            }
            1 -> {
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("2\nA B C")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 2))
            }
            2 -> {
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("3\nD E F")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 3))
            }
            3 -> {
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("4\nG H I")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 4))
            }
            4 -> {
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("5\nJ K L")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 5))
            }
            5 -> {
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("6\nM N O")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 6))
            }
            6 -> {
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("7\nP Q R S")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 7))
            }
            7 -> {
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("8\nT U V")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 8))
            }
            8 -> {
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("9\nW X Y Z")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 9))
            }
            9 -> {
                // In singleTelCode mode this key shows an icon and a caption, and its click calls
                // listener.onBackspace() through ActionClickListener.
                if (singleTelCode) {
                    rootView.findViewById<MyTextView>(R.id.text).setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.dp_cpa_2S).toFloat())
                    rootView.findViewById<MyTextView>(R.id.text).setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.dp_cpa_2S).toFloat())
                    rootView.findViewById<MyTextView>(R.id.text).setDrawable(ResourceUtils.loadDrawable(R.drawable.ic_keypad_call))
                    // The leading space fills the large first character, so the caption appears on
                    // the small grey second line.
                    rootView.findViewById<MyTextView>(R.id.text).text = buildLabel(" \n${ResourceUtils.loadString(R.string.new_kp_fly)}")
                    rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(ActionClickListener(listener))
                } else {
                    rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("*")
                    rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(SymbolClickListener(listener, "*"))
                }
            }
            10 -> {
                rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("0\n+")
                rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(DigitClickListener(listener, 0))
                // Long-press types + only in singleTelCode mode. Returning true consumes the long
                // press, so the click listener does not also send 0.
                if (singleTelCode) {
                    rootView.findViewById<MyTextView>(R.id.text).setOnLongClickListener { v ->
                        listener.onTextInput("+")
                        true
                    }
                }
            }
            11 -> {
                if (singleTelCode) {
                    rootView.findViewById<MyTextView>(R.id.text).setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.dp_cpa_3S).toFloat())
                    rootView.findViewById<MyTextView>(R.id.text).setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.dp_cpa_2S).toFloat())
                    rootView.findViewById<MyTextView>(R.id.text).setDrawable(ResourceUtils.loadDrawable(R.drawable.ic_keyboard_leave))
                    // One instance is created per bind, so the same object that is posted can also
                    // be removed on release.
                    val deleteCallback = DeleteFrameCallback(listener)
                    rootView.findViewById<MyTextView>(R.id.text).setOnTouchListener { _, event ->
                        when (event.action) {
                            // Returning true claims the gesture so later UP or CANCEL events
                            // arrive here. The first delete runs on the next frame and the second
                            // round follows after 300 ms.
                            MotionEvent.ACTION_DOWN -> {
                                pressing = true
                                scheduleRepeat(deleteCallback, 300)
                                return@setOnTouchListener true
                            }
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                                pressing = false
                                // First a delete that is posted but not yet run is dropped, then
                                // the pending next round, so no clear fires after release.
                                Choreographer.getInstance().removeFrameCallback(deleteCallback)
                                repeatCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
                                repeatCallback = null
                                return@setOnTouchListener true
                            }
                            else -> true
                        }
                    }
                } else {
                    rootView.findViewById<MyTextView>(R.id.text).text = buildLabel("#")
                    rootView.findViewById<MyTextView>(R.id.text).setOnClickListener(SymbolClickListener(listener, "#"))
                }
            }
        }
    }

    /**
     * True only between ACTION_DOWN and release on the delete key. scheduleRepeat stops
     * rescheduling once it is false.
     */
    private var pressing = false

    // The pending next round of the repeat loop, if any.
    private var repeatCallback: Choreographer.FrameCallback? = null

    // Repeats the delete while pressed, shortening the delay each round
    private fun scheduleRepeat(deleteCallback: DeleteFrameCallback, delay: Long) {
        // Each round multiplies the delay by 0.68 and truncates: 300, 204, 138, 93, 63, 42 ms and
        // so on. The delay reaches 0 after enough rounds, after which a delete is posted about
        // once per frame for as long as the key is held.
        if (pressing) {
            Choreographer.getInstance().postFrameCallback(deleteCallback)
            val next = Choreographer.FrameCallback {
                scheduleRepeat(deleteCallback, (delay * 0.68).toLong())
            }
            // Only the newest pending round is stored; earlier rounds have already run, so release
            // needs to cancel just this one.
            repeatCallback = next
            Choreographer.getInstance().postFrameCallbackDelayed(next, delay)
        }
    }

    /**
     * Span [0,1) gets the large size and dark colour. [1,length) gets the small size and grey
     * colour only for labels longer than one character. For example, "2\nA B C" renders "2" large
     * and dark and "\nA B C" small and grey, while "*" gets only the first pair.
     */
    private fun buildLabel(label: String): SpannableString {
        val spanEntity = SpannableString(label)
        spanEntity.setSpan(
            AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.sp_cpa_L)),
            0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        if (label.length > 1) {
            spanEntity.setSpan(
                AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.sp_cpa_S)),
                1, label.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        spanEntity.setSpan(
            ForegroundColorSpan(ResourceUtils.loadColor(R.color.textr_black)),
            0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        if (label.length > 1) {
            spanEntity.setSpan(
                ForegroundColorSpan(ResourceUtils.loadColor(R.color.gray_2_3_5)),
                1, label.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spanEntity
    }

    class ActionClickListener(private val listener: KeyPadAdapter.KeyPadListener) : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onBackspace()
        }
    }

    class DigitClickListener(private val listener: KeyPadAdapter.KeyPadListener, private val digit: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onKeyClick(digit)
        }
    }

    class SymbolClickListener(private val listener: KeyPadAdapter.KeyPadListener, private val symbolCode: String) : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onTextInput(symbolCode)
        }
    }

    /**
     * Each posted frame makes one call to listener.onClear(), so the number of clears equals the
     * number of rounds run while pressed.
     */
    class DeleteFrameCallback(private val listener: KeyPadAdapter.KeyPadListener): Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            listener.onClear()
        }
    }
}
