/*
 * Holds four Tapjoy ad unit strings, each empty until assigned.
 */
package com.bribeza.bean

class TapjoyAdUnits {

    var tapjoyId :String = ""

    var checkInName :String = ""

    var videoName :String = ""

    var missionName :String = ""

    override fun toString(): String {
        // Quotes each value so that empty strings stay visible in the output.
        return "TapjoyAdUnits(tapjoyId='$tapjoyId', checkInName='$checkInName', videoName='$videoName', missionName='$missionName')"
    }
}
