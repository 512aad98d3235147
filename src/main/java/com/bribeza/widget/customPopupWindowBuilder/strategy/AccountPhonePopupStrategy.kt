/*
 * Fills a popup's R.id.list container with one row per phone number in a SelectAccountPhoneVO,
 * showing a "(+code)number" string, the contact name and an initial badge. Row state comes from
 * two checks applied in order: status 1 makes the row's face overlay clickable, any other status
 * dims it and shows the suspended tag, and a "Landline" type then clears the click and restyles
 * that tag and badge whatever the status. A click goes through onPhoneItemClick, which hands the
 * chosen name, code and national number to the listener as a ZipVO and closes the popup.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SelectAccountPhoneVO
import com.bribeza.bean.SelectNumberItem
import com.bribeza.bean.ZipVO
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import adapters.Callback3
import dialogs.CustomPopupWindow
import java.util.Locale

class AccountPhonePopupStrategy : GenericSelectPopup.ContentBuilder<SelectAccountPhoneVO> {
	override fun build(
		data: SelectAccountPhoneVO,
		activity: BaseActivity,
		contentView: View,
		popup: CustomPopupWindow?,
		listener: Callback3<ZipVO>
	) {
		// Rows are appended without clearing R.id.list first, so calling build again on the same
		// contentView adds a second set of rows.
		for (item in data.numberList) {
			val itemView = LayoutInflater.from(activity)
				.inflate(R.layout.item_account_phone, null)
			// If the number already begins with the calling code, the code is split off rather
			// than repeated: telCode "1" with number "15550100" gives "(+1)5550100", and number
			// "5550100" gives the same text.
			val phoneNumber = "(+${item.number}".takeIf { item.number.startsWith(item.telCode) }
				?.let {
					"(+${item.telCode})" + item.number.substring(item.telCode.length)
				} ?: "(+${item.telCode})${item.number}"

			// A contact whose name is just its number shows the number and a "#" badge
			if (item.name == phoneNumber.replace("(+", "").replace(")", "")) {
				itemView.findViewById<TextView>(R.id.name).text = phoneNumber
				itemView.findViewById<TextView>(R.id.phone).visibility = View.GONE
				itemView.findViewById<MyTextView>(R.id.title).text = "#"
			} else {
				itemView.findViewById<TextView>(R.id.name).text = item.name
				itemView.findViewById<TextView>(R.id.phone).visibility = View.VISIBLE
				itemView.findViewById<TextView>(R.id.phone).text = phoneNumber
				// For a name that is not empty the badge shows its first character uppercased with
				// the device's default locale, so "anna" gives "A".
				if (!FormatUtils.isEmpty(item.name)) {
					itemView.findViewById<MyTextView>(R.id.title).text =
						item.name.substring(0, 1).uppercase(Locale.getDefault())
				} else {
					itemView.findViewById<MyTextView>(R.id.title).text = ""
				}
			}

			itemView.findViewById<ImageView>(R.id.arrow).visibility = View.GONE
			// Only status 1 leaves the face overlay fully transparent and clickable; any other
			// status dims it to 40% opacity, removes its click listener and shows the suspended
			// tag.
			if (item.status == 1) {
				itemView.findViewById<MyTextView>(R.id.face).alpha = 0f
				itemView.findViewById<MyTextView>(R.id.face).setOnClickListener {
					onPhoneItemClick(item, listener, popup, it)
				}
				itemView.findViewById<SuperTextView>(R.id.suspendedTag).visibility = View.GONE
			} else {
				itemView.findViewById<MyTextView>(R.id.face).alpha = 0.4f
				itemView.findViewById<MyTextView>(R.id.face).setOnClickListener(null)
				itemView.findViewById<SuperTextView>(R.id.suspendedTag).visibility = View.VISIBLE
			}
			// This check runs after the status branch, so a landline row is unclickable and tagged
			// even when its status is 1; the suspended tag is relabelled as landline and the name
			// drawn in the disabled color.
			if (item.numberType == "Landline") {
				itemView.findViewById<MyTextView>(R.id.face).setOnClickListener(null)
				itemView.findViewById<SuperTextView>(R.id.suspendedTag).visibility = View.VISIBLE
				itemView.findViewById<SuperTextView>(R.id.suspendedTag).setStrokeColor(ResourceUtils.loadColor(R.color.brand_main))
				itemView.findViewById<SuperTextView>(R.id.suspendedTag)
					.setTextColor(ResourceUtils.loadColor(R.color.brand_main))
				itemView.findViewById<SuperTextView>(R.id.suspendedTag).text =
					ResourceUtils.loadString(R.string.label_landline)
				itemView.findViewById<TextView>(R.id.name).setTextColor(ResourceUtils.loadColor(R.color.account_name_disabled))
				itemView.findViewById<MyTextView>(R.id.title).solid =
					ResourceUtils.loadColor(R.color.brand_light_bg)
				itemView.findViewById<MyTextView>(R.id.title).setStrokeColor(
					ResourceUtils.loadColor(R.color.brand_light_stroke)
				)
				itemView.findViewById<MyTextView>(R.id.title)
					.setTextColor(ResourceUtils.loadColor(R.color.brand_main))
			} else {
				itemView.findViewById<TextView>(R.id.name).setTextColor(
					ResourceUtils.loadColor(R.color.text_strong)
				)
				itemView.findViewById<MyTextView>(R.id.title).solid =
					ResourceUtils.loadColor(R.color.brand_main)
				itemView.findViewById<MyTextView>(R.id.title).setStrokeColor(
					ResourceUtils.loadColor(R.color.brand_main)
				)
				itemView.findViewById<MyTextView>(R.id.title)
					.setTextColor(ResourceUtils.loadColor(R.color.pure_white))
			}

			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			contentView.findViewById<LinearLayout>(R.id.list)
				.addView(itemView, ViewGroup.LayoutParams(-1, -2))
		}
	}

	private fun onPhoneItemClick(
		item: SelectNumberItem,
		listener: Callback3<ZipVO>,
		popup: CustomPopupWindow?,
		it: View
	) {
		val vo = ZipVO().apply {
			tag1 = item.name
			tag2 = item.telCode
			// tag3 strips a leading calling code so the listener receives the national part:
			// telCode "1" with number "15550100" gives "5550100", while a number without that
			// prefix is passed unchanged.
			tag3 = item.number.takeIf { it.startsWith(item.telCode) }
				?.substring(item.telCode.length)
				?: item.number
		}
		listener.onCallback(vo)
		// The listener runs before the popup is dismissed; when popup is null only the callback
		// happens.
		popup?.dismiss()
	}
}
