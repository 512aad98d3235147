/*
 * Binds one call-record row. bind fills the name, a one-character badge, a duration line and a
 * time from a ContactEntry, then wires share, tap and long-press on the row's views to a
 * CallRecordListener. The holder keeps no state beyond its inflated view, so each bind rewrites
 * every text, icon and color it sets and replaces all three handlers. A rebound row therefore
 * keeps nothing from its previous entry in those fields. Share and tap go straight to the
 * listener; the long press first opens a corner menu whose one item forwards a delete request.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.account.ContactEntry
import app.base.BaseViewHolder
import app.preview.CornerMenuDialog
import app.preview.MenuItem
import adapters.ViewClickListener
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder

class CallRecordViewHolder(activity: BaseActivity, itemView: View): BaseViewHolder(activity, itemView) {
    private fun onShareClick(listener: CallRecordListener, view: View) {
        listener.onShareRequested()
    }

    /**
     * Only an OperationHolder opens the menu, because the menu is anchored with that view's touchX
     * and touchY. Any other view returns false, so the long press is reported as unhandled.
     */
    private fun onFaceLongClick(listener: CallRecordListener, v: View): Boolean {
            if(v is OperationHolder) {
                val location = intArrayOf(0, 0)
                v.getLocationInWindow(location)
                // The anchor array holds left, top, right and bottom in window coordinates, then
                // the touch point. For example, a 200x80 view at (10, 300) gives 10, 300, 210, 380
                // followed by the touch position.
                val dialog = CornerMenuDialog(activity)
                    .setLocation(intArrayOf(
                        location[0], location[1],
                        location[0] + v.measuredWidth, location[1] + v.measuredHeight,
                        v.touchX,v.touchY
                    ))
                dialog.addItem(
                        MenuItem(R.string.record_delete, object : ViewClickListener {
                            override fun onClick(v: View) {
                                listener.onDeleteRequested()
                            }
                        }, true)
                    )
                dialog.show().show()
                return true
            }
            return false
    }

    private fun onFaceClick(listener: CallRecordListener, it: View) {
        listener.onItemClicked()
    }

    fun bind(data: ContactEntry, isFriend: Boolean, listener: CallRecordListener) {
        // When userAgent equals the text of scheme followed by port, the row shows only the
        // number. For example, scheme "1", port "5551234" and userAgent "15551234" give
        // "(+1)5551234" with a "#" badge. Otherwise userAgent is put in front of the number.
        if(data.userAgent == data.scheme + data.port) {
            mItemView.findViewById<TextView>(R.id.name).text = "(+" + data.scheme + ")" + data.port
            mItemView.findViewById<SuperTextView>(R.id.tagTV).text = "#"
        } else {
            mItemView.findViewById<TextView>(R.id.name).text = data.userAgent + " (+" + data.scheme + ")" + data.port
            // The empty check keeps the badge from reading the first character of an empty
            // userAgent.
            if(FormatUtils.isEmpty(data.userAgent)) {
                mItemView.findViewById<SuperTextView>(R.id.tagTV).text = "#"
            } else {
                mItemView.findViewById<SuperTextView>(R.id.tagTV).text = "" + data.userAgent[0]
            }
        }
        // Both branches set both the label and the icon, so a rebound row never keeps the other
        // state's icon.
        if(data.enabled) {
            mItemView.findViewById<TextView>(R.id.callTag).text = ResourceUtils.loadString(R.string.duration)
            mItemView.findViewById<SuperTextView>(R.id.during).setDrawable(R.drawable.record_list_duration_left)
        } else {
            mItemView.findViewById<TextView>(R.id.callTag).text = ResourceUtils.loadString(R.string.dur)
            mItemView.findViewById<SuperTextView>(R.id.during).setDrawable(R.drawable.record_list_duration_left_close)
        }
        // "{value}" in call_rate_tag is replaced by the record length (accountId) formatted with seconds.
        mItemView.findViewById<SuperTextView>(R.id.during).text = ResourceUtils.loadString(R.string.call_rate_tag).replace("{value}", FormatUtils.formatDurationWithSeconds(data.accountId))
        mItemView.findViewById<TextView>(R.id.time).text = data.callerId

        if(isFriend) {
            mItemView.findViewById<MyTextView>(R.id.face).setBackgroundColor(ResourceUtils.loadColor(R.color.faceAndNumberColor))
        } else {
            mItemView.findViewById<MyTextView>(R.id.face).setBackgroundColor(ResourceUtils.loadColor(R.color.record_follow_face))
        }

        // Handlers are reset on every bind so they capture the listener passed this time.
        mItemView.findViewById<MyTextView>(R.id.share).setOnClickListener { onShareClick(listener, it) }
        mItemView.findViewById<MyTextView>(R.id.face).setOnLongClickListener { onFaceLongClick(listener, it) }
        mItemView.findViewById<MyTextView>(R.id.face).setOnClickListener { onFaceClick(listener, it) }
    }

    /**
     * None of the callbacks receives the entry, so the implementer must already know which record
     * the holder was bound to.
     */
    interface CallRecordListener {
        fun onShareRequested()
        fun onDeleteRequested()
        fun onItemClicked()
    }

    companion object {
        /**
         * The view is inflated with no parent, so the root's XML layout parameters are not applied
         * at inflation; whatever adds the view supplies them.
         */
        fun create(activity: BaseActivity): CallRecordViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.record_item_layout, null)
            return CallRecordViewHolder(activity, view)
        }
    }
}
