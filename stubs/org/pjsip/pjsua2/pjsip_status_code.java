// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_NULL(0),
    PJSIP_SC_RINGING(180),
    PJSIP_SC_OK(200),
    PJSIP_SC_REQUEST_TERMINATED(487),
    PJSIP_SC_DECLINE(603);

    public final int swigValue() {
        return swigValue;
    }

    private pjsip_status_code(int swigValue) {
        this.swigValue = swigValue;
    }

    private final int swigValue;
}
