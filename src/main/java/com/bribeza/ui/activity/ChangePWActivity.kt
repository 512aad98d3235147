/*
 * Lets the user change the login password using three fields: old, new and confirm. Each field's
 * text watcher turns the confirm button on or off. The click handler requires new and confirm to
 * match exactly before updatePassword sends the request through subscribeDefault. On success, a
 * dialog appears whose OK button closes the screen. An ApiException goes to showError, which
 * clears the new fields and highlights either the old field or the new pair, depending on the
 * return code.
 */
package com.bribeza.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyTextView
import app.preview.AlertDialogBuilder
import exception.ApiException
import adapters.SimpleTextWatcher

class ChangePWActivity : BaseActivity() {

    //region methods

    override fun getLayoutId(): Int {
        return R.layout.activity_change_pw
    }

    override fun bindBackButton() {
        super.bindBackButton()
        (getView(R.id.oldPassword) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val password = (getView(R.id.newPassword) as EditText).text.toString().trim()
                val confirmPW = (getView(R.id.confirmPassword) as EditText).text.toString().trim()
                // This gate runs on edits to the old field but tests only the new and confirm
                // values, comparing their lengths. For example, "abc1" and "abcd" pass because
                // both have 4 characters; exact equality is checked on click.
                if (StringUtils.isEmpty(password) || StringUtils.isEmpty(confirmPW) || password.length != confirmPW.length) {
                    (getView(R.id.confirm) as MyTextView).alpha = 0.6f
                    (getView(R.id.confirm) as MyTextView).isEnabled = false
                } else {
                    (getView(R.id.confirm) as MyTextView).alpha = 1f
                    (getView(R.id.confirm) as MyTextView).isEnabled = true
                }
            }
        })
        (getView(R.id.newPassword) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val oldPW = (getView(R.id.oldPassword) as EditText).text.toString().trim()
                val password = (getView(R.id.newPassword) as EditText).text.toString().trim()
                val confirmPW = (getView(R.id.confirmPassword) as EditText).text.toString().trim()
                // Same gate for edits to the new field. An empty confirm fails against a non-empty
                // new value, because its length 0 differs.
                if (StringUtils.isEmpty(oldPW) || StringUtils.isEmpty(password) || password.length != confirmPW.length) {
                    (getView(R.id.confirm) as MyTextView).alpha = 0.6f
                    (getView(R.id.confirm) as MyTextView).isEnabled = false
                } else {
                    (getView(R.id.confirm) as MyTextView).alpha = 1f
                    (getView(R.id.confirm) as MyTextView).isEnabled = true
                }
            }
        })
        (getView(R.id.confirmPassword) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val oldPW = (getView(R.id.oldPassword) as EditText).text.toString().trim()
                val password = (getView(R.id.newPassword) as EditText).text.toString().trim()
                // Confirm length is read from the untrimmed Editable, while new is trimmed. New
                // "abc" against confirm "abc " gives 3 versus 4 and turns the button off.
                if (StringUtils.isEmpty(oldPW) || StringUtils.isEmpty(password) || password.length != (s?.length ?: 0)) {
                    (getView(R.id.confirm) as MyTextView).alpha = 0.6f
                    (getView(R.id.confirm) as MyTextView).isEnabled = false
                } else {
                    (getView(R.id.confirm) as MyTextView).alpha = 1f
                    (getView(R.id.confirm) as MyTextView).isEnabled = true
                }
            }
        })
        (getView(R.id.confirm) as MyTextView).setOnClickListener {
            val password = (getView(R.id.newPassword) as EditText).text.toString().trim()
            val confirm = (getView(R.id.confirmPassword) as EditText).text.toString().trim()
            // The enabled state only guaranteed equal lengths; an equal-length mismatch stops here
            // with no message.
            if (password != confirm) return@setOnClickListener
            // The old password is trimmed the same way as the new one before sending.
            updatePassword((getView(R.id.oldPassword) as EditText).text.toString().trim(), password)
        }
    }

    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.change_login_password)
    }

    /**
     * Called from updatePassword's error path. Both new fields are cleared in every case, and
     * message may be null.
     */
    fun showError(message: String?, code: Int) {
        LogUtils.e("onError: $message")
        (getView(R.id.newPassword) as EditText).setText("")
        (getView(R.id.confirmPassword) as EditText).setText("")
        // 200047: the old password was rejected
        if (code == 200047) {
            (getView(R.id.oldPassword) as EditText).setText("")
            (getView(R.id.oldPassword) as EditText).isFocusable = true
            (getView(R.id.oldPassword) as EditText).requestFocus()
            (getView(R.id.oldPassword) as EditText).setBackgroundResource(R.drawable.bg_edit_white_with_red_border)
            (getView(R.id.newPassword) as EditText).setBackgroundResource(R.drawable.bg_edit_white)
            (getView(R.id.confirmPassword) as EditText).setBackgroundResource(R.drawable.bg_edit_white)
        } else {
            (getView(R.id.oldPassword) as EditText).setBackgroundResource(R.drawable.bg_edit_white)
            (getView(R.id.newPassword) as EditText).setBackgroundResource(R.drawable.bg_edit_white_with_red_border)
            (getView(R.id.confirmPassword) as EditText).setBackgroundResource(R.drawable.bg_edit_white_with_red_border)
            (getView(R.id.newPassword) as EditText).isFocusable = true
            (getView(R.id.newPassword) as EditText).requestFocus()
        }
        // The dialog's OK button only dismisses it, leaving the form open for another try.
        val alertDialog = AlertDialogBuilder(this).setTitle(ResourceUtils.loadString(R.string.error))
            .setMessage(message).setLayout(R.layout.dialog_alert_confirm_error).setPositiveButtonRes(R.string.ok) { di: DialogInterface, _ ->
                di.dismiss()
            }.show()
        alertDialog.show()
    }

    private fun updatePassword(oldPW: String, password: String) {
        // This progress dialog is dismissed in both the success callback and the error callback.
        LoadingProgressDialog.show2(this)
        // Subscribes to domain.updatePassword under the tag "updateNewPassword", with separate
        // success and error handlers.
        subscribeDefault("updateNewPassword", TextrApplication.getInstance().domain.updatePassword(oldPW, password), { vo: VerificationVO ->
            LoadingProgressDialog.dismiss(this)
            AlertDialogBuilder(this).setTitle(ResourceUtils.loadString(R.string.done) + "!")
                .setMessage(ResourceUtils.loadString(R.string.change_pw_change_success))
                .setLayout(R.layout.dialog_alert_confirm_ok).setPositiveButtonRes(R.string.ok) { di: DialogInterface, which: Int ->
                    di.dismiss()
                    // Leaves the screen only after the user acknowledges the success dialog.
                    onBackPressed()
                }.show().show()
        }, { e ->
            LoadingProgressDialog.dismiss(this)
            // Errors other than ApiException only dismiss the progress dialog; no message is shown
            // and the fields are kept.
            if (e is ApiException)
                showError(e.message, e.returnCode)
        }, 11110)
    }

    /**
     * Views found by id are kept here for reuse; an id that findViewById cannot resolve is not
     * stored and is searched again on the next call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private fun getView(resId: Int): View? = if (viewCache[resId] != null) {
        viewCache[resId]
    } else {
        findViewById<View>(resId)?.also { viewCache[resId] = it }
    }

    //endregion methods

    // region static

    companion object {

        /**
         * Opens the screen through BaseActivity.startForResultCode.
         */
        fun launch(activity: BaseActivity) {
            activity.startForResultCode(Intent(activity, ChangePWActivity::class.java))
        }

    }

    //endregion static

}
