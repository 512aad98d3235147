// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

public enum pj_qos_type {
    PJ_QOS_TYPE_BEST_EFFORT(0),
    PJ_QOS_TYPE_BACKGROUND(1),
    PJ_QOS_TYPE_VIDEO(2),
    PJ_QOS_TYPE_VOICE(3),
    PJ_QOS_TYPE_CONTROL(4),
    PJ_QOS_TYPE_SIGNALLING(5);

    public final int swigValue() {
        return swigValue;
    }

    private pj_qos_type(int swigValue) {
        this.swigValue = swigValue;
    }

    private final int swigValue;
}
