/*
 * Holds a title, a list of tip lines and a needSetPhone flag.
 */
package com.bribeza.bean

data class FreeTrailTipVO(
    var needSetPhone: Boolean = false,
    var tipList: List<String> = emptyList(),
    var title: String = ""
)
