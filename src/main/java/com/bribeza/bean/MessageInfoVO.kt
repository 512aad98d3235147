package com.bribeza.bean

import com.bribeza.greendao.entry.MessageVO

/**
 * Description: 消息数据
 */
class MessageInfoVO {
    // 消息内容
    var msg: MessageVO = MessageVO()

    // 联系标签名字
    var tagName: String = ""

    // 联系标签颜色
    var tagColor: String = ""

    // 联系ID
    var contactId: String = ""

    // 联系人名称
    var memberName: String = ""

    // 是否重建
    var hasRebuild: Boolean = false
}
