/*
 * Mutable record of one payment, whose purchaseType defaults to "recharge" when not set.
 */
package com.bribeza.bean

data class Payment(
    var _id: String = "",
    var amount: Float = 0f,
    var confirmTime: String = "",
    var createTime: String = "",
    var gifts: Float = 0f,
    var purchaseMethod: String = "",
    var purchaseType: String = "recharge"
)
