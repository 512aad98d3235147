// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

/**
 * A SIP account. create() adds it to the library and registers it at once: the registrar always
 * answers 200 OK, reported to onRegState on the caller's thread. setRegistration(false) unregisters
 * (200, expiration 0). delete() removes it without a callback.
 */
public class Account {
    private static int nextId;

    private int id = -1;
    private boolean valid;
    private AccountConfig config;

    public Account() {
    }

    public void create(AccountConfig acc_cfg) throws Exception {
        create(acc_cfg, false);
    }

    public void create(AccountConfig acc_cfg, boolean make_default) throws Exception {
        if (!Endpoint.isInitialized()) {
            throw new Exception("Account.create(): library not initialised (PJ_EINVALIDOP)");
        }
        if (valid) {
            throw new Exception("Account.create(): account already created (PJ_EEXISTS)");
        }
        config = acc_cfg;
        id = nextId++;
        valid = true;
        Endpoint.current().accounts.add(this);
        setRegistration(true);
    }

    public void setRegistration(boolean renew) throws Exception {
        if (!valid) {
            throw new Exception("setRegistration(): invalid account (PJ_EINVAL)");
        }
        // Reported before create or setRegistration returns; the native library sends REGISTER and
        // calls onRegState later from its own worker thread.
        onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", renew ? 300 : 0));
    }

    public boolean isValid() {
        return valid;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void delete() {
        if (valid) {
            valid = false;
            Endpoint endpoint = Endpoint.current();
            if (endpoint != null) {
                endpoint.accounts.remove(this);
            }
        }
    }

    /**
     * Test hook, not in the native binding: an INVITE from remoteUri reaches this account. It calls
     * onIncomingCall with a new call id, for which the app builds a Call(account, id) (state INCOMING)
     * and answers it; a call the app builds no Call for is rejected, as the native library does.
     * Returns the call id.
     */
    public static int simulateIncomingCall(Account account, String remoteUri) throws Exception {
        if (account == null || !account.valid || !Endpoint.isStarted()) {
            throw new Exception("simulateIncomingCall(): account not created or library not started");
        }
        int callId = Call.offerIncoming(remoteUri);
        try {
            account.onIncomingCall(new OnIncomingCallParam(callId));
        } finally {
            Call.dropUnclaimed(callId);
        }
        return callId;
    }
}
