// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

public enum pjsua_call_flag {
    PJSUA_CALL_UNHOLD(1);

    public final int swigValue() {
        return swigValue;
    }

    private pjsua_call_flag(int swigValue) {
        this.swigValue = swigValue;
    }

    private final int swigValue;
}
