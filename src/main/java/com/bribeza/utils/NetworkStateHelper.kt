package com.bribeza.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.bribeza.init.TextrApplication

/**
 * The device's current network, read from ConnectivityManager.
 */
object NetworkStateHelper {

    /** "W" for Wi-Fi, "M" for mobile data, "E" for any other transport, "N" when there is none. */
    fun getNetworkType(): String {
        val cm = TextrApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "N"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "W"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "M"
            else -> "E"
        }
    }

    fun isNetworkAvailable(): Boolean = getNetworkType() != "N"

    fun isConnected(): Boolean = isNetworkAvailable()
}
