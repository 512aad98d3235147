/*
 * A plain record of a team's avatar, name, role and teamId, each defaulting to an empty string.
 */
package com.bribeza.bean

data class TeamInfo(
    var avatar: String = "",
    var name: String = "",
    var role: String = "",
    var teamId: String = ""
)
