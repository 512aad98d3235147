/*
 * Runs a paged welcome screen with a row of dot indicators and a next button whose label and
 * action change per page. initViews attaches the adapter, adds a page listener and draws the dots
 * for page 0. When a scroll settles on a different page, the listener calls updateIndicator.
 * updateIndicator rebuilds the dots, retargets the button and then records currentIndex, which
 * both the listener and the last-page check read. On the last page, the handshake message type
 * decides the button: a free-trial popup, or opening number selection and closing this screen.
 */
package com.bribeza.ui.activity

import adapter.WelcomePagerAdapter
import android.content.Intent
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.customPopupWindowBuilder.strategy.FreeTrialTipStrategy
import kotlinx.android.synthetic.main.activity_onboarding.*
import dialogs.CustomPopupWindow

class OnBoardingActivity : BaseActivity() {

    private val pagerAdapter: WelcomePagerAdapter = WelcomePagerAdapter(this)

    /**
     * -1 matches no page, so the first updateIndicator(0) counts as a page change.
     */
    private var currentIndex: Int = -1

    override fun bindBackButton() {
        super.bindBackButton()
        skip.setOnClickListener { onBackPressed() }
    }

    override fun initViews() {
        super.initViews()
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Only a scroll that rests exactly on a page other than the current one rebuilds
                // the indicator, so in-between frames are ignored.
                if (positionOffset == 0.0f && positionOffsetPixels == 0 && position != currentIndex) {
                    updateIndicator(position)
                }
            }
        })
        updateIndicator(0)
    }

    private fun updateIndicator(position: Int) {
        ll_index.removeAllViews()
        val dimen = ResourceUtils.getPixelSize(R.dimen.welcome_indicator_size)
        // With a dimen of 12, padding is 10 on each side, a selected dot is 18 by 18 with corner
        // 15, and other dots are 12 by 12 with corner 10.
        val padding = dimen * 5 / 6
        for (index in 0 until pagerAdapter.pageCount) {
            val textView = SuperTextView(this)
            val layoutParam = LinearLayout.LayoutParams(dimen, dimen)
            layoutParam.leftMargin = padding
            layoutParam.rightMargin = padding
            if (position == index) {
                layoutParam.width = dimen * 3 / 2
                layoutParam.height = layoutParam.width
                textView.setCorner((padding * 3 / 2f))
                textView.solid = ResourceUtils.loadColor(R.color.full_white)
            } else {
                textView.setCorner(padding.toFloat())
                textView.solid = ResourceUtils.loadColor(R.color.trans_white)
            }
            ll_index.addView(textView, layoutParam)
        }

        // The last-page button is set up only when position is the last page and currentIndex is
        // not; every other call takes the else branch.
        if (currentIndex != pagerAdapter.pageCount - 1 && position == pagerAdapter.pageCount - 1) {
            if (TextrApplication.getInstance().cacheDaoManager.getHandShaking().newMsg.type == 1) {
                next.text = ResourceUtils.loadString(R.string.permission_free_trial_gotit)
                next.setOnClickListener { CustomPopupWindow.show(FreeTrialTipStrategy(this)) }
            } else {
                next.text = ResourceUtils.loadString(R.string.application_sure)
                next.setOnClickListener {
                    ChooseNumberActivity.startWithFirstNumber(this, false, true)
                    onBackPressed()
                }
            }
        } else {
            next.text = ResourceUtils.loadString(R.string.combine_next_page)
            // The captured position makes the button advance to the page after the one just drawn.
            next.setOnClickListener { viewPager.setCurrentItem(position + 1, true) }
        }
        // Set after the check above, so that check compares against the previously shown page.
        currentIndex = position
    }

    override fun getLayoutId() = R.layout.activity_onboarding

    companion object {
        fun launch(activity: BaseActivity) {
            activity.startForResultCode(Intent(activity, OnBoardingActivity::class.java))
        }
    }
}
