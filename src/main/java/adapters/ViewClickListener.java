/*
 * Single-method listener that takes the clicked Android View as its argument.
 */
package adapters;

import android.view.View;

/** A click on a row's view, handed to the row's owner. */
public interface ViewClickListener {
    void onClick(View view);
}
