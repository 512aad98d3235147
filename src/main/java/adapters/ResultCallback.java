/*
 * Generic single-method listener for the value an operation produces.
 */
package adapters;

/** Hands back a result, which may be null. */
public interface ResultCallback<T> {
    void onResult(T result);
}
