/*
 * Called once per pushed message with that message's content string.
 */
package push;

/** Receives the content of each pushed message. */
public interface PushCallback {
    void onMessage(String content);
}
