/*
 * Single no-argument notification that some piece of work has completed.
 */
package adapters;

/** Told once something has finished. */
public interface FinishCallback {
    void onFinish();
}
