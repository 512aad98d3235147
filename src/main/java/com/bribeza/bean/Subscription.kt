/*
 * Describes a subscription tied to account, team and plan ids; charge, count and balances are kept
 * as strings, and every field has a default.
 */
package com.bribeza.bean

data class Subscription(
    var _id: String = "",
    var accountId: String = "",
    var afterBalance: String = "",
    var beforeBalance: String = "",
    var carrier: String = "",
    var charge: String = "",
    var count: String = "",
    var createTime: String = "",
    var number: String = "",
    var planId: String = "",
    var teamId: String = "",
    var telCode: String = "",
    var type: Int = 0
)
