/*
 * Immutable: the content is fixed at construction and only read afterwards.
 */
package push;

/** A payload that a push SDK delivered, posted on EventBus. */
public class PushMessage {
    private final String content;

    public PushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
