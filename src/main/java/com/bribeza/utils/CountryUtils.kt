/*
 * Keeps two in-memory country tables, each entry pairing a name resource with a dialing code and a
 * short name, and serves lookup, selection and search from them. loadNameSortedCountries and
 * loadTelCodeCountries each build a fresh list on the RxJava io thread, process it there and store
 * it in a companion field. Both fields start empty, so the lookups see data only after the name
 * load finishes, and getCountryList only after the dialing-code load. Only the name table carries
 * the extra entries DO1 and DO2, which normalizeShortName maps back to DO.
 */
package com.bribeza.utils

import com.bribeza.utils.FormatUtils as StringUtils
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import com.google.gson.Gson
import com.bribeza.R
import com.bribeza.bean.CountryInfo
import com.bribeza.bean.UserSettingsInfo
import com.bribeza.init.TextrApplication
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import app.log.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import app.pinyin.PinyinUtils
import app.message.UserSettingsPrefs
import java.util.Collections
import java.util.Comparator
import java.util.Locale

/**
 * All state and members sit in the companion object, so callers reach them through the class name
 * and never need an instance.
 */
class CountryUtils {
    /**
     * The two list fields are shared by every caller in the process. The methods here replace each
     * field with a whole new list rather than adding or removing entries, though entries get their
     * sortKey written before the list is stored.
     */
    companion object {
        /**
         * 已设置名称排序键的国家
         */
        private var nameSortedCountries: ArrayList<CountryInfo> = ArrayList<CountryInfo>()

        /**
         * 按电话区号降序排列的国家
         */
        private var telCodeCountries: ArrayList<CountryInfo> = ArrayList<CountryInfo>()

        /**
         * 根据国家名称排序
         */
        class NameComparator : Comparator<CountryInfo> {
            // Each call converts both names with the shared PinyinUtils converter and compares the
            // converted values, so one sort converts each name many times. As a side effect it
            // writes an upper-cased key into sortKey for both entries. With two or more entries,
            // every entry takes part in at least one comparison, so a full sort leaves every entry
            // keyed.
            override fun compare(o1: CountryInfo, o2: CountryInfo): Int {
                val converter = PinyinUtils.converter
                val pinyin1 = converter.toPinyin(o1.name)
                // Indexing [0] fails on an empty converted value, which ends the sort with an
                // exception. A converted value starting with "b" gives the key "B". The key is
                // rewritten on every comparison, so the same entry receives the same value many
                // times.
                o1.sortKey = pinyin1[0].toString().uppercase()
                val pinyin2 = converter.toPinyin(o2.name)
                o2.sortKey = pinyin2[0].toString().uppercase()
                // Ordering uses the whole converted value, not the one-letter key, so two names
                // with the same key are still ordered by their later letters.
                return pinyin1.compareTo(pinyin2)
            }
        }

        /**
         * 根据国家电话号码降序排序
         */
        class TelCodeComparator : Comparator<CountryInfo> {
            /**
             * Parses both codes to Int and compares them in reverse, giving descending order: for
             * "1684" against "1" the result is negative, so 1684 comes first. No shown code has a
             * leading zero, so every four-digit code sorts ahead of every three-digit one, and so
             * on down to the one-digit codes. A code that is not a valid Int throws
             * NumberFormatException and ends the sort. Equal codes give 0.
             */
            override fun compare(o1: CountryInfo, o2: CountryInfo): Int {
                return o2.telCode!!.toInt().compareTo(o1.telCode!!.toInt())
            }
        }

        /**
         * 通过缩写获取国家信息
         *
         * @param shortName 国家缩写: 例如US
         * @return 国家信息
         */
        fun findCountryByShortName(shortName: String): CountryInfo {
            StringUtils.isEmpty(shortName)
            // Reads the name-sorted cache, so before loadNameSortedCountries has finished there is
            // nothing to scan and the US default below is returned.
            val countries: ArrayList<CountryInfo> = sortedCountries
            val gson = Gson()
            val size = countries.size
            for (i in 0 until size) {
                // Both sides go through Kotlin's locale-independent uppercase, so "us", "Us" and
                // "US" all match the entry US. DO1 and DO2 are entries of their own in this table
                // and are found under those short names.
                if (countries[i].shortName.uppercase() == shortName.uppercase()) {
                    // Gson.fromJson builds a new CountryInfo from the JSON text, so the caller
                    // receives a separate object and changing it leaves the cached entry alone.
                    // Only what that JSON text holds is carried over to the new object.
                    return gson.fromJson(StringUtils.toJson(countries[i]), CountryInfo::class.java)
                }
            }
            // Reached when nothing matches, including when the cache is still empty. A new entry
            // for US with code "1" is built, and this method sets no sortKey on it.
            return CountryInfo(R.string.country_name_us, "1", "US")
        }

        /**
         * 根据国际电话区号选中国家
         *
         * @param code 区号
         */
        fun selectCountryByTelCode(code: String) {
            // When StringUtils.isEmpty reports code as empty, the method returns before reading or
            // writing any settings.
            if (StringUtils.isEmpty(code)) {
                return
            }
            // Scans the name-sorted cache, so nothing is selected before loadNameSortedCountries
            // has stored its list.
            val countries: ArrayList<CountryInfo> = sortedCountries
            val size = countries.size
            for (i in 0 until size) {
                val telCode = countries[i].telCode
                // Spaces are stripped only from the stored code, not from the argument, and stored
                // codes carry no "+", so "86" matches CN while "+86" matches nothing. Several
                // entries share a code: CA, PR and US all have "1", and KZ and RU have "7". The
                // first of them in the cache's current order wins and the loop stops, so which one
                // is chosen depends on how the last name load ordered the list.
                if (telCode.replace(" ", "") == code) {
                    // Reads the current settings, changes only MY_SELECT_COUNTRY and writes the
                    // whole object back, so other settings are kept as read. The stored value is
                    // the entry's short name, which is DO1 for "1829" and DO2 for "1849".
                    val settings: UserSettingsInfo = UserSettingsPrefs.getUserSettingsInfo()
                    settings.MY_SELECT_COUNTRY = countries[i].shortName
                    UserSettingsPrefs.saveUserSettingsInfo(settings)
                    break
                }
            }
        }

        /**
         * 加载国家列表并设置排序键, 中文环境下按拼音排序
         */
        fun loadNameSortedCountries() {
            // Nothing runs until subscribe below. That call starts emitCountriesForNames on an io
            // thread, map runs sortCountriesByName on that same thread, and only the two logging
            // callbacks move to the main thread. Each call builds and sorts a new list and
            // replaces the cache again, so calls that overlap may finish in either order. The
            // Disposable returned by subscribe is not kept, so the work cannot be cancelled from
            // here.
            Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<ArrayList<CountryInfo>> ->
                emitCountriesForNames(
                    emitter
                )
            })
                .subscribeOn(Schedulers.io())
                .map { countries: ArrayList<CountryInfo> ->
                    sortCountriesByName(
                        countries
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { `object` -> this.onNameSortSuccess(`object`) },
                    { throwable: Throwable -> this.onNameSortError(throwable) })
        }

        /**
         * Emits one new list per subscription, in a fixed hand-written order. Each CountryInfo
         * takes a name string resource, a dialing code without "+" and a short name. The list has
         * 232 entries and matches the one in emitCountriesForTelCodes except for the two extra
         * entries DO1 and DO2. Codes repeat across entries, for instance "61" for AU, CX and CC,
         * so a code alone does not identify one entry.
         */
        private fun emitCountriesForNames(emitter: ObservableEmitter<ArrayList<CountryInfo>>) {
            val countries = ArrayList<CountryInfo>()
            countries.add(CountryInfo(R.string.country_name_af, "93", "AF"))
            countries.add(CountryInfo(R.string.country_name_al, "355", "AL"))
            countries.add(CountryInfo(R.string.country_name_dz, "213", "DZ"))
            countries.add(CountryInfo(R.string.country_name_as, "1684", "AS"))
            countries.add(CountryInfo(R.string.country_name_ad, "376", "AD"))
            countries.add(CountryInfo(R.string.country_name_ao, "244", "AO"))
            countries.add(CountryInfo(R.string.country_name_ai, "1264", "AI"))
            countries.add(CountryInfo(R.string.country_name_aq, "672", "AQ"))
            countries.add(CountryInfo(R.string.country_name_ag, "1268", "AG"))
            countries.add(CountryInfo(R.string.country_name_ar, "54", "AR"))
            countries.add(CountryInfo(R.string.country_name_am, "374", "AM"))
            countries.add(CountryInfo(R.string.country_name_aw, "297", "AW"))
            countries.add(CountryInfo(R.string.country_name_au, "61", "AU"))
            countries.add(CountryInfo(R.string.country_name_at, "43", "AT"))
            countries.add(CountryInfo(R.string.country_name_az, "994", "AZ"))
            countries.add(CountryInfo(R.string.country_name_bs, "1242", "BS"))
            countries.add(CountryInfo(R.string.country_name_bh, "973", "BH"))
            countries.add(CountryInfo(R.string.country_name_bd, "880", "BD"))
            countries.add(CountryInfo(R.string.country_name_bb, "1246", "BB"))
            countries.add(CountryInfo(R.string.country_name_by, "375", "BY"))
            countries.add(CountryInfo(R.string.country_name_be, "32", "BE"))
            countries.add(CountryInfo(R.string.country_name_bz, "501", "BZ"))
            countries.add(CountryInfo(R.string.country_name_bj, "229", "BJ"))
            countries.add(CountryInfo(R.string.country_name_bm, "1441", "BM"))
            countries.add(CountryInfo(R.string.country_name_bt, "975", "BT"))
            countries.add(CountryInfo(R.string.country_name_bo, "591", "BO"))
            countries.add(CountryInfo(R.string.country_name_ba, "387", "BA"))
            countries.add(CountryInfo(R.string.country_name_bw, "267", "BW"))
            countries.add(CountryInfo(R.string.country_name_br, "55", "BR"))
            countries.add(CountryInfo(R.string.country_name_vg, "1284", "VG"))
            countries.add(CountryInfo(R.string.country_name_bn, "673", "BN"))
            countries.add(CountryInfo(R.string.country_name_bg, "359", "BG"))
            countries.add(CountryInfo(R.string.country_name_bf, "226", "BF"))
            countries.add(CountryInfo(R.string.country_name_mm, "95", "MM"))
            countries.add(CountryInfo(R.string.country_name_bi, "257", "BI"))
            countries.add(CountryInfo(R.string.country_name_kh, "855", "KH"))
            countries.add(CountryInfo(R.string.country_name_cm, "237", "CM"))
            // CA shares code "1" with PR and US further down. In the dialing-code table, which is
            // sorted stably, these three keep the relative order CA, PR, US.
            countries.add(CountryInfo(R.string.country_name_ca, "1", "CA"))
            countries.add(CountryInfo(R.string.country_name_cv, "238", "CV"))
            countries.add(CountryInfo(R.string.country_name_ky, "1345", "KY"))
            countries.add(CountryInfo(R.string.country_name_cf, "236", "CF"))
            countries.add(CountryInfo(R.string.country_name_td, "235", "TD"))
            countries.add(CountryInfo(R.string.country_name_cl, "56", "CL"))
            countries.add(CountryInfo(R.string.country_name_cn, "86", "CN"))
            countries.add(CountryInfo(R.string.country_name_cx, "61", "CX"))
            countries.add(CountryInfo(R.string.country_name_cc, "61", "CC"))
            countries.add(CountryInfo(R.string.country_name_co, "57", "CO"))
            countries.add(CountryInfo(R.string.country_name_km, "269", "KM"))
            countries.add(CountryInfo(R.string.country_name_ck, "682", "CK"))
            countries.add(CountryInfo(R.string.country_name_cr, "506", "CR"))
            countries.add(CountryInfo(R.string.country_name_hr, "385", "HR"))
            countries.add(CountryInfo(R.string.country_name_cu, "53", "CU"))
            countries.add(CountryInfo(R.string.country_name_cy, "357", "CY"))
            countries.add(CountryInfo(R.string.country_name_cz, "420", "CZ"))
            countries.add(CountryInfo(R.string.country_name_dk, "45", "DK"))
            countries.add(CountryInfo(R.string.country_name_dj, "253", "DJ"))
            countries.add(CountryInfo(R.string.country_name_dm, "1767", "DM"))
            countries.add(CountryInfo(R.string.country_name_do, "1809", "DO"))
            // DO, DO1 and DO2 all use the same name resource and differ only in code (1809, 1829,
            // 1849), so that country is listed once per code. The suffixed short names keep the
            // three entries distinct for lookups by short name, and normalizeShortName maps them
            // back to DO.
            countries.add(CountryInfo(R.string.country_name_do, "1829", "DO1"))
            countries.add(CountryInfo(R.string.country_name_do, "1849", "DO2"))
            countries.add(CountryInfo(R.string.country_name_cd, "243", "CD"))
            countries.add(CountryInfo(R.string.country_name_ec, "593", "EC"))
            countries.add(CountryInfo(R.string.country_name_eg, "20", "EG"))
            countries.add(CountryInfo(R.string.country_name_sv, "503", "SV"))
            countries.add(CountryInfo(R.string.country_name_gq, "240", "GQ"))
            countries.add(CountryInfo(R.string.country_name_er, "291", "ER"))
            countries.add(CountryInfo(R.string.country_name_ee, "372", "EE"))
            countries.add(CountryInfo(R.string.country_name_et, "251", "ET"))
            countries.add(CountryInfo(R.string.country_name_fk, "500", "FK"))
            countries.add(CountryInfo(R.string.country_name_fo, "298", "FO"))
            countries.add(CountryInfo(R.string.country_name_fj, "679", "FJ"))
            countries.add(CountryInfo(R.string.country_name_fi, "358", "FI"))
            countries.add(CountryInfo(R.string.country_name_fr, "33", "FR"))
            countries.add(CountryInfo(R.string.country_name_pf, "689", "PF"))
            countries.add(CountryInfo(R.string.country_name_ga, "241", "GA"))
            countries.add(CountryInfo(R.string.country_name_gm, "220", "GM"))
            countries.add(CountryInfo(R.string.country_name_ge, "995", "GE"))
            countries.add(CountryInfo(R.string.country_name_de, "49", "DE"))
            countries.add(CountryInfo(R.string.country_name_gh, "233", "GH"))
            countries.add(CountryInfo(R.string.country_name_gi, "350", "GI"))
            countries.add(CountryInfo(R.string.country_name_gr, "30", "GR"))
            countries.add(CountryInfo(R.string.country_name_gl, "299", "GL"))
            countries.add(CountryInfo(R.string.country_name_gd, "1473", "GD"))
            countries.add(CountryInfo(R.string.country_name_gu, "1671", "GU"))
            countries.add(CountryInfo(R.string.country_name_gt, "502", "GT"))
            countries.add(CountryInfo(R.string.country_name_gn, "224", "GN"))
            countries.add(CountryInfo(R.string.country_name_gw, "245", "GW"))
            countries.add(CountryInfo(R.string.country_name_gy, "592", "GY"))
            countries.add(CountryInfo(R.string.country_name_ht, "509", "HT"))
            countries.add(CountryInfo(R.string.country_name_va, "39", "VA"))
            countries.add(CountryInfo(R.string.country_name_hn, "504", "HN"))
            countries.add(CountryInfo(R.string.country_name_hk, "852", "HK"))
            countries.add(CountryInfo(R.string.country_name_hu, "36", "HU"))
            countries.add(CountryInfo(R.string.country_name_is, "354", "IS"))
            countries.add(CountryInfo(R.string.country_name_in, "91", "IN"))
            countries.add(CountryInfo(R.string.country_name_id, "62", "ID"))
            countries.add(CountryInfo(R.string.country_name_ir, "98", "IR"))
            countries.add(CountryInfo(R.string.country_name_iq, "964", "IQ"))
            countries.add(CountryInfo(R.string.country_name_ie, "353", "IE"))
            countries.add(CountryInfo(R.string.country_name_im, "44", "IM"))
            countries.add(CountryInfo(R.string.country_name_il, "972", "IL"))
            countries.add(CountryInfo(R.string.country_name_it, "39", "IT"))
            countries.add(CountryInfo(R.string.country_name_ci, "225", "CI"))
            countries.add(CountryInfo(R.string.country_name_jm, "1876", "JM"))
            countries.add(CountryInfo(R.string.country_name_jp, "81", "JP"))
            countries.add(CountryInfo(R.string.country_name_jo, "962", "JO"))
            countries.add(CountryInfo(R.string.country_name_kz, "7", "KZ"))
            countries.add(CountryInfo(R.string.country_name_ke, "254", "KE"))
            countries.add(CountryInfo(R.string.country_name_ki, "686", "KI"))
            countries.add(CountryInfo(R.string.country_name_kw, "965", "KW"))
            countries.add(CountryInfo(R.string.country_name_kg, "996", "KG"))
            countries.add(CountryInfo(R.string.country_name_la, "856", "LA"))
            countries.add(CountryInfo(R.string.country_name_lv, "371", "LV"))
            countries.add(CountryInfo(R.string.country_name_lb, "961", "LB"))
            countries.add(CountryInfo(R.string.country_name_ls, "266", "LS"))
            countries.add(CountryInfo(R.string.country_name_lr, "231", "LR"))
            countries.add(CountryInfo(R.string.country_name_ly, "218", "LY"))
            countries.add(CountryInfo(R.string.country_name_li, "423", "LI"))
            countries.add(CountryInfo(R.string.country_name_lt, "370", "LT"))
            countries.add(CountryInfo(R.string.country_name_lu, "352", "LU"))
            countries.add(CountryInfo(R.string.country_name_mo, "853", "MO"))
            countries.add(CountryInfo(R.string.country_name_mk, "389", "MK"))
            countries.add(CountryInfo(R.string.country_name_mg, "261", "MG"))
            countries.add(CountryInfo(R.string.country_name_mw, "265", "MW"))
            countries.add(CountryInfo(R.string.country_name_my, "60", "MY"))
            countries.add(CountryInfo(R.string.country_name_mv, "960", "MV"))
            countries.add(CountryInfo(R.string.country_name_ml, "223", "ML"))
            countries.add(CountryInfo(R.string.country_name_mt, "356", "MT"))
            countries.add(CountryInfo(R.string.country_name_mh, "692", "MH"))
            countries.add(CountryInfo(R.string.country_name_mr, "222", "MR"))
            countries.add(CountryInfo(R.string.country_name_mu, "230", "MU"))
            countries.add(CountryInfo(R.string.country_name_yt, "262", "YT"))
            countries.add(CountryInfo(R.string.country_name_mx, "52", "MX"))
            countries.add(CountryInfo(R.string.country_name_fm, "691", "FM"))
            countries.add(CountryInfo(R.string.country_name_md, "373", "MD"))
            countries.add(CountryInfo(R.string.country_name_mc, "377", "MC"))
            countries.add(CountryInfo(R.string.country_name_mn, "976", "MN"))
            countries.add(CountryInfo(R.string.country_name_me, "382", "ME"))
            countries.add(CountryInfo(R.string.country_name_ms, "1664", "MS"))
            countries.add(CountryInfo(R.string.country_name_ma, "212", "MA"))
            countries.add(CountryInfo(R.string.country_name_mz, "258", "MZ"))
            countries.add(CountryInfo(R.string.country_name_na, "264", "NA"))
            countries.add(CountryInfo(R.string.country_name_nr, "674", "NR"))
            countries.add(CountryInfo(R.string.country_name_np, "977", "NP"))
            countries.add(CountryInfo(R.string.country_name_nl, "31", "NL"))
            countries.add(CountryInfo(R.string.country_name_an, "599", "AN"))
            countries.add(CountryInfo(R.string.country_name_nc, "687", "NC"))
            countries.add(CountryInfo(R.string.country_name_nz, "64", "NZ"))
            countries.add(CountryInfo(R.string.country_name_ni, "505", "NI"))
            countries.add(CountryInfo(R.string.country_name_ne, "227", "NE"))
            countries.add(CountryInfo(R.string.country_name_ng, "234", "NG"))
            countries.add(CountryInfo(R.string.country_name_nu, "683", "NU"))
            countries.add(CountryInfo(R.string.country_name_mp, "1670", "MP"))
            countries.add(CountryInfo(R.string.country_name_kp, "850", "KP"))
            countries.add(CountryInfo(R.string.country_name_no, "47", "NO"))
            countries.add(CountryInfo(R.string.country_name_om, "968", "OM"))
            countries.add(CountryInfo(R.string.country_name_pk, "92", "PK"))
            countries.add(CountryInfo(R.string.country_name_pw, "680", "PW"))
            countries.add(CountryInfo(R.string.country_name_ps, "970", "PS"))
            countries.add(CountryInfo(R.string.country_name_pa, "507", "PA"))
            countries.add(CountryInfo(R.string.country_name_pg, "675", "PG"))
            countries.add(CountryInfo(R.string.country_name_py, "595", "PY"))
            countries.add(CountryInfo(R.string.country_name_pe, "51", "PE"))
            countries.add(CountryInfo(R.string.country_name_ph, "63", "PH"))
            countries.add(CountryInfo(R.string.country_name_pn, "870", "PN"))
            countries.add(CountryInfo(R.string.country_name_pl, "48", "PL"))
            countries.add(CountryInfo(R.string.country_name_pt, "351", "PT"))
            countries.add(CountryInfo(R.string.country_name_pr, "1", "PR"))
            countries.add(CountryInfo(R.string.country_name_qa, "974", "QA"))
            countries.add(CountryInfo(R.string.country_name_cg, "242", "CG"))
            countries.add(CountryInfo(R.string.country_name_ro, "40", "RO"))
            countries.add(CountryInfo(R.string.country_name_ru, "7", "RU"))
            countries.add(CountryInfo(R.string.country_name_rw, "250", "RW"))
            countries.add(CountryInfo(R.string.country_name_bl, "590", "BL"))
            countries.add(CountryInfo(R.string.country_name_ws, "685", "WS"))
            countries.add(CountryInfo(R.string.country_name_sm, "378", "SM"))
            countries.add(CountryInfo(R.string.country_name_st, "239", "ST"))
            countries.add(CountryInfo(R.string.country_name_sa, "966", "SA"))
            countries.add(CountryInfo(R.string.country_name_sn, "221", "SN"))
            countries.add(CountryInfo(R.string.country_name_rs, "381", "RS"))
            countries.add(CountryInfo(R.string.country_name_sc, "248", "SC"))
            countries.add(CountryInfo(R.string.country_name_sl, "232", "SL"))
            countries.add(CountryInfo(R.string.country_name_sg, "65", "SG"))
            countries.add(CountryInfo(R.string.country_name_sk, "421", "SK"))
            countries.add(CountryInfo(R.string.country_name_si, "386", "SI"))
            countries.add(CountryInfo(R.string.country_name_sb, "677", "SB"))
            countries.add(CountryInfo(R.string.country_name_so, "252", "SO"))
            countries.add(CountryInfo(R.string.country_name_za, "27", "ZA"))
            countries.add(CountryInfo(R.string.country_name_kr, "82", "KR"))
            countries.add(CountryInfo(R.string.country_name_es, "34", "ES"))
            countries.add(CountryInfo(R.string.country_name_lk, "94", "LK"))
            countries.add(CountryInfo(R.string.country_name_sh, "290", "SH"))
            countries.add(CountryInfo(R.string.country_name_kn, "1869", "KN"))
            countries.add(CountryInfo(R.string.country_name_lc, "1758", "LC"))
            countries.add(CountryInfo(R.string.country_name_mf, "1599", "MF"))
            countries.add(CountryInfo(R.string.country_name_pm, "508", "PM"))
            countries.add(CountryInfo(R.string.country_name_vc, "1784", "VC"))
            countries.add(CountryInfo(R.string.country_name_sd, "249", "SD"))
            countries.add(CountryInfo(R.string.country_name_sr, "597", "SR"))
            countries.add(CountryInfo(R.string.country_name_sz, "268", "SZ"))
            countries.add(CountryInfo(R.string.country_name_se, "46", "SE"))
            countries.add(CountryInfo(R.string.country_name_ch, "41", "CH"))
            countries.add(CountryInfo(R.string.country_name_sy, "963", "SY"))
            countries.add(CountryInfo(R.string.country_name_tw, "886", "TW"))
            countries.add(CountryInfo(R.string.country_name_tj, "992", "TJ"))
            countries.add(CountryInfo(R.string.country_name_tz, "255", "TZ"))
            countries.add(CountryInfo(R.string.country_name_th, "66", "TH"))
            countries.add(CountryInfo(R.string.country_name_tl, "670", "TL"))
            countries.add(CountryInfo(R.string.country_name_tg, "228", "TG"))
            countries.add(CountryInfo(R.string.country_name_tk, "690", "TK"))
            countries.add(CountryInfo(R.string.country_name_to, "676", "TO"))
            countries.add(CountryInfo(R.string.country_name_tt, "1868", "TT"))
            countries.add(CountryInfo(R.string.country_name_tn, "216", "TN"))
            countries.add(CountryInfo(R.string.country_name_tr, "90", "TR"))
            countries.add(CountryInfo(R.string.country_name_tm, "993", "TM"))
            countries.add(CountryInfo(R.string.country_name_tc, "1649", "TC"))
            countries.add(CountryInfo(R.string.country_name_tv, "688", "TV"))
            countries.add(CountryInfo(R.string.country_name_ae, "971", "AE"))
            countries.add(CountryInfo(R.string.country_name_ug, "256", "UG"))
            countries.add(CountryInfo(R.string.country_name_gb, "44", "GB"))
            countries.add(CountryInfo(R.string.country_name_ua, "380", "UA"))
            countries.add(CountryInfo(R.string.country_name_uy, "598", "UY"))
            // US with code "1" is also the entry findCountryByShortName builds when no short name
            // matches.
            countries.add(CountryInfo(R.string.country_name_us, "1", "US"))
            countries.add(CountryInfo(R.string.country_name_vi, "1340", "VI"))
            countries.add(CountryInfo(R.string.country_name_uz, "998", "UZ"))
            countries.add(CountryInfo(R.string.country_name_vu, "678", "VU"))
            countries.add(CountryInfo(R.string.country_name_ve, "58", "VE"))
            countries.add(CountryInfo(R.string.country_name_vn, "84", "VN"))
            countries.add(CountryInfo(R.string.country_name_wf, "681", "WF"))
            countries.add(CountryInfo(R.string.country_name_ye, "967", "YE"))
            countries.add(CountryInfo(R.string.country_name_zm, "260", "ZM"))
            countries.add(CountryInfo(R.string.country_name_zw, "263", "ZW"))
            // The emitted list is the very object that map keys and then stores as the cache, so
            // these entries and their sortKey values are what later lookups read.
            emitter.onNext(countries)
        }

        /**
         * Runs on the io thread inside map and chooses one of three ways to fill sortKey, based on
         * the PinyinUtils converter. If the converter is ready and its trimmed language tag equals
         * "zh-CN", the list is sorted by NameComparator and keyed as a side effect. If it is ready
         * with any other tag, keys come from the English names and the list keeps its built order.
         * If it is not ready, keys come from names in the current locale, again without
         * reordering. The returned Any only carries the stream on to onNameSortSuccess.
         */
        private fun sortCountriesByName(countries: ArrayList<CountryInfo>): Any {
            if (PinyinUtils.converter.isReady()) {
                // Trimming with it <= ' ' removes leading and trailing spaces and control
                // characters, so " zh-CN\n" still takes the pinyin branch. The comparison is
                // exact, so "zh-cn" or "zh_CN" does not take it.
                val languageTag: String = PinyinUtils.converter.languageTag().trim { it <= ' ' }
                if ("zh-CN" != languageTag) {
                    // 临时切换到英文资源, 以英文名称首字母作为排序键
                    val manager: PackageManager = TextrApplication.mApp.getPackageManager()
                    val resources: Resources = manager.getResourcesForApplication(TextrApplication.mApp.getPackageName())
                    val config: Configuration = resources.getConfiguration()
                    // The locale in force is kept in oldLocale and set back after the loop, so the
                    // switch to en-US lasts only while the keys are read.
                    val oldLocale: Locale = config.locale
                    val numberLocale = Locale("en", "US")
                    config.locale = numberLocale
                    // Passing null for the DisplayMetrics leaves the current metrics as they are;
                    // only the configuration, now naming en-US, is applied.
                    resources.updateConfiguration(config, null)
                    for (info in countries) {
                        // Takes the first character of the loaded name and upper-cases it, so a
                        // name "Albania" gives "A". An empty name throws at [0]. Because no
                        // try/finally surrounds the loop, the two restore lines are then skipped
                        // and the error reaches onNameSortError.
                        info.sortKey = ResourceUtils.loadString(info.nameRes)[0].uppercaseChar().toString()
                    }
                    // Restores the saved locale and applies it, in the same way the switch was
                    // applied above.
                    config.locale = oldLocale
                    resources.updateConfiguration(config, null)
                } else {
                    // Here the keys come from NameComparator, which writes sortKey while
                    // comparing, so the list is both reordered and keyed.
                    Collections.sort(countries, NameComparator())
                }
            } else {
                // Used when the converter is not ready. Keys are read in whatever locale the
                // resources currently have, without the en-US switch, and the list is not
                // reordered. A name whose first character is not a letter keeps that character
                // unchanged as its key.
                for (info in countries) {
                    info.sortKey = ResourceUtils.loadString(info.nameRes)[0].uppercaseChar().toString()
                }
            }
            // The same list object that was emitted becomes the cache and replaces the previous
            // one. This assignment happens on the io thread, before onNameSortSuccess runs on the
            // main thread. If any step above threw, this line is not reached and the old cache
            // stays.
            nameSortedCountries = countries
            // The value carries no data; the cache assignment above is the real result.
            return Any()
        }

        /**
         * Runs on the main thread after the cache has been replaced. The argument is the Any from
         * sortCountriesByName and is not used; the method only logs that all countries were
         * fetched.
         */
        private fun onNameSortSuccess(`object`: Any?) {
            Logger.info("获取全部国家成功")
        }

        /**
         * Receives any exception thrown while building or keying the list and only logs it. The
         * cache keeps its previous contents, which is the initial empty list if no load has
         * succeeded yet.
         */
        private fun onNameSortError(throwable: Throwable) {
            Logger.error(throwable)
        }

        /**
         * 加载并排序国家, 按照电话号码降序排序
         */
        @SuppressLint("CheckResult")
        fun loadTelCodeCountries() {
            // Has the same pipeline shape as loadNameSortedCountries: the list is built and sorted
            // on an io thread, and only logging happens on the main thread. The
            // SuppressLint("CheckResult") annotation silences the lint warning about the
            // Disposable that subscribe returns and that is dropped. The !! in map does not fire
            // for these lists, since emitCountriesForTelCodes always passes a newly built list.
            Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<ArrayList<CountryInfo>> ->
                emitCountriesForTelCodes(
                    emitter
                )
            })
                .subscribeOn(Schedulers.io())
                .map { countries: ArrayList<CountryInfo>? ->
                    sortCountriesByTelCode(
                        countries!!
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { `object` -> this.onTelSortSuccess(`object`) },
                    { throwable: Throwable -> this.onTelSortError(throwable) })
        }

        /**
         * Builds the 230-entry table used for dialing-code order. It has the same entries in the
         * same order as emitCountriesForNames, except that DO appears once with 1809 and DO1 and
         * DO2 are absent. Each subscription gets its own new list, so this table and the name
         * table never share CountryInfo objects.
         */
        private fun emitCountriesForTelCodes(emitter: ObservableEmitter<ArrayList<CountryInfo>>) {
            val countries = ArrayList<CountryInfo>()
            countries.add(CountryInfo(R.string.country_name_af, "93", "AF"))
            countries.add(CountryInfo(R.string.country_name_al, "355", "AL"))
            countries.add(CountryInfo(R.string.country_name_dz, "213", "DZ"))
            countries.add(CountryInfo(R.string.country_name_as, "1684", "AS"))
            countries.add(CountryInfo(R.string.country_name_ad, "376", "AD"))
            countries.add(CountryInfo(R.string.country_name_ao, "244", "AO"))
            countries.add(CountryInfo(R.string.country_name_ai, "1264", "AI"))
            countries.add(CountryInfo(R.string.country_name_aq, "672", "AQ"))
            countries.add(CountryInfo(R.string.country_name_ag, "1268", "AG"))
            countries.add(CountryInfo(R.string.country_name_ar, "54", "AR"))
            countries.add(CountryInfo(R.string.country_name_am, "374", "AM"))
            countries.add(CountryInfo(R.string.country_name_aw, "297", "AW"))
            countries.add(CountryInfo(R.string.country_name_au, "61", "AU"))
            countries.add(CountryInfo(R.string.country_name_at, "43", "AT"))
            countries.add(CountryInfo(R.string.country_name_az, "994", "AZ"))
            countries.add(CountryInfo(R.string.country_name_bs, "1242", "BS"))
            countries.add(CountryInfo(R.string.country_name_bh, "973", "BH"))
            countries.add(CountryInfo(R.string.country_name_bd, "880", "BD"))
            countries.add(CountryInfo(R.string.country_name_bb, "1246", "BB"))
            countries.add(CountryInfo(R.string.country_name_by, "375", "BY"))
            countries.add(CountryInfo(R.string.country_name_be, "32", "BE"))
            countries.add(CountryInfo(R.string.country_name_bz, "501", "BZ"))
            countries.add(CountryInfo(R.string.country_name_bj, "229", "BJ"))
            countries.add(CountryInfo(R.string.country_name_bm, "1441", "BM"))
            countries.add(CountryInfo(R.string.country_name_bt, "975", "BT"))
            countries.add(CountryInfo(R.string.country_name_bo, "591", "BO"))
            countries.add(CountryInfo(R.string.country_name_ba, "387", "BA"))
            countries.add(CountryInfo(R.string.country_name_bw, "267", "BW"))
            countries.add(CountryInfo(R.string.country_name_br, "55", "BR"))
            countries.add(CountryInfo(R.string.country_name_vg, "1284", "VG"))
            countries.add(CountryInfo(R.string.country_name_bn, "673", "BN"))
            countries.add(CountryInfo(R.string.country_name_bg, "359", "BG"))
            countries.add(CountryInfo(R.string.country_name_bf, "226", "BF"))
            countries.add(CountryInfo(R.string.country_name_mm, "95", "MM"))
            countries.add(CountryInfo(R.string.country_name_bi, "257", "BI"))
            countries.add(CountryInfo(R.string.country_name_kh, "855", "KH"))
            countries.add(CountryInfo(R.string.country_name_cm, "237", "CM"))
            countries.add(CountryInfo(R.string.country_name_ca, "1", "CA"))
            countries.add(CountryInfo(R.string.country_name_cv, "238", "CV"))
            countries.add(CountryInfo(R.string.country_name_ky, "1345", "KY"))
            countries.add(CountryInfo(R.string.country_name_cf, "236", "CF"))
            countries.add(CountryInfo(R.string.country_name_td, "235", "TD"))
            countries.add(CountryInfo(R.string.country_name_cl, "56", "CL"))
            countries.add(CountryInfo(R.string.country_name_cn, "86", "CN"))
            countries.add(CountryInfo(R.string.country_name_cx, "61", "CX"))
            countries.add(CountryInfo(R.string.country_name_cc, "61", "CC"))
            countries.add(CountryInfo(R.string.country_name_co, "57", "CO"))
            countries.add(CountryInfo(R.string.country_name_km, "269", "KM"))
            countries.add(CountryInfo(R.string.country_name_ck, "682", "CK"))
            countries.add(CountryInfo(R.string.country_name_cr, "506", "CR"))
            countries.add(CountryInfo(R.string.country_name_hr, "385", "HR"))
            countries.add(CountryInfo(R.string.country_name_cu, "53", "CU"))
            countries.add(CountryInfo(R.string.country_name_cy, "357", "CY"))
            countries.add(CountryInfo(R.string.country_name_cz, "420", "CZ"))
            countries.add(CountryInfo(R.string.country_name_dk, "45", "DK"))
            countries.add(CountryInfo(R.string.country_name_dj, "253", "DJ"))
            countries.add(CountryInfo(R.string.country_name_dm, "1767", "DM"))
            // Unlike the name table, DO appears here only with 1809; there are no entries for 1829
            // or 1849.
            countries.add(CountryInfo(R.string.country_name_do, "1809", "DO"))
            countries.add(CountryInfo(R.string.country_name_cd, "243", "CD"))
            countries.add(CountryInfo(R.string.country_name_ec, "593", "EC"))
            countries.add(CountryInfo(R.string.country_name_eg, "20", "EG"))
            countries.add(CountryInfo(R.string.country_name_sv, "503", "SV"))
            countries.add(CountryInfo(R.string.country_name_gq, "240", "GQ"))
            countries.add(CountryInfo(R.string.country_name_er, "291", "ER"))
            countries.add(CountryInfo(R.string.country_name_ee, "372", "EE"))
            countries.add(CountryInfo(R.string.country_name_et, "251", "ET"))
            countries.add(CountryInfo(R.string.country_name_fk, "500", "FK"))
            countries.add(CountryInfo(R.string.country_name_fo, "298", "FO"))
            countries.add(CountryInfo(R.string.country_name_fj, "679", "FJ"))
            countries.add(CountryInfo(R.string.country_name_fi, "358", "FI"))
            countries.add(CountryInfo(R.string.country_name_fr, "33", "FR"))
            countries.add(CountryInfo(R.string.country_name_pf, "689", "PF"))
            countries.add(CountryInfo(R.string.country_name_ga, "241", "GA"))
            countries.add(CountryInfo(R.string.country_name_gm, "220", "GM"))
            countries.add(CountryInfo(R.string.country_name_ge, "995", "GE"))
            countries.add(CountryInfo(R.string.country_name_de, "49", "DE"))
            countries.add(CountryInfo(R.string.country_name_gh, "233", "GH"))
            countries.add(CountryInfo(R.string.country_name_gi, "350", "GI"))
            countries.add(CountryInfo(R.string.country_name_gr, "30", "GR"))
            countries.add(CountryInfo(R.string.country_name_gl, "299", "GL"))
            countries.add(CountryInfo(R.string.country_name_gd, "1473", "GD"))
            countries.add(CountryInfo(R.string.country_name_gu, "1671", "GU"))
            countries.add(CountryInfo(R.string.country_name_gt, "502", "GT"))
            countries.add(CountryInfo(R.string.country_name_gn, "224", "GN"))
            countries.add(CountryInfo(R.string.country_name_gw, "245", "GW"))
            countries.add(CountryInfo(R.string.country_name_gy, "592", "GY"))
            countries.add(CountryInfo(R.string.country_name_ht, "509", "HT"))
            countries.add(CountryInfo(R.string.country_name_va, "39", "VA"))
            countries.add(CountryInfo(R.string.country_name_hn, "504", "HN"))
            countries.add(CountryInfo(R.string.country_name_hk, "852", "HK"))
            countries.add(CountryInfo(R.string.country_name_hu, "36", "HU"))
            countries.add(CountryInfo(R.string.country_name_is, "354", "IS"))
            countries.add(CountryInfo(R.string.country_name_in, "91", "IN"))
            countries.add(CountryInfo(R.string.country_name_id, "62", "ID"))
            countries.add(CountryInfo(R.string.country_name_ir, "98", "IR"))
            countries.add(CountryInfo(R.string.country_name_iq, "964", "IQ"))
            countries.add(CountryInfo(R.string.country_name_ie, "353", "IE"))
            countries.add(CountryInfo(R.string.country_name_im, "44", "IM"))
            countries.add(CountryInfo(R.string.country_name_il, "972", "IL"))
            countries.add(CountryInfo(R.string.country_name_it, "39", "IT"))
            countries.add(CountryInfo(R.string.country_name_ci, "225", "CI"))
            countries.add(CountryInfo(R.string.country_name_jm, "1876", "JM"))
            countries.add(CountryInfo(R.string.country_name_jp, "81", "JP"))
            countries.add(CountryInfo(R.string.country_name_jo, "962", "JO"))
            countries.add(CountryInfo(R.string.country_name_kz, "7", "KZ"))
            countries.add(CountryInfo(R.string.country_name_ke, "254", "KE"))
            countries.add(CountryInfo(R.string.country_name_ki, "686", "KI"))
            countries.add(CountryInfo(R.string.country_name_kw, "965", "KW"))
            countries.add(CountryInfo(R.string.country_name_kg, "996", "KG"))
            countries.add(CountryInfo(R.string.country_name_la, "856", "LA"))
            countries.add(CountryInfo(R.string.country_name_lv, "371", "LV"))
            countries.add(CountryInfo(R.string.country_name_lb, "961", "LB"))
            countries.add(CountryInfo(R.string.country_name_ls, "266", "LS"))
            countries.add(CountryInfo(R.string.country_name_lr, "231", "LR"))
            countries.add(CountryInfo(R.string.country_name_ly, "218", "LY"))
            countries.add(CountryInfo(R.string.country_name_li, "423", "LI"))
            countries.add(CountryInfo(R.string.country_name_lt, "370", "LT"))
            countries.add(CountryInfo(R.string.country_name_lu, "352", "LU"))
            countries.add(CountryInfo(R.string.country_name_mo, "853", "MO"))
            countries.add(CountryInfo(R.string.country_name_mk, "389", "MK"))
            countries.add(CountryInfo(R.string.country_name_mg, "261", "MG"))
            countries.add(CountryInfo(R.string.country_name_mw, "265", "MW"))
            countries.add(CountryInfo(R.string.country_name_my, "60", "MY"))
            countries.add(CountryInfo(R.string.country_name_mv, "960", "MV"))
            countries.add(CountryInfo(R.string.country_name_ml, "223", "ML"))
            countries.add(CountryInfo(R.string.country_name_mt, "356", "MT"))
            countries.add(CountryInfo(R.string.country_name_mh, "692", "MH"))
            countries.add(CountryInfo(R.string.country_name_mr, "222", "MR"))
            countries.add(CountryInfo(R.string.country_name_mu, "230", "MU"))
            countries.add(CountryInfo(R.string.country_name_yt, "262", "YT"))
            countries.add(CountryInfo(R.string.country_name_mx, "52", "MX"))
            countries.add(CountryInfo(R.string.country_name_fm, "691", "FM"))
            countries.add(CountryInfo(R.string.country_name_md, "373", "MD"))
            countries.add(CountryInfo(R.string.country_name_mc, "377", "MC"))
            countries.add(CountryInfo(R.string.country_name_mn, "976", "MN"))
            countries.add(CountryInfo(R.string.country_name_me, "382", "ME"))
            countries.add(CountryInfo(R.string.country_name_ms, "1664", "MS"))
            countries.add(CountryInfo(R.string.country_name_ma, "212", "MA"))
            countries.add(CountryInfo(R.string.country_name_mz, "258", "MZ"))
            countries.add(CountryInfo(R.string.country_name_na, "264", "NA"))
            countries.add(CountryInfo(R.string.country_name_nr, "674", "NR"))
            countries.add(CountryInfo(R.string.country_name_np, "977", "NP"))
            countries.add(CountryInfo(R.string.country_name_nl, "31", "NL"))
            countries.add(CountryInfo(R.string.country_name_an, "599", "AN"))
            countries.add(CountryInfo(R.string.country_name_nc, "687", "NC"))
            countries.add(CountryInfo(R.string.country_name_nz, "64", "NZ"))
            countries.add(CountryInfo(R.string.country_name_ni, "505", "NI"))
            countries.add(CountryInfo(R.string.country_name_ne, "227", "NE"))
            countries.add(CountryInfo(R.string.country_name_ng, "234", "NG"))
            countries.add(CountryInfo(R.string.country_name_nu, "683", "NU"))
            countries.add(CountryInfo(R.string.country_name_mp, "1670", "MP"))
            countries.add(CountryInfo(R.string.country_name_kp, "850", "KP"))
            countries.add(CountryInfo(R.string.country_name_no, "47", "NO"))
            countries.add(CountryInfo(R.string.country_name_om, "968", "OM"))
            countries.add(CountryInfo(R.string.country_name_pk, "92", "PK"))
            countries.add(CountryInfo(R.string.country_name_pw, "680", "PW"))
            countries.add(CountryInfo(R.string.country_name_ps, "970", "PS"))
            countries.add(CountryInfo(R.string.country_name_pa, "507", "PA"))
            countries.add(CountryInfo(R.string.country_name_pg, "675", "PG"))
            countries.add(CountryInfo(R.string.country_name_py, "595", "PY"))
            countries.add(CountryInfo(R.string.country_name_pe, "51", "PE"))
            countries.add(CountryInfo(R.string.country_name_ph, "63", "PH"))
            countries.add(CountryInfo(R.string.country_name_pn, "870", "PN"))
            countries.add(CountryInfo(R.string.country_name_pl, "48", "PL"))
            countries.add(CountryInfo(R.string.country_name_pt, "351", "PT"))
            countries.add(CountryInfo(R.string.country_name_pr, "1", "PR"))
            countries.add(CountryInfo(R.string.country_name_qa, "974", "QA"))
            countries.add(CountryInfo(R.string.country_name_cg, "242", "CG"))
            countries.add(CountryInfo(R.string.country_name_ro, "40", "RO"))
            countries.add(CountryInfo(R.string.country_name_ru, "7", "RU"))
            countries.add(CountryInfo(R.string.country_name_rw, "250", "RW"))
            countries.add(CountryInfo(R.string.country_name_bl, "590", "BL"))
            countries.add(CountryInfo(R.string.country_name_ws, "685", "WS"))
            countries.add(CountryInfo(R.string.country_name_sm, "378", "SM"))
            countries.add(CountryInfo(R.string.country_name_st, "239", "ST"))
            countries.add(CountryInfo(R.string.country_name_sa, "966", "SA"))
            countries.add(CountryInfo(R.string.country_name_sn, "221", "SN"))
            countries.add(CountryInfo(R.string.country_name_rs, "381", "RS"))
            countries.add(CountryInfo(R.string.country_name_sc, "248", "SC"))
            countries.add(CountryInfo(R.string.country_name_sl, "232", "SL"))
            countries.add(CountryInfo(R.string.country_name_sg, "65", "SG"))
            countries.add(CountryInfo(R.string.country_name_sk, "421", "SK"))
            countries.add(CountryInfo(R.string.country_name_si, "386", "SI"))
            countries.add(CountryInfo(R.string.country_name_sb, "677", "SB"))
            countries.add(CountryInfo(R.string.country_name_so, "252", "SO"))
            countries.add(CountryInfo(R.string.country_name_za, "27", "ZA"))
            countries.add(CountryInfo(R.string.country_name_kr, "82", "KR"))
            countries.add(CountryInfo(R.string.country_name_es, "34", "ES"))
            countries.add(CountryInfo(R.string.country_name_lk, "94", "LK"))
            countries.add(CountryInfo(R.string.country_name_sh, "290", "SH"))
            countries.add(CountryInfo(R.string.country_name_kn, "1869", "KN"))
            countries.add(CountryInfo(R.string.country_name_lc, "1758", "LC"))
            countries.add(CountryInfo(R.string.country_name_mf, "1599", "MF"))
            countries.add(CountryInfo(R.string.country_name_pm, "508", "PM"))
            countries.add(CountryInfo(R.string.country_name_vc, "1784", "VC"))
            countries.add(CountryInfo(R.string.country_name_sd, "249", "SD"))
            countries.add(CountryInfo(R.string.country_name_sr, "597", "SR"))
            countries.add(CountryInfo(R.string.country_name_sz, "268", "SZ"))
            countries.add(CountryInfo(R.string.country_name_se, "46", "SE"))
            countries.add(CountryInfo(R.string.country_name_ch, "41", "CH"))
            countries.add(CountryInfo(R.string.country_name_sy, "963", "SY"))
            countries.add(CountryInfo(R.string.country_name_tw, "886", "TW"))
            countries.add(CountryInfo(R.string.country_name_tj, "992", "TJ"))
            countries.add(CountryInfo(R.string.country_name_tz, "255", "TZ"))
            countries.add(CountryInfo(R.string.country_name_th, "66", "TH"))
            countries.add(CountryInfo(R.string.country_name_tl, "670", "TL"))
            countries.add(CountryInfo(R.string.country_name_tg, "228", "TG"))
            countries.add(CountryInfo(R.string.country_name_tk, "690", "TK"))
            countries.add(CountryInfo(R.string.country_name_to, "676", "TO"))
            countries.add(CountryInfo(R.string.country_name_tt, "1868", "TT"))
            countries.add(CountryInfo(R.string.country_name_tn, "216", "TN"))
            countries.add(CountryInfo(R.string.country_name_tr, "90", "TR"))
            countries.add(CountryInfo(R.string.country_name_tm, "993", "TM"))
            countries.add(CountryInfo(R.string.country_name_tc, "1649", "TC"))
            countries.add(CountryInfo(R.string.country_name_tv, "688", "TV"))
            countries.add(CountryInfo(R.string.country_name_ae, "971", "AE"))
            countries.add(CountryInfo(R.string.country_name_ug, "256", "UG"))
            countries.add(CountryInfo(R.string.country_name_gb, "44", "GB"))
            countries.add(CountryInfo(R.string.country_name_ua, "380", "UA"))
            countries.add(CountryInfo(R.string.country_name_uy, "598", "UY"))
            // US, CA and PR share "1", the smallest code, so after the descending sort they are
            // the last three entries, in the order CA, PR, US taken from this list.
            countries.add(CountryInfo(R.string.country_name_us, "1", "US"))
            countries.add(CountryInfo(R.string.country_name_vi, "1340", "VI"))
            countries.add(CountryInfo(R.string.country_name_uz, "998", "UZ"))
            countries.add(CountryInfo(R.string.country_name_vu, "678", "VU"))
            countries.add(CountryInfo(R.string.country_name_ve, "58", "VE"))
            countries.add(CountryInfo(R.string.country_name_vn, "84", "VN"))
            countries.add(CountryInfo(R.string.country_name_wf, "681", "WF"))
            countries.add(CountryInfo(R.string.country_name_ye, "967", "YE"))
            countries.add(CountryInfo(R.string.country_name_zm, "260", "ZM"))
            countries.add(CountryInfo(R.string.country_name_zw, "263", "ZW"))
            // Hands the list to sortCountriesByTelCode. Nothing in this pipeline sets sortKey on
            // these entries.
            emitter.onNext(countries)
        }

        /**
         * Sorts in place on the io thread with TelCodeComparator and stores the same list as
         * telCodeCountries. Collections.sort is stable, so entries with equal codes keep their
         * built order: AU, CX, CC for "61" and IM, GB for "44". The result starts JM (1876), KN
         * (1869), TT (1868) and ends KZ, RU ("7") and then CA, PR, US ("1"). If a code fails to
         * parse, the sort throws before the assignment and the old list stays.
         */
        private fun sortCountriesByTelCode(countries: ArrayList<CountryInfo>): Any {
            Collections.sort(countries, TelCodeComparator())
            telCodeCountries = countries
            return Any()
        }

        /**
         * Runs on the main thread after telCodeCountries has been replaced. It ignores its
         * argument and only logs the same success message as the name load.
         */
        private fun onTelSortSuccess(`object`: Any?) {
            Logger.info("获取全部国家成功")
        }

        /**
         * Only logs the exception. telCodeCountries keeps its previous list, which is empty if no
         * dialing-code load has succeeded.
         */
        private fun onTelSortError(throwable: Throwable) {
            Logger.error(throwable)
        }

        /**
         * 获取已设置名称排序键的国家信息集合
         *
         * @return 国家信息集合
         */
        val sortedCountries: ArrayList<CountryInfo>
            get() {
                // Returns the cached list object itself rather than a copy, so anything a caller
                // adds, removes or changes in it is seen by the lookups here until the next name
                // load replaces the field. A caller that holds on to the reference keeps the old
                // list after a reload.
                return nameSortedCountries
            }

        /**
         * 按电话区号排序的全部国家信息
         *
         * @return 全部国家信息集合
         */
        fun getCountryList():ArrayList<CountryInfo> {
            // Returns telCodeCountries itself, in descending numeric code order, so longer codes
            // come before the shorter codes they begin with (1684 before 1). It is the initial
            // empty list until loadTelCodeCountries has stored its result, and its entries have no
            // sortKey set and include no DO1 or DO2.
            return telCodeCountries
        }

        /**
         * 查找国家: 区号以查询内容开头, 或小写名称/缩写包含查询内容
         *
         * @param query 查询内容
         * @return 符合条件的国家信息集合
         */
        fun searchCountries(query: String): ArrayList<CountryInfo> {
            // Scans the name-sorted cache, so results keep that cache's order, and the method
            // returns an empty list before the first name load finishes.
            val countries: ArrayList<CountryInfo> =sortedCountries
            val items = ArrayList<CountryInfo>()
            for (ci in countries) {
                // An empty query matches every country through startsWith(""). The name and the
                // query are both lower-cased, and shortName is compared as is. So "us" or "US"
                // finds names containing "us" in any case, while only "US" matches a short name.
                if (ci.getTelCode().startsWith(query)
                    || ci.name.lowercase().contains(query.lowercase())
                    || ci.shortName.contains(query)
                ) {
                    // A country is added once even if several conditions hold. The code test is a
                    // prefix test, so "85" returns KP (850), HK (852), MO (853), KH (855) and LA
                    // (856). DO, DO1 and DO2 can each appear as separate results.
                    items.add(ci)
                }
            }
            // The returned list is new, but its elements are the cached objects themselves, so
            // changing a result also changes the cache entry.
            return items
        }

        /**
         * 填充名称国际化资源id
         *
         * @param cache 填充的国家
         */
        fun fillNameRes(cache: CountryInfo?) {
            // Compares with ==, which calls CountryInfo's equals, so what counts as the same
            // country is decided there. On the first match, the name resource of the cached entry
            // is written into cache in place and the loop stops. With no match or an empty cache,
            // cache is left as it was, and under the equals contract a null argument matches
            // nothing.
            for (info in nameSortedCountries) {
                if (info == cache) {
                    // Only nameRes is copied; sortKey and the other fields of cache keep their
                    // values. The !! on cache holds because a match against a non-null list entry
                    // means cache is non-null.
                    cache!!.nameRes = info!!.nameRes
                    break
                }
            }
        }

        /**
         * 将多米尼加的附加缩写 DO1/DO2 还原为 DO
         *
         * @param shortName 需要标准化的国家缩写
         * @return 标准化后的国家缩写
         */
        fun normalizeShortName(shortName: String): String {
            // The comparison is exact and case-sensitive: "DO1" and "DO2" become "DO", while
            // "do1", "DO3" and "DO" itself come back unchanged. It pairs with the extra entries in
            // the name table, whose short names can reach the saved settings through
            // selectCountryByTelCode.
            if ("DO1" == shortName || "DO2" == shortName) {
                return "DO"
            }
            return shortName
        }
    }
}
