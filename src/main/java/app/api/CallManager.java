/*
 * Declares the operations of the SIP call service, plus a Stub base class that the service
 * extends. A client passes the IBinder it gets on binding to Stub.fromBinder and calls the result
 * directly. The calls go straight to the Stub's methods on the caller's thread, with no Parcel
 * transfer.
 */
package app.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder interface of the SIP call service (PjSua2Service serves it; the app binds it in
 * AppBootstrap). The service runs in the app's own process, so a bound binder is the Stub itself.
 */
public interface CallManager extends IInterface {

    /** Hangs up the current call. */
    void hangUp();

    /** Releases the call, its recorder and the account. */
    void resetResources();

    /** Mutes or unmutes the microphone. */
    void setMicMuted(boolean muted);

    /** Stops the recording of the current call. */
    void stopRecording();

    /** Dials the given key: 1 placed, 0 not placed, -1 audio permission missing. */
    int makeCall(String callee);

    /** Sends DTMF digits. */
    void sendDtmf(String signal);

    /** Toggles hold; true when a hold was requested. */
    boolean holdOn();

    /** Starts recording the current call; returns the file path ("" or null on failure). */
    String startRecording(String fromTel, String fromNum, String toTel, String toNum, boolean incoming,
              String callerName, String tagColor, String tagName, String myName, String contactId);

    /** Turns the speaker on or off. */
    void setSpeakerOn(boolean speakerOn);

    abstract class Stub extends Binder implements CallManager {
        /**
         * attachInterface registers this text and queryLocalInterface matches it, so the service
         * and the client must use the same text.
         */
        private static final String DESCRIPTOR = "app.api.CallManager";

        public Stub() {
            // Makes queryLocalInterface(DESCRIPTOR) on this binder return the Stub itself, which
            // fromBinder relies on.
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind a binder of this process, or null. */
        public static CallManager fromBinder(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder that attached a CallManager under this descriptor answers here; any
            // other binder, such as one from another process, gives null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CallManager) {
                return (CallManager) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
