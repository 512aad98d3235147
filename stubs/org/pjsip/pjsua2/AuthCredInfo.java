// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

/**
 * Unlike the binding's class, there are no getters or setters, so stored credentials cannot be
 * read back.
 */
public class AuthCredInfo {
    private String scheme = "";
    private String realm = "";
    private String username = "";
    private int dataType;
    private String data = "";

    public AuthCredInfo() {
    }

    public AuthCredInfo(String scheme, String realm, String user_name, int data_type, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = user_name;
        this.dataType = data_type;
        this.data = data;
    }
}
