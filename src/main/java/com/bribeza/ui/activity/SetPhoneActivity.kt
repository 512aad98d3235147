/*
 * Collects a phone number with a country calling code, requests a verification code for it, and
 * opens ValidateActivity with the result. It also shows a payment-success dialog when a launched
 * activity returns a positive result. initViews picks the starting country from the saved user
 * setting, falling back to the first sorted country. bindBackButton wires the country picker and
 * the confirm button, which both use the shared mSelectedCountry. That field is lateinit, so
 * initViews or a picker choice must assign it before confirm reads it.
 */
package com.bribeza.ui.activity

import app.preview.AlertDialogBuilder
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.CountryInfo
import com.bribeza.bean.PaymentMethod
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.viewHolder.CountryViewHolder
import com.bribeza.utils.CountryUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.UrlOpener
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyTextView
import com.bribeza.widget.customPopupWindowBuilder.strategy.CountryPopupWindow
import com.bribeza.widget.customPopupWindowBuilder.strategy.TitleHeaderStrategy
import dialogs.CustomPopupWindow
import app.message.UserSettingsPrefs

@SuppressLint("SetTextI18n")
class SetPhoneActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_set_phone
    /**
     * The bundle given to start is expected to carry a Parcelable "paymentMethod", which the
     * success dialog in onActivityResult reads.
     */
    override fun requiresBundle(): Boolean = true
    /**
     * Assigned by initViews or by a picker selection. Reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSelectedCountry: CountryInfo
    private val countryList = CountryUtils.sortedCountries

    override fun bindBackButton() {
        super.bindBackButton()
        findViewById<MyTextView>(R.id.countryCode).setOnClickListener {
            val countryPopupWindow = CountryPopupWindow(
                this, object : CountryViewHolder.CountrySelectListener {
                    override fun onCountrySelected(
                        countryInfo: CountryInfo,
                        isShowPhonePrefix: Boolean
                    ) {
                        // Replaces the shared country, so the next confirm prefixes the number
                        // with this country's code.
                        mSelectedCountry = countryInfo
                        findViewById<MyTextView>(R.id.countryCode).text =
                            "+" + mSelectedCountry.telCode
                    }
                }, countryList,
                TitleHeaderStrategy(this)
            )
            CustomPopupWindow.show(countryPopupWindow)
        }
        findViewById<MyTextView>(R.id.confirm).setOnClickListener {
            // A whitespace-only number counts as empty. The early return keeps the loading dialog
            // and the request from starting.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.editText).text.toString().trim())) {
                AlertDialogBuilder(this)
                    .setTitle(ResourceUtils.loadString(R.string.sure))
                    .setMessageRes(R.string.tip7)
                    .setIcon(R.drawable.ic_payment_warning)
                    .setNegativeButtonRes(R.string.i_see)
                    .show()
                    .show()
                return@setOnClickListener
            }
            LoadingProgressDialog.show2(this@SetPhoneActivity)
            // The code is joined without a "+" and only the ends are trimmed. For example, telCode
            // "44" and input " 7700 123 " give "447700 123".
            val phone =
                mSelectedCountry.telCode + findViewById<EditText>(R.id.editText).text.toString()
                    .trim()
            // Both the success and error callbacks dismiss the loading dialog shown above. On
            // success, the verifyId and the same phone string go to ValidateActivity.
            subscribeCompat(
                "getFreeTrialVerificationCode",
                TextrApplication.instance.domain.sendPhoneCode(phone, 2),
                { data: VerificationCodeVO ->
                    ValidateActivity.start(this@SetPhoneActivity, data.verifyId, phone, 20, 0, 2)
                    LoadingProgressDialog.dismiss(this@SetPhoneActivity)
                },
                { e: Throwable ->
                    handleRequestError(e)
                    LoadingProgressDialog.dismiss(this@SetPhoneActivity)
                },
                true
            )
        }
    }

    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ""
        findViewById<TextView>(R.id.tv_title).text =
            ResourceUtils.loadString(R.string.select_your_phone)
        //默认选中国家
        val countryInfo =
            CountryUtils.findCountryByShortName(UserSettingsPrefs.getUserSettingsInfo().MY_SELECT_COUNTRY)
        // This label is set from a lookup by short name and is then overwritten once the loop
        // below resolves mSelectedCountry.
        findViewById<MyTextView>(R.id.countryCode).text = "+" + countryInfo.telCode

        //根据当前用户选中国家匹配出需要操作的当前国家
        val mySelectCountry = UserSettingsPrefs.getUserSettingsInfo().MY_SELECT_COUNTRY
        var matchResult: Boolean = false
        for (country in countryList) {
            // Only the list entry's short name is uppercased. A stored "US" matches an entry "us",
            // but a stored "us" matches nothing and falls through to the fallback.
            val shortName = country.shortName.uppercase()
            if (shortName == mySelectCountry) {
                mSelectedCountry = country
                matchResult = true
                break
            }
        }
        // Without a match, the first entry of the sorted list is used. An empty list would make
        // this index throw.
        if (!matchResult) {
            mSelectedCountry = countryList[0]
        }

        //默认国家区号
        findViewById<MyTextView>(R.id.countryCode).text = "+" + mSelectedCountry.telCode
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only when both the request and result codes equal these literals and an Intent
        // came back.
        if (requestCode == 254 && resultCode == 256 && data != null) {
            val extras = data.extras
            // A missing "result" extra defaults to false, so no dialog is shown.
            if (extras != null && extras.getBoolean("result", false)) {
                AlertDialogBuilder(this)
                    .setTitle(ResourceUtils.loadString(R.string.payment_success) + "!")
                    .setMessageRes(R.string.payment_success_tip)
                    .setIcon(R.drawable.ic_payment_success)
                    .setConfirmTextColor(R.color.white)
                    .setPositiveButtonRes(R.string.confirm) { di, i ->
                        di.dismiss()
                        // Read from the bundle supplied to start. If the entry is absent, the
                        // non-null cast throws inside the button handler.
                        val paymentMethod =
                            getRequiredBundle().getParcelable<PaymentMethod>("paymentMethod") as PaymentMethod
                        UrlOpener.openUrl(
                            this@SetPhoneActivity, paymentMethod.url,
                            paymentMethod.title, ""
                        )
                        // Leaves the screen after the payment page is opened.
                        onBackPressed()
                    }
                    .setCancelable(false)
                    .show()
                    .show()
            }
        }
    }

    companion object {
        /**
         * The caller's bundle becomes this activity's extras, so it must contain what the
         * payment-success path reads.
         */
        fun start(activity: BaseActivity, bundle: Bundle) {
            val intent = Intent(activity, SetPhoneActivity::class.java)
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }
}
