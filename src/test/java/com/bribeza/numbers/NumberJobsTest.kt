/*
 * Drives the number, plan, free-trial, recharge, billing and history screens under Robolectric,
 * and checks both what the views show and what app.domain reads back afterwards. Each test creates
 * its accounts through NumberTestSupport, sets balances and events on ApiServer, then builds the
 * screen with Robolectric.buildActivity, often from the intent a previous screen started. Screens
 * load asynchronously, so every check after an action goes through waitFor, which idles the main
 * looper until a condition holds. Lists are measured by layoutTall before rows are read, and
 * dialogs are searched by walking the view trees of ShadowDialog's shown dialogs.
 */
package com.bribeza.numbers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.bribeza.bean.Call
import com.bribeza.bean.SmsVO
import com.bribeza.ui.activity.ChooseNumberActivity
import com.bribeza.ui.activity.ChoosePlanActivity
import com.bribeza.ui.activity.SetPhoneActivity
import com.bribeza.ui.activity.ValidateActivity
import androidx.recyclerview.widget.RecyclerView
import adapter.CheckListAdapter
import com.android.billingclient.api.BillingClient
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.bean.BillVO
import com.bribeza.bean.Subscription
import com.bribeza.numbers.NumberTestSupport.app
import com.bribeza.numbers.NumberTestSupport.logIn
import com.bribeza.numbers.NumberTestSupport.signUp
import com.bribeza.numbers.NumberTestSupport.subscribe
import com.bribeza.numbers.NumberTestSupport.waitFor
import com.bribeza.service.ValidatePurchaseService
import com.bribeza.ui.activity.BillingActivity
import com.bribeza.ui.activity.ChangePlanActivity
import com.bribeza.ui.activity.CheckListActivity
import com.bribeza.ui.activity.FreeTrailSelectPhoneActivity
import com.bribeza.ui.activity.NewRechargeActivity
import com.bribeza.ui.activity.PhoneDetailActivity
import com.bribeza.ui.activity.PhoneNumberActivity
import com.bribeza.ui.fragment.TeamInfoFragment
import com.bribeza.contacts.ContactTestSupport
import exception.ApiException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.math.BigDecimal

/** Numbers, plans, free trial, recharge, billing and the history lists (G1-G17), against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class NumberJobsTest {

    /**
     * Runs before each test. The event bus is renewed and the server started before any screen is
     * built. Purchases recorded by BillingClient.recordTestPurchase in an earlier test are
     * cleared, so a test only sees the purchases it records itself.
     */
    @Before
    fun startServer() {
        ContactTestSupport.freshEventBus()
        TestServer.start()
        BillingClient.clearTestPurchases()
    }

    @After
    fun stopServer() {
        // JUnit runs this after failed tests too, so a failing test does not leave the server
        // running for the next one.
        TestServer.stop()
    }

    /**
     * Parsed into BigDecimal so tests can compare with < or signum, which ignore scale. Equality
     * checks strip trailing zeros first, because BigDecimal.equals also compares scale.
     */
    private fun balance(): BigDecimal = BigDecimal(app.domain.getBalance().blockingFirst())

    @Test
    fun g1_phoneNumbersListsTheTeamsNumbers() {
        signUp("owner@example.com")
        // signUp leaves this account logged in, so the credit and the subscription belong to its
        // team. The credit comes first because subscribing is paid from the balance; with a zero
        // balance it is refused (see g8_lowBalanceRefusesTheSubscription).
        ApiServer.credit("owner@example.com", "20")
        subscribe("4155550100")
        val activity = Robolectric.buildActivity(PhoneNumberActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for exactly one row means the list has loaded and holds only the number
        // subscribed above.
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.addNumber).visibility)
        // row() needs a view holder at position 0, which the RecyclerView only has after a layout
        // pass.
        layoutTall(list)
        row(activity, 0).findViewById<View>(R.id.face).performClick()
        // nextStartedActivity returns the oldest started intent and removes it. The number extra
        // carries the local digits without the tel code, matching what openDetail sends.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PhoneDetailActivity::class.java.name, next.component!!.className)
        assertEquals("4155550100", next.getStringExtra("_PHONE_NUMBER_"))
    }

    /** Opens the number detail as a tap on a number row does, and waits for its [rows]. */
    private fun openDetail(local: String, rows: Int): PhoneDetailActivity {
        // Tel code and local number travel as separate extras. The domain layer names the same
        // number by their concatenation: tel code 1 and local 4155550137 give 14155550137 in
        // getNumberDetail.
        val intent = Intent().putExtras(Bundle().apply {
            putString("_TEL_CODE_", "1")
            putString("_PHONE_NUMBER_", local)
        })
        val activity = Robolectric.buildActivity(PhoneDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for the exact [rows] count, not just a non-empty list, means the detail and all
        // its user rows have arrived before the caller reads a row.
        assertTrue(waitFor { list.adapter!!.itemCount == rows })
        layoutTall(list)
        return activity
    }

    @Test
    fun g2_numberDetailShowsTheNumber() {
        signUp("detail@example.com")
        ApiServer.credit("detail@example.com", "20")
        subscribe("4155550137")
        // cancel row, plan row, users header, one user
        val activity = openDetail("4155550137", 4)
        // Row 1 is the plan row. It shows the number as (+tel code) followed by the local digits.
        assertEquals("(+1)4155550137", row(activity, 1).findViewById<TextView>(R.id.phoneNumber).text.toString())
    }

    @Test
    fun g3_g4_ownerGivesAndTakesAccessToANumber() {
        signUp("staff@example.com")
        signUp("aide@example.com")
        signUp("lead@example.com")
        // The last signUp left the lead account logged in. So this invites the first two accounts
        // into the lead's team, and the purchase below is paid from the lead's balance.
        app.domain.inviteByEmails("staff@example.com,aide@example.com").blockingFirst()
        ApiServer.credit("lead@example.com", "20")
        // Bought directly with a user count of 3 (the seventh argument, which subscribe fixes at
        // 1), leaving room for the owner plus both members.
        app.domain.subscribeNumber("4155550174", "1", "standard", "US", "Local", "California", 3, 0).blockingFirst()
        val detail = openDetail("4155550174", 4)
        // On the detail screen addNumber opens a popup window, not a new activity, so the member
        // list is found through the application's latest popup.
        detail.findViewById<View>(R.id.addNumber).performClick()
        val popups = shadowOf(detail.application)
        // Three rows: the owner and the two invited members.
        assertTrue(waitFor { popups.latestPopupWindow?.contentView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 3 })
        val popup = popups.latestPopupWindow.contentView
        val members = popup.findViewById<RecyclerView>(R.id.recyclerView).also { layoutTall(it) }
        val rows = (0 until 3).map { members.findViewHolderForAdapterPosition(it)!!.itemView }
        // the Owner already has access; the two members can be picked
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), rows.map { it.findViewById<View>(R.id.added).visibility })
        val added = rows[0].findViewById<TextView>(R.id.added)
        assertEquals(detail.getString(R.string.added), added.text.toString())
        // A positive width means the Added label is actually laid out, not just given its text.
        assertTrue(added.width > 0)
        // Tapping each member row's holder selects it; done then submits both choices together.
        rows.drop(1).forEach { it.findViewById<View>(R.id.holder).performClick() }
        popup.findViewById<View>(R.id.done).performClick()
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // Six rows: the four from before, plus a row for each member added.
        assertTrue(waitFor { list.adapter!!.itemCount == 6 })
        assertEquals(3, app.domain.getNumberDetail("14155550174").blockingFirst().number.users.size)
        layoutTall(list)
        // Row 5 is the last user row. Its more button opens a dialog with Remove, which asks again
        // before removing, so two clicks are needed.
        row(detail, 5).findViewById<View>(R.id.more).performClick()
        clickInDialog(detail.getString(R.string.remove))
        clickInDialog(detail.getString(R.string.yes))
        // One user row fewer, on screen and on the server: three users become two.
        assertTrue(waitFor { list.adapter!!.itemCount == 5 })
        assertEquals(2, app.domain.getNumberDetail("14155550174").blockingFirst().number.users.size)
    }

    @Test
    fun g5_ownerCancelsTheNumbersPlan() {
        signUp("cancel@example.com")
        ApiServer.credit("cancel@example.com", "20")
        subscribe("4155550211")
        val activity = openDetail("4155550211", 4)
        // Row 0 is the cancel row. Acknowledging the dialog cancels the plan and closes the detail
        // screen, after which the team owns no numbers.
        row(activity, 0).findViewById<View>(R.id.cancel).performClick()
        clickInDialog(activity.getString(R.string.str_i_know))
        assertTrue(waitFor { activity.isFinishing })
        assertTrue(app.domain.getTeamNumbers().blockingFirst().numbers.isEmpty())
    }

    @Test
    fun g6_changePlanRaisesTheUserCount() {
        signUp("change@example.com")
        ApiServer.credit("change@example.com", "50")
        subscribe("4155550248")
        // Read after the subscription has been paid, so the later comparison measures only the
        // plan change.
        val before = balance()
        val detail = openDetail("4155550248", 4)
        row(detail, 1).findViewById<View>(R.id.changePlan).performClick()
        // The intent the plan row starts is reused to build ChangePlanActivity, so that screen
        // gets the same extras a real tap passes.
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(ChangePlanActivity::class.java.name, next.component!!.className)
        val activity = Robolectric.buildActivity(ChangePlanActivity::class.java, next).setup().get()
        // as the count picker sets it
        activity.findViewById<TextView>(R.id.count).text = "3"
        activity.findViewById<View>(R.id.confirm).performClick()
        // Dialog buttons are TextViews, so shownTexts includes the OK button's label. Waiting for
        // it means the answer dialog is up before clickInDialog looks for it.
        assertTrue(waitFor { shownTexts().any { it.contains(activity.getString(R.string.btn_Ok)) } })
        clickInDialog(activity.getString(R.string.btn_Ok))
        assertEquals(267, shadowOf(activity).resultCode)
        assertEquals(3, app.domain.getNumberDetail("14155550248").blockingFirst().number.count)
        assertTrue(balance() < before)
    }

    @Test
    fun g7_areaCodesThenNumbersThenThePlanScreen() {
        signUp("search@example.com")
        // Neither a trial nor a first number, so the search leads to the ordinary plan screen.
        val intent = Intent().putExtras(Bundle().apply {
            putBoolean("-FREE_TRAIL-", false)
            putBoolean("-FIRST_NUMBER-", false)
        })
        val activity = Robolectric.buildActivity(ChooseNumberActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The numbers come after the area code tree; their last row is the confirm row.
        assertTrue(waitFor { (list.adapter?.itemCount ?: 0) > 10 })
        layoutTall(list)
        // The last adapter position is the confirm row. Tapping it passes the country code and the
        // picked number to ChoosePlanActivity.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.confirm).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ChoosePlanActivity::class.java.name, next.component!!.className)
        assertEquals("US", next.getStringExtra("_CODE_"))
        assertTrue(next.getStringExtra("_PHONE_NUM_")!!.startsWith("415"))
    }

    /** Opens the plan screen as the number search's confirm row does, and waits for the plans. */
    private fun openPlan(number: String, first: Boolean = false): ChoosePlanActivity {
        // Mirrors the extras the search's confirm row sends. [first] sets the first-number flag;
        // with a zero balance, that flag turns confirm into a recharge button (see
        // g8_topUpForAFirstNumberThenBuysIt).
        val intent = Intent().putExtras(Bundle().apply {
            putString("_CODE_", "US")
            putString("_TYPE_", "Local")
            putString("_AREA_NAME_", "California")
            putString("_TEL_CODE_", "1")
            putString("_PHONE_NUM_", number)
            putBoolean("-FREE_TRAIL-", false)
            putBoolean("-FIRST_NUMBER-", first)
        })
        val activity = Robolectric.buildActivity(ChoosePlanActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // The plans arrive asynchronously; at least one pager page means they are in.
        assertTrue(waitFor { (pager.adapter?.count ?: 0) > 0 })
        return activity
    }

    @Test
    fun g8_subscribeChargesTheBalance() {
        signUp("buyer@example.com")
        ApiServer.credit("buyer@example.com", "20")
        val before = balance()
        val activity = openPlan("4155550285")
        activity.findViewById<View>(R.id.confirm).performClick()
        // success: the count check, then the success dialog
        assertTrue(waitFor { shownTexts().any { it.contains("Success!") } })
        // The success dialog alone is not enough. The charge must show in the balance, and the
        // team must own exactly one number, named by tel code plus local digits.
        assertTrue(balance() < before)
        assertEquals("14155550285", app.domain.getTeamNumbers().blockingFirst().numbers.single().name)
    }

    @Test
    fun g8_lowBalanceRefusesTheSubscription() {
        signUp("poor@example.com")
        // No credit here, so the balance is zero when confirm is pressed.
        val activity = openPlan("4155550322")
        activity.findViewById<View>(R.id.confirm).performClick()
        // The refusal appears as a dialog offering a top-up. Nothing is bought, and the balance
        // stays exactly zero.
        assertTrue(waitFor { shownTexts().any { it.contains("Top up") } })
        assertTrue(app.domain.getTeamNumbers().blockingFirst().numbers.isEmpty())
        assertEquals(0, balance().signum())
    }

    @Test
    fun g8_topUpForAFirstNumberThenBuysIt() {
        signUp("first@example.com")
        val plan = openPlan("4155550329", first = true)
        val confirm = plan.findViewById<TextView>(R.id.confirm)
        // The confirm label only changes once the screen has seen the empty balance, so the test
        // waits for it before tapping.
        assertTrue(waitFor { confirm.text == plan.getString(R.string.rechargeNow) })
        confirm.performClick()
        // Instead of buying, confirm now opens the recharge screen. Its intent is kept so the
        // result can be routed back to the plan screen.
        val top = shadowOf(plan).nextStartedActivity
        assertEquals(NewRechargeActivity::class.java.name, top.component!!.className)
        // paid on the card page, then back on the recharge screen
        ApiServer.credit("first@example.com", "20")
        val recharge = Robolectric.buildActivity(NewRechargeActivity::class.java, top).setup().get()
        // buy is tapped only after the presenter sees a positive balance, and the screen finishes
        // straight away.
        assertTrue(waitFor { recharge.getPresenter()!!.getBalanceAmount() > 0 })
        recharge.findViewById<View>(R.id.buy).performClick()
        assertTrue(recharge.isFinishing)
        // Results between activities have to be handed over by hand, so the recharge screen's code
        // and intent are given to the plan screen. The plan screen then completes the purchase.
        shadowOf(plan).receiveResult(top, shadowOf(recharge).resultCode, shadowOf(recharge).resultIntent)
        assertTrue(waitFor { shownTexts().any { it.contains("Success!") } })
        assertEquals("14155550329", app.domain.getTeamNumbers().blockingFirst().numbers.single().name)
    }

    @Test
    fun g9_g10_freeTrialNumberAndItsExpiry() {
        signUp("trial@example.com")
        // FreeTrialTipStrategy's request: the server wants a verified phone first
        assertTrue(app.domain.getFreeTrialTip().blockingFirst().needSetPhone)
        // Trial numbers need a verified phone, so the trial starts on the phone selection screen.
        val select = Robolectric.buildActivity(FreeTrailSelectPhoneActivity::class.java).setup().get()
        // the country list has loaded when its loading dialog is gone
        assertTrue(waitFor { ShadowDialog.getShownDialogs().isNotEmpty() && ShadowDialog.getShownDialogs().none { it.isShowing } })
        // Typing a phone and confirming makes the screen request a code and then start the code
        // screen.
        select.findViewById<EditText>(R.id.editText).setText("5005550006")
        select.findViewById<View>(R.id.confirm).performClick()
        var codeStep: Intent? = null
        // codeStep is assigned inside the condition because nextStartedActivity removes the intent
        // it returns. On failure, the dialog texts become the assertion message, showing any error
        // the screen raised.
        assertTrue(shownTexts().toString(), waitFor { codeStep = shadowOf(select).nextStartedActivity; codeStep != null })
        val validate = Robolectric.buildActivity(ValidateActivity::class.java, codeStep).setup().get()
        // The code is looked up by the _EMAIL_ extra the code screen was started with. Typing it
        // is enough: the screen finishes without a button press.
        validate.findViewById<EditText>(R.id.editText).setText(ApiServer.lastCode(codeStep!!.getStringExtra("_EMAIL_")!!))
        assertTrue(waitFor { validate.isFinishing })
        // Once the validation result is handed back, the selection screen shows a dialog whose
        // button opens the number search.
        shadowOf(select).receiveResult(codeStep, shadowOf(validate).resultCode, shadowOf(validate).resultIntent)
        clickInDialog(select.getString(2131755657))
        val next = shadowOf(select).nextStartedActivity
        assertEquals(ChooseNumberActivity::class.java.name, next.component!!.className)
        // The search opens in trial mode. The purchase itself is then made through subscribe with
        // the trial flag.
        assertTrue(next.getBooleanExtra("-FREE_TRAIL-", false))
        subscribe("4155550359", freeTrial = true)
        val detail = app.domain.getNumberDetail("14155550359").blockingFirst()
        assertEquals(1, detail.number.freeTrial)
        assertTrue(detail.number.days > 0)
        // the Me tab's "Phone numbers" row shows the days left while the trial runs
        val me = TeamInfoFragment()
        // commitNow attaches the fragment synchronously, so requireView has a view right away.
        select.supportFragmentManager.beginTransaction().add(android.R.id.content, me).commitNow()
        val menu = me.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The template's {value} placeholder is filled with the server's day count, which is the
        // text the row is expected to show.
        val daysLeft = select.getString(R.string.trial_days_left).replace("{value}", detail.number.days.toString())
        assertTrue(waitFor { phoneNumbersNotice(menu)?.let { it.visibility == View.VISIBLE && it.text.toString() == daysLeft } == true })
        // ApiServer ends the trial on its side; the app only sees this on its next reads.
        ApiServer.expireTrial("14155550359")
        val expired = app.domain.getNumberDetail("14155550359").blockingFirst().number
        // NumberDetailAdapter shows the tip as expired for days 0 and status 2.
        assertEquals(0, expired.days)
        assertEquals(2, expired.status)
        // the Me tab's balance checks may still be answering from before the expiry
        assertTrue(waitFor { app.domain.getBalance().blockingFirst(); phoneNumbersNotice(menu)?.visibility == View.GONE })
    }

    /** The subtitle of the Me tab menu's "Phone numbers" row. */
    private fun phoneNumbersNotice(menu: RecyclerView): TextView? {
        // childCount counts only laid-out children, so the menu is laid out tall first. Null comes
        // back while the Phone numbers row is absent, which lets waitFor keep polling.
        layoutTall(menu)
        return (0 until menu.childCount).map { menu.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.content)?.text?.toString() == menu.context.getString(R.string.phone_numbers) }
            ?.findViewById(R.id.notice)
    }

    /** Opens the recharge screen as RechargeActivity.start does and waits for its payment methods. */
    private fun openRecharge(): NewRechargeActivity {
        // Empty extras, as the recharge start passes no options.
        val activity = Robolectric.buildActivity(NewRechargeActivity::class.java, Intent().putExtras(Bundle())).setup().get()
        val methods = activity.findViewById<RecyclerView>(R.id.methodRecyclerView)
        // Both payment methods must be listed, and the presenter must hold the product details,
        // before any product is tapped.
        assertTrue(waitFor { (methods.adapter?.itemCount ?: 0) == 2 && activity.getPresenter()!!.getSkuDetails().isNotEmpty() })
        return activity
    }

    /** Taps product [index] of the first payment method (Google Play), then Continue. */
    private fun buyProduct(activity: NewRechargeActivity, index: Int) {
        // Laid out first so that position [index] has a view holder to click.
        val amounts = activity.findViewById<RecyclerView>(R.id.amountRecyclerView)
        layoutTall(amounts)
        amounts.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        activity.findViewById<View>(R.id.continue_).performClick()
    }

    /** The ValidatePurchaseService start among the services the app started, if any. */
    private fun validationStart(app: android.app.Application): Intent? {
        // Each nextStartedService call removes one started service intent, so the loop drains the
        // queue until it meets ValidatePurchaseService. Other starts passed on the way are
        // dropped, and an empty queue gives null.
        while (true) {
            val next = shadowOf(app).nextStartedService ?: return null
            if (next.component?.className == ValidatePurchaseService::class.java.name) return next
        }
    }

    @Test
    fun g11_rechargeScreenShowsBalanceAndPaymentMethods() {
        signUp("topup@example.com")
        ApiServer.credit("topup@example.com", "5")
        val activity = openRecharge()
        val balance = activity.findViewById<TextView>(R.id.balance)
        // A credit of 5 is shown with four decimals.
        assertTrue(waitFor { balance.text.contains("5.0000") })
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.amountRecyclerView).adapter!!.itemCount)
        // a payment method tapped before any amount keeps the server's preselected product
        val methods = activity.findViewById<RecyclerView>(R.id.methodRecyclerView)
        layoutTall(methods)
        // The card method first, then the Google Play method, without picking an amount. The list
        // is laid out again before the second tap so the holder at that position exists after the
        // first tap's update.
        methods.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        layoutTall(methods)
        methods.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // What remains selected is the server's preselected product, worth 10.
        assertEquals(10, activity.selectedProdlist!!.amount)
    }

    @Test
    fun g12_approvedAndValidatedPurchaseRaisesTheBalanceOnce() {
        signUp("play@example.com")
        val activity = openRecharge()
        // Recorded before the purchase, so BillingClient reports product credit_10 as bought with
        // token-1.
        BillingClient.recordTestPurchase("credit_10", "token-1")
        buyProduct(activity, 1)
        var start: Intent? = null
        // start keeps the first intent found, because a later validationStart call would find it
        // already drained from the queue.
        assertTrue(waitFor { start = start ?: validationStart(activity.application); start != null })
        // Robolectric does not run started services by itself, so the service is created and
        // started with the captured intent, using startId 1.
        Robolectric.buildService(ValidatePurchaseService::class.java, start).create().startCommand(0, 1)
        val balance = activity.findViewById<TextView>(R.id.balance)
        // Starting from zero, both the balance view and the server must show 11 afterwards.
        assertTrue(waitFor { balance.text.contains("11.0000") })
        assertEquals(BigDecimal("11"), balance().stripTrailingZeros())
        // The same order is not credited twice.
        Robolectric.buildService(ValidatePurchaseService::class.java, start).create().startCommand(0, 2)
        // There is nothing visible to wait for, so the looper runs for a full second; the
        // condition turns true only once that second is over.
        val until = System.currentTimeMillis() + 1000
        waitFor { System.currentTimeMillis() > until }
        assertEquals(BigDecimal("11"), balance().stripTrailingZeros())
    }

    @Test
    fun g12_unpaidBillingAnswerGrantsNothing() {
        signUp("unpaid@example.com")
        val activity = openRecharge()
        // No purchase is recorded, so the billing answer for product 0 is not a paid one.
        buyProduct(activity, 0)
        // waitFor returns false when the second passes without ValidatePurchaseService being
        // started, which is what this test expects.
        assertEquals(false, waitFor(1000) { validationStart(activity.application) != null })
        assertEquals(0, balance().signum())
    }

    @Test
    fun g13_aCardPaymentAsksForAPhoneFirst() {
        signUp("card@example.com")
        val activity = openRecharge()
        val amounts = activity.findViewById<RecyclerView>(R.id.amountRecyclerView)
        layoutTall(amounts)
        // Amount 0 and then method 1, the card method. With no verified phone, continue leads to
        // SetPhoneActivity.
        amounts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val methods = activity.findViewById<RecyclerView>(R.id.methodRecyclerView)
        layoutTall(methods)
        methods.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.findViewById<View>(R.id.continue_).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SetPhoneActivity::class.java.name, next.component!!.className)
        val setPhone = Robolectric.buildActivity(SetPhoneActivity::class.java, next).setup().get()
        setPhone.findViewById<EditText>(R.id.editText).setText("4155550199")
        setPhone.findViewById<View>(R.id.confirm).performClick()
        var validate: Intent? = null
        assertTrue(shownTexts().toString(), waitFor { validate = shadowOf(setPhone).nextStartedActivity; validate != null })
        assertEquals(ValidateActivity::class.java.name, validate!!.component!!.className)
        // The code is recorded under the country code without its plus sign, followed by the typed
        // number. For example, +1 and 4155550199 give 14155550199.
        assertNotNull(ApiServer.lastCode(setPhone.findViewById<TextView>(R.id.countryCode).text.toString().replace("+", "") + "4155550199"))
    }

    @Test
    fun g12_purchaseTheServerDoesNotApproveIsNotGranted() {
        signUp("forged@example.com")
        try {
            // The receipt's orderId differs from the order id argument, and the call must fail
            // with ApiException.
            app.domain.rechargeWithGoogle("credit_10", "ORDER-1", "{\"orderId\":\"ORDER-2\",\"productId\":\"credit_10\"}", "sig", "")
                .blockingFirst()
            // AssertionError is not an ApiException, so if the call succeeds it escapes the catch
            // and fails the test.
            throw AssertionError("a forged receipt was accepted")
        } catch (e: ApiException) {
            assertNotNull(e.message)
        }
        try {
            app.domain.verifySku("unknown_product").blockingFirst()
            throw AssertionError("an unknown product was allowed")
        } catch (e: ApiException) {
            assertNotNull(e.message)
        }
        // Neither refused call changed the balance.
        assertEquals(0, balance().signum())
    }

    @Test
    fun g14_billingHistoryListsTheSubscription() {
        signUp("bills@example.com")
        ApiServer.credit("bills@example.com", "20")
        subscribe("4155550396")
        val activity = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        // Items are read from the CheckListAdapter; getItems may be null until the history loads.
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as CheckListAdapter<*>
        assertTrue(waitFor { adapter.getItems()?.isNotEmpty() == true })
        val bills = adapter.getItems()!!.map { it as BillVO }
        assertEquals(listOf(5, 2), bills.map { it.type })
        // The first bill's options carry the full number, tel code included, at the end.
        assertTrue(bills[0].options.number.endsWith("14155550396"))
    }

    @Test
    fun g14_aMemberCannotReadTheBilling() {
        signUp("clerk@example.com")
        signUp("head@example.com")
        ApiServer.credit("head@example.com", "20")
        // Read while the head is still the current user, before logIn replaces the session.
        val headTeam = app.userSessionManager.currentUser.teamId
        app.domain.inviteByEmails("clerk@example.com").blockingFirst()
        logIn("clerk@example.com")
        // The clerk switches into the head's team and runs the handshake again, so the billing
        // screen opens as a member of that team.
        app.domain.switchTeam(headTeam).blockingFirst()
        app.domain.getFirebaseConfig().blockingFirst()
        val activity = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as CheckListAdapter<*>
        assertTrue(waitFor { shownTexts().any { it.contains("Only the team owner can do this.") } })
        // After the refusal the list holds no bills, whether null or empty.
        assertTrue(adapter.getItems().isNullOrEmpty())
    }

    /** Opens the history list of [type] as the Owner's settings rows do, and waits for items. */
    private fun openHistoryScreen(type: CheckListActivity.Type): CheckListActivity {
        // The history type travels as a Serializable extra.
        val intent = Intent().putExtras(Bundle().apply { putSerializable("-history_type-", type) })
        val activity = Robolectric.buildActivity(CheckListActivity::class.java, intent).setup().get()
        assertTrue(waitFor { historyItems(activity)?.isNotEmpty() == true })
        return activity
    }

    /**
     * Null until the list has loaded.
     */
    private fun historyItems(activity: CheckListActivity): List<Any?>? =
        (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as CheckListAdapter<*>).getItems()

    /**
     * Non-null here, since openHistoryScreen has already waited for items.
     */
    private fun openHistory(type: CheckListActivity.Type): List<Any?> = historyItems(openHistoryScreen(type))!!

    @Test
    fun g15_callHistoryShowsTheCall() {
        signUp("caller@example.com")
        ApiServer.credit("caller@example.com", "20")
        subscribe("4155550470")
        // The error handler rethrows, so a failed report fails the test instead of being ignored.
        app.domain.reportCall("14155550999", "14155550470", "call-1").blockingSubscribe({}, { throw it })
        val call = openHistory(CheckListActivity.Type.Call).single() as Call
        // The history shows the other party's number as (+1) followed by the local digits.
        assertEquals("(+1)4155550999", call.destNum)
    }

    @Test
    fun g16_smsHistoryShowsTheText() {
        signUp("texts@example.com")
        ApiServer.credit("texts@example.com", "20")
        subscribe("4155550507")
        // The text arrives from another number to the subscribed one.
        ApiServer.receiveSms("14155550888", "14155550507", "hello there")
        val sms = openHistory(CheckListActivity.Type.Sms).single() as SmsVO
        assertEquals("hello there", sms.text)
    }

    @Test
    fun g17_subscriptionHistoryShowsTheSubscription() {
        signUp("subs@example.com")
        ApiServer.credit("subs@example.com", "20")
        subscribe("4155550433")
        val sub = openHistory(CheckListActivity.Type.Subscription).single() as Subscription
        // The subscription history stores the local digits, without the tel code.
        assertEquals("4155550433", sub.number)
    }

    @Test
    fun g17_aCancelledNumberIsSubscribedAgainFromTheHistory() {
        signUp("again@example.com")
        ApiServer.credit("again@example.com", "20")
        // Subscribed with a count of 2, so the renewal can be checked to keep it.
        app.domain.subscribeNumber("4155550440", "1", "standard", "US", "Local", "California", 2, 0).blockingFirst()
        app.domain.checkNumber("14155550440").blockingFirst()
        // Read after checkNumber, so the later comparison covers only the charge from the history
        // tap.
        val before = balance()
        val activity = openHistoryScreen(CheckListActivity.Type.Subscription)
        assertEquals(listOf(2, 1), historyItems(activity)!!.map { (it as Subscription).type })
        layoutTall(activity.findViewById(R.id.recyclerView))
        // Tapping the first entry subscribes the number again: a third entry appears, the user
        // count stays 2, and the balance drops.
        row(activity, 0).performClick()
        assertTrue(waitFor { historyItems(activity)!!.size == 3 })
        assertEquals(2, app.domain.getNumberDetail("14155550440").blockingFirst().number.count)
        assertTrue(balance() < before)
    }

    /** The texts of the dialogs shown so far. */
    private fun shownTexts(): List<String> {
        // ShadowDialog.getShownDialogs includes dialogs already dismissed, so texts from earlier
        // dialogs stay in the list. Buttons are TextViews, so their labels are collected too.
        val texts = ArrayList<String>()
        // Depth-first walk over the decor view tree.
        fun collect(v: View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        for (d in ShadowDialog.getShownDialogs()) d.window?.decorView?.let { collect(it) }
        return texts
    }

    /** The row view at [position] of the activity's list. */
    private fun row(activity: Activity, position: Int): View =
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    /** Clicks the view showing [text] in the newest showing dialog that has one. */
    private fun clickInDialog(text: String) {
        // Returns the first TextView, in depth-first order, whose text equals [text] exactly.
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // Newest dialogs first and only those still showing, so a dismissed dialog with the same
        // label is never clicked. firstNotNullOf throws when no dialog has it, failing the test.
        ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }
            .firstNotNullOf { d -> d.window?.decorView?.let { find(it) } }.performClick()
        // A condition that never holds makes waitFor idle the looper for the full 100 ms, letting
        // the click's work run before the caller continues.
        waitFor(100) { false }
    }

    /** Lays [list] out on a tall screen, so every row has its view holder. */
    private fun layoutTall(list: RecyclerView) {
        // Width exactly 1080 and height up to 20000 px, so the RecyclerView binds as many rows as
        // fit in that height. The list is then placed at its measured height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
    }
}
