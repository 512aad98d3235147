/*
 * Collects a phone number for a free-trial verification code, using a dial code chosen from a
 * country list fetched through the application's domain object. Each return from background
 * reloads the list and preselects a country, and the country button lets the user replace that
 * choice through a popup over the same list. Confirm joins the dial code with the typed number,
 * requests a code, and opens ValidateActivity with the returned verify id. When a later result
 * carries a true "result" extra, a dialog sends the user on to ChooseNumberActivity and closes
 * this screen.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import com.bribeza.base.BaseActivity
import com.bribeza.bean.CountryInfo
import com.bribeza.init.TextrApplication
import com.bribeza.ui.viewHolder.CountryViewHolder
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.customPopupWindowBuilder.strategy.CountryPopupWindow
import com.bribeza.widget.customPopupWindowBuilder.strategy.TitleHeaderStrategy
import app.message.UserSettingsPrefs
import app.preview.AlertDialogBuilder
import dialogs.CustomPopupWindow
import java.util.Locale
import kotlinx.android.synthetic.main.activity_free_trail_select_phone.*

/**
 * 描述: 免费扩展:输入电话
 */
@SuppressLint("SetTextI18n")
class FreeTrailSelectPhoneActivity : BaseActivity() {

    override fun bindBackButton() {
        super.bindBackButton()
        // The popup receives whatever list countryList points to when tapped, so it is empty until
        // the first load succeeds; a pick overwrites mSelectedCountry and the shown code right
        // away.
        countryCode.setOnClickListener { _ ->
            CustomPopupWindow.show(
                CountryPopupWindow(
                    this,
                    object : CountryViewHolder.CountrySelectListener {
                        override fun onCountrySelected(countryInfo: CountryInfo, codeSelected: Boolean) {
                            mSelectedCountry = countryInfo
                            countryCode.text = "+${mSelectedCountry.telCode}"
                        }
                    },
                    countryList,
                    TitleHeaderStrategy(this)
                )
            )
        }
        val activity = this
        confirm.setOnClickListener {
            // Input made only of whitespace counts as empty, so the alert appears and no request
            // is sent.
            if (TextUtils.isEmpty(
                    editText.text.toString().trim()
                )
            ) {
                AlertDialogBuilder(activity)
                    .setTitle(ResourceUtils.loadString(2131755722))
                    .setMessageRes(2131755992)
                    .setIcon(2131558559)
                    .setPositiveButtonRes(2131756212)
                    .show()
                    .show()
            } else if (::mSelectedCountry.isInitialized) {
                LoadingProgressDialog.show2(activity)
                // telCode has no plus sign and only the ends of the input are trimmed, so telCode
                // "44" with input " 7700 900 " gives "447700 900".
                val phone = "${mSelectedCountry.telCode}${editText.text.toString().trim()}"
                // Both callbacks dismiss the loading dialog shown just above, and the same phone
                // string goes on to ValidateActivity, so the number being verified matches the one
                // that was sent.
                subscribeCompat("getFreeTrialVerificationCode", TextrApplication.getInstance().domain.sendPhoneCode(phone, 1), { vo ->
                    ValidateActivity.start(
                        this@FreeTrailSelectPhoneActivity,
                        vo.verifyId,
                        phone,
                        18,
                        0,
                        1
                    )
                    LoadingProgressDialog.dismiss(this@FreeTrailSelectPhoneActivity)
                }, { error ->
                    handleRequestError(error)
                    LoadingProgressDialog.dismiss(this@FreeTrailSelectPhoneActivity)
                }, true)
            }
        }
    }

    override fun getLayoutId(): Int {
        return 2131492902
    }

    // Set only by the country-list load or by a popup pick; tapping confirm before either has run
    // sends no request.
    private lateinit var mSelectedCountry: CountryInfo
    private var countryList: MutableList<CountryInfo> = mutableListOf()

    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(2131756176)
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        // Each call fetches the list again and reselects the default country, replacing any choice
        // made earlier in the popup.
        LoadingProgressDialog.show2(this)
        subscribeDefault("getFreeTrialCountryList", TextrApplication.getInstance().domain.getCountryList(), { countries ->
            //将请求到的国家列表保存在本地,供选择国家电话区号时使用
            countryList = countries
            //默认以当前选中的国家号为默认选中电话区号的国家
            val selectedCountryCode = UserSettingsPrefs.getUserSettingsInfo().MY_SELECT_COUNTRY
            var hasInfo = false
            for (item in countryList) {
                // Only the list side is uppercased, with Locale.ROOT, so a short name "us" matches
                // a stored "US", but a lowercase stored value never matches.
                if (item.shortName.uppercase(Locale.ROOT) == selectedCountryCode) {
                    hasInfo = true
                    mSelectedCountry = item
                    break
                }
            }
            // With no match, the first country in the list becomes the default.
            if (!hasInfo) {
                mSelectedCountry = countryList[0]
            }
            countryCode.text = "+${mSelectedCountry.telCode}"
            LoadingProgressDialog.dismiss(this)
        }, { error ->
            handleRequestError(error)
            LoadingProgressDialog.dismiss(this)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 254 with result code 256 and a true "result" extra shows the dialog;
        // every other combination, or missing data or extras, does nothing here.
        when (requestCode) {
            254 -> when (resultCode) {
                256 -> {
                    if (data != null) {
                        val bundle = data.extras
                        if (bundle != null) {
                            if (bundle.getBoolean("result", false)) {
                                val activity = this
                                AlertDialogBuilder(this)
                                    .setTitle("${ResourceUtils.loadString(2131755662)}!")
                                    .setMessageRes(2131755663)
                                    .setIcon(2131558560)
                                    .setConfirmTextColor(2131099666)
                                    .setPositiveButtonRes(2131755657) { dialog, _ ->
                                        dialog.dismiss()
                                        // The next screen is started first, then onBackPressed
                                        // pops this one, so going back from the new screen does
                                        // not land here again.
                                        ChooseNumberActivity.start(activity, true)
                                        this@FreeTrailSelectPhoneActivity.onBackPressed()
                                    }
                                    .setCancelable(false)
                                    .show()
                                    .show()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        fun start(activity: BaseActivity) {
            // The screen is opened through the caller's startForResultCode rather than a plain
            // startActivity call.
            activity.startForResultCode(
                Intent(activity, FreeTrailSelectPhoneActivity::class.java)
            )
        }
    }

}
