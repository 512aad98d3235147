// Stand-in for the native pjsua2 SIP library (SWIG binding of libpjsua2.so): it has no Maven artifact and drives
// the device's network and sound card, so here it only keeps its state in memory, with no network and no audio.
package org.pjsip.pjsua2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A WAV recorder port. createRecorder writes a valid WAV file at once (16-bit mono PCM at the
 * bridge's clock rate, a quarter second of silence), since no audio reaches it; delete frees the
 * port and leaves the file.
 */
public class AudioMediaRecorder extends AudioMedia {

    public AudioMediaRecorder() {
    }

    public void createRecorder(String file_name) throws Exception {
        if (id != -1) {
            throw new Exception("createRecorder(): recorder already created (PJ_EEXISTS)");
        }
        int rate = (int) Endpoint.clockRate();
        if (rate <= 0) {
            throw new Exception("createRecorder(): library not initialised (PJ_EINVALIDOP)");
        }
        // A quarter second of 16-bit samples, e.g. 16000 Hz gives 4000 samples, 8000 bytes; the
        // native recorder writes whatever audio the port receives for as long as it exists.
        int dataLen = rate / 4 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLen).put("WAVE".getBytes("US-ASCII"));
        wav.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes("US-ASCII")).putInt(dataLen);
        try (FileOutputStream out = new FileOutputStream(file_name)) {
            out.write(wav.array());
        } catch (IOException e) {
            throw new Exception("createRecorder(): " + e.getMessage(), e);
        }
        id = addPort(-1);
    }

    @Override
    public void delete() {
        if (id != -1) {
            removePort(id);
            id = -1;
        }
    }
}
