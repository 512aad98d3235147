package com.bribeza.utils

import com.bribeza.init.TextrApplication

/**
 * Reads the server configuration the handshake stored.
 */
object ConfigUtils {
    /** True once a handshake configuration is held in the cache. */
    @JvmStatic
    fun isHandshakeConfigEnabled(): Boolean {
        return TextrApplication.app.cacheDaoManager.handShaking != null
    }
}
