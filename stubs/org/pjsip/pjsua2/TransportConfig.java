// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

public class TransportConfig {
    private long port = 0;
    private pj_qos_type qosType = pj_qos_type.PJ_QOS_TYPE_BEST_EFFORT;

    public long getPort() {
        return port;
    }

    public void setPort(long value) {
        port = value;
    }

    public pj_qos_type getQosType() {
        return qosType;
    }

    public void setQosType(pj_qos_type value) {
        qosType = value;
    }
}
