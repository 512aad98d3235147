/*
 * Renders one phone number's details: the number with its country code, a suspended tag, supported
 * features, plan usage, a change-plan action, a free-trial notice and the next payment date.
 * create inflates the row layout. bind then fills every view from a NumberDetailVO in one pass.
 * Visibility is set in both branches of each condition, so a reused holder does not keep the
 * previous item's state.
 */
package com.bribeza.ui.viewHolder

import adapters.ViewClickListener
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.NumberDetailVO
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class NumberPropertyViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    companion object {
        fun create(activity: BaseActivity): NumberPropertyViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_property_view, null)
            return NumberPropertyViewHolder(activity, view)
        }
    }

    private fun onChangePlanClick(l: ViewClickListener, v: View) {
        l.onClick(v)
    }

    fun bind(data: NumberDetailVO, l: ViewClickListener, editable: Boolean) {
        val telCode = data.number.telCode
        // Drops the leading telCode characters from the full number. For example, telCode "1" and
        // number "15551234567" give sub "5551234567" and the text "(+1)5551234567". substring
        // throws if the number is shorter than telCode.
        val sub = data.number.number.substring(data.number.telCode.length)
        val phoneNumber = "(+$telCode)$sub"
        rootView.findViewById<TextView>(R.id.phoneNumber).text = phoneNumber

        // Only status 1 hides the suspended tag; any other status shows it.
        if (data.number.status == 1) {
            rootView.findViewById<SuperTextView>(R.id.suspendedTag).visibility = View.GONE
        } else {
            rootView.findViewById<SuperTextView>(R.id.suspendedTag).visibility = View.VISIBLE
        }

        val features: List<String> = data.number.features
        val sbFeatures = StringBuffer()
        for (index in 0 until features.size) {
            val feature = features[index]
            var featureStr = ""
            // Feature names other than "SMS", "Call" and "MMS" leave featureStr empty, so the
            // check below skips them.
            when (feature) {
                "SMS" -> featureStr = ResourceUtils.loadString(R.string.text_sms)
                "Call" -> featureStr = ResourceUtils.loadString(R.string.text_call)
                "MMS" -> featureStr = ResourceUtils.loadString(R.string.text_mms)
            }
            if (FormatUtils.isEmpty(featureStr)) {
                continue
            }
            // A separator goes before each kept feature except the one at index 0, so ["SMS",
            // "Call"] becomes the two localized strings joined by ", ".
            if (index != 0) {
                sbFeatures.append(", ")
            }
            sbFeatures.append(featureStr)
        }
        rootView.findViewById<TextView>(R.id.features).text = sbFeatures
        val sbPlan = StringBuffer()
        // Fills the {value1}/{value2} placeholders in the resource templates. The first line uses
        // count and monthRent, and the second uses usedCount and count.
        sbPlan.append(ResourceUtils.loadString(R.string.number_count).replace("{value1}", data.number.count.toString()).replace("{value2}", data.number.monthRent.toString())).append("\n")
        sbPlan.append(ResourceUtils.loadString(R.string.number_count_used).replace("{value1}", data.number.usedCount.toString()).replace("{value2}", data.number.count.toString()))
        rootView.findViewById<TextView>(R.id.plan).text = sbPlan

        // The change-plan control is shown and clickable only when editable; otherwise it is
        // removed from the layout.
        if (editable) {
            rootView.findViewById<MyTextView>(R.id.changePlan).visibility = View.VISIBLE;
            rootView.findViewById<MyTextView>(R.id.changePlan).setOnClickListener {
                onChangePlanClick(l, it)
            }
        } else {
            rootView.findViewById<MyTextView>(R.id.changePlan).visibility = View.GONE
        }

        // The trial notice appears only when freeTrial is 1 and the status is 1, with {value}
        // replaced by the remaining days.
        if (data.number.freeTrial == 1 && data.number.status == 1) {
            rootView.findViewById<SuperTextView>(R.id.notice).visibility = View.VISIBLE
            rootView.findViewById<SuperTextView>(R.id.notice).text = ResourceUtils.loadString(R.string.free_trial_remain).replace("{value}", data.number.days.toString())
            rootView.findViewById<SuperTextView>(R.id.notice).setShowState(true)
        } else {
            rootView.findViewById<SuperTextView>(R.id.notice).visibility = View.GONE
        }
        rootView.findViewById<TextView>(R.id.next_payment_dut).text = data.number.nextPaymentDate
    }
}
