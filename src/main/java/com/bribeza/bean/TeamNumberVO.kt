/*
 * Pairs a mutable list of number entries with an integer free-trial value.
 */
package com.bribeza.bean

data class TeamNumberVO(
    var canFreeTrial: Int = 0,
    var numbers: MutableList<TeamNumber> = ArrayList()
)
