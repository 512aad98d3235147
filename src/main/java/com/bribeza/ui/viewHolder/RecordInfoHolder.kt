/*
 * Binds a call-record row with several parts: a name with tel code and number, and a one-letter
 * badge coloured from the record's tag colour. It also shows the time, a count filled into a
 * string template, and a tap target that opens the personal recording list for the record. The
 * name's maximum width is set only after the time view has been measured, so the name and time fit
 * on one screen width.
 */
package com.bribeza.ui.viewHolder

import app.log.Logger
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Choreographer
import android.view.View
import android.widget.TextView
import app.base.BaseViewHolder
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.RecordInfoVO
import com.bribeza.ui.activity.PersonalRecordingListActivity
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.ViewUtils
import com.bribeza.widget.MyNoSpaceTextView
import com.bribeza.widget.MyTextView

class RecordInfoHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    companion object {

        fun create(baseActivity: BaseActivity): RecordInfoHolder {
            return RecordInfoHolder(
                baseActivity,
                View.inflate(baseActivity, R.layout.record_info_layout, null)
            )
        }
    }

    // Waits until the time view is measured before limiting the name width
    private fun updateNameWidth() {
        // measuredWidth stays 0 until the view has been laid out. The method polls every 30 ms
        // through Choreographer until it is non-zero, with no retry limit.
        if (rootView.findViewById<TextView>(R.id.time).measuredWidth == 0) {
            Choreographer.getInstance().postFrameCallbackDelayed(
                {
                    updateNameWidth()
                },
                30
            )
        } else {
            // For example, a 1080 px screen, a 200 px time view and a 48 px space give the name a
            // maximum width of 832 px.
            rootView.findViewById<TextView>(R.id.name).maxWidth =
                ViewUtils.getScreenSize()[0] -
                        rootView.findViewById<TextView>(R.id.time).measuredWidth -
                        ResourceUtils.getPixelSize(R.dimen.space_cpa_X)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(bean: RecordInfoVO) {
        LogUtils.w(bean)
        // Reset for reused holders, so the previous record's computed width is not applied before
        // updateNameWidth recalculates it.
        rootView.findViewById<TextView>(R.id.name).maxWidth = 0
        rootView.findViewById<TextView>(R.id.time).text = bean.time
        // With no name the badge shows "#"; otherwise it shows the name's first character.
        if (FormatUtils.isEmpty(bean.name)) {
            rootView.findViewById<TextView>(R.id.name).text = "(+${bean.telCode})${bean.nummber}"
            rootView.findViewById<MyNoSpaceTextView>(R.id.tagTV).text = "#"
        } else {
            rootView.findViewById<TextView>(R.id.name).text = "${bean.name} (+${bean.telCode})${bean.nummber}"
            rootView.findViewById<MyNoSpaceTextView>(R.id.tagTV).text = bean.name.substring(0, 1)
        }

        // Only the first entry of the "||,||"-separated list is used. An invalid entry makes
        // parseColor throw, and the catch logs the error and falls back to the blue resource.
        val tagColorGroup = bean.tagColor.split("||,||")
        try {
            if (tagColorGroup.isEmpty()) {
                throw IllegalArgumentException("RecordInfoViewHolder no tag color")
            }
            val targetColor = Color.parseColor(tagColorGroup[0])
            rootView.findViewById<SuperTextView>(R.id.tagTVBg).setSolid(targetColor)
        } catch (e: Exception) {
            Logger.logError(e)
            rootView.findViewById<SuperTextView>(R.id.tagTVBg).setSolid(
                ResourceUtils.loadColor(R.color.blue_E1E)
            )
        }

        // The count is inserted by replacing the literal {value} placeholder in the string
        // resource.
        rootView.findViewById<TextView>(R.id.count).text = ResourceUtils.loadString(R.string.rd_record_count_formatter)
            .replace("{value}", "${bean.count}")
        updateNameWidth()

        rootView.findViewById<MyTextView>(R.id.face).setOnClickListener {
            PersonalRecordingListActivity.start(activity, bean)
        }

    }
}
