package com.bribeza.utils

import android.content.ContentResolver
import android.media.AudioManager
import android.provider.Settings

/**
 * Platform pieces the call audio needs: the in-call stream and the Wi-Fi sleep policy, which is
 * kept awake during a call where the platform still lets an app set it.
 */
@Suppress("DEPRECATION")
object CompatUtils {

    fun getInCallStream(requestBluetooth: Boolean): Int =
        if (requestBluetooth) 6 /* STREAM_BLUETOOTH_SCO */ else AudioManager.STREAM_VOICE_CALL

    fun getDefaultWifiPolicy(): Int = Settings.Global.WIFI_SLEEP_POLICY_DEFAULT

    fun getCallWifiPolicy(): Int = Settings.Global.WIFI_SLEEP_POLICY_NEVER

    fun getWifiPolicy(cr: ContentResolver): Int =
        Settings.Global.getInt(cr, Settings.Global.WIFI_SLEEP_POLICY, getDefaultWifiPolicy())

    fun setWifiPolicy(cr: ContentResolver, policy: Int) {
        try {
            Settings.System.putInt(cr, Settings.Global.WIFI_SLEEP_POLICY, policy)
        } catch (e: RuntimeException) {
            // Newer platforms keep this setting to the system.
        }
    }
}
