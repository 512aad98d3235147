package com.bribeza.bean

/**
 * A mutable holder of rates, amounts, range bounds, two selection flags and its own Descs
 * instance, all with defaults.
 */
class Prodlist {
    var rate = 0f
    var subTitle = ""
    var type = 0
    var gift = 0f
    var giftRate = 0f
    var selected = false
    var amount = 0
    var isCheck = false
    var customStart = 0
    var customEnd = 0
    var descs = Descs()
    var pid = ""
}
