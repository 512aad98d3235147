// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia soundDevice = new AudioMedia(AudioMedia.SOUND_DEVICE_SLOT);

    /** The microphone side of the sound device port (slot 0). */
    public AudioMedia getCaptureDevMedia() throws Exception {
        return soundDevice;
    }

    /** The speaker side of the sound device port (slot 0). */
    public AudioMedia getPlaybackDevMedia() throws Exception {
        return soundDevice;
    }
}
