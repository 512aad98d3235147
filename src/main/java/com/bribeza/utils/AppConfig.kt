package com.bribeza.utils

/**
 * Call settings that follow the network: the network code of [NetworkStateHelper] and the codec
 * set the SIP endpoint prefers ("W" on Wi-Fi; "A", which adds narrow-band speex, elsewhere).
 */
object AppConfig {

    fun getNetworkType(): String = NetworkStateHelper.getNetworkType()

    fun isNetworkConnected(): Boolean = NetworkStateHelper.isNetworkAvailable()

    fun getCodecType(): String = if (getNetworkType() == "W") "W" else "A"
}
