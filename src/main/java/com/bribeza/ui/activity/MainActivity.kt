package com.bribeza.ui.activity

import adapter.MainPagerAdapter
import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import adapters.TabCallback
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.tabs.TabLayout
import com.bribeza.R
import com.bribeza.base.BaseMvpActivity
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.HandshakePresenter
import com.bribeza.utils.ConfigUtils
import com.bribeza.utils.Utils
import app.view.MainView
import event.NewMessageEvent
import event.StoreHandshakeEvent
import app.event.TeamChangeEvent
import app.base.BaseFragment
import kotlinx.android.synthetic.main.activity_main.*
import listener.PermissionListener
import app.log.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.BackgroundPermissionChecker
import permissions.PermissionPrompter
import permissions.PermissionRequest
import app.permission.PermissionUtils

class MainActivity : BaseMvpActivity<HandshakePresenter>(), MainView {

    private var currentPage: Int = -1

    private lateinit var mPagerAdapter: MainPagerAdapter

    override fun bindBackButton() {
        super.bindBackButton()
        // The notification prompt runs only on Android 13 or later and only while
        // POST_NOTIFICATIONS is not yet granted.
        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.POST_NOTIFICATIONS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionPrompter.instance.requestNotificationPermission(this) {
            }
        }

        // Binding page change listener
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // A zero offset with zero pixels means the pager has settled on a page. Comparing with
            // currentPage stops repeated callbacks from initializing the same page again.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (positionOffset == 0f && positionOffsetPixels == 0 && position != currentPage) {
                    showPage(position)
                }
            }
        })

        viewPager.apply {
            adapter = mPagerAdapter
            // Keeps every other page alive beside the current one, so switching tabs does not
            // destroy and rebuild fragments.
            offscreenPageLimit = mPagerAdapter.count - 1
        }

        (0 until mPagerAdapter.pageCount).forEach {
            tabLayout.apply {
                addTab(mPagerAdapter.createTabView(this, it))
            }
        }

        // Set listener
        tabLayout.apply {
            // These two listeners are paired: pager swipes move the tab indicator, and tab taps
            // move the pager.
            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(this))
            addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initViews() {
        super.initViews()
        
        // mPagerAdapter is lateinit and must be assigned before bindBackButton reads it, or access
        // throws.
        mPagerAdapter = MainPagerAdapter(this, object : TabCallback {
            override fun onUpdateFinished() {
                // Tab 1 is the default tab. It also carries the unread badge.
                tabLayout.getTabAt(1)?.select()
            }
        })
    }

    override fun onResumeFromBackground() {
        getPresenter()?.handShake()
        getPresenter()?.loadTagList()

        // The @Subscribe handlers get no events until this registration. onDestroy releases it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun refreshNumberList() {
        getPresenter()?.loadNumberList()
    }

    /**
     * MAIN mode delivers on the UI thread, so the badge view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleNewMessageNotifyEvent(event: NewMessageEvent) {
        updateMessageBadge(event.count)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyChangeTeamEvent(event: TeamChangeEvent) {
        subscribeDefault(
                "correctRoomId",
                TextrApplication.getInstance().observeLoginState(),
                { onCorrectRoomResult(it) },
                { logError(it) }
        )

        // A team change repeats the same handshake and tag reload as a return from background.
        getPresenter()?.handShake()
        getPresenter()?.loadTagList()
    }

    private fun updateMessageBadge(count: Int) {
        // This is null when tab 1 has no custom view or no tv_dot. Every update is then a no-op.
        val badge = tabLayout.getTabAt(1)?.customView
                ?.findViewById<TextView>(R.id.tv_dot)
        if (count > 0) {
            if (badge?.visibility == View.GONE) {
                badge.visibility = View.VISIBLE
            }
            // The badge is capped at two digits: 150 shows "99", 7 shows "7". A count of zero or
            // less hides it.
            badge?.text = if (count > 99) "99" else "$count"
        } else {
            if (badge?.visibility == View.VISIBLE) {
                badge.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        // Unregister before super so no event reaches views that are being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreHandShakingConfig(event: StoreHandshakeEvent) {
        // The background permission request is made only below Android 10, when the handshake
        // config is enabled and the permission is missing.
        if (ConfigUtils.isHandshakeConfigEnabled()
                && !BackgroundPermissionChecker.isGranted(this)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionRequest().request(this, object : PermissionListener {
                override fun onGranted() {
                    LogUtils.d("onGranted")
                }

                override fun onDenied() {
                    LogUtils.d("onDenied")
                }

                override fun cancel() {
                    LogUtils.d("cancel")
                }
            })
        }
    }

    private fun onCorrectRoomResult(correctRoomId: Boolean) {
        // Ignore
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Utils.setLastOnlineTime(-1L)
    }

    override fun createPresenter(): HandshakePresenter {
        return HandshakePresenter(this).apply {
            attachView(this@MainActivity)
        }
    }

    private fun showPage(position: Int) {
        // The page's fragment is initialized and shown by its setUserVisibleHint, which the pager
        // calls as the page becomes current.
        currentPage = position
    }

    private fun logError(error: Throwable?) {
        Logger.d(error)
    }

    companion object {
        /**
         * An implicit action pinned to this app's package. NEW_TASK allows a non-Activity context,
         * and null args become an empty Bundle.
         */
        fun launch(activity: Context, args: Bundle?) {
            val intent = Intent("com.bribeza.ui.activity.HomePage")
            intent.putExtras(args ?: Bundle())
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.setPackage(TextrApplication.getInstance().packageName)
            activity.startActivity(intent)
        }
    }
}
