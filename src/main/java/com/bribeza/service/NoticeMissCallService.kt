/*
 * Handles a tap on a missed-call notification. When no call screen is in front, it brings back a
 * call screen found at the top of its task. Otherwise it opens the dialer for the missed caller
 * from the start intent's extras, then stops itself.
 */
package com.bribeza.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.DialerActivity
import com.bribeza.ui.activity.InCallActivity
import com.bribeza.ui.activity.OutCallActivity
import com.bribeza.utils.DeviceUtils

class NoticeMissCallService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!DeviceUtils.isTopActivity(InCallActivity::class.java.simpleName)
            && !DeviceUtils.isTopActivity(OutCallActivity::class.java.simpleName)
        ) {
            // InCallActivity is checked before OutCallActivity, so when both are tops of their
            // tasks the in-call screen is the one reopened.
            if (DeviceUtils.isActivityTopOfTask(InCallActivity::class.java)) {
                val inCallIntent = Intent("com.bribeza.ui.activity.InCall")
                inCallIntent.addCategory(Intent.CATEGORY_DEFAULT)
                inCallIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
                inCallIntent.setPackage(TextrApplication.app.packageName)
                startActivity(inCallIntent)
            } else if (DeviceUtils.isActivityTopOfTask(OutCallActivity::class.java)) {
                val outCallIntent = Intent("com.bribeza.ui.activity.OutCall")
                outCallIntent.addCategory(Intent.CATEGORY_DEFAULT)
                outCallIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
                outCallIntent.setPackage(TextrApplication.app.packageName)
                startActivity(outCallIntent)
            } else {
                // Without extras the dialer is not opened at all. Absent keys default to "", so
                // ZipVO always receives non-null strings.
                val extras = intent?.extras
                if (extras != null) {
                    val name = extras.getString("name", "")
                    val telCode = extras.getString("telCode", "")
                    val phone = extras.getString("phone", "")
                    // The dialer is launched from the application context rather than from this
                    // service.
                    DialerActivity.launch(TextrApplication.app, ZipVO(name, telCode, phone))
                }
            }
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
