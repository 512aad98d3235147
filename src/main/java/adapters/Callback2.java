package adapters;

/** A listener handed to a history row for its item; the rows call nothing on it. */
public interface Callback2<T> {
}
