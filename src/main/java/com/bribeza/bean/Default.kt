/*
 * Holds a country string plus four integer indexes, each starting at zero.
 */
package com.bribeza.bean

data class Default(
    var country: String = "",
    var countryIndex: Int = 0,
    var typeIndex: Int = 0,
    var stateIndex: Int = 0,
    var areaIndex: Int = 0,
)
