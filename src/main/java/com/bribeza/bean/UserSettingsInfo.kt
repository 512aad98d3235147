/*
 * Holds per-user settings with default values. toString prints them for display or logging. The
 * companion object defines one string constant per setting, and each constant's value equals its
 * own name.
 */
package com.bribeza.bean

class UserSettingsInfo {
    var MY_SELECT_COUNTRY: String = "US"
    var INVITE_GIF: String = "0"
    var LAST_CHECK_IN_TIME = 0L
    var SHOULD_REMAIN_TO_CHECKIN = true
    var MY_CALLER_ID: String = ""
    var SET_ANONYMOUS = false

    /**
     * Each field is printed as its label and value, separated by spaces. With the defaults, the
     * output starts "MY_SELECT_COUNTRY: US INVITE_GIF: 0 LAST_CHECK_IN_TIME: 0".
     */
    override fun toString(): String {
        return StringBuffer().append("MY_SELECT_COUNTRY: ").append(MY_SELECT_COUNTRY)
            .append(" INVITE_GIF: ").append(INVITE_GIF)
            .append(" LAST_CHECK_IN_TIME: ").append(LAST_CHECK_IN_TIME)
            .append(" SHOULD_REMAIN_TO_CHECKIN: ").append(SHOULD_REMAIN_TO_CHECKIN)
            .append(" MY_CALLER_ID: ").append(MY_CALLER_ID)
            .append(" SET_ANONYMOUS: ").append(SET_ANONYMOUS)
            .toString()
    }

    /**
     * Each constant's value is the same text as the constant's name. The _INVITE_GIT name stands
     * as written, even though the field it sits beside is INVITE_GIF.
     */
    companion object {
        const val _MY_SELECT_COUNTRY: String = "_MY_SELECT_COUNTRY"
        const val _INVITE_GIT = "_INVITE_GIT"
        const val _LAST_CHECK_IN_TIME = "_LAST_CHECK_IN_TIME"
        const val _SHOULD_REMAIN_TO_CHECKIN = "_SHOULD_REMAIN_TO_CHECKIN"
        const val _MY_CALLER_ID = "_MY_CALLER_ID"
        const val _SET_ANONYMOUS = "_SET_ANONYMOUS"
    }
}
