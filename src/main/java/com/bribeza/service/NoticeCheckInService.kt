/*
 * Decides which screen to open when a notification is tapped after a call. If neither call screen
 * is in front, it restarts whichever call activity sits at the top of its task. Failing that, it
 * opens the home page with the "mePage" extra set to true, then stops itself. When a call screen
 * is already in front, nothing is launched.
 */
package com.bribeza.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.InCallActivity
import com.bribeza.ui.activity.OutCallActivity
import com.bribeza.utils.DeviceUtils

/**
 * 促通话后，点击其他通知使页面打开默认页
 */
class NoticeCheckInService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!DeviceUtils.isTopActivity(InCallActivity::class.java.simpleName)
            && !DeviceUtils.isTopActivity(OutCallActivity::class.java.simpleName)
        ) {

            val openIntent: Intent
            // Call screens are reopened through implicit actions limited to this package. NEW_TASK
            // is needed to start an activity from a service context, and SINGLE_TOP reuses an
            // instance already on top.
            if (DeviceUtils.isActivityTopOfTask(InCallActivity::class.java)) {
                openIntent = Intent("com.bribeza.ui.activity.InCall")
                openIntent.addCategory(Intent.CATEGORY_DEFAULT)
                openIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
                openIntent.setPackage(TextrApplication.app.packageName)
            } else if (DeviceUtils.isActivityTopOfTask(OutCallActivity::class.java)) {
                openIntent = Intent("com.bribeza.ui.activity.OutCall")
                openIntent.addCategory(Intent.CATEGORY_DEFAULT)
                openIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
                openIntent.setPackage(TextrApplication.app.packageName)
            } else {
                val bundle = Bundle()
                bundle.putBoolean("mePage", true)
                openIntent = Intent("com.bribeza.ui.activity.HomePage")
                openIntent.putExtras(bundle)
                openIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
                openIntent.setPackage(TextrApplication.app.packageName)
            }
            startActivity(openIntent)
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
