/*
 * Popup content that loads free-trial tips, displays them and sends the user to a phone-setup or
 * number-choice screen. setupContent shows a loading dialog, starts the request and wires the
 * cancel button. On success, onTipsLoaded fills the title and tip text, enables the next button,
 * closes the loading dialog and notifies the update listener. On failure, the loading dialog
 * closes, the activity handles the error and the popup is dismissed.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.view.View
import android.widget.TextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.FreeTrailTipVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.ChooseNumberActivity
import com.bribeza.ui.activity.FreeTrailSelectPhoneActivity
import com.bribeza.ui.activity.OnBoardingActivity
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyTextView
import dialogs.PopupBuilder

class FreeTrialTipStrategy(activity: BaseActivity) : PopupBuilder(activity) {

    override fun getLayoutId(): Int = R.layout.popup_window_free_trial_tip

    override fun usesScrollView(): Boolean = true

    override fun usesFullHeight(): Boolean = true

    override fun shouldShowAtLocation(): Boolean = false

    override fun setupContent() {

        LoadingProgressDialog.show2(activity)
        activity.subscribeCompat(
                                    "getFreeTrialTips",
                                    TextrApplication.getInstance().domain.getFreeTrialTip(),
                                    { vo -> onTipsLoaded(vo) },
                                    { error -> onTipsError(error) },
                                    true
                                )

        contentView.findViewById<MyTextView>(R.id.cancel).setOnClickListener { onCancelClick(it) }

    }

    private fun onCancelClick(view: View) {
        popupWindow?.dismiss()
    }

    private fun onTipsLoaded(vo: FreeTrailTipVO) {

        contentView.findViewById<TextView>(R.id.title).text = vo.title

        // Tips are joined with newlines and no trailing one: ["a","b"] gives "a\nb", and an empty
        // list leaves the brief empty.
        val tips = StringBuffer()
        for (i in vo.tipList.indices) {
            if (i != 0) {
                tips.append("\n")
            }
            tips.append(vo.tipList[i])
        }

        contentView.findViewById<TextView>(R.id.brief).text = tips.toString()

        // The next button only becomes usable here, because its click handler needs the loaded vo
        // to choose the destination.
        contentView.findViewById<MyTextView>(R.id.next).alpha = 1f
        contentView.findViewById<MyTextView>(R.id.next).isEnabled = true
        contentView.findViewById<MyTextView>(R.id.next).setOnClickListener { onNextClick(vo, it) }

        LoadingProgressDialog.dismiss(activity)

        // The listener is notified only after the title, brief and button are filled in.
        getOnUpdateFinishedListener().onUpdateFinished()

    }

    private fun onNextClick(vo: FreeTrailTipVO, view: View) {
        if (vo.needSetPhone) {
            FreeTrailSelectPhoneActivity.start(activity)
        } else {
            ChooseNumberActivity.start(activity, true)
        }

        popupWindow?.dismiss()

        // Only an onboarding host is finished; any other activity stays under the screen just
        // started.
        if (activity is OnBoardingActivity) {
            activity.finish()
        }
    }

    private fun onTipsError(error: Throwable) {
        LoadingProgressDialog.dismiss(activity)

        activity.handleRequestError(error)

        popupWindow?.dismiss()
    }

}
