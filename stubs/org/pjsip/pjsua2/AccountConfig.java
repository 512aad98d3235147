// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

/**
 * Only these three settings exist; the native AccountConfig's regConfig, mediaConfig, callConfig
 * and the rest are absent.
 */
public class AccountConfig {
    private String idUri = "";
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();

    public String getIdUri() {
        return idUri;
    }

    public void setIdUri(String value) {
        idUri = value;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }
}
