/*
 * Wraps a list of SMSTemplateVO entries, defaulting to an empty list.
 */
package com.bribeza.bean

data class SMSTemplateListVO(
    var list:List<SMSTemplateVO> = ArrayList()
) {
}
