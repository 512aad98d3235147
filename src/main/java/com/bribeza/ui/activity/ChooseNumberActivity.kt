/*
 * Lets the user choose a phone number, first by loading area codes and then the numbers for the
 * selected code. initData calls loadAreaCodes. showAreaCodeTree fills the adapter, stops the
 * refresh spinner and requests numbers, which showNumberList passes to the adapter. The adapter's
 * notifyChanged listener and one result from a child screen also request numbers. mAdapter and
 * freeTrial are set in bindBackButton, so it must run before any presenter callback.
 */
package com.bribeza.ui.activity

import adapter.AreaCodeAdapter
import android.content.Intent
import android.os.Bundle
import app.view.AreaCodeView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.AreaCodeTreeVO
import com.bribeza.bean.CanSubscribeNumVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.AreaCodePresenter
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.WrapContentLinearLayoutManager

class ChooseNumberActivity : BaseMvpActivity<AreaCodePresenter>(), AreaCodeView {
    private lateinit var mAdapter: AreaCodeAdapter
    /**
     * 1 when the bundle's "-FREE_TRAIL-" flag is true, otherwise 0; every number request sends it.
     */
    var freeTrial = 0
        private set
    /**
     * A refresh reloads the whole area-code tree, and showAreaCodeTree then reloads the numbers.
     */
    private fun refreshNumbers(activity: ChooseNumberActivity) {
        getPresenter()?.loadAreaCodes()
    }
    override fun showNumberList(result: CanSubscribeNumVO) {
        mAdapter.setPhoneNumbers(result.numbers)
    }

    override fun showAreaCodeTree(result: AreaCodeTreeVO) {
        mAdapter.setAreaCodeData(result)
        val srl =findViewById<MySwipeRefreshLayout>(R.id.refreshLayout)
        srl.isRefreshing = false
        getPresenter()?.loadNumbersByAreaCode(freeTrial)
    }

    override fun bindBackButton() {
        super.bindBackButton()
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        freeTrial = if (requiredBundle.getBoolean("-FREE_TRAIL-", false)) 1 else 0
        // The adapter gets the boolean flags directly, while the presenter gets freeTrial as an
        // int.
        mAdapter = AreaCodeAdapter(
            this,
            object : AreaCodeAdapter.AreaCodeListener {
                override fun notifyChanged() {
                    getPresenter()?.loadNumbersByAreaCode(freeTrial)
                }
            },
            requiredBundle.getBoolean("-FREE_TRAIL-", false),
            requiredBundle.getBoolean("-FIRST_NUMBER-", false)
        )
        findViewById<MyRecyclerView>(R.id.recyclerView).also { it.adapter = mAdapter }
        val srl = findViewById<MySwipeRefreshLayout>(R.id.refreshLayout)
        srl.setOnRefreshListener { refreshNumbers(this@ChooseNumberActivity) }
    }

    override fun initViews() {
        super.initViews()
        statusBar?.text = ResourceUtils.loadString(R.string.title_choose_number)
    }

    override fun initData() {
        super.initData()
        getPresenter()?.loadAreaCodes()
    }

    /**
     * For request code 254, result 265 reloads the numbers and result 264 closes this screen;
     * other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            254 -> when (resultCode) {
                265 -> getPresenter()?.loadNumbersByAreaCode(freeTrial)
                264 -> onBackPressed()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_refresh_list
    override fun requiresBundle(): Boolean = true
    override fun createPresenter(): AreaCodePresenter = AreaCodePresenter(this).also{it.attachView(this)}

    companion object {
        /**
         * Starts without the first-number flag.
         */
        fun start(activity: BaseActivity, freeTrial: Boolean) {
            startWithFirstNumber(activity, freeTrial, false)
        }

        fun startWithFirstNumber(
            activity: BaseActivity, freeTrial: Boolean,
            firstNumber: Boolean
        ) {
            val intent = Intent(activity, ChooseNumberActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("-FREE_TRAIL-", freeTrial)
            bundle.putBoolean("-FIRST_NUMBER-", firstNumber)
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }

        /**
         * Starts by action string from the application context, which Android allows only with
         * FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP reuses an instance already on top of the task.
         * setPackage limits resolution to this app, and no result is returned to a caller.
         */
        fun startByAction(freeTrial: Boolean) {
            val intent = Intent("com.bribeza.ui.activity.ChooseNumber")
            val bundle = Bundle()
            bundle.putBoolean("-FREE_TRAIL-", freeTrial)
            bundle.putBoolean("-FIRST_NUMBER-", false)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.setPackage(TextrApplication.app.packageName)
            TextrApplication.app.startActivity(intent)
        }
    }
}
