/*
 * Shows a popup asking the user to allow adding contacts. It sets the button label to
 * enable_contacts, and a tap reports true to the listener, saves the choice with
 * setUserAgreeAddContact and closes the popup. The footer joins three strings and splits them at
 * the first occurrence of the app name. The part before that point is coloured black3, and the
 * part from it to the end is coloured main and underlined to look like a link. Tapping the footer
 * opens the privacy link from the cached handshake in WebViewActivity.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import adapters.Callback3
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.WebViewActivity
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import app.message.UserSettingsPrefs
import dialogs.PopupBuilder

class EnableContactsPopup(
    activity: BaseActivity,
    private val mListener: Callback3<Boolean>
) : PopupBuilder(activity) {
    override fun setupContent() {
        // The label is set in code because this popup shares its layout with another contacts
        // popup.
        contentView.findViewById<MyTextView>(R.id.enableContacts).text =
            ResourceUtils.loadString(R.string.enable_contacts)
        contentView.findViewById<MyTextView>(R.id.enableContacts).setOnClickListener {
            mListener.onCallback(true)
            UserSettingsPrefs.setUserAgreeAddContact(true)
            popupWindow?.dismiss()
        }
        val directPhone =
            ResourceUtils.loadString(R.string.app_name)
        val directPhoneStr =
            ResourceUtils.loadString(R.string.enable_contacts_bottom_str) + " " + directPhone + " " + ResourceUtils.loadString(
                R.string.privacy_policy
            )
        // indexOf returns the first match, so an app name inside the leading string moves the
        // split earlier. The name is always present, since it is concatenated in above, so the
        // index is never -1.
        val privacyPolicyPosition = directPhoneStr.indexOf(directPhone)
        val spannable = SpannableString(directPhoneStr)
        spannable.setSpan(
            ForegroundColorSpan(ResourceUtils.loadColor(R.color.black3)),
            0,
            privacyPolicyPosition,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(ResourceUtils.loadColor(R.color.main)),
            privacyPolicyPosition,
            directPhoneStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            UnderlineSpan(),
            privacyPolicyPosition,
            directPhoneStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        contentView.findViewById<MyTextView>(R.id.privacyPolicy).text = spannable
        // Any tap on the footer view opens the page, not only a tap on the underlined span.
        contentView.findViewById<MyTextView>(R.id.privacyPolicy).setOnClickListener {
            WebViewActivity.start(
                activity,
                TextrApplication.getInstance().cacheDaoManager.handShaking.privacylink,
                ResourceUtils.loadString(R.string.privacy_policy)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.popup_enable_contacts_layout
    }
}
