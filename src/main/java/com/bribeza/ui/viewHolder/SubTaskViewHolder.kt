/*
 * Fills a detail row for one sub-task. create inflates item_task_detail_layout with no parent.
 * bind writes the caller name, the recipient, the charge, the local update time and a status icon
 * with its label, looking each view up by id on every call.
 */
package com.bribeza.ui.viewHolder

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseViewHolder
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SubTaskVO
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import app.text.KeywordMatcher

class SubTaskViewHolder(activity: BaseActivity, itemView: View): BaseViewHolder(activity, itemView) {
    companion object Factory {
        fun create(activity: BaseActivity): SubTaskViewHolder {
            return SubTaskViewHolder(
                activity,
                LayoutInflater.from(activity).inflate(
                    R.layout.item_task_detail_layout,
                    null
                )
            )
        }
    }

    fun bind(it: SubTaskVO) {
        LogUtils.w(it)
        with(rootView) {
            findViewById<TextView>(R.id.callerName).text = it.callerName
            // A "+" is always prefixed to the stored value, e.g. 15551234567 shows as
            // +15551234567.
            findViewById<TextView>(R.id.to).text = "+${it.to}"
            // The recipient is bold when KeywordMatcher.matches accepts the caller name and normal
            // otherwise. Both branches set the typeface, so a reused row never keeps the previous
            // weight.
            if (KeywordMatcher.matches(it.callerName)) {
                findViewById<TextView>(R.id.to).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                findViewById<TextView>(R.id.to).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            // The charge is concatenated after a dollar sign in its string form, e.g. a charge of
            // 0.05 reads "$0.05".
            findViewById<TextView>(R.id.charge).text = "$" + it.charge
            findViewById<TextView>(R.id.date).text =
                FormatUtils.utcToLocalString(it.updateTime)
            // Status is matched on its string form, so a numeric 2 selects the "2" branch. 0 shows
            // queue with a red corner, 1 delivered with green, 2 failed with orange and 3 invite
            // with yellow. Any other value sets neither icon nor label, so what the layout or an
            // earlier bind showed stays on screen.
            when (it.status.toString()) {
                "0" -> {
                    findViewById<ImageView>(R.id.state_img).setImageDrawable(
                        ResourceUtils.loadDrawable(
                            R.drawable.icon_red_corner
                        )
                    )
                    findViewById<TextView>(R.id.state_text).text =
                        ResourceUtils.loadString(R.string.queue)
                }
                "1" -> {
                    findViewById<ImageView>(R.id.state_img).setImageDrawable(
                        ResourceUtils.loadDrawable(
                            R.drawable.icon_green_corner
                        )
                    )
                    findViewById<TextView>(R.id.state_text).text =
                        ResourceUtils.loadString(R.string.delivered)
                }
                "2" -> {
                    findViewById<ImageView>(R.id.state_img).setImageDrawable(
                        ResourceUtils.loadDrawable(
                            R.drawable.icon_orange_corner
                        )
                    )
                    findViewById<TextView>(R.id.state_text).text =
                        ResourceUtils.loadString(R.string.failed)
                }
                "3" -> {
                    findViewById<ImageView>(R.id.state_img).setImageDrawable(
                        ResourceUtils.loadDrawable(
                            R.drawable.icon_yellow_corner
                        )
                    )
                    findViewById<TextView>(R.id.state_text).text =
                        ResourceUtils.loadString(R.string.invite)
                }
            }
        }
    }
}
