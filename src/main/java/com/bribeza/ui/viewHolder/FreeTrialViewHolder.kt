/*
 * Shows a free-trial tip row. bind writes info.tip into the tip text and makes the face view open
 * a CustomPopupWindow built from FreeTrialTipStrategy with this holder's activity.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.FreeTrialInfo
import com.bribeza.widget.MyTextView
import com.bribeza.widget.customPopupWindowBuilder.strategy.FreeTrialTipStrategy
import dialogs.CustomPopupWindow

class FreeTrialViewHolder constructor(activity: BaseActivity, itemView: View) :
    BaseViewHolder(activity, itemView) {

    fun bind(info: FreeTrialInfo) {
        mItemView.findViewById<TextView>(R.id.tip).text = info.tip
        mItemView.findViewById<MyTextView>(R.id.face).setOnClickListener {
            onFaceClick(it)
        }
    }

    /**
     * Each tap creates a new strategy and calls show; the clicked view itself is not used.
     */
    private fun onFaceClick(it: View) {
        CustomPopupWindow.show(FreeTrialTipStrategy(activity))
    }

    companion object {
        fun create(activity: BaseActivity): FreeTrialViewHolder {
            return FreeTrialViewHolder(
                    activity,
                    LayoutInflater.from(activity).inflate(R.layout.item_free_trial_tip, null)
            )
        }
    }
}
