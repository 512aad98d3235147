/*
 * Writes one long into the _user_settings_info preferences under last_online_time, replacing any
 * earlier value; apply saves it to disk in the background.
 */
package com.bribeza.utils

import android.content.Context
import com.bribeza.init.TextrApplication

/**
 * Small app-wide settings kept in the user settings preferences.
 */
object Utils {
    /** Stores when the app was last online; -1 marks it as online now. */
    @JvmStatic
    fun setLastOnlineTime(time: Long) {
        TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
                .edit().putLong("last_online_time", time).apply()
    }
}
