/*
 * Groups one required TaskVO with its SubTaskVO items and a nextPage string.
 */
package com.bribeza.bean

data class SubTaskListVO(
    var task: TaskVO,
    var list: MutableList<SubTaskVO> = arrayListOf(),
    val nextPage: String = ""
)
