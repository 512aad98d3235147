/*
 * Generic single-method listener that receives one value of type T.
 */
package adapters;

/** A one-value callback: the result of a choice, a dialog or a request. */
public interface Callback<T> {
    void call(T value);
}
