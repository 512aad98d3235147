// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

import java.util.ArrayList;

/** A std::vector as the binding's SWIG wraps it: not a java.util.List; size() is a long. */
public class CallMediaInfoVector {
    private final ArrayList<CallMediaInfo> items = new ArrayList<>();

    public long size() {
        return items.size();
    }

    public CallMediaInfo get(int i) {
        return items.get(i);
    }

    public void add(CallMediaInfo x) {
        items.add(x);
    }
}
