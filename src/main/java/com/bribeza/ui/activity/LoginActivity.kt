/*
 * Runs an email login and sign-up screen as a small state machine whose current stage lives in the
 * presenter. Stages 16 and 17 take the email for login and sign-up, and 256 and 257 are their
 * password stages. One text field and one confirm button serve every stage: setVerificationState
 * reconfigures them, and confirm dispatches by stage to presenter calls. The presenter answers
 * through showPhone, showVerification, showVerificationCode and showCode, and results with request
 * code 254 advance the flow. Exiting through onBackPressed returns result code 265 with a "result"
 * flag saying whether verification succeeded.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import adapters.Callback
import adapters.SimpleTextWatcher
import app.preview.AlertDialogBuilder
import app.view.VerificationView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.bean.VerificationVO
import com.bribeza.mvpframework.presenter.EmailVerificationPresenter
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 邮箱登录界面
 */
class LoginActivity : BaseMvpActivity<EmailVerificationPresenter>(), VerificationView {

    // Set once the email is verified or the login completes, and returned as the "result" extra by
    // onBackPressed.
    private var verified = false
    // The trimmed email captured at an email stage, kept because the same field is then cleared
    // and reused for the password.
    private var account = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun createPresenter(): EmailVerificationPresenter {
        // The starting stage comes from the launch bundle and defaults to 16 (email login) when
        // the key is missing.
        val p = EmailVerificationPresenter(this, requiredBundle.getInt("ACTIVITY_START_TYPE", 16))
        p.attachView(this)
        return p
    }

    override fun bindBackButton() {
        super.bindBackButton()

        // Tapping the status bar steps back one stage like the back key, rather than closing
        // outright.
        statusBar?.setOnClickListener {
            navigateStep(false)
        }

        edit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)

                val text = s?.toString()

                // Keeps confirm dimmed and disabled while the field is empty; this also fires on
                // the setText("") done at each stage change.
                if (FormatUtils.isEmpty(text)) {
                    confirm.alpha = 0.6f
                    confirm.isEnabled = false
                } else {
                    confirm.alpha = 1f
                    confirm.isEnabled = true
                }
            }
        })

        confirm.setOnClickListener {
            // Status -1 (no presenter) matches no branch, so the tap does nothing.
            when (presenter?.getStatus() ?: -1) {
                16 -> {
                    // The login path stays local: the email is remembered and the screen moves to
                    // password stage 256 without a server call.
                    account = edit.text.toString().trim()
                    edit.setText("")
                    presenter?.setStatus(256)
                    initViews()
                }
                17 -> {
                    account = edit.text.toString().trim()
                    // The sign-up path asks the presenter for a verification of the email with
                    // type 2; the reply arrives through showVerificationCode or showCode.
                    presenter?.requestEmailVerification(account, 2)
                }
                257 -> {
                    presenter?.setPassword(edit.text.toString().trim())
                }
                256 -> {
                    // Uses the email saved at stage 16, since the field now holds the password.
                    presenter?.login(account, edit.text.toString().trim())
                }
            }
        }

        getValidateCode.setOnClickListener {
            // Requests a verification for the saved email with type 1; the holder for this link is
            // visible only at stage 256.
            presenter?.requestEmailVerification(account, 1)
        }

        resetPW.setOnClickListener {
            ResetPWActivity.start(this, account)
        }
    }

    // An empty result means success, so the screen is marked verified and closed through
    // navigateStep(true); otherwise the text is shown as an inline error.
    override fun showPhone(result: String) {
        if (FormatUtils.isEmpty(result)) {
            verified = true
            errorNotice.visibility = View.GONE
            navigateStep(true)
        } else {
            errorNotice.visibility = View.VISIBLE
            errorNotice.text = result
        }
    }

    // With re true, or at an email stage where the 0xf00 bits are clear (16 & 0xf00 = 0), the
    // screen closes via onBackPressed; only a password stage steps back and redraws.
    private fun navigateStep(re: Boolean) {
        val current = presenter?.getStatus() ?: -1
        if (re || current and 0xf00 == 0) {
            onBackPressed()
        } else {
            // steps back from the password stage to the matching email stage (0x100 -> 0x10, 0x101 -> 0x11)
            val next = current / 0x10 + current % 0x100
            presenter?.setStatus(next)
            initViews()
        }
    }

    // Stages 16 and 17 get identical layouts; 256 and 257 get a masked field with a visibility
    // toggle, and only 256 shows the verification-code and reset-password links.
    override fun setVerificationState(status: Int, keepAccount: Boolean) {
        when (status) {
            16 -> {
                titleTV.text = ResourceUtils.loadString(R.string.login_email)
                getValidateCodeHolder.visibility = View.GONE
                edit.setHint(R.string.email)
                edit.inputType = InputType.TYPE_CLASS_TEXT
                hidePassword.visibility = View.GONE
                resetPW.visibility = View.GONE
            }
            17 -> {
                titleTV.text = ResourceUtils.loadString(R.string.login_email)
                getValidateCodeHolder.visibility = View.GONE
                edit.setHint(R.string.email)
                edit.inputType = InputType.TYPE_CLASS_TEXT
                hidePassword.visibility = View.GONE
                resetPW.visibility = View.GONE
            }
            257 -> {
                titleTV.text = ResourceUtils.loadString(R.string.set_password)
                getValidateCodeHolder.visibility = View.GONE
                edit.setHint(R.string.hint_password)
                edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                hidePassword.visibility = View.VISIBLE
                resetPW.visibility = View.GONE
                // The toggle passes a Boolean: true shows plain text, and false masks the field
                // again.
                hidePassword.setOnClickCallback(object : Callback<Any?> {
                    override fun call(params: Any?) {
                        setPasswordVisible(params as Boolean)
                    }

                    private fun setPasswordVisible(visibility: Boolean) {
                        if (visibility) {
                            edit.inputType = InputType.TYPE_CLASS_TEXT
                        } else {
                            edit.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        }
                    }
                })
            }
            256 -> {
                titleTV.text = ResourceUtils.loadString(R.string.email_server_verification)
                getValidateCodeHolder.visibility = View.VISIBLE
                edit.setHint(R.string.hint_password)
                edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                hidePassword.visibility = View.VISIBLE
                resetPW.visibility = View.VISIBLE

                hidePassword.setOnClickCallback(object : Callback<Any?> {
                    override fun call(params: Any?) {
                        setPasswordVisible(params as Boolean)
                    }

                    private fun setPasswordVisible(visibility: Boolean) {
                        if (visibility) {
                            edit.inputType = InputType.TYPE_CLASS_TEXT
                        } else {
                            edit.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        }
                    }
                })
            }
        }
        // initViews always passes false, so every stage change clears the field.
        if (keepAccount) {
            edit.setText(account)
        } else {
            edit.setText("")
        }
        // Worked example: 257 shows the "message sent" prompt; 256 & 0xf00 = 256 is non-zero, so
        // it shows the password label; 16 or 17 give 0 and show the email label.
        tag.text =
            if (status == 257) ResourceUtils.loadString(R.string.message_is_sent_to_email_please_enter_your_password) else ResourceUtils.loadString(
                if (status and 0xf00 == 0) R.string.email_address else R.string.password
            )
        // Hides any error left over from the previous stage.
        errorNotice.visibility = View.GONE
    }

    override fun showCode(error: String) {
        // An error dialog with a single dismiss button; the stage is left unchanged.
        AlertDialogBuilder(this)
            .setTitle(ResourceUtils.loadString(R.string.error_notice))
            .setMessage(error)
            .setIcon(R.mipmap.icon_error)
            .setPositiveButtonRes(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
            .show()
    }

    // A success dialog; only its button marks the screen verified and closes it with a successful
    // result.
    override fun showVerification(result: VerificationVO) {
        AlertDialogBuilder(this)
            .setTitle(ResourceUtils.loadString(R.string.verified))
            .setMessage(ResourceUtils.loadString(R.string.additional_security))
            .setIcon(R.mipmap.icon_success)
            .setPositiveButtonRes(R.string.got_it) { dialog, _ ->
                verified = true
                dialog.dismiss()
                navigateStep(true)
            }
            .show()
            .show()
    }

    override fun showVerificationCode(result: VerificationCodeVO, type: Int) {
        // Passes the current stage (or -1 without a presenter) and the request type along with the
        // verify id and email.
        ValidateActivity.start(
            this,
            result.verifyId, account,
            presenter?.getStatus() ?: -1, type
        )
    }


    override fun initViews() {
        super.initViews()
        // Redraws for the presenter's current stage, and is called again after each stage change.
        setVerificationState(presenter?.getStatus()?: -1, false)
        val r = ResourceUtils.loadString(R.string.forget_password)
        val spannableString = SpannableString(r)
        // Colours and underlines only the text after the first "?"; with no "?", indexOf gives -1,
        // the start becomes 0 and the whole text is styled.
        val postion = r.indexOf("?") + 1
        spannableString.setSpan(
            ForegroundColorSpan(
                ResourceUtils.loadColor(R.color.deep_blue)
            ), postion, r.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            UnderlineSpan(), postion, r.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        resetPW.text = spannableString
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 254) {
            // Result 256 with a true "result" flag completes a login at stage 256; at any other
            // stage it moves the presenter to set-password stage 257.
            if (resultCode == 256 &&
                data != null && data.extras != null && data.extras!!.getBoolean("result", false)
            ) {
                if (presenter?.getStatus() == 256) {
                    verified = true
                    navigateStep(true)
                } else {
                    presenter?.setStatus(257)
                }
            }
            // Result 260 carries a new password and an email, and logs in with them directly when
            // the password is non-empty.
            if (resultCode == 260 &&
                data != null
            ) {
                val newPassword = data.getStringExtra("newPassword") ?: ""
                val email = data.getStringExtra("email") ?: ""
                edit.setText("")
                if (FormatUtils.isNotEmpty(newPassword)) {
                    presenter?.login(email, newPassword)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Every exit reports code 265 with the verified flag, which LoginNoticeActivity checks
        // before opening the main screen.
        val result = Intent()
        val bundle = Bundle()
        bundle.putBoolean("result", verified)
        result.putExtras(bundle)
        setResult(265, result)
        super.onBackPressed()
    }


    companion object {
        /**
         * type becomes the starting stage read by createPresenter, for example 16 for login or 17
         * for sign-up.
         */
        fun start(activity: BaseActivity, type: Int) {
            val i = Intent(activity, LoginActivity::class.java)
            val b = Bundle()
            b.putInt("ACTIVITY_START_TYPE", type)
            i.putExtras(b)
            activity.startForResultCode(i)
        }

    }

    // Consumes the back key and routes it to navigateStep(false), so a password stage returns to
    // its email stage instead of closing.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateStep(false)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
