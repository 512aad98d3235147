/*
 * Pairs a list of TeamInfo entries with myTeamIndex, an Int that defaults to 0.
 */
package com.bribeza.bean

import java.util.ArrayList

data class TeamListVO(
    var list: List<TeamInfo> = ArrayList(),
    var myTeamIndex: Int = 0
)
