/*
 * Holds a single float cost, which defaults to zero.
 */
package com.bribeza.bean

data class ChangePlanCostVO(
    var cost: Float = .0f
)
