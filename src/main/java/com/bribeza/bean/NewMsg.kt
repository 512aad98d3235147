/*
 * Holds message fields; linkType and type start at -1, the rest at zero or empty.
 */
package com.bribeza.bean

class NewMsg {
    var msgId: Int = 0
    var repeatRate: Float = 0.0f
    var link: String = ""
    var linkType: Int = -1
    var title: String = ""
    var picUrl: String = ""
    var buttonText: String = ""
    var content: String = ""
    var type: Int = -1
}
