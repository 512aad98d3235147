/*
 * Fills a GenericSelectPopup with a single "none" row. build ignores its data, inflates one item,
 * appends it at full width to the list container, and sets the cancel text to the body text size.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import adapters.Callback3
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ZipVO
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import dialogs.CustomPopupWindow

class NoneOptionBuilder : GenericSelectPopup.ContentBuilder<Any> {
    override fun build(data: Any, activity: BaseActivity, view: View, popup: CustomPopupWindow?, listener: Callback3<ZipVO>) {
        // Inflated with no parent, so the layout params are given explicitly when the row is added
        // below.
        val view1 = LayoutInflater.from(activity).inflate(R.layout.item_none_option, null)
        // Choosing this row reports an empty zip
        view1.findViewById<TextView>(R.id.item).setOnClickListener { view: View? ->
            listener.onCallback(ZipVO())
            // With a null popup the row only reports the empty zip and leaves the window open.
            if (popup != null) {
                popup.dismiss()
            }
        }
        view.findViewById<LinearLayout>(R.id.list).addView(view1, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        view.findViewById<MyTextView>(R.id.cancel).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.text_size_body).toFloat())
    }
}
