/*
 * Describes one sub-task under a taskId, with endpoints, status, timestamps, charge, segments and
 * balances, and gives no field a default.
 */
package com.bribeza.bean

data class SubTaskVO(
    var _id: String,
    var taskId: String,
    var from: String,
    var to: String,
    var status: Int,
    var createTime: String,
    var updateTime: String,
    var charge: Double,
    var segments: Int,
    var beforeBalance: Double,
    var afterBalance: Double,
    var callerName: String,
    var numberName: String
)
