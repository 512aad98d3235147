// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A port of the conference bridge. The bridge only keeps which port transmits to which: no audio
 * flows. Slot 0 is the sound device (capture and playback alike), present while the library is
 * initialised; a call's media and a recorder get their own slots while they exist.
 */
public class AudioMedia {
    static final int SOUND_DEVICE_SLOT = 0;

    /** slot -> the slots it transmits to */
    private static final Map<Integer, Set<Integer>> bridge = new HashMap<>();
    private static int nextSlot = 1;

    int id = -1;
    private float txLevel = 1.0f;

    AudioMedia() {
    }

    AudioMedia(int slot) {
        id = slot;
    }

    static int addPort(int slot) {
        synchronized (bridge) {
            if (slot < 0) {
                slot = nextSlot++;
            }
            bridge.put(slot, new HashSet<Integer>());
            return slot;
        }
    }

    static void removePort(int slot) {
        synchronized (bridge) {
            bridge.remove(slot);
            for (Set<Integer> sinks : bridge.values()) {
                sinks.remove(slot);
            }
        }
    }

    static void resetBridge() {
        synchronized (bridge) {
            bridge.clear();
        }
    }

    public int getPortId() {
        return id;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        synchronized (bridge) {
            Set<Integer> sinks = bridge.get(id);
            if (sinks == null || !bridge.containsKey(sink.id)) {
                throw new Exception("startTransmit(): invalid conference port (PJ_EINVAL)");
            }
            sinks.add(sink.id);
        }
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        synchronized (bridge) {
            Set<Integer> sinks = bridge.get(id);
            if (sinks == null || !bridge.containsKey(sink.id)) {
                throw new Exception("stopTransmit(): invalid conference port (PJ_EINVAL)");
            }
            sinks.remove(sink.id);
        }
    }

    /** Scales what this port sends; 1.0 leaves it as it is. */
    public void adjustTxLevel(float level) throws Exception {
        // Only stored and never read, since no audio passes; the native port scales the samples it
        // sends by this level.
        txLevel = level;
    }

    public void delete() {
    }
}
