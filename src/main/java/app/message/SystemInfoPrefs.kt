/*
 * Saves the device and client description held in UserSystemInfo to a private SharedPreferences
 * file, and builds it back from that file when asked. saveSystemInfo writes all twelve fields
 * under keys with a leading underscore, applies the edit, logs the object and then resets the
 * ApiClient. getSystemInfo, instance() and the self property each build a new object from the same
 * twelve keys, so a read right after a save already sees the new values.
 */
package app.message

import android.content.Context
import com.bribeza.bean.UserSystemInfo
import com.bribeza.init.TextrApplication
import app.log.Logger
import app.network.ApiClient

class SystemInfoPrefs {
    companion object {
        /**
         * Nothing is cached: each access reads all twelve keys into a new UserSystemInfo, so
         * changing the returned object does not change what is stored.
         */
        val self: UserSystemInfo
            get() = getSystemInfo()

        fun instance(): UserSystemInfo = getSystemInfo()

        /**
         * Key names here must match the ones getSystemInfo reads; note that the LANGUAGECODE and
         * COUNTRYCODE fields are stored under _LANGUAGE_CODE and _COUNTRY_CODE.
         */
        fun saveSystemInfo(systemInfo: UserSystemInfo) {
            val sharedPreferences = TextrApplication.mApp.getSharedPreferences("_user_system_info", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("_APP_VERSION", systemInfo.APP_VERSION)
            editor.putString("_MODEL", systemInfo.MODEL)
            editor.putString("_PLATFORM", systemInfo.PLATFORM)
            editor.putString("_SYSTEM_VERSION", systemInfo.SYSTEM_VERSION)
            editor.putString("_UNIQUE_DEVICE_ID", systemInfo.UNIQUE_DEVICE_ID)
            editor.putString("_ANDROID_ID", systemInfo.ANDROID_ID)
            editor.putString("_WLAN_MAC", systemInfo.WLAN_MAC)
            editor.putString("_BT_MAC", systemInfo.BT_MAC)
            editor.putString("_IMEI", systemInfo.IMEI)
            editor.putString("_CLIENT_NAME", systemInfo.CLIENT_NAME)
            editor.putString("_LANGUAGE_CODE", systemInfo.LANGUAGECODE)
            editor.putString("_COUNTRY_CODE", systemInfo.COUNTRYCODE)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a getSystemInfo call that follows already returns these values.
            editor.apply()
            Logger.log("system", systemInfo.toString())
            // 手机信息已更新，重置网络请求客户端
            ApiClient.resetClient()
        }

        fun getSystemInfo(): UserSystemInfo {
            val systemInfo = UserSystemInfo()
            val sharedPreferences = TextrApplication.mApp.getSharedPreferences("_user_system_info", Context.MODE_PRIVATE)
            // A key that was never saved reads as the empty default, so before the first save
            // every field comes back as an empty string, never null.
            systemInfo.APP_VERSION = sharedPreferences.getString("_APP_VERSION", "") ?: ""
            systemInfo.MODEL = sharedPreferences.getString("_MODEL", "") ?: ""
            systemInfo.PLATFORM = sharedPreferences.getString("_PLATFORM", "") ?: ""
            systemInfo.SYSTEM_VERSION = sharedPreferences.getString("_SYSTEM_VERSION", "") ?: ""
            systemInfo.UNIQUE_DEVICE_ID = sharedPreferences.getString("_UNIQUE_DEVICE_ID", "") ?: ""
            systemInfo.ANDROID_ID = sharedPreferences.getString("_ANDROID_ID", "") ?: ""
            systemInfo.WLAN_MAC = sharedPreferences.getString("_WLAN_MAC", "") ?: ""
            systemInfo.BT_MAC = sharedPreferences.getString("_BT_MAC", "") ?: ""
            systemInfo.IMEI = sharedPreferences.getString("_IMEI", "") ?: ""
            systemInfo.CLIENT_NAME = sharedPreferences.getString("_CLIENT_NAME", "") ?: ""
            systemInfo.LANGUAGECODE = sharedPreferences.getString("_LANGUAGE_CODE", "") ?: ""
            systemInfo.COUNTRYCODE = sharedPreferences.getString("_COUNTRY_CODE", "") ?: ""
            return systemInfo
        }
    }
}
