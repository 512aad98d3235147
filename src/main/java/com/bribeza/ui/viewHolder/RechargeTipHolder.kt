/*
 * Binds a recharge tip banner: it sets the tip text, then colours the background and icon tint by
 * whether the tip reports a failure. It also shows a recharge button that opens the recharge
 * screen, visible only when TagUtils.isOwner() is true.
 */
package com.bribeza.ui.viewHolder

import android.graphics.Color
import android.view.View
import app.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.init.TextrApplication
import com.bribeza.utils.TagUtils
import com.bribeza.ui.activity.NewRechargeActivity
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class RechargeTipHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    companion object {

        fun create(baseActivity: BaseActivity): RechargeTipHolder {
            return RechargeTipHolder(
                baseActivity,
                View.inflate(baseActivity, R.layout.recharge_tip_layout, null)
            )
        }
    }

    fun bindTip(tip: String, failedTip: Boolean) {
        rootView.findViewById<SuperTextView>(R.id.tip).text = tip
        rootView.findViewById<MyTextView>(R.id.recharge).setOnClickListener {
            NewRechargeActivity.start(activity)
        }

        // Both branches set fill, stroke and tint on every bind, so a reused holder does not keep
        // the other state's colours. The failure state uses a fixed hex colour and the normal
        // state a yellow resource.
        if (failedTip) {
            rootView.findViewById<SuperTextView>(R.id.bg).setSolid(Color.parseColor("#FFBEBE"))
            rootView.findViewById<SuperTextView>(R.id.bg).setStrokeColor(Color.parseColor("#FFBEBE"))
            rootView.findViewById<SuperTextView>(R.id.tip).setDrawableTint(ResourceUtils.loadColor(R.color.textr_primary))
        } else {
            rootView.findViewById<SuperTextView>(R.id.bg).setSolid(ResourceUtils.loadColor(R.color.yellow_AE5))
            rootView.findViewById<SuperTextView>(R.id.bg).setStrokeColor(ResourceUtils.loadColor(R.color.yellow_AE5))
            rootView.findViewById<SuperTextView>(R.id.tip).setDrawableTint(ResourceUtils.loadColor(R.color.blue_CE))
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout for non-owners. The
        // blue tint is applied only in the visible case.
        rootView.findViewById<MyTextView>(R.id.recharge).visibility = if (TagUtils.isOwner()) {
            rootView.findViewById<MyTextView>(R.id.recharge).setDrawableTint(ResourceUtils.loadColor(R.color.blue_CE))
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }
}
