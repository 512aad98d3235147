package com.bribeza.ui.activity

import android.os.Bundle
import com.blankj.utilcode.util.n_2
import com.bribeza.base.BaseMvpActivity
import com.bribeza.mvpframework.presenter.SplashPresenter
import permission.PermissionUtils
import app.view.PermissionView

class LaunchActivity : BaseMvpActivity<SplashPresenter>(), PermissionView
{

    override fun getLayoutId(): Int = 2131492905

    override fun createPresenter(): SplashPresenter = SplashPresenter(this).apply { attachView(this@LaunchActivity) }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        n_2.t("LaunchActivity")
        // A launch into an existing task closes this screen at once, so the startup steps do not
        // run a second time.
        if (isTaskRoot.not())
        {
            n_2.t("LaunchActivity !isTaskRoot")
            finish()
            return
        }
        n_2.t("LaunchActivity End")
    }


    override fun initData()
    {
        super.initData()
        n_2.t("checkoutPermission")
        getPresenter()?.checkRecordPermission()
    }


    override fun showPermissions(p: Array<String>)
    {
        n_2.t("onNotifyPermission")
        n_2.w(p)
        // Granting or denying both end in initSystemInfo, so startup goes on whatever the answer
        // is.
        PermissionUtils.with(this)
            .runtime()
            .permission(arrayOf(p))
            .onGranted { grantedList ->
                n_2.t("onGranted")
                getPresenter()?.initSystemInfo()
            }
            .onDenied { deniedList ->
                n_2.t("onDenied")
                getPresenter()?.initSystemInfo()
            }
            .start()
    }

    // This path also goes on to initSystemInfo, as both answers to the permission request do.
    override fun requestPermissions() {
        n_2.t("已行 onHasPermission")
        getPresenter()?.initSystemInfo()
    }

}
