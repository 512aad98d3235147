/*
 * Holds twelve device and app descriptors as mutable strings, all empty by default. toString joins
 * them into labelled text. The companion object defines one string constant per field, and each
 * constant's value matches its own name.
 */
package com.bribeza.bean

class UserSystemInfo {
    var SYSTEM_VERSION: String = ""
    var PLATFORM: String = ""
    var APP_VERSION: String = ""
    var MODEL: String = ""
    var UNIQUE_DEVICE_ID: String = ""
    var ANDROID_ID: String = ""
    var WLAN_MAC: String = ""
    var BT_MAC: String = ""
    var IMEI: String = ""
    var CLIENT_NAME: String = ""
    var COUNTRYCODE: String = ""
    var LANGUAGECODE: String = ""
    /**
     * Builds the text by appending a literal label before each value. Most pairs are separated by
     * spaces. The "\n" before ANDROID_ID splits the output into two lines, the first ending with
     * UNIQUE_DEVICE_ID. The printed labels are the literal strings shown, so they do not always
     * match the field names exactly.
     */
    override fun toString(): String {
        return StringBuffer().append("SYSTEM_VERSION: ").append(SYSTEM_VERSION)
            .append(" PLATFORM: ").append(PLATFORM)
            .append(" APP_VERSION: ").append(APP_VERSION)
            .append(" MODEL: ").append(MODEL)
            .append(" UNIQUE_DEVICE_ID: ").append(UNIQUE_DEVICE_ID)
            .append("\nANDROID_ID: ").append(ANDROID_ID)
            .append(" WLAM_MAC: ").append(WLAN_MAC)
            .append(" BT_MAC: ").append(BT_MAC)
            .append(" IMEI: ").append(IMEI)
            .append(" CLIENT_NAME").append(CLIENT_NAME)
            .append(" COUNTRYCODE: ").append(COUNTRYCODE)
            .append(" LANGUAGECODE: ").append(LANGUAGECODE)
            .toString()
    }

    /**
     * Constant names use underscores that the field names lack in two cases. _COUNTRY_CODE sits
     * beside the field COUNTRYCODE, and _LANGUAGE_CODE beside the field LANGUAGECODE.
     */
    companion object {
        const val _SYSTEM_VERSION = "_SYSTEM_VERSION"
        const val _PLATFORM = "_PLATFORM"
        const val _APP_VERSION = "_APP_VERSION"
        const val _MODEL = "_MODEL"
        const val _UNIQUE_DEVICE_ID = "_UNIQUE_DEVICE_ID"
        const val _ANDROID_ID = "_ANDROID_ID"
        const val _WLAN_MAC = "_WLAN_MAC"
        const val _BT_MAC = "_BT_MAC"
        const val _IMEI = "_IMEI"
        const val _CLIENT_NAME = "_CLIENT_NAME"
        const val _COUNTRY_CODE = "_COUNTRY_CODE"
        const val _LANGUAGE_CODE = "_LANGUAGE_CODE"

    }
}
