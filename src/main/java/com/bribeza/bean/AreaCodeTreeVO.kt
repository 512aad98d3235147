/*
 * Every field has a default, so AreaCodeTreeVO() alone holds an empty country list and a fresh
 * Default.
 */
package com.bribeza.bean

/**
 * The area code tree of getAreaCode: countries with their number types, states and area codes,
 * and the indices of the preselected entries.
 */
data class AreaCodeTreeVO(
    var areaCodeTree: AreaCodeTree = AreaCodeTree(),
    var default: Default = Default()
)

data class AreaCodeTree(var countrys: MutableList<Country> = mutableListOf())
