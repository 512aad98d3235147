package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.base.BaseViewHolder
import adapters.Callback2
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SmsVO
import com.bribeza.utils.FormatUtils
import com.bribeza.widget.MyTextView

/**
 * One row of the SMS history: direction, the other party, the text, the charge and the time.
 */
class SmsViewHolder2(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    fun bind(sms: SmsVO, listener: Callback2<SmsVO>) {
        val incoming = sms.direction == "in"
        rootView.findViewById<MyTextView>(R.id.callTag).text = sms.direction
        rootView.findViewById<TextView>(R.id.name).text = if (incoming) sms.from else sms.to
        rootView.findViewById<TextView>(R.id.number).text = if (incoming) sms.to else sms.from
        rootView.findViewById<TextView>(R.id.content).text = sms.text
        rootView.findViewById<TextView>(R.id.content2).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.price).text = "$" + FormatUtils.formatFiveDecimals(sms.charge.toFloat())
        rootView.findViewById<TextView>(R.id.time).text = FormatUtils.utcToLocalString(sms.createTime)
    }

    companion object {
        fun create(activity: BaseActivity): SmsViewHolder2 {
            return SmsViewHolder2(activity, LayoutInflater.from(activity).inflate(R.layout.item_call_history, null))
        }
    }
}
