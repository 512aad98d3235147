/*
 * Describes one country entry: a display name drawn from a string resource unless set directly, a
 * dialling code, a short code and a flag resource id. getSortKey derives and caches an uppercase
 * first letter from the name, converting a leading Chinese character to its pinyin initial.
 */
package com.bribeza.bean;

import com.google.gson.Gson;
import com.bribeza.utils.FormatUtils;
import com.bribeza.utils.ResourceUtils;
import app.pinyin.PinyinUtils;

public class CountryInfo {
    public int nameRes = 0;
    public String telCode = "";
    public String shortName = "";
    private String sortKey = "";
    private String name = "";
    public int nationalFlagRes = 0;

    public CountryInfo() {
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof CountryInfo) {
            CountryInfo o = (CountryInfo) other;

            // Ignores nameRes, name and flag, so entries sharing telCode and shortName are equal;
            // spaces in telCode count here.
            return o.telCode.equals(telCode) && o.shortName.equals(shortName);
        }
        return false;
    }

    /**
     * Serializes to JSON and parses into a new instance, so the copy shares no object with origin.
     */
    public static CountryInfo clone(CountryInfo origin) {
        String json = FormatUtils.Companion.toJson(origin);
        return new Gson().fromJson(json, CountryInfo.class);
    }

    public CountryInfo(int nameRes, String telCode, String shortName) {
        this.nameRes = nameRes;
        this.telCode = telCode;
        this.shortName = shortName;
    }

    @Override
    public String toString() {
        return "CountryInfo{" +
                "name= " + getName() +
                ", telCode= " + this.telCode + '\'' +
                ", shortName= " + this.shortName + '\'' +
                ", sortKey= " + this.sortKey + '\'' +
                ", nationalFlagRes= " + this.nationalFlagRes + '\'' +
                '}';
    }

    public String getName() {
        // An empty stored name falls back to loading the string resource nameRes.
        if (FormatUtils.Companion.isEmpty(name)) return ResourceUtils.Companion.loadString(nameRes);
        else return name;
    }

    public String getTelCode() {
        // Strips every space, so "+1 242" returns "+1242"; the field itself keeps them.
        return telCode.replace(" ", "");
    }

    public String getSortKey() {
        if (FormatUtils.Companion.isEmpty(sortKey)) {
            // An empty name throws here, since charAt(0) has no character to read.
            Character charC = getName().charAt(0);
            if (PinyinUtils.Companion.isChinese(charC)) {
                sortKey = String.valueOf(PinyinUtils.Companion.toPinyin(charC.toString()).charAt(0)).toUpperCase();
            } else {
                sortKey = String.valueOf(charC.toString()).toUpperCase();
            }
            // The computed key is cached, so later name changes do not alter it.
            return sortKey;
        } else {
            return sortKey;
        }
    }

    public void setName(String name) {
        // A non-empty name then takes precedence over nameRes in getName.
        this.name = name;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
