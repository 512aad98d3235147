/*
 * Entry screen that first checks whether it started as the root of its task. If not, it finishes
 * at once. Otherwise initData asks the presenter to check the recording permission. The presenter
 * replies either through showPermissions, which requests the listed permissions at runtime, or
 * through requestPermissions when nothing needs asking. Every path ends in the presenter's
 * initSystemInfo, whether permissions are granted or denied.
 */
package com.bribeza.ui.activity

import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseMvpActivity
import com.bribeza.mvpframework.presenter.SplashPresenter
import app.permission.PermissionUtils
import app.view.PermissionView

class LaunchActivity : BaseMvpActivity<SplashPresenter>(), PermissionView
{

    override fun getLayoutId(): Int = R.layout.activity_launch

    override fun createPresenter(): SplashPresenter = SplashPresenter(this).apply { attachView(this@LaunchActivity) }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        LogUtils.d("LaunchActivity")
        // When the app is already running and this screen is launched into an existing task, it
        // closes instead of starting a second time.
        if (isTaskRoot.not())
        {
            LogUtils.d("LaunchActivity !isTaskRoot")
            finish()
            return
        }
        LogUtils.d("LaunchActivity End")
    }


    override fun initData()
    {
        super.initData()
        LogUtils.d("checkoutPermission")
        getPresenter()?.checkRecordPermission()
    }


    override fun showPermissions(permissions: Array<String>)
    {
        LogUtils.d("onNotifyPermission")
        LogUtils.w(permissions)
        // Granted and denied lead to the same call, so startup continues whatever the user
        // chooses.
        PermissionUtils.with(this)
            .runtime()
            .permission(permissions)
            .onGranted { grantedList ->
                LogUtils.d("onGranted")
                getPresenter()?.initSystemInfo()
            }
            .onDenied { deniedList ->
                LogUtils.d("onDenied")
                getPresenter()?.initSystemInfo()
            }
            .start()
    }

    override fun requestPermissions() {
        LogUtils.d("已行 onHasPermission")
        // Reached when no runtime request is needed, so startup continues straight away.
        getPresenter()?.initSystemInfo()
    }

}
