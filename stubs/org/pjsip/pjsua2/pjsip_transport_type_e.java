// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UNSPECIFIED(0),
    PJSIP_TRANSPORT_UDP(1),
    PJSIP_TRANSPORT_TCP(2),
    PJSIP_TRANSPORT_TLS(3);

    public final int swigValue() {
        return swigValue;
    }

    private pjsip_transport_type_e(int swigValue) {
        this.swigValue = swigValue;
    }

    private final int swigValue;
}
