package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseViewHolder
import adapters.Callback3
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.Subscription
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils

/**
 * One row of the subscription history: the number, its user count, the charge and the balance
 * after it. A cancelled subscription (type 2) can be tapped to subscribe again.
 */
class SubscriptionViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    fun bind(item: Subscription, listener: Callback3<Subscription>) {
        rootView.findViewById<TextView>(R.id.time).text = FormatUtils.utcToLocalString(item.createTime)
        rootView.findViewById<ImageView>(R.id.tagIcon).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.title).text = "(+" + item.telCode + ")" + item.number
        rootView.findViewById<TextView>(R.id.detail).text = item.count
        rootView.findViewById<TextView>(R.id.change).text = if (item.charge.startsWith("-"))
            "-$" + FormatUtils.formatFourDecimalsFromString(item.charge).substring(1)
        else "$" + FormatUtils.formatFourDecimalsFromString(item.charge)
        rootView.findViewById<TextView>(R.id.balance).text = ResourceUtils.loadString(R.string.label_balance) + ":\n$" +
                FormatUtils.formatFourDecimalsFromString(item.afterBalance)
        if (item.type == 2) {
            rootView.setOnClickListener { listener.onCallback(item) }
        } else {
            rootView.setOnClickListener(null)
        }
    }

    companion object {
        fun create(activity: BaseActivity): SubscriptionViewHolder {
            val root = LayoutInflater.from(activity).inflate(R.layout.list_item_billing_history, null)
            return SubscriptionViewHolder(activity, root)
        }
    }
}
