/*
 * Collects dialog settings through chained setters, each returning the builder, and applies them
 * only when BaseDialog.show calls createView and then bindView, so every setter must run before
 * show. createView inflates the chosen layout. bindView fills the icon, the two buttons and a
 * single message TextView that carries title and body together, told apart only by spans. Unset
 * values use sentinels: -1 for cancelColor and the icon size, null for the optional colors,
 * heights and padding, and empty text for a button, which bindView then hides.
 */
package app.preview

import adapters.AppDialog
import android.text.method.LinkMovementMethod
import adapters.LinkSpan
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import java.util.regex.Pattern
import com.bribeza.R

class AlertDialogBuilder(context: Context) : BaseDialog(context) {

    /**
     * Once set, this holds the title plus a two-newline separator; while empty, every title span
     * has end index zero and so covers nothing.
     */
    private var titleText: String = ""
    /**
     * Pixel size of the title span; setTextSize replaces it from a dimension resource id.
     */
    private var titleSize: Int = ResourceUtils.getPixelSize(R.dimen.title_2)
    private var messageText: String = ""
    private var confirmText: String = ""
    private var cancelText: String = ""
    /**
     * -1 means unset: setNegativeButtonInternal loads the txt_2 default only while it is still -1,
     * and bindView applies the value as an already resolved color.
     */
    private var cancelColor: Int = -1
    private var confirmListener: DialogInterface.OnClickListener? = null
    private var cancelListener: DialogInterface.OnClickListener? = null
    private var cancelable: Boolean = true
    /**
     * Both icon sizes are in pixels, but only iconWidth is checked against -1, so setIconSize
     * always sets the pair together.
     */
    private var iconWidth: Int = -1
    private var iconHeight: Int = -1
    private var icon: Drawable? = null
    /**
     * When true, bindView calls setSolid with white on the confirm button.
     */
    private var confirmSolid = false
    private var layoutRes: Int = R.layout.alert_dialog_general_layout
    private var buttonHeights: Pair<Int, Int>? = null
    /**
     * This and confirmTextColor hold color resource ids that bindView resolves with loadColor,
     * whereas setNegativeColor resolves its color at once.
     */
    private var titleColor: Int? = null
    private var confirmTextColor: Int? = null
    private var padding: Pair<Int, Int>? = null


    fun setCancelable(cancelable: Boolean): AlertDialogBuilder {
        this.cancelable = cancelable
        return this
    }


    fun setIcon(resId: Int): AlertDialogBuilder {
        return setIcon(ResourceUtils.loadDrawable(resId))
    }

    fun setIcon(image: Drawable): AlertDialogBuilder {
        icon = image
        return this
    }

    fun setIconSize(width: Int, height: Int): AlertDialogBuilder {
        iconWidth = width
        iconHeight = height
        return this
    }

    fun setMessageRes(resId: Int): AlertDialogBuilder {
        messageText = ResourceUtils.loadString(resId)
        return this
    }

    fun setMessage(message: String?): AlertDialogBuilder {
        // Input that FormatUtils.isEmpty rejects leaves any earlier message in place instead of
        // clearing it.
        if (!FormatUtils.isEmpty(message)) {
            messageText = message!!
        }
        return this

    }

    fun setOkButton(): AlertDialogBuilder {
        return this.setPositiveButtonRes(R.string.action_ok, null)
    }

    fun setOkButton(listener: DialogInterface.OnClickListener?): AlertDialogBuilder {
        return setPositiveButtonRes(R.string.action_ok, listener)
    }

    /**
     * 取消按钮
     */
    fun setNegativeButton(cancelBtnText: String, listener: DialogInterface.OnClickListener?): AlertDialogBuilder {
        return this.setNegativeButtonInternal(cancelBtnText, listener, false)
    }

    /**
     * 取消按钮内部逻辑
     */
    fun setNegativeButtonInternal(cancelBtnText: String, listener: DialogInterface.OnClickListener?, solid: Boolean): AlertDialogBuilder {
        this.cancelText = cancelBtnText
        this.cancelListener = listener
        // solid forces white text. Otherwise the txt_2 default is loaded only when no color is set
        // yet, so an earlier setNegativeColor call survives.
        if (solid) {
            this.cancelColor = ResourceUtils.loadColor(R.color.white)
        } else if (this.cancelColor == -1) {
            this.cancelColor = ResourceUtils.loadColor(R.color.txt_2)
        }

        return this
    }

    fun setNegativeColor(color: Int): AlertDialogBuilder {
        // Takes a color resource id and resolves it now; called after a button setter, it
        // overrides both the default and the solid white.
        this.cancelColor = ResourceUtils.loadColor(color)
        return this
    }

    fun setNegativeButtonRes(resId: Int): AlertDialogBuilder {
        return this.setNegativeButtonRes(resId, null)
    }

    fun setNegativeButtonRes(resId: Int, listener: DialogInterface.OnClickListener?): AlertDialogBuilder {
        return this.setNegativeButtonRes(resId, listener, false)
    }

    /**
     * 文字和监听设置到确定按钮上
     */
    fun setNegativeButtonRes(resId: Int, listener: DialogInterface.OnClickListener?, solid: Boolean): AlertDialogBuilder {
        return this.setPositiveButtonInternal(ResourceUtils.loadString(resId), listener, solid)
    }

    /**
     * 确定按钮
     */
    fun setPositiveButton(confirmBtnText: String, listener: DialogInterface.OnClickListener?): AlertDialogBuilder {
        return this.setPositiveButtonInternal(confirmBtnText, listener, false)
    }

    /**
     * 确定按钮内部逻辑
     */

    fun setPositiveButtonInternal(confirmBtnText: String, listener: DialogInterface.OnClickListener?, solid: Boolean): AlertDialogBuilder {
        this.confirmText = confirmBtnText
        this.confirmListener = listener
        this.confirmSolid = solid
        return this
    }

    fun setPositiveButtonRes(resId: Int): AlertDialogBuilder {
        return this.setPositiveButtonRes(resId, null)
    }

    fun setPositiveButtonRes(resId: Int, listener: DialogInterface.OnClickListener?): AlertDialogBuilder {
        return this.setPositiveButtonRes(resId, listener, false)
    }

    /**
     * 文字和监听设置到取消按钮上
     */
    fun setPositiveButtonRes(resId: Int, listener: DialogInterface.OnClickListener?, solid: Boolean): AlertDialogBuilder {
        return this.setNegativeButtonInternal(ResourceUtils.loadString(resId), listener, solid)
    }

    fun setTitleRes(resId: Int): AlertDialogBuilder {
        // Two newlines separate the title from the body inside the shared TextView.
        titleText = ResourceUtils.loadString(resId) + "\n\n"
        return this
    }

    fun setTitle(title: String?): AlertDialogBuilder {
        // Null clears the title to an empty string, which also makes the title spans zero-length.
        titleText = if (title == null) "" else title + "\n\n"
        return this
    }

    fun setTextSize(size: Int): AlertDialogBuilder {
        titleSize = ResourceUtils.getPixelSize(size)
        return this
    }

    /** Uses this layout instead of the general one; it holds the same view ids. */
    fun setLayout(layoutRes: Int): AlertDialogBuilder {
        this.layoutRes = layoutRes
        return this
    }

    /** Heights in pixels of the confirm and cancel buttons. */
    fun setButtonSizes(confirmHeight: Int, cancelHeight: Int): AlertDialogBuilder {
        buttonHeights = Pair(confirmHeight, cancelHeight)
        return this
    }

    fun setTitleColor(colorRes: Int): AlertDialogBuilder {
        titleColor = colorRes
        return this
    }

    fun setConfirmTextColor(colorRes: Int): AlertDialogBuilder {
        confirmTextColor = colorRes
        return this
    }

    /** Horizontal and vertical padding in pixels around the dialog's content. */
    fun setPadding(horizontal: Int, vertical: Int): AlertDialogBuilder {
        padding = Pair(horizontal, vertical)
        return this
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(layoutRes, null)
    }

    override fun bindView(layout: View, dialog: AppDialog) {
        // With an icon, the bitmap gets rounded corners with a dp_30 pixel radius; the size
        // override applies only after setIconSize, otherwise the layout's own params stay.
        val imgv = layout!!.findViewById<ImageView>(R.id.image)
        val icon = this.icon
        if (icon == null) {
            imgv.visibility = View.GONE
        } else {
            imgv.visibility = View.VISIBLE
            imgv.setImageBitmap(ImageUtils.toRoundCorner(ResourceUtils.drawableToBitmap(icon), ResourceUtils.getPixelSize(R.dimen.dp_30).toFloat()))
            if (iconWidth != -1) {
                val layoutParams = imgv.layoutParams
                layoutParams.width = iconWidth
                layoutParams.height = iconHeight
                imgv.layoutParams = layoutParams
            }
        }

        val btnConfirm = layout!!.findViewById<MyTextView>(R.id.button_confirm)
        val btnCancel = layout.findViewById<MyTextView>(R.id.button_cancel)
        // first is the confirm height and second the cancel height, both in pixels.
        buttonHeights?.let {
            btnConfirm.height = it.first
            btnCancel.height = it.second
        }
        confirmTextColor?.let { btnConfirm.setTextColor(ResourceUtils.loadColor(it)) }
        // The horizontal value pads the root view's left and right, the vertical one its top and
        // bottom.
        padding?.let { layout.setPadding(it.first, it.second, it.first, it.second) }


        if (!FormatUtils.isEmpty(confirmText)) {
            btnConfirm.text = confirmText
            // A listener receives the dialog and BUTTON_POSITIVE, and the dialog stays open unless
            // the listener dismisses it; without a listener a click just dismisses.
            if (confirmListener != null) {
                btnConfirm.setOnClickListener {
                    confirmListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            } else {
                btnConfirm.setOnClickListener { dialog.dismiss() }
            }
            if (confirmSolid) {
                btnConfirm.setSolid(ResourceUtils.loadColor(R.color.white))
            }
        } else {
            btnConfirm.visibility = View.GONE
        }

        if (!FormatUtils.isEmpty(cancelText)) {
            btnCancel.text = cancelText
            if (cancelListener != null) {
                btnCancel.setOnClickListener { cancelListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE) }
            } else {
                btnCancel.setOnClickListener { dialog.dismiss() }
            }
            // cancelText is only set through setNegativeButtonInternal, which also fills
            // cancelColor unless an earlier color is already stored.
            btnCancel.setTextColor(cancelColor)
        } else {
            btnCancel.visibility = View.GONE
        }

        // Each two-character backslash-n sequence becomes a real newline, so a four-character
        // "a\nb" typed with a backslash turns into three characters with a line break.
        val messageRaw = (titleText + messageText).replace("\\n", "\n")
        var message = SpannableString(messageRaw)
        // Title span ends are lengths with newlines removed. For title "Hi", titleText is "Hi\n\n" and
        // the title spans cover 0..2.
        message.setSpan(AbsoluteSizeSpan(titleSize), 0, titleText.replace("\n", "").length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        message.setSpan(StyleSpan(Typeface.BOLD), 0, titleText.replace("\n", "").length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        titleColor?.let {
            message.setSpan(ForegroundColorSpan(ResourceUtils.loadColor(it)), 0, titleText.replace("\n", "").length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // With title "Hi" and body "Yo", the text is Hi, two newlines, Yo, six characters in all;
        // txt_4 covers 2..6, so the separator takes the body size.
        message.setSpan(AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.txt_4)), titleText.replace("\n", "").length, messageRaw.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // 准备urlreg正则
        val pattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE)

        // 开始匹配
        val matcher = pattern.matcher(messageRaw)
        // The pattern matches http, https or ftp, then a host name or dotted IPv4 address, an
        // optional port and a path; each match is considered for a LinkSpan below.
        while (matcher.find()) {
            val count = matcher.groupCount()

            if (count >= 0) {
                var i = 0
                while (true) {
                    // Logs every group of the match while stepping up to the last group index,
                    // where the whole match, group 0, is then used.
                    LogUtils.d(i, matcher.group(i))
                    if (i == count) {
                        // 获得所有组里面的第0组的值，也可以直接用 matcher.group();
                        val url = matcher.group(0)

                        if (url != null && (url.startsWith("http") || url.startsWith("www"))) {
                            val start = messageRaw.indexOf(url)
                            message.setSpan(LinkSpan(context!!, url, ResourceUtils.loadColor(R.color.link_text_color)), start, start + url.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val msgContent = layout!!.findViewById<TextView>(R.id.message)
                            // LinkMovementMethod lets clicks reach the LinkSpan; it is set only
                            // once at least one link span has been added.
                            msgContent.movementMethod = LinkMovementMethod.getInstance()
                        }
                        break
                    }
                    ++i
                }
            }
        }

        // When title and body are both empty, the TextView keeps the text from its layout.
        if (!FormatUtils.isEmpty(message.toString())) {
            val msgContent = layout!!.findViewById<TextView>(R.id.message)
            msgContent.text = message
        }
        // This overrides the value BaseDialog.show set, so back and outside touches never close
        // this dialog; the cancelable field only decides the close button, through
        // shouldShowCloseButton.
        dialog.setCancelable(false)
        // After bindView, show sets the content again, this time with match-parent layout params.
        dialog.setContentView(layout!!)
        dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION)
    }

    override fun shouldShowCloseButton(): Boolean {
        return cancelable
    }
}
