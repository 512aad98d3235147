/*
 * Shows a popup asking permission to read contacts, with a footer line that links to the privacy
 * policy. Tapping enableContacts reports true to the listener, saves the consent with
 * setUserAgreeGetContact and closes the popup. The footer text is split at the first occurrence of
 * the app name: everything before it is coloured black3, and everything from it to the end is in
 * the main colour and underlined. Tapping the footer opens the privacy link from the cached
 * handshake in WebViewActivity.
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

class EnableContactsAltPopup(
    activity: BaseActivity,
    private val mListener: Callback3<Boolean>
) : PopupBuilder(activity) {
    override fun setupContent() {
        contentView.findViewById<MyTextView>(R.id.enableContacts).setOnClickListener {
            // The listener is called before the consent is saved and before the popup is
            // dismissed.
            mListener.onCallback(true)
            UserSettingsPrefs.setUserAgreeGetContact(true)
            popupWindow?.dismiss()
        }
        val directPhone = ResourceUtils.loadString(R.string.app_name)
        val directPhoneStr =
            ResourceUtils.loadString(R.string.enable_contacts_bottom_str) + " " + directPhone + " " + ResourceUtils.loadString(
                R.string.privacy_policy
            )
        // indexOf finds the first match, so it also matches inside the leading string if that
        // string contains the name. For example, with "By continuing you accept" plus "AppName",
        // the index is 25. Then 0 to 25 is black3, and "AppName Privacy Policy" gets the link
        // styling.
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
        // The whole footer view is the click target, not just the underlined part.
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
