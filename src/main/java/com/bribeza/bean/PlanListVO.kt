/*
 * Groups Plan entries with a limit, an Int canFreeTrial and two tip texts; unlike Plan, it is not
 * Parcelable.
 */
package com.bribeza.bean

data class PlanListVO(
    var limit: Int = 0,
    var canFreeTrial: Int = 0,
    var duringTip: String = "",
    var afterTip: String = "",
    var planList: List<Plan> = ArrayList()
)
