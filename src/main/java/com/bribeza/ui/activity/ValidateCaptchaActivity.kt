/*
 * Shows a server-generated captcha image and lets the user type a four-character answer, which is
 * then sent for verification. loadCaptcha builds a signed image URL and clears the input. The text
 * watcher mirrors the input into four boxes and enables the next button at four characters, and
 * validateCaptcha submits the answer. A failed check shows the error and calls loadCaptcha again,
 * so each attempt is made against a fresh image, while a successful one leaves the screen through
 * onBackPressed.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.view.View
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import adapters.SimpleTextWatcher
import app.message.SystemInfoPrefs
import app.network.ApiClient
import app.network.SignInterceptor
import app.image.SvgLoadCallback as ImageLoadCallback
import kotlinx.android.synthetic.main.activity_validate_captcha.*

class ValidateCaptchaActivity : BaseActivity() {

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_validate_captcha
    }

    private fun loadCaptcha() {
        // The signed message combines the device's unique id, sent as the captcha id, with the
        // current UTC time; the same id is passed to verifyCaptcha when the answer is checked.
        val message = "captchaId=${SystemInfoPrefs.self.UNIQUE_DEVICE_ID}&signDate=${StringUtils.currentUtcTime()}"
        // The sign parameter is computed by the signer over exactly the message string that
        // precedes it in the query.
        val captcha = "${ApiClient.baseUrl()}app/genCaptcha?$message&sign=${SignInterceptor.signer.sign(message)}"
        // Clearing the input also disables the next button through the text watcher, since any
        // earlier answer was typed for the previous image.
        editText.setText("")
        TextrApplication.app.imageLoader.load(captcha, image, object : ImageLoadCallback {
            override fun onStatus(code: Int) {
                // status -1000 ends the loading, status 1 starts it
                if (code == -1000) {
                    LoadingProgressDialog.dismiss(this@ValidateCaptchaActivity)
                } else if (code == 1) {
                    LoadingProgressDialog.show2(this@ValidateCaptchaActivity)
                }
            }

            override fun onResult(drawable: Drawable?, width: Int, height: Int) {
                // The progress dialog is dismissed on any result, whether or not a drawable
                // arrived.
                LoadingProgressDialog.dismiss(this@ValidateCaptchaActivity)
            }
        })
    }

    private fun validateCaptcha(captcha: String) {
        // The dialog shown here is dismissed in both the success callback and the error callback.
        LoadingProgressDialog.show2(this)
        val observable = TextrApplication.app.domain
                .verifyCaptcha(SystemInfoPrefs.self.UNIQUE_DEVICE_ID, captcha)
        subscribeDefault("validateCode", observable, {
            LoadingProgressDialog.dismiss(this)
            onBackPressed()
        }, { t ->
            LoadingProgressDialog.dismiss(this)
            errorNotice.visibility = View.VISIBLE
            errorNotice.text = t.message
            // A new captcha replaces the one just answered; clearing the input does not hide the
            // error, because the watcher hides it only on non-empty text.
            loadCaptcha()
        })
    }

    override fun initListeners() {
        super.initListeners()

        image.setOnClickListener {
            loadCaptcha()
        }

        next.setOnClickListener {
            validateCaptcha(editText.text.toString())
        }

        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val text = s.toString().trim()
                val wordNum = text.length
                if (wordNum > 0) {
                    code1.text = text[0].toString()
                    code1.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg2_radius8))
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
                    // Next is usable only with at least four trimmed characters; below that it is
                    // disabled and drawn at 60% opacity.
                    next.isEnabled = true
                    next.alpha = 1.0f
                } else {
                    code4.text = ""
                    code4.setDrawable(ResourceUtils.loadDrawable(R.drawable.bg1_radius8))
                    next.isEnabled = false
                    next.alpha = 0.6f
                }
            }
        })
    }

    override fun initViews() {
        super.initViews()
        // The key, trailing dash included, must match the one written in start; a missing value
        // shows an empty title.
        tv_title.text = provideBundle().getString("_MESSAGE-", "")
    }

    override fun loadData() {
        super.loadData()
        loadCaptcha()
    }

    companion object {

        fun start(activity: BaseActivity, message: String) {
            val intent = Intent(activity, ValidateCaptchaActivity::class.java)
            val bundle = Bundle()
            bundle.putString("_MESSAGE-", message)
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }
}
