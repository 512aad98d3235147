/*
 * Generic listener that receives one value and returns an int.
 */
package adapters;

/** A one-value callback that answers with a code (the callers return 0). */
public interface Callback3<T> {
    int onCallback(T value);
}
