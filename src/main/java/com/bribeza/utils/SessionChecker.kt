package com.bribeza.utils

import app.message.UserSettingsPrefs

/**
 * 判断当前账号是否登陆的基础类
 * */
object SessionChecker {
    /**
     * Reads the stored login flag on every call. Nothing is cached.
     */
    fun isLoggedIn():Boolean {
        return UserSettingsPrefs.isLoggedIn()
    }
}
