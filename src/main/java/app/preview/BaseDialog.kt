package app.preview

import com.bribeza.R
import adapters.AppDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseDialog(protected val context: Context) : DialogContent {

    /**
     * Builds a fresh AppDialog and layout on every call, so each call yields a separate dialog.
     */
    fun show(): AppDialog {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialog = AppDialog(context)
        dialog.setCancelable(isCancelable())

        val layout = this.createView(inflater)
        bindView(layout, dialog)

        // Runs after bindView, so it replaces any listener bindView set on closeButton; a layout
        // without that view is skipped. An unwired closeButton is hidden, as it would do nothing.
        if (shouldShowCloseButton()) {
            layout.findViewById<View>(R.id.closeButton)?.setOnClickListener {
                dialog.dismiss()
            }
        } else {
            layout.findViewById<View>(R.id.closeButton)?.visibility = View.GONE
        }

        // Runs after bindView, so the layout is set again with match-parent size.
        dialog.setContentView(layout, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        return dialog
    }

    protected open fun shouldShowCloseButton(): Boolean = true

    /** False keeps the dialog open on back and on touches outside it. */
    protected open fun isCancelable(): Boolean = true
}
