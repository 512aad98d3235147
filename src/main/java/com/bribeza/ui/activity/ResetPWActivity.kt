package com.bribeza.ui.activity

import adapters.Callback
import adapters.SimpleTextWatcher
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.preview.AlertDialogBuilder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyTextView
import com.bribeza.widget.ToggleImageView

/**
 * Two-step reset screen. The email step sends a verification request, and the password step opens
 * only after a validated result comes back in onActivityResult. Both steps live in one layout and
 * are swapped by visibility.
 */
class ResetPWActivity : BaseActivity() {

    private var emailStep = 0
    private val passwordStep = 1
    private var currentStep = emailStep

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_pw
    }

    companion object {
        /**
         * The caller must start this for a result. On success it gets result code 260 with
         * "newPassword" and "email" extras. The email passed here only pre-fills the field.
         */
        fun start(baseActivity: BaseActivity, email: String) {
            val intent = Intent(baseActivity, ResetPWActivity::class.java)
            val bundle = Bundle()
            bundle.putString("_EMAIL_", email)
            intent.putExtras(bundle)
            baseActivity.startForResultCode(intent)
        }
    }

    /**
     * Returning true makes requiredBundle available, and the "_EMAIL_" value is read from it
     * below.
     */
    override fun requiresBundle(): Boolean {
        return true;
    }

    override fun bindBackButton() {

        super.bindBackButton()

        //region ToggleImageView
        findViewById<ToggleImageView>(R.id.hidePassword)
            .setOnClickCallback(object : Callback<Boolean> {
                // true shows the password as plain text; false masks it again.
                override fun call(t: Boolean) {
                    val show = t
                    if (show) {
                        findViewById<EditText>(R.id.newPassword).transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                    } else {
                        findViewById<EditText>(R.id.newPassword).transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                }
            })
        findViewById<ToggleImageView>(R.id.hidePassword2)
            .setOnClickCallback(object : Callback<Boolean> {
                override fun call(t: Boolean) {
                    val show = t
                    if (show) {
                        findViewById<EditText>(R.id.reEnterNewPassword).transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                    } else {
                        findViewById<EditText>(R.id.reEnterNewPassword).transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                }
            })
        //endregion


        findViewById<EditText>(R.id.email)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    if (s.toString().length >= 6) {
                        findViewById<MyTextView>(R.id.confirmEmail).alpha = 1f
                        findViewById<MyTextView>(R.id.confirmEmail).isEnabled = true
                    } else {
                        findViewById<MyTextView>(R.id.confirmEmail).alpha = 0.6f
                        findViewById<MyTextView>(R.id.confirmEmail).isEnabled = false
                    }
                }
            })

        // This runs after the watcher is attached, so the pre-filled address immediately sets the
        // confirm button's enabled state.
        findViewById<EditText>(R.id.email)
            .setText(requiredBundle.getString("_EMAIL_", ""))

        findViewById<EditText>(R.id.newPassword)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    // Both password watchers share one rule: confirm is enabled only when the
                    // field is non-empty and equals the other field. Each watcher reads the other
                    // field, so editing either one re-evaluates the match.
                    if (FormatUtils.isEmpty(s.toString()) ||
                        s.toString() != findViewById<EditText>(R.id.reEnterNewPassword).text.toString()
                    ) {
                        findViewById<MyTextView>(R.id.confirmPassword).alpha = 0.6f
                        findViewById<MyTextView>(R.id.confirmPassword).isEnabled = false
                    } else {
                        findViewById<MyTextView>(R.id.confirmPassword).alpha = 1f
                        findViewById<MyTextView>(R.id.confirmPassword).isEnabled = true
                    }
                }
            })

        findViewById<EditText>(R.id.reEnterNewPassword)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    if (FormatUtils.isEmpty(s.toString()) ||
                        s.toString() != findViewById<EditText>(R.id.newPassword).text.toString()
                    ) {
                        findViewById<MyTextView>(R.id.confirmPassword).alpha = 0.6f
                        findViewById<MyTextView>(R.id.confirmPassword).isEnabled = false
                    } else {
                        findViewById<MyTextView>(R.id.confirmPassword).alpha = 1f
                        findViewById<MyTextView>(R.id.confirmPassword).isEnabled = true
                    }
                }
            })

        findViewById<MyTextView>(R.id.confirmEmail)
            .setOnClickListener {

                LoadingProgressDialog.showLoading(this@ResetPWActivity)
                subscribeCompat(
                    "requestToVerifyEmail",

                    TextrApplication.getInstance().domain
                        .verifyEmail(findViewById<EditText>(R.id.email).text.toString(), 1),

                    { verificationCodeVO: VerificationCodeVO ->

                        LoadingProgressDialog.hideLoading(this@ResetPWActivity)
                        AlertDialogBuilder(this@ResetPWActivity)
                            .setLayout(R.layout.layout_cus_default_alert1)
                            .setTitle(ResourceUtils.loadString(R.string.state_successful) + "!")
                            .setMessageRes(R.string.message_verify_email)
                            .setPositiveButtonRes(R.string.okay) { di, i ->

                                di?.dismiss()
                                // Validation returns through onActivityResult. Only request 254
                                // with result 256 and a true "result" extra advances to the
                                // password step.
                                ValidateActivity.start(
                                    this@ResetPWActivity,
                                    verificationCodeVO.verifyId,
                                    findViewById<EditText>(R.id.email).text.toString(),
                                    19,
                                    1
                                )

                            }
                            .show().show()

                    },

                    { throwable: Throwable ->
                        LoadingProgressDialog.hideLoading(this@ResetPWActivity)
                        handleRequestError(throwable)
                    }, true
                )
            }


        findViewById<MyTextView>(R.id.confirmPassword)
            .setOnClickListener {
                LoadingProgressDialog.showLoading(this@ResetPWActivity)
                subscribeDefault(
                    "setPassword",

                    TextrApplication.getInstance().domain
                        .setPassword(findViewById<EditText>(R.id.newPassword).text.toString()),

                    { pwVo: VerificationVO ->

                        LoadingProgressDialog.hideLoading(this@ResetPWActivity)
                        // The dialog is not cancelable, so the OK button is the only way out. That
                        // guarantees the result is set and the activity finishes after a
                        // successful change.
                        AlertDialogBuilder(this@ResetPWActivity)
                            .setLayout(R.layout.layout_cus_default_alert1)
                            .setTitle(ResourceUtils.loadString(R.string.state_successful) + "!")
                            .setMessageRes(R.string.the_password_has_been_changed)
                            .setPositiveButtonRes(R.string.okay) { di, i ->

                                di?.dismiss()

                                // Both values are read from the fields when OK is tapped, not when
                                // the request was sent.
                                val intent = Intent()
                                intent.putExtra(
                                    "newPassword",
                                    findViewById<EditText>(R.id.newPassword).text.toString()
                                )
                                intent.putExtra(
                                    "email",
                                    findViewById<EditText>(R.id.email).text.toString()
                                )
                                setResult(260, intent)
                                finish()

                            }
                            .setCancelable(false)
                            .show().show()
                    },

                    { throwable: Throwable ->
                        LoadingProgressDialog.hideLoading(this@ResetPWActivity)
                        handleRequestError(throwable)
                    }
                )

            }

    }

    override fun initViews() {

        super.initViews()
        // currentStep starts at emailStep, so the screen always opens on the email step.
        showStep(currentStep)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, a non-256 result, missing extras or a false "result" all leave
        // the screen on its current step.
        if (254 == requestCode && data != null) {

            if (256 == resultCode && data.extras != null) {
                val result = data.extras!!.getBoolean("result")
                if (result) {
                    showStep(passwordStep)
                }
            }

        }

    }

    /**
     * Swaps the visible holder and records the step so onBackPressed knows where to go.
     */
    private fun showStep(step: Int) {

        currentStep = step

        if (currentStep == emailStep) {

            findViewById<LinearLayout>(R.id.emailHolder).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.passwordHolder).visibility = View.GONE

        } else {

            findViewById<LinearLayout>(R.id.emailHolder).visibility = View.GONE
            findViewById<LinearLayout>(R.id.passwordHolder).visibility = View.VISIBLE

            // Clearing both fields runs their watchers and disables the confirm button. Every
            // visit to the password step therefore starts empty and disabled.
            findViewById<EditText>(R.id.newPassword).setText("")
            findViewById<EditText>(R.id.reEnterNewPassword).setText("")

            // A toggle left in state 2 is clicked once, so each visit to the password step starts
            // both toggles from the same state.
            if (findViewById<ToggleImageView>(R.id.hidePassword).currentState == 2) {
                findViewById<ToggleImageView>(R.id.hidePassword).performClick()
            }
            if (findViewById<ToggleImageView>(R.id.hidePassword2).currentState == 2) {
                findViewById<ToggleImageView>(R.id.hidePassword2).performClick()
            }

        }

    }

    override fun onBackPressed() {
        // Back from the password step returns to the email step instead of closing. Re-entering
        // the password step clears any typed passwords.
        if (currentStep == passwordStep) {
            showStep(emailStep)
        } else {
            super.onBackPressed()
        }
    }

}
