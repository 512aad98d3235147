/*
 * Holds a mutable list of CountryVO entries, which starts out empty.
 */
package com.bribeza.bean

data class CountryListVO(
    var countryList: MutableList<CountryVO> = mutableListOf()
)
