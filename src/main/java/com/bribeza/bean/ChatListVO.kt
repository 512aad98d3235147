/*
 * Wraps a mutable list of ChatVO entries, which is empty unless one is supplied.
 */
package com.bribeza.bean

data class ChatListVO(
    var chatList: MutableList<ChatVO> = mutableListOf()
)
