/*
 * Pairs an initially empty SmsVO list with a loading flag that defaults to false.
 */
package com.bribeza.bean

class SmsVOList {

    var list: List<SmsVO> = arrayListOf()
    var shoulderHideLoading = false         //肩部是否隐藏Loading
}
