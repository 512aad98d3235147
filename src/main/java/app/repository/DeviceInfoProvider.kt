/*
 * Builds the persisted UserSystemInfo record and emits it to each subscriber. collectSystemInfo
 * loads the stored record, refreshes app version, OS version, build and model every time, looks up
 * each device identifier only while its stored value is empty, and reworks language, country and
 * unique id only when needed. The record is saved both early and at the end.
 */
package app.repository

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.blankj.utilcode.util.LogUtils
import com.bribeza.bean.UserSystemInfo
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils

import java.lang.reflect.Field
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale

import app.message.SystemInfoPrefs

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import app.log.Logger
import app.permission.PermissionUtils

/**
 *   描述：提供设备唯一信息，优先级：IMEI>WLAN_MAC>BT_MAC>ANDROID_ID
 */
class DeviceInfoProvider {

    /**
     * getWifiMac and getWlanMac treat an address equal to this value as missing.
     */
    private val defaultMac = "02:00:00:00:00:00"
    /**
     * getImei rejects IMEI and subscriber ids that start with this value.
     */
    private val defaultImei = "0000000000"
    private fun getAndroidId(): String {
        val id = Settings.System.getString(TextrApplication.app.contentResolver, Settings.Secure.ANDROID_ID)
        return if (StringUtils.isEmpty(id)) "" else id
    }

    /**
     * From API 23 the address comes by reflection through the adapter's private mService field and
     * its getAddress method, with any failure logged and "" returned; earlier versions call
     * getAddress directly. No adapter gives "".
     */
    @SuppressLint("HardwareIds") //adapter.getAddress
    private fun getBluetoothMac(): String {
        var address = ""
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return address
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val bluetoothAdapterClass: Class<BluetoothAdapter> = adapter.javaClass
            try {
                val field: Field = bluetoothAdapterClass.getDeclaredField("mService")
                field.setAccessible(true)
                //需要破解这个Hide的API，就需要用Java反射去调用
                val mService: Any? = field.get(adapter)
                if (null != mService) {
                    val adapterService = mService.javaClass.getMethod("getAddress")
                    return adapterService.invoke(mService) as String
                }
            } catch (e: Exception) {
                Logger.printError(e)
            }
        } else {
            val btAddress = adapter.getAddress()
            if (!StringUtils.isEmpty(btAddress)) address = btAddress
        }
        return address
    }

    /**
     * Reads the MAC from the current WifiInfo, switching Wi-Fi on and straight back off first when
     * it is disabled; a null WifiInfo or defaultMac gives "".
     */
    @SuppressLint("HardwareIds") //wifiInfo.getMacAddress()
    private fun getWifiMac(): String {
        val context = TextrApplication.app
        var address = ""
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.getConnectionInfo()

        if (!wifiManager.isWifiEnabled()) {
            //WIFI未打开
            wifiManager.setWifiEnabled(true)
            wifiManager.setWifiEnabled(false)
        }
        address = wifiInfo?.getMacAddress()?:""
        return if (address == defaultMac) "" else address
    }

    /**
     * API 29 and up always gives "". Below that, without READ_PHONE_STATE it gives ""; with it,
     * the IMEI (read only from API 26) wins, else the subscriber id, skipping empty values or ones
     * starting with defaultImei.
     */
    @SuppressLint("MissingPermission", "HardwareIds") //manager.imei
    private fun getImei(manager: TelephonyManager):String{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return ""
        }
        var IMEI = ""
        if (PermissionUtils.hasPermission(TextrApplication.app, Manifest.permission.READ_PHONE_STATE)) {
            val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.imei ?: ""
            } else {
                ""
            }
            if (!StringUtils.isEmpty(imei) && !imei.startsWith(defaultImei)) {
                return imei
            }

            val subscriberId = manager.subscriberId ?: ""
            if (!StringUtils.isEmpty(subscriberId) && !subscriberId.startsWith(defaultImei)) {
                IMEI = subscriberId
            }
        }
        return IMEI
    }

    /**
     * Takes the hardware address of the interface named wlan0, in any case. A null or empty
     * address returns "" at once with no fallback; no wlan0, a SocketException or defaultMac falls
     * back to getWifiMac.
     */
    @SuppressLint("HardwareIds") //nif.getHardwareAddress()
    private fun getWlanMac(): String {

        var macStr = ""
        try {
            val wifiInterface = NetworkInterface.getNetworkInterfaces()
            while (wifiInterface.hasMoreElements()) {
                val network = wifiInterface.nextElement()
                if (network.name.equals("wlan0", true)) {
                    val macBytes = network.hardwareAddress ?: return ""
                    if (macBytes.isEmpty()) return ""
                    val res1 = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two upper-case hex digits and a colon, e.g. 0x0A, 0x1B
                        // give "0A:1B:"; the trailing colon is then dropped.
                        res1.append(String.format("%02X:", b))
                    }
                    if (res1.isNotEmpty()) {
                        res1.deleteCharAt(res1.length - 1)
                    }
                    macStr = res1.toString()
                    break
                }
            }
        } catch (ex: SocketException) {
        }

        // wlan0 取不到时改用WifiInfo中的MAC地址
        return if (TextUtils.isEmpty(macStr) || macStr == defaultMac) {
            getWifiMac()
        }else{
            macStr
        }
    }

    private fun collectSystemInfo(emitter: ObservableEmitter<UserSystemInfo>){
        val ns = SystemInfoPrefs.getSystemInfo().apply {
            // Version is versionName, "r", versionCode, e.g. 2.1 and 21 give "2.1r21"; saving
            // right away keeps it even if a later step throws.
            APP_VERSION = "${TextrApplication.app.packageManager.getPackageInfo(TextrApplication.app.getPackageName(), 0).versionName}r${TextrApplication.app.packageManager.getPackageInfo(TextrApplication.app.getPackageName(), 0).versionCode}"
        }
        SystemInfoPrefs.saveSystemInfo(ns)

        // From API 24 the first locale of the configuration's list is used; earlier versions read
        // the single locale field.
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ResourceUtils.getResources().getConfiguration().getLocales().get(0)
        } else {
            ResourceUtils.getResources().getConfiguration().locale
        }

        val manager = TextrApplication.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryCode: String = locale.country.toUpperCase()
        val languageCode: String = locale.language.toLowerCase()
        LogUtils.d("countryCode", locale!!.country.toUpperCase(), countryCode, languageCode)

        // Identifiers found once are stored and reused, so these lookups run only while a value is
        // empty.
        if (StringUtils.isEmpty(ns.IMEI)){
            ns.IMEI = getImei(manager)
        }
        if (StringUtils.isEmpty(ns.WLAN_MAC)){
            ns.WLAN_MAC = getWlanMac()
        }

        if (StringUtils.isEmpty(ns.BT_MAC)){
            ns.BT_MAC = getBluetoothMac()
        }

        if (StringUtils.isEmpty(ns.ANDROID_ID)){
            ns.ANDROID_ID = getAndroidId()
        }
        // Refreshed on every run, e.g. release 13 on SDK 33 gives "13_33".
        ns.SYSTEM_VERSION = "${Build.VERSION.RELEASE}_${Build.VERSION.SDK_INT}"
        ns.PLATFORM = "${Build.ID}-${Build.VERSION.INCREMENTAL}"
        ns.MODEL = Build.MODEL
        // Language, country and unique id are reworked only when no unique id exists yet or the
        // locale's codes differ from the stored ones.
        if (StringUtils.isEmpty(ns.UNIQUE_DEVICE_ID) ||
            countryCode != ns.COUNTRYCODE
            || languageCode != ns.LANGUAGECODE) {
            ns.LANGUAGECODE = languageCode
            ns.COUNTRYCODE = countryCode

            // Chinese becomes zh_tw for country TW and zh_cn otherwise; from API 21 a language tag
            // containing HANT also gives zh_tw, e.g. zh-Hant-HK.
            if (ns.LANGUAGECODE.equals("zh")) {
                if (ns.COUNTRYCODE.equals("TW")) {
                    ns.LANGUAGECODE = "zh_tw"
                } else {
                    ns.LANGUAGECODE = "zh_cn"
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //zh-TW 繁体中文
                    val tag = locale!!.toLanguageTag().toUpperCase()
                    LogUtils.d(tag)
                    if (locale.toLanguageTag().toUpperCase().contains("Hant".toUpperCase())) {
                        ns.LANGUAGECODE = "zh_tw"
                    }
                }
            }
            // Set only while empty, from the first non-empty of IMEI, WLAN MAC, Bluetooth MAC and
            // Android ID; it stays "" if none is found, so a later run tries again.
            if (StringUtils.isEmpty(ns.UNIQUE_DEVICE_ID)) {
                ns.UNIQUE_DEVICE_ID = (
                    when {
                        !StringUtils.isEmpty(ns.IMEI) -> {
                            ns.IMEI
                        }
                        !StringUtils.isEmpty(ns.WLAN_MAC) -> {
                            ns.WLAN_MAC
                        }
                        !StringUtils.isEmpty(ns.BT_MAC) -> {
                            ns.BT_MAC
                        }
                        !StringUtils.isEmpty(ns.ANDROID_ID) -> {
                            ns.ANDROID_ID
                        }
                        else -> {
                            ""
                        }
                    }
                )
            }
        }
        // Saved before emitting, so subscribers receive what is stored.
        SystemInfoPrefs.saveSystemInfo(ns)
        emitter.onNext(ns)
    }

    /**
     * Collection runs again on every subscription.
     */
    fun getUserSystemInfo(): Observable<UserSystemInfo> {
        return Observable.create { emitter->
            collectSystemInfo(emitter)
        }
    }
}
