/*
 * Fills one call-history row from a Call and turns a tap on the row into an EventBus CallEvent.
 * The direction check in bind drives most of the choices: the tag, which number is the remote
 * party, which number is described as the local line, and which number and country code the click
 * posts. The charge text depends on call.type, and types 1 and 2 add a second, styled label line
 * under the amount. Rows come from create, which inflates item_call_history without a parent.
 */
package com.bribeza.ui.viewHolder

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import app.base.BaseViewHolder
import adapters.Callback2
import adapters.TextColorSpan
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.Call
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import events.CallEvent
import kotlinx.android.synthetic.main.item_call_history.view.*
import org.greenrobot.eventbus.EventBus

class CallHistoryViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    fun bind(call: Call, listener: Callback2<Call>) {
        // Any direction other than exactly "in", including null, is treated as outgoing.
        val incoming = call.direction == "in"
        if (incoming) {
            mItemView.callTag.text = ResourceUtils.loadString(R.string.call_tag_incoming)
            mItemView.callTag.setDrawable(R.mipmap.icon_incoming_call)
        } else {
            mItemView.callTag.text = ResourceUtils.loadString(R.string.call_tag_outgoing)
            mItemView.callTag.setDrawable(R.mipmap.icon_outgoing_call)
        }
        // Without a caller name, the remote number becomes the title and the separate number line
        // is hidden. With a name, the name is the title and the number shows below it.
        if (FormatUtils.isEmpty(call.callerName)) {
            mItemView.name.text = if (incoming) call.srcNum else call.destNum
            mItemView.number.visibility = View.GONE
        } else {
            mItemView.name.text = call.callerName
            mItemView.number.visibility = View.VISIBLE
            mItemView.number.text = if (incoming) call.srcNum else call.destNum
        }
        // Type 0 shows only the amount, "$" followed by the five-decimal form of charge. Types
        // other than 0, 1 and 2 do not write the price view here.
        if (call.type == 0) {
            mItemView.price.text = "$" + FormatUtils.formatFiveDecimalsFromString(call.charge.toString())
        } else if (call.type == 1) {
            mItemView.price.gravity = Gravity.CENTER
            mItemView.price.setLineSpacing(ResourceUtils.getPixelSize(R.dimen.spacing_tiny).toFloat(), 1.2f)
            val freeStr = ResourceUtils.loadString(R.string.call_label_free_call)
            // Builds "$<charge>\n<label>". The two spans run from the label's first index to the
            // end, so only the label gets the badge colours and the caption size.
            val text = StringBuffer("$").append(FormatUtils.formatFiveDecimalsFromString(call.charge.toString())).append("\n").append(freeStr).toString()
            val suffixSpanStr2 = SpannableString(text)
            suffixSpanStr2.setSpan(TextColorSpan(R.color.call_label_badge, R.color.pure_white), text.indexOf(freeStr), text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            suffixSpanStr2.setSpan(
                    AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.text_size_caption)),
                    text.indexOf(freeStr), text.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            mItemView.price.text = suffixSpanStr2
        } else if (call.type == 2) {
            mItemView.price.gravity = Gravity.CENTER
            mItemView.price.setLineSpacing(ResourceUtils.getPixelSize(R.dimen.spacing_tiny).toFloat(), 1.2f)
            // Same layout as the free-call branch; only the label string differs.
            val freeStr = ResourceUtils.loadString(R.string.call_label_free_minutes)
            val text = StringBuffer("$").append(FormatUtils.formatFiveDecimalsFromString(call.charge.toString())).append("\n").append(freeStr).toString()
            val suffixSpanStr2 = SpannableString(text)
            suffixSpanStr2.setSpan(TextColorSpan(R.color.call_label_badge, R.color.pure_white), text.indexOf(freeStr), text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            suffixSpanStr2.setSpan(
                    AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.text_size_caption)),
                    text.indexOf(freeStr), text.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            mItemView.price.text = suffixSpanStr2
        }
        // bilingTime is converted from UTC to local display text.
        mItemView.time.text = FormatUtils.utcToLocalString(call.bilingTime)
        val str = ResourceUtils.loadString(if (incoming) R.string.call_info_received_on else R.string.call_info_called_from)
        val info = StringBuffer(str)
        info.append(" ")
        // The local line is the destination number for incoming calls and the source number for
        // outgoing ones.
        val num = if (incoming) call.destNum else call.srcNum
        // Strips "(+" and ")" before comparing, so a num of "(+1)5551234" becomes "15551234" and
        // matches a numberName of "15551234". On a match only the name is printed; otherwise the
        // name is followed by the number.
        if (call.numberName.equals(num.replace("(+", "").replace(")", ""))) {
            info.append(call.numberName)
            info.append("\n")
        } else {
            info.append(call.numberName)
            info.append(" ")
            info.append(num)
            info.append("\n")
        }
        info.append(ResourceUtils.loadString(R.string.call_info_duration)).append(": ")
                .append(FormatUtils.formatDurationWithSeconds(call.billingDuration * 1000L))
        mItemView.content.text = info.toString()
        // The member line is shown only when memberName is non-empty and is hidden otherwise.
        if (!FormatUtils.isEmpty(call.memberName)) {
            mItemView.content2.visibility = View.VISIBLE
            mItemView.content2.text = ResourceUtils.loadString(R.string.call_info_member) + ":" + call.memberName
        } else {
            mItemView.content2.visibility = View.GONE
        }

        // The click listener is replaced on every bind, so a reused row posts the call it
        // currently shows.
        mItemView.holder.setOnClickListener {
            postCallEvent(incoming, call, it)
        }
    }

    /**
     * Posts to the default EventBus: incoming calls send the caller's srcNum and srcCountryCode,
     * outgoing calls send destNum and destCountryCode.
     */
    private fun postCallEvent(incoming: Boolean, call: Call, it: View) {
        when {
            incoming -> {
                val event = CallEvent(call.srcNum, call.srcCountryCode)
                EventBus.getDefault().post(event)
            }
            else -> {
                val event = CallEvent(call.destNum, call.destCountryCode)
                EventBus.getDefault().post(event)
            }
        }
    }

    companion object {

        fun create(activity: BaseActivity): CallHistoryViewHolder {
            return CallHistoryViewHolder(
                    activity,
                    LayoutInflater.from(activity).inflate(R.layout.item_call_history, null)
            )
        }
    }
}
