/*
 * Runs a four-character verification code screen: typed text is mirrored into four code boxes, and
 * once four characters are present the text is handed to VerificationPresenter for checking. The
 * presenter is built from the launch bundle written by start, and it reports back through
 * showRate, showCodeResult and showDuration. The verified flag is the screen's only own state.
 * showRate sets it, and onBackPressed returns it to the caller as the "result" extra with result
 * code 256, whether the screen closes after a successful check or the user simply goes back.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.mvpframework.presenter.VerificationPresenter
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import adapters.SimpleTextWatcher
import app.view.VerificationCodeView
import kotlinx.android.synthetic.main.activity_verification.*

class ValidateActivity : BaseMvpActivity<VerificationPresenter>(), VerificationCodeView {

    // Stays false unless the latest showRate call carried an empty message, so leaving the screen
    // early reports failure.
    private var verified = false

    override fun getLayoutId(): Int {
        return R.layout.activity_verification
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun createPresenter(): VerificationPresenter {
        // These keys must match the ones written in start; missing values fall back to an empty
        // string, tag -1, type 1 and number type 0.
        val code = provideBundle().getString("_CODE_", "")
        val email = provideBundle().getString("_EMAIL_", "")
        val tag = provideBundle().getInt("_TAG_", -1)
        val type = provideBundle().getInt("_TYPE_", 1)
        val numberType = provideBundle().getInt("_NUMBER_TYPE_", 0)
        val presenter = VerificationPresenter(this, code, email, tag, type, numberType)
        // The presenter is attached to this view before it is returned, so its callbacks can reach
        // the activity from the start.
        presenter.attachView(this)
        return presenter
    }

    override fun initListeners() {
        super.initListeners()

        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Box i shows character i when the trimmed text is longer than i and gets the bg2
                // background; otherwise it is cleared and gets bg1. For example "12" fills code1
                // and code2 and resets code3 and code4.
                val text = s.toString().trim()
                val wordNum = text.length
                if (wordNum > 0) {
                    code1.text = text[0].toString()
                    code1.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg2_radius8))
                    // The error notice is hidden only when the text is non-empty, so the clearing
                    // done in showRate leaves a shown error visible.
                    errorNotice.visibility = View.GONE
                } else {
                    code1.text = ""
                    code1.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg1_radius8))
                }
                if (wordNum > 1) {
                    code2.text = text[1].toString()
                    code2.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg2_radius8))
                } else {
                    code2.text = ""
                    code2.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg1_radius8))
                }
                if (wordNum > 2) {
                    code3.text = text[2].toString()
                    code3.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg2_radius8))
                } else {
                    code3.text = ""
                    code3.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg1_radius8))
                }
                if (wordNum > 3) {
                    code4.text = text[3].toString()
                    code4.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg2_radius8))
                    // The whole trimmed text is passed, and this call runs again on every edit
                    // while the text holds four or more characters.
                    presenter?.validateCode(text)
                } else {
                    code4.text = ""
                    code4.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg1_radius8))
                }
            }
        })

        reSent.setOnClickListener {
            presenter?.requestVerification()
        }
    }

    override fun initViews() {
        super.initViews()
        // Only these five verifyType values change the labels, and 18 and 20 share the same
        // strings; any other value, or a null presenter, leaves the layout's text unchanged.
        when {
            presenter?.verifyType == 256 -> {
                tagTV.text = ResourceUtils.loadString(R.string.invites)
                titleTV.text = ResourceUtils.loadString(R.string.invite_verification)
            }
            presenter?.verifyType == 17 -> {
                tagTV.text = ResourceUtils.loadString(R.string.recover)
                titleTV.text = ResourceUtils.loadString(R.string.invite_verification)
            }
            presenter?.verifyType == 18 -> {
                tagTV.text = ResourceUtils.loadString(R.string.forget)
                titleTV.text = ResourceUtils.loadString(R.string.symbol_email)
            }
            presenter?.verifyType == 20 -> {
                tagTV.text = ResourceUtils.loadString(R.string.forget)
                titleTV.text = ResourceUtils.loadString(R.string.symbol_email)
            }
            presenter?.verifyType == 19 -> {
                tagTV.text = ResourceUtils.loadString(R.string.delete_account_of)
                titleTV.text = ResourceUtils.loadString(R.string.invite_verification)
            }
        }
    }

    override fun showRate(msg: String) {
        // an empty message means the code was accepted
        if (StringUtils.isEmpty(msg)) {
            verified = true
            errorNotice.visibility = View.GONE
            onBackPressed()
        } else {
            verified = false
            errorNotice.visibility = View.VISIBLE
            errorNotice.setText(msg)
            // Clearing the input resets all four boxes through the text watcher so the user can
            // retype.
            editText.setText("")
        }
    }

    override fun loadData() {
        super.loadData()
        // Starts the presenter's countdown as soon as the screen loads, before any resend is
        // requested.
        presenter?.startCountdown()
    }

    override fun onBackPressed() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putBoolean("result", verified)
        intent.putExtras(bundle)
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the flag.
        setResult(256, intent)
        super.onBackPressed()
    }

    override fun showCodeResult(result: VerificationCodeVO) {
        // After a new code is sent, stale input is cleared and the countdown restarts, as it did
        // on load.
        editText.setText("")
        presenter?.startCountdown()
    }

    override fun showDuration(duration: Long) {
        // While seconds remain, the link is disabled and shows them, for example duration = 30 appends "
        // (30s)".
        if (duration > 0) {
            val text = "${ResourceUtils.loadString(R.string.email_no_received_code)} (${duration}s)"
            val spannableString = SpannableString(text)
            spannableString.setSpan(UnderlineSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            reSent.text = spannableString
            reSent.isEnabled = false
        } else {
            val text = ResourceUtils.loadString(R.string.email_no_received_code)
            val spannableString = SpannableString(text)
            // If the text has no "?", indexOf gives -1 and start becomes 0, so the whole text is
            // coloured and underlined; otherwise only the part after the "?" is styled, as in "Ab?
            // Cd", where styling starts at index 3.
            val start = text.indexOf("?") + 1
            val color = ForegroundColorSpan(ResourceUtils.loadColor(R.color.x11))
            spannableString.setSpan(color, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(UnderlineSpan(), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            reSent.text = spannableString
            reSent.isEnabled = true
        }
    }

    companion object {

        /**
         * Writes the bundle keys that createPresenter reads back, with numberType defaulting to 0.
         * The screen is launched through startForResultCode so the caller can read the result set
         * in onBackPressed.
         */
        fun start(activity: BaseActivity, verifyId: String, email: String, tag: Int,
                  type: Int, numberType: Int = 0) {

            val intent = Intent(activity, ValidateActivity::class.java)
            val bundle = Bundle()
            bundle.putString("_CODE_", verifyId)
            bundle.putString("_EMAIL_", email)
            bundle.putInt("_TAG_", tag)
            bundle.putInt("_TYPE_", type)
            bundle.putInt("_NUMBER_TYPE_", numberType)
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }
}
