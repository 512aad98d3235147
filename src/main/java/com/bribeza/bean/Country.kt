/*
 * Describes a country by index, code, name, telephone code and a list of Type values.
 */
package com.bribeza.bean

data class Country(
    var index: Int = 0,
    var code: String="",
    var name: String="",
    var telCode: String="",
    var type: List<Type> = arrayListOf()
) {
    /**
     * Two countries are equal only when all five fields match, the type lists compared element by
     * element. The data-class hashCode uses the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if(this===other){
            return true
        }
        if(other !is Country){
            return false
        }
        if(index!=other.index){
            return false
        }
        if(code!=other.code){
            return false
        }
        if(name!=other.name){
            return false
        }
        if(telCode!=other.telCode){
            return false
        }
        if(type!=other.type){
            return false
        }
        return true
    }
}
