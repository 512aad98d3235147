package com.bribeza.bean

/**
 * The handshake's ad unit block (HandShakingVO.adUnits). Nothing in the app reads its fields, so
 * it holds none; Gson fills an empty instance.
 */
class AdUnitID {
    override fun toString(): String {
        return "AdUnitID()"
    }
}
