/*
 * Pairs a Member list with a mutable Int list, selcetIndex; both start empty.
 */
package com.bribeza.bean

data class NumberTeamMemberListVO(
        var memberList: List<Member> = emptyList(),
        var selcetIndex: MutableList<Int> = arrayListOf()
)
