/*
 * Renders one recent-call entry: an avatar letter and colour, a name, the address, the time, the
 * duration or outcome, and a lock icon. It also routes the row's interactions to an
 * OperationAdapter.OperationListener. bind fills the views and attaches click, long-click and
 * add-contact handlers that capture the bound item. A tap redials by passing the number part of
 * the address to the listener. A long press hands the row's OperationHolder to the listener.
 * Adding a contact opens a popup after the login guard, and the listener is told to dismiss once
 * the popup reports a non-empty result.
 */
package com.bribeza.ui.viewHolder

import adapter.OperationAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.base.BaseViewHolder
import app.account.UserProfile as RecentVO
import app.message.UserSettingsPrefs
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.UserSettingsInfo
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.LoginGuard
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder
import com.bribeza.widget.customPopupWindowBuilder.strategy.UnknownContactPopup
import dialogs.CustomPopupWindow

/**
 * mListener receives redial confirmations, long-press actions and the dismiss after a contact is
 * added.
 */
class RecentCallViewHolder(activity: BaseActivity, itemView: View, private val mListener: OperationAdapter.OperationListener) : BaseViewHolder(activity, itemView) {

    companion object {
        fun create(activity: BaseActivity, listener: OperationAdapter.OperationListener): RecentCallViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_recent_call_layout, null)
            return RecentCallViewHolder(activity = activity, itemView = view, mListener = listener)
        }
    }

    /**
     * Expects an address such as "(+44) 7700900123". Splitting on a space gives the number as
     * split[1], and an address with no space does nothing. If the stored selected country differs
     * from the item's region, the region is saved first and onConfirm gets false as its second
     * argument; otherwise it gets true.
     */
    private fun onRecentClick(recentVO: RecentVO, v: View) {
        val callee = recentVO.address
        val split = callee.split(" ")
        if (split.size <= 1) {
            return
        } else {
            val userSettingsInfo: UserSettingsInfo = UserSettingsPrefs.getUserSettingsInfo()

            if (userSettingsInfo.MY_SELECT_COUNTRY != recentVO.region) {
                userSettingsInfo.MY_SELECT_COUNTRY = recentVO.region
                UserSettingsPrefs.saveUserSettingsInfo(userSettingsInfo)
                mListener.onConfirm(split[1], false, false)
            } else {
                mListener.onConfirm(split[1], true, false)
            }
        }


    }

    /**
     * Returning true consumes the long press, so the row's click handler does not also fire.
     */
    private fun onRecentLongClick(recentVO: RecentVO, v: View): Boolean {
        val holder = rootView.findViewById<OperationHolder>(R.id.holder)
        mListener.onItemAction(holder, recentVO)
        return true
    }

    private fun onAddContactClick(recentVO: RecentVO, v: View) {
        // The popup opens only if LoginGuard.runIfLoggedInWithRecent runs the block, which receives the item.
        LoginGuard.runIfLoggedInWithRecent(activity, recentVO) { vo: RecentVO ->
            showAddContact2PopupWindow(vo)
        }
    }

    private fun showAddContact2PopupWindow(recentVO: RecentVO) {
        val split = recentVO.address.split(" ")
        if (split.size <= 1) {
            return
        }
        // For "(+44) 7700900123", phoneCode becomes "44" and phoneNumber "7700900123".
        val phoneCode = split[0].replace("(+", "").replace(")", "").trim()
        val phoneNumber = split[1].trim()
        // The popup's callback result triggers onDismiss only when it is non-empty.
        CustomPopupWindow.show(UnknownContactPopup(activity, phoneCode, phoneNumber) {
            if (!FormatUtils.isEmpty(it)) {
                mListener.onDismiss()
            }
        })
    }


    @SuppressLint("DefaultLocale")
    fun bind(recentVO: RecentVO) {
        // Logs the whole item at warning level on every bind.
        LogUtils.w(recentVO)

        // An empty phone means no name is known. The avatar shows "#", the name line is hidden,
        // and the add-contact action appears only if the handshake flag enables it. The address is
        // then styled larger and bold.
        if (FormatUtils.isEmpty(recentVO.phone)) {
            rootView.findViewById<SuperTextView>(R.id.title).text = "#"
            rootView.findViewById<TextView>(R.id.name).visibility = View.GONE
            rootView.findViewById<MyTextView>(R.id.addContact).visibility = if (TextrApplication.instance.cacheDaoManager.getHandShaking().enableAddContacts) View.VISIBLE else View.GONE
            rootView.findViewById<SuperTextView>(R.id.phone).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.margin40).toFloat())
            rootView.findViewById<SuperTextView>(R.id.phone).setTextColor(ResourceUtils.loadColor(R.color.grey_33))
            rootView.findViewById<SuperTextView>(R.id.phone).typeface = Typeface.DEFAULT_BOLD
        } else {
            // Safe because phone is non-empty here; "abc" gives the avatar letter "A".
            val substring = recentVO.phone.subSequence(0, 1).toString()
            rootView.findViewById<SuperTextView>(R.id.title).text = substring.uppercase()
            rootView.findViewById<TextView>(R.id.name).text = recentVO.phone
            rootView.findViewById<TextView>(R.id.name).visibility = View.VISIBLE
            rootView.findViewById<MyTextView>(R.id.addContact).visibility = View.GONE
            rootView.findViewById<SuperTextView>(R.id.phone).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.text28).toFloat())
            rootView.findViewById<SuperTextView>(R.id.phone).setTextColor(ResourceUtils.loadColor(R.color.black_8d))
            rootView.findViewById<SuperTextView>(R.id.phone).typeface = Typeface.DEFAULT
        }

        // Ensures the avatar never ends up with blank text.
        if (TextUtils.isEmpty(rootView.findViewById<SuperTextView>(R.id.title).text)) {
            rootView.findViewById<SuperTextView>(R.id.title).text = "#"
        }

        // The first colour in the remark fills the avatar, but any "#000000" entry forces black.
        // Color.parseColor throws on an entry it cannot parse.
        var remark = recentVO.remark
        if(!remark.isNullOrEmpty()){
            // tag colours are joined with "||,||"
            var colors = remark.split("||,||")
            rootView.findViewById<SuperTextView>(R.id.title).setSolid(Color.parseColor(colors[0]));
            for (values in colors){
                if("#000000" == values){
                    rootView.findViewById<SuperTextView>(R.id.title).setSolid(Color.parseColor("#000000"));
                }
            }
        }else{
            rootView.findViewById<SuperTextView>(R.id.title).setSolid(recentVO.iconRes);
        }

        rootView.findViewById<SuperTextView>(R.id.phone).text = recentVO.address
        rootView.findViewById<TextView>(R.id.time).text = FormatUtils.formatTimeOrDate(recentVO.updatedAt)

        // A call with balance 0 and not active shows "not answered" and turns the address red,
        // overriding the colour set above. The value -1001 reaches the blocked branch only when
        // active is true. Any other value is formatted as minutes and seconds.
        if (recentVO.balance <= 0 && !recentVO.active) {
            rootView.findViewById<TextView>(R.id.during).text = ResourceUtils.loadString(R.string.text_not_answered)
            rootView.findViewById<SuperTextView>(R.id.phone).setTextColor(ResourceUtils.loadColor(R.color.red_e96))
        } else {
            if (recentVO.balance == -1001L) {
                rootView.findViewById<TextView>(R.id.during).text = ResourceUtils.loadString(R.string.blocked)
            } else {
                rootView.findViewById<TextView>(R.id.during).text = FormatUtils.formatDurationMinutesSeconds(recentVO.balance)
            }
        }

        if (recentVO.active) {
            rootView.findViewById<SuperTextView>(R.id.phone).setDrawable(R.drawable.phone_lock);
        } else {
            rootView.findViewById<SuperTextView>(R.id.phone).setDrawable(R.drawable.phone_unlock);
        }


        // Handlers are reattached on every bind, so a reused holder acts on its current item.
        rootView.findViewById<OperationHolder>(R.id.holder).setOnClickListener {
            onRecentClick(recentVO, it)
        }
        rootView.findViewById<OperationHolder>(R.id.holder).setOnLongClickListener {
            onRecentLongClick(recentVO, it)
        }

        rootView.findViewById<MyTextView>(R.id.addContact).setOnClickListener {
            onAddContactClick(recentVO, it)
        }

    }
}
