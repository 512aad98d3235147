/*
 * Offers entry points into the email flow, opening LoginActivity at stage 16 for login or 17 for
 * sign-up, and waits for its result. When LoginActivity returns code 265 with a true "result"
 * flag, this screen opens the main screen with its own launch extras and closes itself. It can
 * also show a logout error dialog taken from its launch bundle.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
import app.preview.AlertDialogBuilder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils
import kotlinx.android.synthetic.main.activity_login_notice.*

/**
 * 功能介绍:登陆注册页面
 **/
class LoginNoticeActivity : BaseActivity() {
    override fun bindBackButton() {
        super.bindBackButton()
        login.setOnClickListener {
            LoginActivity.start(this, 16)
        }
        singUp.setOnClickListener {
            LoginActivity.start(this, 17)
        }
    }

    override fun onBundleReceived(bundle: Bundle) {
        // The dialog appears only when ERROR_LOGOUT_AND_SHOW holds 100014 and an ERROR_LOGOUT
        // message is also present.
        if (bundle.containsKey("ERROR_LOGOUT_AND_SHOW") &&
            bundle.get("ERROR_LOGOUT_AND_SHOW") == 100014
        ) {
            if (bundle.containsKey("ERROR_LOGOUT")) {
                AlertDialogBuilder(this)
                    .setTitle(ResourceUtils.loadString(R.string.error_notice))
                    .setMessage(bundle.get("ERROR_LOGOUT") as String)
                    .setIcon(R.mipmap.icon_error)
                    .setPositiveButtonRes(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
                    .show()
            }
        }
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_notice
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 254){
            //如果验证成功跳转到主页面
            if (resultCode == 265 &&
                data?.extras?.getBoolean("result", false) == true
            ){
                // Forwards this screen's own launch extras, not the returned data, and then closes
                // this screen.
                MainActivity.launch(this, intent.extras)
                onBackPressed()
            }
        }
    }

    companion object {
        fun start(activity: BaseActivity, bundle: Bundle?) {
            val i = Intent(activity, LoginNoticeActivity::class.java)
            // A null bundle is replaced with an empty one, so the intent always carries extras.
            if (bundle != null) {
                i.putExtras(bundle)
            } else {
                i.putExtras(Bundle())
            }
            activity.startForResultCode(i)
        }

    }

}
