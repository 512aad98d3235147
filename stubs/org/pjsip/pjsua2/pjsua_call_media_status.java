// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

public enum pjsua_call_media_status {
    PJSUA_CALL_MEDIA_NONE(0),
    PJSUA_CALL_MEDIA_ACTIVE(1),
    PJSUA_CALL_MEDIA_LOCAL_HOLD(2),
    PJSUA_CALL_MEDIA_REMOTE_HOLD(3),
    PJSUA_CALL_MEDIA_ERROR(4);

    public final int swigValue() {
        return swigValue;
    }

    private pjsua_call_media_status(int swigValue) {
        this.swigValue = swigValue;
    }

    private final int swigValue;
}
