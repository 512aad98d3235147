/*
 * Wraps a mutable list of TagVO items, empty unless one is given.
 */
package com.bribeza.bean

data class TagListVO(
    var list: MutableList<TagVO> = mutableListOf()
)
