package com.bribeza.utils

import app.message.UserSettingsPrefs

/**
 * Reads the silent-mode switch (UserSettingsPrefs "静音模式开关"): notifications go to the silent
 * channel while it is on.
 * */
object SessionChecker {
    val instance: SessionChecker
        get() = this

    /**
     * Reads the stored silent-mode flag on every call. Nothing is cached.
     */
    fun isLoggedIn():Boolean {
        return UserSettingsPrefs.isSilentModeSwitch()
    }
}
