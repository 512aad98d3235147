/*
 * Shows the signed-in user's email and a share-contact toggle, and writes the toggle's state to
 * UserSettingsPrefs. initViews sets the title and sets the toggle from the stored preference.
 * bindBackButton wires the change-password button and the toggle. Each return from the background
 * reloads the account through subscribeDefault, and both of its callbacks close the loading
 * dialog.
 */
package com.bribeza.ui.activity

import android.content.Intent
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.ToggleImageView
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_my_account.*
import app.message.UserSettingsPrefs

class MyAccountActivity : BaseActivity() {

    override fun bindBackButton() {
        super.bindBackButton()

        change.setOnClickListener {
            ChangePWActivity.launch(this)
        }

        share_contact.setOnClickListener {
            // A currentState of 1 turns the toggle on and stores true; any other value turns it
            // off and stores false, so the view and the preference change together.
            if ((it as ToggleImageView).currentState == 1) {
                share_contact.turnOn()
                UserSettingsPrefs.setShareContact(true)
            } else {
                share_contact.turnOff()
                UserSettingsPrefs.setShareContact(false)
            }
        }
    }

    override fun initViews() {
        super.initViews()
        getStatusBar()?.let { it.text = ResourceUtils.loadString(R.string.account_name) }

        // The initial toggle follows the stored share preference.
        if (UserSettingsPrefs.isShareContact()) {
            share_contact.turnOn()
        } else {
            share_contact.turnOff()
        }
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        loadAccountData()
    }

    private fun loadAccountData() {
        // The dialog opens before subscribing, and the success and error callbacks each dismiss
        // it, so a failed load still closes it.
        LoadingProgressDialog.show2(this)
        // Observable.just reads its argument at once, so the current user is taken when
        // loadAccountData runs.
        subscribeDefault("getAccountData",
            Observable.just(TextrApplication.getInstance().userSessionManager.currentUser)
        , {
            LoadingProgressDialog.dismiss(this)
            emailAddress.text = it.getEmail() // set account info
        }, {
            LoadingProgressDialog.dismiss(this)
            handleRequestError(it)
        })
    }

    override fun getLayoutId() = R.layout.activity_my_account

    companion object {
        fun launch(activity: BaseActivity) {
            activity.startForResultCode(Intent(activity, MyAccountActivity::class.java))
        }
    }
}
