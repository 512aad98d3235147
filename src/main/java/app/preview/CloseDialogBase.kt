/*
 * Gives subclasses a bindView that makes both icon_close and action_close dismiss the dialog. The
 * layout must contain both views, and a subclass that overrides bindView keeps this only by
 * calling super.
 */
package app.preview

import com.bribeza.R
import adapters.AppDialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bribeza.widget.MyTextView

abstract class CloseDialogBase(context: Context) : BaseDialog(context) {

    override fun bindView(layout: View, dialog: AppDialog) {
        val closeIcon = layout.findViewById<ImageView>(R.id.icon_close)
        closeIcon.setOnClickListener {
            dialog.dismiss()
        }
        val closeButton = layout.findViewById<MyTextView>(R.id.action_close)
        closeButton.setOnClickListener {
            dialog.dismiss()
        }
    }
}
