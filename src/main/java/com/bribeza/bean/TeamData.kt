/*
 * Wraps a single TeamVO in a field named team.
 */
package com.bribeza.bean

data class TeamData(
    var team: TeamVO
)
