// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

public class CallOpParam {
    private CallSetting opt = new CallSetting();
    private pjsip_status_code statusCode = pjsip_status_code.PJSIP_SC_NULL;

    public CallOpParam() {
        this(false);
    }

    /** The default call setting carries one audio stream and no flags: the same here either way. */
    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public CallSetting getOpt() {
        return opt;
    }

    public void setOpt(CallSetting value) {
        opt = value;
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(pjsip_status_code value) {
        statusCode = value;
    }

    /**
     * Does nothing here, while in the SWIG binding delete() frees the native object behind this
     * wrapper.
     */
    public void delete() {
    }
}
