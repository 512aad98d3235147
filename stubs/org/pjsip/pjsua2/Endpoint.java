// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library: libCreate, libInit, libStart and libDestroy (or delete) step it through its states;
 * the latest Endpoint built is the library's instance. Transports and codec priorities are only
 * recorded. Destroying it ends its calls and accounts without callbacks, as the native one does.
 */
public class Endpoint {
    private static Endpoint instance;

    private boolean created;
    private boolean initialized;
    private boolean started;
    private EpConfig config;
    private final List<pjsip_transport_type_e> transports = new ArrayList<>();
    private final Map<String, Short> codecPriorities = new LinkedHashMap<>();
    private final AudDevManager audDevManager = new AudDevManager();
    final List<Account> accounts = new ArrayList<>();

    public Endpoint() {
        // A second Endpoint just replaces the first here, while pjsua2's constructor throws
        // PJ_EEXISTS while one exists.
        instance = this;
    }

    static boolean isInitialized() {
        return instance != null && instance.initialized;
    }

    static boolean isStarted() {
        return instance != null && instance.started;
    }

    static Endpoint current() {
        return instance;
    }

    /** The conference bridge's clock rate, 0 while the library is not initialised. */
    static long clockRate() {
        return isInitialized() ? instance.config.getMedConfig().getClockRate() : 0;
    }

    public void libCreate() throws Exception {
        if (created) {
            throw new Exception("libCreate(): library already created (PJ_EEXISTS)");
        }
        created = true;
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        if (!created || initialized) {
            throw new Exception("libInit(): libCreate() not called or already initialised (PJ_EINVALIDOP)");
        }
        config = prmEpConfig;
        initialized = true;
        AudioMedia.addPort(AudioMedia.SOUND_DEVICE_SLOT);
    }

    public void libStart() throws Exception {
        if (!initialized) {
            throw new Exception("libStart(): libInit() not called (PJ_EINVALIDOP)");
        }
        started = true;
    }

    public void libDestroy() {
        if (instance == this) {
            Call.endAll();
            for (Account account : new ArrayList<>(accounts)) {
                account.delete();
            }
            AudioMedia.resetBridge();
            instance = null;
        }
        accounts.clear();
        transports.clear();
        codecPriorities.clear();
        created = false;
        initialized = false;
        started = false;
    }

    public Version libVersion() {
        return new Version();
    }

    /** Returns the new transport's id. */
    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        if (!initialized) {
            throw new Exception("transportCreate(): libInit() not called (PJ_EINVALIDOP)");
        }
        transports.add(type);
        return transports.size() - 1;
    }

    /** Priority 0 disables the codec. */
    public void codecSetPriority(String codec_id, short priority) throws Exception {
        if (!initialized) {
            throw new Exception("codecSetPriority(): libInit() not called (PJ_EINVALIDOP)");
        }
        // Any codec id is accepted here, while pjsua2 throws when the id matches no registered
        // codec.
        codecPriorities.put(codec_id, priority);
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void delete() {
        libDestroy();
    }
}
