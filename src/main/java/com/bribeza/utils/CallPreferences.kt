package com.bribeza.utils

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager

/**
 * The call-audio settings, kept in the "audio" preferences next to the saved audio state. A key
 * that was never set reads its default: audio focus and the restart on route changes on, the
 * device hacks, the mode API, the routing API and the connect tone off, mode MODE_IN_COMMUNICATION.
 */
class CallPreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("audio", 0)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, key == "do_focus_audio" || key == "restart_aud_on_routing_change")

    fun getAudioMode(): Int = prefs.getInt("sip_audio_mode", AudioManager.MODE_IN_COMMUNICATION)

    fun isSpeakerModeEnabled(): Boolean = getBoolean("use_mode_api")

    fun isToneEnabled(): Boolean = getBoolean("set_audio_generate_tone")

    fun useRoutingApi(): Boolean = getBoolean("use_routing_api")
}
