/*
 * A smaller chained builder: setters store texts and listeners, and bindView, run by
 * BaseDialog.show, fills a fixed layout that has two buttons and one TextView holding both title
 * and body. Title and body share one SpannableString, sized title_1 and txt_1 respectively. The
 * private cancelable field stays false in this class, so bindView makes the dialog non-cancelable
 * and show hides its close button.
 */
package app.preview

import adapters.AppDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.R

class AlertDialogBuilder2 (context: Context) : BaseDialog(context) {
    private var titleText: String = ""
    private var messageText: String = ""
    private var confirmText: String = ""
    private var cancelText: String = ""
    private var confirmListener: DialogInterface.OnClickListener? = null
    private var cancelListener: DialogInterface.OnClickListener? = null
    /**
     * messageBold and titleBold hold the bold flags of the negative and positive setters; bindView
     * reads them to turn the cancel and the confirm text white.
     */
    private var messageBold: Boolean = false
    private var titleBold: Boolean = false
    private var cancelable: Boolean = false

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.alert_dialog_layout, null)
    }

    override fun bindView(layout: View, dialog: AppDialog) {
        val btnConfirm = layout!!.findViewById<TextView>(R.id.button_confirm)
        val btnCancel = layout!!.findViewById<TextView>(R.id.button_cancel)

        if (!FormatUtils.isEmpty(confirmText)) {
            btnConfirm.text = confirmText
            // A listener receives BUTTON_POSITIVE and has to dismiss the dialog itself; without a
            // listener a click just dismisses.
            if (null != confirmListener) {
                btnConfirm.setOnClickListener {
                    confirmListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            } else {
                btnConfirm.setOnClickListener { dialog.dismiss() }
            }
            if (titleBold) {
                btnConfirm.setTextColor(ResourceUtils.loadColor(R.color.white))
            }
        } else {
            btnConfirm.visibility = View.GONE
        }

        if (!FormatUtils.isEmpty(cancelText)) {
            btnCancel.text = cancelText
            if (null != cancelListener) {
                btnCancel.setOnClickListener { cancelListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE) }
            } else {
                btnCancel.setOnClickListener { dialog.dismiss() }
            }
            if (messageBold) {
                btnCancel.setTextColor(ResourceUtils.loadColor(R.color.white))
            }
        } else {
            btnCancel.visibility = View.GONE
        }

        // Literal backslash-n sequences become newlines before any span is placed, so the span
        // indexes count the real line breaks.
        val msgSpan = (titleText + messageText).replace("\\n", "\n")
        val message = SpannableString(msgSpan)
        // The title span ends at the title length with newlines removed. For title "Hi", title_1
        // covers 0..2 and txt_1 covers the rest.
        message.setSpan(AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.title_1)), 0, titleText.replace("\n", "").length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        message.setSpan(AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.txt_1)), titleText.replace("\n", "").length, msgSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // When title and body are both empty, the layout's own text stays.
        if (!FormatUtils.isEmpty(message.toString())) {
            val msgContent = layout!!.findViewById<TextView>(R.id.message)
            msgContent.text = message
        }

        dialog.setContentView(layout!!)
        // This runs after BaseDialog.show's own setCancelable call, so this value wins.
        dialog.setCancelable(cancelable)
    }

    override fun shouldShowCloseButton(): Boolean {
        return cancelable
    }

    fun setMessageRes(resId: Int): AlertDialogBuilder2 {
        messageText = ResourceUtils.loadString(resId)
        return this
    }

    fun setMessage(message: String?): AlertDialogBuilder2 {
        // Input that FormatUtils.isEmpty rejects keeps the previous message.
        if (!FormatUtils.isEmpty(message)) {
            messageText = message!!
        }
        return this
    }

    fun setNegativeButtonRes(resId: Int, listener: DialogInterface.OnClickListener?): AlertDialogBuilder2 {
        return setNegativeButtonRes(resId, listener, false)
    }

    fun setNegativeButtonRes(resId: Int, listener: DialogInterface.OnClickListener?, bold: Boolean): AlertDialogBuilder2 {
        cancelText = context.getText(resId) as String
        cancelListener = listener
        messageBold = bold
        return this
    }

    fun setNegativeButton(listener: DialogInterface.OnClickListener?): AlertDialogBuilder2 {
        return this.setNegativeButtonRes(R.string.action_cancel, listener)
    }

    fun setPositiveButtonRes(resId: Int): AlertDialogBuilder2 {
        return this.setPositiveButtonRes(resId, null)
    }

    fun setPositiveButtonRes(resId: Int, listener: DialogInterface.OnClickListener?): AlertDialogBuilder2 {
        return this.setPositiveButtonRes(resId, listener, false)
    }

    fun setPositiveButtonRes(resId: Int, listener: DialogInterface.OnClickListener?, bold: Boolean): AlertDialogBuilder2 {
        confirmText = context.getText(resId) as String
        confirmListener = listener
        titleBold = bold
        return this
    }

    fun setPositiveButton(listener: DialogInterface.OnClickListener?): AlertDialogBuilder2 {
        return this.setPositiveButtonRes(R.string.action_confirm, listener)
    }

    fun setTitleRes(resId: Int): AlertDialogBuilder2 {
        return setTitle(context.getString(resId))
    }

    fun setTitle(title: String?): AlertDialogBuilder2 {
        // Two newlines separate the title from the body; the title size span stops before them.
        titleText = title + "\n\n"
        return this
    }
}
