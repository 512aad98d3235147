/*
 * Declares a receiver whose onReceive ignores what it gets, plus a lazily built, process-wide
 * IntentFilter with two message-received actions for registering it.
 */
package com.bribeza.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.bribeza.base.BaseActivity

class CommonBroadcastReceiver(activity: BaseActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
    }

    companion object {

        /**
         * Stays null until filter is first read; after that the same instance is returned on each
         * read, so changing it would affect every later registration that uses it.
         */
        private var intentFilter: IntentFilter? = null

        // Built once and shared by every receiver registration
        val filter: IntentFilter
            get() {
                if (intentFilter == null) {
                    intentFilter = IntentFilter()
                    intentFilter?.run {
                        addAction("com.bribeza.service.FMessageService.messageReceivedAction")
                    }
                    intentFilter?.run {
                        addAction("com.bribeza.service.UMessageService.messageReceivedAction")
                    }
                }
                return intentFilter!!
            }
    }
}
