/*
 * No-argument listener; FragmentTabAdapter calls it after its first update.
 */
package adapters;

/** Told when an update (of the tabs, of a popup's content) has finished. */
public interface TabCallback {
    void onUpdateFinished();
}
