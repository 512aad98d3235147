/*
 * Keeps per-install user settings and one-off flags in one private SharedPreferences file, mostly
 * through static getter and setter pairs that open the file, read or write one key and apply.
 * saveUserSettingsInfo and getUserSettingsInfo move a whole UserSettingsInfo bundle in and out,
 * and a missing country falls back to the country code stored by SystemInfoPrefs. Some flags use
 * one key per team id or per permission name. getGradeNoticeDays reads back the day and period
 * written by saveGradeNotice and turns them into 5, 10, 30 or -1. getCurrentAccount is the one
 * member that reads the session manager instead of this file.
 */
package app.message

import android.content.Context
import com.bribeza.bean.UserSettingsInfo
import com.bribeza.init.TextrApplication
import com.blankj.utilcode.util.AppUtils
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import app.log.Logger

/**
 * Has no state of its own; every member sits in the companion and shares the _user_settings_info
 * file, so each key string must differ from every other key used here.
 */
class UserSettingsPrefs {

    companion object {

        /**
         * 序列化操作
         */
        fun saveUserSettingsInfo(info: UserSettingsInfo) {
            val sharedPreferences = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // The INVITE_GIF field is stored under the key _INVITE_GIT, and getUserSettingsInfo
            // reads that same key, so both places must change together.
            editor.putString("_MY_SELECT_COUNTRY", info.MY_SELECT_COUNTRY)
            editor.putString("_INVITE_GIT", info.INVITE_GIF)
            editor.putLong("_LAST_CHECK_IN_TIME", info.LAST_CHECK_IN_TIME)
            editor.putBoolean("_SHOULD_REMAIN_TO_CHECKIN", info.SHOULD_REMAIN_TO_CHECKIN)
            editor.putString("_MY_CALLER_ID", info.MY_CALLER_ID)
            editor.putBoolean("_SET_ANONYMOUS", info.SET_ANONYMOUS)
            Logger.d("saveUserSettingsInfo -> $info")
            editor.apply()
        }

        //反序列化操作
        fun getUserSettingsInfo(): UserSettingsInfo {
            val settingsInfo = UserSettingsInfo()
            val sharedPreferences = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            // With nothing saved, the selected country becomes the COUNTRYCODE saved by
            // SystemInfoPrefs, which is empty if that was never saved; the US fallback applies
            // only when getString yields null.
            settingsInfo.MY_SELECT_COUNTRY = sharedPreferences.getString("_MY_SELECT_COUNTRY", SystemInfoPrefs.getSystemInfo().COUNTRYCODE) ?: "US"
            // Defaults differ by field: invite "0", check-in time 0, check-in reminder on, caller
            // id empty, anonymous off.
            settingsInfo.INVITE_GIF = sharedPreferences.getString("_INVITE_GIT", "0") ?: "0"
            settingsInfo.LAST_CHECK_IN_TIME = sharedPreferences.getLong("_LAST_CHECK_IN_TIME", 0)
            settingsInfo.SHOULD_REMAIN_TO_CHECKIN = sharedPreferences.getBoolean("_SHOULD_REMAIN_TO_CHECKIN", true)
            settingsInfo.MY_CALLER_ID = sharedPreferences.getString("_MY_CALLER_ID", "") ?: ""
            settingsInfo.SET_ANONYMOUS = sharedPreferences.getBoolean("_SET_ANONYMOUS", false)
            Logger.d("getUserSettingsInfo -> $settingsInfo")
            return settingsInfo
        }

        /**
         * Reads the stored crash text through getAppLastCrash, which opens the same file, before
         * it writes appLastCrash in a single apply.
         */
        fun saveAppCrash(crash: String) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            val crashLast = getAppLastCrash()
            if (FormatUtils.isEmpty(crashLast)) {
                val lastCrash = crashLast + "\n\n" + crash
                edit.putString("appLastCrash", lastCrash)
            } else {
                edit.putString("appLastCrash", crash)
            }
            edit.apply()
        }

        fun getAppLastCrash(): String {
            // An absent key yields the empty default, so before any crash is saved callers get an
            // empty string.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getString("appLastCrash", "")!!
        }


        /**
         * A one-time flag that stays false until it is set, so a fresh install reads as not yet
         * updated.
         */
        fun setHasUpdateToSdk30(has: Boolean) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("hasUpdateTo_SDK30", has)
            edit.apply()
        }

        fun hasUpdateToSdk30(): Boolean {
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("hasUpdateTo_SDK30", false)
        }

        /**
         * One flag per team: the id is appended after "hasUpdateRoomId->", each flag defaults to
         * false, and this class has no call that removes these keys.
         */
        fun setHasUpdateRoomId(teamId: String, dis: Boolean) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("hasUpdateRoomId->$teamId", dis)
            edit.apply()
        }

        fun hasUpdateRoomId(teamId: String): Boolean {
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("hasUpdateRoomId->$teamId", false)
        }


        /**
         * Defaults to true, so a fresh install counts as first onboarding until
         * setFirstOnBoarding(false) is called.
         */
        fun isFirstOnBoarding(): Boolean {
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("isFirstOnBoarding", true)
        }

        fun setFirstOnBoarding(first: Boolean) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("isFirstOnBoarding", first)
            edit.apply()
        }

        /**
         * The getter and the setter share the key getChatListByDate; an empty string means nothing
         * has been saved.
         */
        fun getChatListByDate(): String {
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getString("getChatListByDate", "")!!
        }

        fun setChatListByDate(date: String) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putString("getChatListByDate", date)
            edit.apply()
        }

        fun getLastGetMissCallCountTime(): Long {
            // Returns 0 when the time was never set.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getLong("lastGetMissCallCountTime", 0)
        }

        fun setLastGetMissCallCountTime(lastGetMissCallCountTime: Long) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putLong("lastGetMissCallCountTime", lastGetMissCallCountTime)
            edit.apply()
        }


        fun getMySelectLanguage(): String {
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getString("mySelectLanguage", "") ?: ""
        }

        fun setMySelectLanguage(s: String) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putString("mySelectLanguage", s)
            edit.apply()
        }

        fun getSelectedSelectNumber(): String {
            // The getter and the setter share the key getSelectedSelectNumber; an empty string
            // means nothing has been saved.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getString("getSelectedSelectNumber", "") ?: ""
        }

        fun setSelectedSelectNumber(s: String) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putString("getSelectedSelectNumber", s)
            edit.apply()
        }

        //静音模式开关
        fun isSilentModeSwitch(): Boolean {
            // Off by default, so a fresh install starts with silent mode off.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("silent_mode_switch", false)
        }

        fun setSilentModeSwitch(isOpen: Boolean) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("silent_mode_switch", isOpen)
            edit.apply()
        }

        // The My account switch for sharing contacts, kept on this device only.
        fun setShareContact(share: Boolean) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("share_contact", share)
            edit.apply()
        }

        // Off until the switch is turned on.
        fun isShareContact(): Boolean {
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("share_contact", false)
        }

        //存储server接口tel发生的code
        fun getServiceTelCode(): String {
            // Returns "1" until the server has supplied a code through saveServiceTelCode;
            // defaultTelCode reads this again on every access.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getString("ServiceTelCode", "1")!!
        }

        /** The country code of the server's line, which contact numbers are compared with. */
        val defaultTelCode: String
            get() = getServiceTelCode()

        /**
         * Overwrites the value read by getServiceTelCode and defaultTelCode, and the next read
         * returns it.
         */
        fun saveServiceTelCode(it: String) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putString("ServiceTelCode", it)
            edit.apply()
        }

        //判断是否为第一次加载群组聊天
        fun isFirstLoadChatTeam(teamId: String): Boolean {
            // Defaults to true, so a team id not seen before counts as a first load; the key is
            // "FirstLoadChatTeamId:" followed by the id.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("FirstLoadChatTeamId:$teamId", true)
        }

        fun setFirstLoadChatTeam(teamId: String, dis: Boolean) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("FirstLoadChatTeamId:$teamId", dis)
            edit.apply()
        }

        /**
         * Only ever writes true, and this class offers no way to clear a permission_ key, so a
         * granted name stays granted in this file.
         */
        fun grantPermission(permission: String) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("permission_$permission", true)
            edit.apply()
        }

        fun hasPermission(permission: String): Boolean {
            // Returns false for any name not passed to grantPermission; the name is used exactly
            // as given, so a different spelling gets its own key.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("permission_$permission", false)
        }

        /**
         * 用户是否同意读取联系人
         */
        fun isUserAgreeGetContact(): Boolean {
            // The read, save and upload consents are three separate keys that each default to
            // false, so agreeing to one says nothing about the others.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("textrUserAgreeGetContact", false)
        }

        fun setUserAgreeGetContact(agree: Boolean) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("textrUserAgreeGetContact", agree)
            edit.apply()
        }

        /**
         * 用户是否同意保存联系人
         */
        fun isUserAgreeAddContact(): Boolean {
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("textrUserAgreeAddContact", false)
        }

        fun setUserAgreeAddContact(agree: Boolean) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("textrUserAgreeAddContact", agree)
            edit.apply()
        }

        /**
         * 用户是否同意上传联系人
         */
        fun isUserAgreeUploadContact(): Boolean {
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getBoolean("textrUserAgreeUploadContact", false)
        }

        fun setUserAgreeUploadContact(agree: Boolean) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putBoolean("textrUserAgreeUploadContact", agree)
            edit.apply()
        }

        /**
         * 记录去应用市场评分通知的日期和间隔
         */
        fun saveGradeNotice(isFinally: Boolean, period: Int) {
            val sharedPreferences = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // When isFinally is true, a fixed far-future day is stored in place of today's date
            // from FormatUtils.currentDate.
            val currentDay = if (isFinally) "9999-12-30" else FormatUtils.currentDate()
            // Stored as day@period; for example, period 5 stores today's date followed by @5, and
            // getGradeNoticeDays splits on @ to get both parts back.
            val periodCurrent = "$currentDay@$period"
            editor.putString("last_show_notice_to_grade_", periodCurrent)
            editor.apply()
        }

        fun getGradeNoticeDays(proxyForAbsence: Boolean): Int {
            // Returns -1 at once when the package com.android.vending is not installed, before any
            // stored value is read.
            if (!AppUtils.isAppInstalled("com.android.vending")) {
                return -1
            } else {
                Logger.d("可以去往应用市场")
            }
            val sharedPreferences = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            // When nothing was saved, this sentinel of an early day with period 0 is used, and it
            // parses like a real entry.
            val session = "1990-01-01@0"
            val lastNoticeGrade = sharedPreferences.getString("last_show_notice_to_grade_", session) ?: session
            val split = lastNoticeGrade.split("@")
            val current = FormatUtils.currentDate()
            // A stored value without @ splits into one element and returns 5 before the period is
            // parsed; later, parseInt throws NumberFormatException if the part after @ is not a
            // number.
            if (1 == split.size) {
                return 5
            }
            Logger.d("上次时间： " + split[0] + " 间隔：" + split[1])
            val settledDays = Integer.parseInt(split[1])
            // Today's date and the stored period go to FormatUtils.shiftDay, and its result is
            // compared below with the stored day as plain strings.
            val settledMillis = FormatUtils.shiftDay(current, settledDays)
            // The sentinel day means no notice was ever saved; only when proxyForAbsence is true
            // does this case go on to the comparison, where its period 0 maps to 5.
            if (!proxyForAbsence && "1990-01-01" == split[0]) {
                return -1
            }
            // The stored period picks the result: 0 gives 5, 5 gives 10 and any other value gives
            // 30. A stored day that compares greater than the shifted day gives -1 instead. For
            // example, an entry with period 5 whose day compares less than or equal to the shifted
            // value returns 10.
            return if (split[0] <= settledMillis) {
                when (settledDays) {
                    0 -> {
                        5
                    }
                    5 -> {
                        10
                    }
                    else -> {
                        30
                    }
                }
            } else {
                -1
            }
        }

        fun getInstance(): UserSettingsInfo {
            // Like getUserSettingsInfo, this builds a new object from storage on each call, so
            // changes to it must be written back through saveUserSettingsInfo.
            return getUserSettingsInfo()
        }

        /**
         * The callPin of the signed-in user, the account recent calls are stored under.
         */
        fun getCurrentAccount(): String {
            // Taken from the current user in the application's userSessionManager, not from the
            // preferences file.
            return TextrApplication.mApp.userSessionManager.currentUser.callPin
        }

        fun getDefaultContactKeyword(): String {
            // This class has no setter for defaultContactKeyword, so this returns the empty
            // default unless some other writer stores the key.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getString("defaultContactKeyword", "") ?: ""
        }

        fun getLastCallerNumber(): String {
            // Empty until setLastCallerNumber is called.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getString("lastCallerNumber", "") ?: ""
        }

        fun setLastCallerNumber(number: String) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putString("lastCallerNumber", number)
            edit.apply()
        }

        /** When the user last left or came back to a screen that records it (the dialer). */
        fun setLastActiveTime(time: Long) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            // Each call overwrites the previous value, and the Long is stored exactly as given,
            // with no change of unit.
            userSettingsInfo.edit().putLong("lastActiveTime", time).apply()
        }

        fun getZipCode(): String {
            // Empty until setZipCode is called; the value is returned exactly as stored.
            return TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE).getString("zipCode", "") ?: ""
        }

        fun setZipCode(zipCode: String) {
            val userSettingsInfo = TextrApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
            val edit = userSettingsInfo.edit()
            edit.putString("zipCode", zipCode)
            edit.apply()
        }
    }
}
