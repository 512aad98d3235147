package adapters;

/** A listener handed to an SMS row; the rows call nothing on it. */
public interface SmsClickListener<T> {
}
