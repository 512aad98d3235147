// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

/** A snapshot of a call, taken by Call.getInfo(). */
public class CallInfo {
    String remoteUri = "";
    pjsip_inv_state state;
    pjsip_status_code lastStatusCode;
    String lastReason = "";
    final CallMediaInfoVector media = new CallMediaInfoVector();
    TimeVal connectDuration;
    TimeVal totalDuration;

    CallInfo() {
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    /** The state as the native library words it: NULL, CALLING, INCOMING, EARLY, CONNECTING, CONFIRMED, DISCONNCTD. */
    public String getStateText() {
        return state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED ? "DISCONNCTD" : state.name().substring("PJSIP_INV_STATE_".length());
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    /** Time since the call was confirmed (up to its end); 0 if it never was. */
    public TimeVal getConnectDuration() {
        return connectDuration;
    }

    /** Time since the call started (up to its end). */
    public TimeVal getTotalDuration() {
        return totalDuration;
    }
}
