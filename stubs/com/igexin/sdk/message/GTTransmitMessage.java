// Stand-in for the Getui push SDK (com.igexin.sdk.message.GTTransmitMessage), not served on Maven
// Central: a pass-through message, its payload handed to the app as sent.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
