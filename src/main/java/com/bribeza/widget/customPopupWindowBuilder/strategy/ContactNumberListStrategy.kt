/*
 * Fills a selection popup with one row per phone number of a contact and returns the picked name,
 * country code and local number through a callback. build inflates a row per number, styles the
 * label and the number with spans, and wires a click that either shows an unavailable-number
 * dialog or calls selectNumber. selectNumber packs the result into a ZipVO, invokes the callback
 * and dismisses the popup. A telCode given to the second constructor restricts which numbers are
 * selectable; left empty, every number is selectable.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.ZipVO
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import adapters.Callback3
import app.preview.AlertDialogBuilder2
import dialogs.CustomPopupWindow

class ContactNumberListStrategy : GenericSelectPopup.ContentBuilder<ContactItem> {

    /**
     * When non-empty, only numbers whose telCode equals this value can be picked, and it is also
     * shown in the unavailable-number message.
     */
    private var selectedTelCode: String = ""
    /**
     * Background drawable set on every row's text view; the second constructor replaces the
     * default.
     */
    private var drawableRes = R.drawable.toast_white_shape

    constructor()

    constructor(telCode: String, drawableRes: Int) : this() {
        LogUtils.d("test == $telCode")
        this.selectedTelCode = telCode
        this.drawableRes = drawableRes
    }


    override fun build(
        data: ContactItem,
        activity: BaseActivity,
        view: View,
        popupWindow: CustomPopupWindow?,
        callBack: Callback3<ZipVO>
    ) {

        LogUtils.d("test == $selectedTelCode")


        for (number in data.numberList) {
            val layout = LayoutInflater.from(activity).inflate(R.layout.number_content_layout, null)

            // A number that already starts with its code has that prefix stripped. For example,
            // label "Mobile", telCode "1" and number "15551234" give "Mobile\n(+1) 5551234".
            val content = if (number.number.startsWith(number.telCode)) {
                number.label + "\n(+" + number.telCode + ") " + number.number.substring(number.telCode.length)
            } else {
                number.label + "\n(+" + number.telCode + ") " + number.number
            }

            val contentSp = SpannableString(content)

            // Content is always built with "\n(", so index is non-negative. The label before it
            // gets size f2 in dark text, and everything from it onward gets size f5.
            val index = content.indexOf("\n(")

            contentSp.setSpan(AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.f2)), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            contentSp.setSpan(AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.f5)), index, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            contentSp.setSpan(ForegroundColorSpan(ResourceUtils.loadColor(R.color.color_183644)), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            // A number with a different code is greyed out and opens the dialog. With no
            // restriction, or a matching code, it is blue and selectable.
            if (!TextUtils.isEmpty(selectedTelCode) && selectedTelCode != number.telCode) {
                contentSp.setSpan(ForegroundColorSpan(ResourceUtils.loadColor(R.color.color_8898a0)), index, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                layout.findViewById<MyTextView>(R.id.content).setOnClickListener {
                    showUnavailableDialog(activity, it)
                }
            } else {
                contentSp.setSpan(ForegroundColorSpan(ResourceUtils.loadColor(R.color.color_3369d9)), index, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                layout.findViewById<MyTextView>(R.id.content).setOnClickListener {
                    selectNumber(data, number, callBack, popupWindow, it)
                }
            }

            layout.findViewById<MyTextView>(R.id.content).text = contentSp
            layout.findViewById<MyTextView>(R.id.content).setDrawable(drawableRes)

            // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height. Rows are appended to the
            // existing list, so calling build twice on the same view shows each number twice.
            view.findViewById<LinearLayout>(R.id.list).addView(layout, ViewGroup.LayoutParams(-1, -2))

        }

    }

    private fun showUnavailableDialog(activity: BaseActivity, view: View) {

        AlertDialogBuilder2(activity)
            .setMessage(String.format(ResourceUtils.loadString(R.string.chat_number_unavailable_msg), selectedTelCode))
            .setTitle(null)
            .show()
            .show()

    }

    private fun selectNumber(
        data: ContactItem,
        number: NumberVO,
        callBack: Callback3<ZipVO>,
        popupWindow: CustomPopupWindow?,
        view: View
    ) {

        val vo = ZipVO()
        vo.tag1 = data.name
        vo.tag2 = number.telCode
        // This strips the prefix the same way build does, so the callback receives the local
        // number shown in the row.
        vo.tag3 = if (number.number.startsWith(number.telCode)) number.number.substring(number.telCode.length) else number.number

        callBack.onCallback(vo)

        // With a null popup the callback still fires, but nothing is dismissed.
        popupWindow?.dismiss()
    }

}
