package com.bribeza.bean

/**
 * The handshake's ad-unit ids (adUnits). The app shows no ads, so nothing reads them.
 */
class AdUnitID
