/*
 * Bundles DialogVO entries with a nextPage string, a MessageVO list and a hasRebuild flag.
 */
package com.bribeza.bean

import com.bribeza.greendao.entry.MessageVO

data class DialogListVO(
    var list: MutableList<DialogVO> = mutableListOf(),
    var nextPage: String = "",
    var messageList: List<MessageVO> = mutableListOf(),
    var hasRebuild: Boolean = false
)
