/*
 * Fills one conversation row in an SMS inbox from an SmsVO: an avatar letter and color, the
 * sender's name and number, the message preview, the receiving number, a relative time and an
 * unread badge. Rows fall into three cases: a system notice, a sender with no saved contact, and a
 * known contact. Each case sets the avatar and name views differently. Every bind resets styles
 * that a reused row might still carry from an earlier message. Tapping the row hides the badge and
 * opens ChatRoomActivity for that message.
 */
package com.bribeza.ui.viewHolder

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import adapters.SmsClickListener
import app.base.BaseViewHolder
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SmsVO
import com.bribeza.ui.activity.ChatRoomActivity
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyNoSpaceTextView
import com.bribeza.widget.OperationHolder
import app.log.Logger

@SuppressLint("SetTextI18n")
class SmsViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {


    fun bind(sms: SmsVO, listener: SmsClickListener<SmsVO>) {
        LogUtils.w(sms)
        // The notice styling is cleared first, because only the system-notice branch turns it back
        // on. Without this, a reused row could keep the notice styling.
        rootView.findViewById<SuperTextView>(R.id.titleBg).setShowState(false)
        rootView.findViewById<SuperTextView>(R.id.titleBg).setDrawableAsBackground(false)
        if (sms.isSystemNotice == "YES") {
            rootView.findViewById<SuperTextView>(R.id.titleBg).setShowState(true)
            rootView.findViewById<SuperTextView>(R.id.titleBg).setDrawableAsBackground(true)
            rootView.findViewById<SuperTextView>(R.id.titleBg).setSolid(ResourceUtils.loadColor(R.color.brand_main))
            rootView.findViewById<MyNoSpaceTextView>(R.id.title).setText("")
            rootView.findViewById<TextView>(R.id.name)
                    .setText(ResourceUtils.loadString(R.string.system_notice_name))
            rootView.findViewById<TextView>(R.id.phone).setVisibility(View.GONE)
        } else {
            // An empty contact name or an empty contact id both count as an unknown sender. The
            // avatar shows "#", and the name view shows the raw number, with "(+code)" only when a
            // tel code exists.
            if (FormatUtils.isEmpty(sms.contactName) || FormatUtils.isEmpty(sms.contactId)) {
                rootView.findViewById<SuperTextView>(R.id.titleBg)
                        .setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
                rootView.findViewById<MyNoSpaceTextView>(R.id.title).setText("#")
                if (FormatUtils.isEmpty(sms.fromTelCode)) {
                    rootView.findViewById<TextView>(R.id.name).setText(sms.fromPhone)
                } else {
                    rootView.findViewById<TextView>(R.id.name)
                            .setText("(+" + sms.fromTelCode + ")" + sms.fromPhone)
                }
                rootView.findViewById<TextView>(R.id.phone).setVisibility(View.GONE)
            } else {
                // Any failure here drops to the catch, which resets the avatar to the default
                // background and "#". This includes the require(false) raised for a missing avatar
                // color and a color string that Color.parseColor rejects.
                try {
                    if (FormatUtils.isEmpty(sms.avatarColor)) {
                        require(false) { "no tag color" }
                    }
                    val title = sms.contactName[0].toString()
                    rootView.findViewById<MyNoSpaceTextView>(R.id.title).setText(title)
                    val color = Color.parseColor(sms.avatarColor)
                    rootView.findViewById<SuperTextView>(R.id.titleBg).setSolid(color)
                } catch (e: Exception) {
                    Logger.d(e)
                    rootView.findViewById<SuperTextView>(R.id.titleBg)
                            .setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
                    rootView.findViewById<MyNoSpaceTextView>(R.id.title).setText("#")
                }
                // For a known contact, the name goes in the name view and the number moves to the
                // phone view.
                rootView.findViewById<TextView>(R.id.name).setText(sms.contactName)
                rootView.findViewById<TextView>(R.id.phone).setVisibility(View.VISIBLE)
                if (FormatUtils.isEmpty(sms.fromTelCode)) {
                    rootView.findViewById<TextView>(R.id.phone).setText(sms.fromPhone)
                } else {
                    rootView.findViewById<TextView>(R.id.phone)
                            .setText("(+" + sms.fromTelCode + ")" + sms.fromPhone)
                }
            }
        }
        rootView.findViewById<TextView>(R.id.brief).setText(sms.text)
        // The "to" label is added only for outgoing messages.
        val prefix = if (sms.direction == "out") ResourceUtils.loadString(R.string.label_to) else ""
        // This avoids repeating the number when the source name is the number itself. For example,
        // with toTelCode "1", toPhone "5550100" and sourceName "15550100", the text is
        // "(+1)5550100"; with sourceName "Work", it is "Work (+1)5550100".
        if (FormatUtils.isEmpty(sms.toTelCode)) {
            if (sms.sourceName == sms.toPhone) {
                rootView.findViewById<TextView>(R.id.numberName).setText(prefix + sms.sourceName)
            } else {
                rootView.findViewById<TextView>(R.id.numberName).setText(prefix + sms.sourceName + " " + sms.toPhone)
            }
        } else {
            if (sms.sourceName == sms.toTelCode + sms.toPhone) {
                rootView.findViewById<TextView>(R.id.numberName).setText(prefix + "(+" + sms.toTelCode + ")" + sms.toPhone)
            } else {
                rootView.findViewById<TextView>(R.id.numberName)
                        .setText(prefix + sms.sourceName + " (+" + sms.toTelCode + ")" + sms.toPhone)
            }
        }

        // The stored date string is parsed to milliseconds and then formatted as a relative date
        // or time.
        val time = FormatUtils.formatSmartDateTime(FormatUtils.parseDateToMillis(sms.date))

        rootView.findViewById<TextView>(R.id.time).setText(time)
        // Unread rows get a bold name and phone with strong text color. Read rows restore the
        // default typeface and the regular or grey colors. Both branches set all four text views.
        if (sms.newMessageCount == 0) {
            rootView.findViewById<TextView>(R.id.newMessage).setVisibility(View.GONE)
            rootView.findViewById<TextView>(R.id.name).setTypeface(Typeface.DEFAULT)
            rootView.findViewById<TextView>(R.id.name)
                    .setTextColor(ResourceUtils.loadColor(R.color.text_regular))
            rootView.findViewById<TextView>(R.id.phone).setTypeface(Typeface.DEFAULT)
            rootView.findViewById<TextView>(R.id.phone)
                    .setTextColor(ResourceUtils.loadColor(R.color.text_secondary_grey))
            rootView.findViewById<TextView>(R.id.brief)
                    .setTextColor(ResourceUtils.loadColor(R.color.text_secondary_grey))
            rootView.findViewById<TextView>(R.id.numberName)
                    .setTextColor(ResourceUtils.loadColor(R.color.text_secondary_grey))
        } else {
            rootView.findViewById<TextView>(R.id.newMessage).setVisibility(View.VISIBLE)
            rootView.findViewById<TextView>(R.id.newMessage)
                    .setText(if (sms.newMessageCount > 99) "99" else sms.newMessageCount.toString())
            rootView.findViewById<TextView>(R.id.name).setTypeface(Typeface.DEFAULT_BOLD)
            rootView.findViewById<TextView>(R.id.name)
                    .setTextColor(ResourceUtils.loadColor(R.color.text_strong))
            rootView.findViewById<TextView>(R.id.phone).setTypeface(Typeface.DEFAULT_BOLD)
            rootView.findViewById<TextView>(R.id.phone)
                    .setTextColor(ResourceUtils.loadColor(R.color.text_strong))
            rootView.findViewById<TextView>(R.id.brief)
                    .setTextColor(ResourceUtils.loadColor(R.color.text_strong))
            rootView.findViewById<TextView>(R.id.numberName)
                    .setTextColor(ResourceUtils.loadColor(R.color.text_strong))
        }

        // The handler captures this holder and this sms, so each bind replaces the previous row's
        // target.
        rootView.findViewById<OperationHolder>(R.id.face).setOnClickListener { view -> onSmsClick(this@SmsViewHolder, sms, view) }
    }

    companion object {
        private fun onSmsClick(holder: SmsViewHolder, sms: SmsVO, view: View) {
            // The badge is hidden only in the view before the chat opens. Nothing here changes
            // sms.newMessageCount, so a later bind sets the badge again from the data.
            if (holder.rootView.findViewById<TextView>(R.id.newMessage).getVisibility() == View.VISIBLE) {
                holder.rootView.findViewById<TextView>(R.id.newMessage).setVisibility(View.GONE)
            }
            ChatRoomActivity.start(holder.activity, sms)
        }

        fun create(activity: BaseActivity): SmsViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_sms_conversation, null)
            return SmsViewHolder(activity, itemView)
        }
    }
}
