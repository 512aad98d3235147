/*
 * Holds one phone number's record, with rent, payment date, usage counts, trial values and
 * attached contacts; defaults let Number() build an empty instance.
 */
package com.bribeza.bean

data class Number(
    var areaName: String = "",
    var count: Int = 0,
    var countryName: String = "",
    var features: List<String> = arrayListOf(),
    var monthRent: Double = 0.0,
    var name: String = "",
    var nextPaymentDate: String = "",
    var status: Int = 1,
    var number: String = "",
    var telCode: String = "",
    var usedCount: Int = 0,
    var freeTrial: Int=0,
    var days: Int=0,
    var users: MutableList<ContactItem> = arrayListOf()
)
