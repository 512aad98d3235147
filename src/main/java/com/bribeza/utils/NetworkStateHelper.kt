/*
 * Returns the active network as a one-letter code. isNetworkAvailable and isConnected both reduce
 * that code to a yes or no, so all three read the same ConnectivityManager state at the moment of
 * the call.
 */
package com.bribeza.utils

import android.content.Context
import android.net.ConnectivityManager
import com.bribeza.init.TextrApplication

/**
 * The device's current network, read from ConnectivityManager.
 */
object NetworkStateHelper {

    /** "W" for Wi-Fi, "M" for mobile data, "E" for any other network, "N" when none is connected. */
    @Suppress("DEPRECATION")
    fun getNetworkType(): String {
        val cm = TextrApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected) return "N"
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "W"
            ConnectivityManager.TYPE_MOBILE -> "M"
            else -> "E"
        }
    }

    fun isNetworkAvailable(): Boolean = getNetworkType() != "N"

    fun isConnected(): Boolean = isNetworkAvailable()
}
