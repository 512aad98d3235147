/*
 * Adds one tappable row to the popup's list container for each of the contact's numbers. Each row
 * shows the number's label above a "(+code) digits" line, and the two lines use different text
 * sizes and colors. If a stored number already starts with its tel code, the code is cut off both
 * in the shown text and in the digits sent back, so it never appears twice. Tapping a row sends
 * the contact name, the code and the local digits to the listener as a ZipVO, then dismisses the
 * popup.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import adapters.Callback3
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ZipVO
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import dialogs.CustomPopupWindow

class ContactNumberBinder : GenericSelectPopup.ContentBuilder<ContactItem> {
    override fun build(
        data: ContactItem,
        activity: BaseActivity,
        view: View,
        popup: CustomPopupWindow?,
        listener: Callback3<ZipVO>
    ) {
        data.numberList.forEach { vo ->
            val inflate = LayoutInflater.from(activity).inflate(R.layout.card_contact_number2, null)
            val number: String
            // Both branches give the same text. With telCode "44", the number "4412345" is
            // stripped to "Label\n(+44) 12345", and "12345" is used as is, giving the same result.
            if (vo.number.startsWith(vo.telCode)) {
                val prefix = vo.label
                val code = vo.telCode
                val rest = vo.number.substring(vo.telCode.length)
                number = "$prefix\n(+$code) $rest"
            } else {
                number = "${vo.label}\n(+${vo.telCode}) ${vo.number}"
            }
            val style = SpannableString(number)
            // The inserted "\n(" splits the text in two. The label (0 until indexOf) gets the
            // first size and color. The newline and the code line (indexOf to the end) get the
            // second size and color.
            val indexOf = number.indexOf("\n(", 0, false)
            style.setSpan(AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.textSize_5)), 0, indexOf, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            style.setSpan(AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.textSize_9)), indexOf, number.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            style.setSpan(ForegroundColorSpan(ResourceUtils.loadColor(R.color.black08)), 0, indexOf, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            style.setSpan(ForegroundColorSpan(ResourceUtils.loadColor(R.color.black04)), indexOf, number.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            inflate.findViewById<MyTextView>(R.id.content).text = style
            inflate.findViewById<MyTextView>(R.id.content).setDrawable(R.mipmap.icon_message)
            inflate.findViewById<MyTextView>(R.id.content).setOnClickListener {
                val zipVO = ZipVO()
                zipVO.tag1 = data.name
                zipVO.tag2 = vo.telCode
                // The same strip-the-code rule as the displayed text is applied here, so tag3
                // holds only the local digits.
                zipVO.tag3 = if (vo.number.startsWith(vo.telCode)) vo.number.substring(vo.telCode.length) else vo.number
                listener.onCallback(zipVO)
                popup?.dismiss()
            }
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. Rows are only appended and
            // never removed here, so calling build again on the same view adds another full set.
            view.findViewById<LinearLayout>(R.id.list).addView(inflate, ViewGroup.LayoutParams(-1, -2))
        }
    }
}
