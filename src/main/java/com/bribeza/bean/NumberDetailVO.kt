/*
 * Bundles a Number with its Plan, a limit and a recharge tip, all defaulted.
 */
package com.bribeza.bean

data class NumberDetailVO(
    var limit: Int = 0,
    var rechargeTip: String = "",
    var number: Number = Number(),
    var plan: Plan = Plan()
)
