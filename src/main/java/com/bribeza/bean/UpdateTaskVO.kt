/*
 * Pairs a required TaskVO with stopTip, title, content and link strings.
 */
package com.bribeza.bean

data class UpdateTaskVO(
    var task: TaskVO,
    var stopTip: String = "",
    var title: String = "",
    var content: String = "",
    var link: String = ""
) {

}
