/*
 * Describes one phone number entry: location, country, type, monthly rent, usage counts and
 * free-trial data.
 */
package com.bribeza.bean

/**
 * Every field has a default, giving a no-argument constructor; status starts at 1, other numbers
 * at zero.
 */
data class TeamNumber(
    var areaName: String = "",
    var count: Int = 0,
    var countryCode: String = "",
    var countryName: String = "",
    var numberType: String = "",
    var monthRent: Double = 0.0,
    var status: Int = 1,
    var name: String = "",
    var number: String = "",
    var phone: String = "",
    var telCode: String = "",
    var usedCount: Int = 0,
    var freeTrial: Int = 0,
    var days: Int = 0
)
