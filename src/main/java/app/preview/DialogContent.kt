/*
 * A two-step contract that BaseDialog.show drives: createView inflates the content, then bindView
 * wires it to the dialog.
 */
package app.preview

import adapters.AppDialog
import android.view.LayoutInflater
import android.view.View

interface DialogContent {
    fun createView(inflater: LayoutInflater): View
    fun bindView(layout: View, dialog: AppDialog)
}
