/*
 * Opens the privacy policy screen on the shared web layout, making its title visible and filling
 * it with the policy title string.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.view.View
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initViews() {
        super.initViews()
        title_text.visibility = View.VISIBLE
        title_text.text = ResourceUtils.loadString(R.string.privacy_policy_title)
    }

    companion object {

        fun start(activity: BaseActivity) {
            // Launched with a plain startActivity, so no result is returned to the caller.
            activity.startActivity(Intent(activity, WebActivity::class.java))
        }
    }
}
