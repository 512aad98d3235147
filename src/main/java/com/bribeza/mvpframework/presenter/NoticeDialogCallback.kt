/*
 * Shows a notice dialog once the notice's downloaded picture has been loaded as an image.
 * onResourceReady uses the drawable as the dialog icon, together with the notice's title, message
 * and button text. The button routes by linkType: 1 maps a fixed screen name to an in-app
 * activity, and 2 opens the link as a web page.
 */
package com.bribeza.mvpframework.presenter

import android.graphics.drawable.Drawable
import app.preview.AlertDialogBuilder
import com.bribeza.base.BaseActivity
import com.bribeza.ui.activity.PhoneNumberActivity
import com.bribeza.ui.activity.RechargeActivity
import com.bribeza.ui.activity.SendMessageGroupActivity
import com.bribeza.ui.activity.TeamMemberActivity
import com.bribeza.ui.activity.TeamSettingActivity
import com.bribeza.ui.activity.WebActivity
import com.bribeza.ui.activity.WebViewActivity
import com.bribeza.utils.FormatUtils
import exception.NoticeException as NewMessageException
import imageloader.SimpleImageTarget

class NoticeDialogCallback(private val activity: BaseActivity,
                           private val exception: NewMessageException) : SimpleImageTarget() {
    override fun onResourceReady(drawable: Drawable?, width: Int, height: Int) {
        // A null drawable produces no dialog at all.
        drawable?.apply {
            AlertDialogBuilder(activity)
                    .setIcon(this)
                    .setTitle(exception.title)
                    .setMessage(exception.message)
                    .setPositiveButton(exception.buttonText)
                    { dialogInterface, _ ->
                        if (!FormatUtils.isEmpty(exception.link)) {
                            if (exception.linkType == 1) {
                                // A name not listed here matches no branch, so the button only
                                // dismisses. An empty link, or a linkType other than 1 or 2, also
                                // only dismisses.
                                when (exception.link) {
                                    "Recharge" -> RechargeActivity.start(activity)

                                    "NewCampaignText" -> SendMessageGroupActivity.launch(
                                            activity, SendMessageGroupActivity.GroupType.MODE_NORMAL, null)

                                    "NumberList" -> PhoneNumberActivity.open(activity)
                                    "EditMember" -> TeamMemberActivity.start(activity)
                                    "TeamSetting" -> TeamSettingActivity.start(activity)
                                    "IVR" -> WebActivity.start(activity)
                                }
                            } else if (exception.linkType == 2) {
                                WebViewActivity.start(activity, exception.link, "")
                            }
                        }

                        // The dialog is dismissed on every path, after any navigation has started.
                        dialogInterface?.dismiss()
                    }.show().show()
        }
    }
}
