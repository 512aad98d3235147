/*
 * Fills a campaign task row. create inflates item_task_layout with no parent. bind writes the
 * campaign name, local update time, a recipient summary, the sender line, a coloured status badge
 * and the message text, then routes row taps to the caller's Callback with the bound task.
 */
package com.bribeza.ui.viewHolder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import adapters.Callback
import app.base.BaseViewHolder
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.TaskVO
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils

class TaskViewHolder(activity: BaseActivity, itemView: View): BaseViewHolder(activity, itemView) {
    companion object Factory {
        fun create(activity: BaseActivity): TaskViewHolder {
            return TaskViewHolder(
                activity,
                LayoutInflater.from(activity).inflate(
                    R.layout.item_task_layout,
                    null
                )
            )
        }
    }

    /**
     * Only the bound task is passed on to the callback.
     */
    private fun dispatchClick(onClickCallback: Callback<TaskVO>,vo: TaskVO, view: View) {
        onClickCallback.call(vo)
    }

    /**
     * Lint's SetTextI18n check is silenced because several texts below are built by concatenation.
     */
    @SuppressLint("SetTextI18n")
    fun bind(it: TaskVO, onClickCallback: Callback<TaskVO>) {
        LogUtils.w(it)
        with(rootView) {
            findViewById<TextView>(R.id.group_name).text = it.campaignName
            findViewById<TextView>(R.id.date).text =
                FormatUtils.utcToLocalString(it.updateTime)
            // Prefix every comma-separated number with '+'
            val toList = it.to.replace(",", ",+").let { "+$it" }
            // This reads as the to label, the count, the customers label, then the bracketed list,
            // e.g. count 2 gives "<to> 2 <customers>(+123,+456)".
            findViewById<TextView>(R.id.to).text = "${ResourceUtils.loadString(R.string.to)} ${it.count} ${
                ResourceUtils.loadString(R.string.customers)
            }($toList)"
            // When the number's name equals the number itself, the name is dropped so the number
            // is not shown twice. Otherwise the line is the from label, the name, then the number
            // with a "+".
            if (it.numberName == it.from) {
                findViewById<TextView>(R.id.from).text = ResourceUtils.loadString(R.string.from) + " +${it.from}"
            } else {
                findViewById<TextView>(R.id.from).text =
                    ResourceUtils.loadString(R.string.from) + " ${it.numberName} +${it.from}"
            }
            // Statuses 1 (sending) and 4 (stopped by the server, still polled) read delivering,
            // 3 (all finished) reads all delivered. Any other value leaves the state text and
            // colour from the layout or an earlier bind.
            when (it.status) {
                1 -> {
                    findViewById<SuperTextView>(R.id.state).text = ResourceUtils.loadString(R.string.delivering)
                    findViewById<SuperTextView>(R.id.state).solid = ResourceUtils.loadColor(R.color.green)
                }
                // Status 2 shows the failed label on the alert colour.
                2 -> {
                    findViewById<SuperTextView>(R.id.state).text = ResourceUtils.loadString(R.string.deliver_failed)
                    findViewById<SuperTextView>(R.id.state).solid = ResourceUtils.loadColor(R.color.alert_normal)
                }
                3 -> {
                    findViewById<SuperTextView>(R.id.state).text = ResourceUtils.loadString(R.string.all_delivered)
                    findViewById<SuperTextView>(R.id.state).solid = ResourceUtils.loadColor(R.color.black)
                }
                4 -> {
                    findViewById<SuperTextView>(R.id.state).text = ResourceUtils.loadString(R.string.delivering)
                    findViewById<SuperTextView>(R.id.state).solid = ResourceUtils.loadColor(R.color.green)
                }
            }
            // The message body is prefixed with the localised message label and a colon.
            findViewById<TextView>(R.id.msg).text = ResourceUtils.loadString(R.string.message) + ": " + it.text

            // The listener is replaced on every bind and captures this task, so a reused row
            // reports the task it currently shows.
            setOnClickListener { view ->
                dispatchClick(onClickCallback, it, view)
            }
        }
    }
}
