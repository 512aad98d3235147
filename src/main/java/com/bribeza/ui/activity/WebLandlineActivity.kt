/*
 * Reuses the web layout to present the landline feature, filling the status bar title, a text line
 * and a picture from resources.
 */
package com.bribeza.ui.activity

import android.content.Intent
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils
import kotlinx.android.synthetic.main.activity_web.*

class WebLandlineActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initViews() {
        super.initViews()
        // The safe call skips setting the title when getStatusBar returns null.
        getStatusBar()?.text = ResourceUtils.loadString(R.string.landline_function)
        tv1.text = ResourceUtils.loadString(R.string.free_to_use)
        image.setImageBitmap(ResourceUtils.loadBitmap(R.mipmap.img_10))
    }

    companion object {

        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, WebLandlineActivity::class.java))
        }
    }
}
