// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A SIP call. Every state change calls onCallState, every media change onCallMediaState, on the
 * thread of the app's own call that caused it (the far end is simulated and answers at once):
 * <ul>
 * <li>makeCall: CALLING, EARLY (180 Ringing), media ACTIVE, CONNECTING (200 OK), CONFIRMED (ACK);</li>
 * <li>an incoming call (Account.simulateIncomingCall) starts as INCOMING; answer with 1xx: EARLY,
 * with 2xx: media ACTIVE, CONNECTING, CONFIRMED; with 3xx-6xx: DISCONNECTED;</li>
 * <li>setHold: media LOCAL_HOLD; reinvite with PJSUA_CALL_UNHOLD: media ACTIVE again;</li>
 * <li>hangup: media gone, DISCONNECTED (status 200, 603 or 487 as the native one when none is given);</li>
 * <li>delete: ends a live call without callbacks.</li>
 * </ul>
 * While the call has media it owns a conference port (getAudioMedia); it leaves the bridge, with
 * every connection to it, when the media ends.
 */
public class Call {
    /** Live calls by id, and incoming calls offered to an account that have no Call yet. */
    private static final Map<Integer, Call> calls = new HashMap<>();
    private static final Map<Integer, String> offered = new HashMap<>();

    private final Account account;
    private int id;
    private boolean incoming;
    private String remoteUri = "";
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private pjsip_status_code lastStatusCode = pjsip_status_code.PJSIP_SC_NULL;
    private String lastReason = "";
    private long startTime;
    private long connectTime;
    private long endTime;
    private pjsua_call_media_status mediaStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
    private AudioMedia audioMedia;

    public Call(Account acc, int call_id) {
        account = acc;
        id = call_id;
        synchronized (calls) {
            String uri = offered.remove(call_id);
            if (uri != null) {
                incoming = true;
                remoteUri = uri;
                state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
                startTime = System.currentTimeMillis();
                calls.put(call_id, this);
            }
        }
    }

    private static int freeId() {
        int id = 0;
        while (calls.containsKey(id) || offered.containsKey(id)) {
            id++;
        }
        return id;
    }

    static int offerIncoming(String remoteUri) {
        synchronized (calls) {
            int id = freeId();
            offered.put(id, remoteUri);
            return id;
        }
    }

    static void dropUnclaimed(int callId) {
        synchronized (calls) {
            offered.remove(callId);
        }
    }

    static void endAll() {
        ArrayList<Call> live;
        synchronized (calls) {
            live = new ArrayList<>(calls.values());
            offered.clear();
        }
        for (Call call : live) {
            call.end(pjsip_status_code.PJSIP_SC_OK, false);
        }
    }

    private boolean isLive() {
        synchronized (calls) {
            return id >= 0 && calls.get(id) == this;
        }
    }

    private static String reasonOf(pjsip_status_code code) {
        switch (code) {
            case PJSIP_SC_RINGING: return "Ringing";
            case PJSIP_SC_OK: return "OK";
            case PJSIP_SC_REQUEST_TERMINATED: return "Request Terminated";
            case PJSIP_SC_DECLINE: return "Decline";
            default: return "";
        }
    }

    private void setState(pjsip_inv_state newState, pjsip_status_code code) {
        state = newState;
        lastStatusCode = code;
        lastReason = reasonOf(code);
        onCallState(new OnCallStateParam());
    }

    private void setMedia(pjsua_call_media_status status) {
        if (audioMedia == null) {
            audioMedia = new AudioMedia(AudioMedia.addPort(-1));
        }
        mediaStatus = status;
        onCallMediaState(new OnCallMediaStateParam());
    }

    /** The far end has its 2xx: media up, CONNECTING, then its ACK (or ours) confirms the call. */
    private void connect() {
        setMedia(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
        setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, pjsip_status_code.PJSIP_SC_OK);
        connectTime = System.currentTimeMillis();
        setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
    }

    private void end(pjsip_status_code code, boolean notify) {
        synchronized (calls) {
            calls.remove(id);
        }
        if (audioMedia != null) {
            AudioMedia.removePort(audioMedia.id);
            audioMedia = null;
        }
        mediaStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
        endTime = System.currentTimeMillis();
        if (notify) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
        } else {
            state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
            lastStatusCode = code;
            lastReason = reasonOf(code);
        }
    }

    private void requireConfirmed(String op) throws Exception {
        if (!isLive() || state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            throw new Exception(op + "(): call is not confirmed (PJSIP_ESESSIONSTATE)");
        }
    }

    /**
     * Unlike the native makeCall, which returns once the INVITE is sent and reports later states
     * from the library's thread, every state up to CONFIRMED has reached onCallState before this
     * returns.
     */
    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        if (!Endpoint.isStarted()) {
            throw new Exception("makeCall(): library not started (PJ_EINVALIDOP)");
        }
        if (account == null || !account.isValid()) {
            throw new Exception("makeCall(): invalid account (PJ_EINVAL)");
        }
        if (state != pjsip_inv_state.PJSIP_INV_STATE_NULL) {
            throw new Exception("makeCall(): call already made (PJ_EINVALIDOP)");
        }
        if (dst_uri == null || !dst_uri.matches("sips?:.+")) {
            throw new Exception("makeCall(): invalid URI " + dst_uri + " (PJSIP_EINVALIDURI)");
        }
        synchronized (calls) {
            id = freeId();
            calls.put(id, this);
        }
        remoteUri = dst_uri;
        startTime = System.currentTimeMillis();
        setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, pjsip_status_code.PJSIP_SC_NULL);
        setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING);
        connect();
    }

    public void answer(CallOpParam prm) throws Exception {
        if (!isLive() || !(state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING
                || state == pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
            throw new Exception("answer(): call is not an unanswered incoming call (PJSIP_ESESSIONSTATE)");
        }
        pjsip_status_code code = prm.getStatusCode();
        int value = code.swigValue();
        if (value < 100 || value > 699) {
            throw new Exception("answer(): invalid status code " + value + " (PJ_EINVAL)");
        }
        if (value < 200) {
            if (state != pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, code);
            }
        } else if (value < 300) {
            connect();
        } else {
            end(code, true);
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        if (!isLive()) {
            throw new Exception("hangup(): call is not active (PJSIP_ESESSIONTERMINATED)");
        }
        pjsip_status_code code = prm.getStatusCode();
        if (code == pjsip_status_code.PJSIP_SC_NULL) {
            code = state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? pjsip_status_code.PJSIP_SC_OK
                    : incoming ? pjsip_status_code.PJSIP_SC_DECLINE : pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
        }
        end(code, true);
    }

    public void setHold(CallOpParam prm) throws Exception {
        requireConfirmed("setHold");
        setMedia(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD);
    }

    public void reinvite(CallOpParam prm) throws Exception {
        requireConfirmed("reinvite");
        boolean unhold = (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) != 0;
        setMedia(unhold ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : mediaStatus);
    }

    public void dialDtmf(String digits) throws Exception {
        // Only the state is checked; no digits are sent, unlike the native call, which transmits
        // them as RFC 2833 events.
        if (!isLive() || mediaStatus != pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
            throw new Exception("dialDtmf(): call has no active audio (PJ_EINVALIDOP)");
        }
    }

    /** The call's audio port; med_idx -1 picks the first audio media. */
    public AudioMedia getAudioMedia(int med_idx) throws Exception {
        if (audioMedia == null) {
            throw new Exception("getAudioMedia(): no active audio media (PJ_ENOTFOUND)");
        }
        if (med_idx != -1 && med_idx != 0) {
            throw new Exception("getAudioMedia(): invalid media index " + med_idx + " (PJ_EINVAL)");
        }
        return audioMedia;
    }

    public CallInfo getInfo() throws Exception {
        if (id < 0) {
            throw new Exception("getInfo(): invalid call (PJ_EINVAL)");
        }
        // Only the fields this stub tracks are filled; the native CallInfo also carries the local
        // URI, the SIP Call-ID, the role and more.
        CallInfo ci = new CallInfo();
        ci.remoteUri = remoteUri;
        ci.state = state;
        ci.lastStatusCode = lastStatusCode;
        ci.lastReason = lastReason;
        if (audioMedia != null) {
            ci.media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, mediaStatus));
        }
        long until = state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED ? endTime : System.currentTimeMillis();
        ci.connectDuration = new TimeVal(connectTime == 0 ? 0 : until - connectTime);
        ci.totalDuration = new TimeVal(startTime == 0 ? 0 : until - startTime);
        return ci;
    }

    public String dump(boolean with_media, String indent) throws Exception {
        CallInfo ci = getInfo();
        // A single line in the stub's own format; the native dump prints a much fuller report,
        // with media and transport statistics.
        String text = indent + "Call " + id + ": " + (incoming ? "from " : "to ") + remoteUri
                + " state " + ci.getStateText() + " (" + lastStatusCode.swigValue() + " " + lastReason + ")"
                + ", connected " + ci.getConnectDuration().getSec() + " s";
        return with_media ? text + "\n" + indent + "  audio: " + mediaStatus : text;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void delete() {
        if (isLive()) {
            end(pjsip_status_code.PJSIP_SC_OK, false);
        }
    }
}
