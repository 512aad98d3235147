/*
 * Describes one country by code, name and telephone code, all empty by default.
 */
package com.bribeza.bean

data class CountryVO(
    var countryCode: String = "",
    var name: String = "",
    var telCode: String = ""
)
