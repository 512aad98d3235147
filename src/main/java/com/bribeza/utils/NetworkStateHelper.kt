package com.bribeza.utils

import android.content.Context
import android.net.ConnectivityManager
import com.bribeza.init.TextrApplication

/**
 * The device's network state as the call keys write it: "N" no network, "W" Wi-Fi, "M" any other
 * (mobile) network.
 */
object NetworkStateHelper {

    @Suppress("DEPRECATION")
    fun getNetworkType(): String {
        val manager = TextrApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return "N"
        }
        return if (info.type == ConnectivityManager.TYPE_WIFI) "W" else "M"
    }

    fun isNetworkAvailable(): Boolean = getNetworkType() != "N"
}
