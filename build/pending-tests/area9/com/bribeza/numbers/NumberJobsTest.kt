package com.bribeza.numbers

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapter.CheckListAdapter
import com.android.billingclient.api.BillingClient
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.bean.Subscription
import com.bribeza.mvpframework.presenter.AreaCodePresenter
import com.bribeza.mvpframework.presenter.BillListPresenter
import com.bribeza.mvpframework.presenter.RechargePresenter
import com.bribeza.mvpframework.presenter.SubNumberPresenter
import com.bribeza.numbers.NumberTestSupport.RecordingAreaCodeView
import com.bribeza.numbers.NumberTestSupport.RecordingBillView
import com.bribeza.numbers.NumberTestSupport.RecordingPlanView
import com.bribeza.numbers.NumberTestSupport.RecordingRechargeView
import com.bribeza.numbers.NumberTestSupport.app
import com.bribeza.numbers.NumberTestSupport.signUp
import com.bribeza.numbers.NumberTestSupport.subscribe
import com.bribeza.numbers.NumberTestSupport.verifyPhone
import com.bribeza.service.ValidatePurchaseService
import com.bribeza.ui.activity.BillingActivity
import com.bribeza.ui.activity.CheckListActivity
import com.bribeza.ui.activity.PhoneDetailActivity
import com.bribeza.ui.activity.PhoneNumberActivity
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
import server.ApiServer
import java.math.BigDecimal

/** Numbers, plans, free trial, recharge, billing and the history lists (G1-G17), against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class NumberJobsTest {

    @Before
    fun startServer() {
        TestServer.start()
        BillingClient.clearTestPurchases()
    }

    @After
    fun stopServer() {
        TestServer.stop()
    }

    private fun balance(): BigDecimal = BigDecimal(app.domain.getBalance().blockingFirst())

    @Test
    fun g1_phoneNumbersListsTheTeamsNumbers() {
        signUp("owner@example.com")
        ApiServer.credit("owner@example.com", "20")
        subscribe("4155550100")
        val activity = Robolectric.buildActivity(PhoneNumberActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(TestServer.idleUntil { list.adapter!!.itemCount == 1 })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.addNumber).visibility)
    }

    @Test
    fun g2_numberDetailShowsTheNumber() {
        signUp("detail@example.com")
        ApiServer.credit("detail@example.com", "20")
        subscribe("4155550137")
        val intent = Intent().putExtras(Bundle().apply {
            putString("_TEL_CODE_", "1")
            putString("_PHONE_NUMBER_", "4155550137")
        })
        val activity = Robolectric.buildActivity(PhoneDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // add-contact row, plan row, users header, one user
        assertTrue(TestServer.idleUntil { list.adapter!!.itemCount == 4 })
    }

    @Test
    fun g3_g4_ownerGivesAndTakesAccessToANumber() {
        signUp("staff@example.com")
        signUp("lead@example.com")
        app.domain.inviteByEmails("staff@example.com").blockingFirst()
        ApiServer.credit("lead@example.com", "20")
        app.domain.subscribeNumber("4155550174", "1", "standard", "US", "Local", "California", 2, 0).blockingFirst()
        val staff = app.domain.getTeamMembers("14155550174").blockingFirst().memberList.first { it.role != "Owner" }
        app.domain.bindIds(staff.accountId, "14155550174").blockingFirst()
        assertEquals(2, app.domain.getNumberDetail("14155550174").blockingFirst().number.users.size)
        app.domain.verifyAccount(staff.accountId, "14155550174").blockingFirst()
        assertEquals(1, app.domain.getNumberDetail("14155550174").blockingFirst().number.users.size)
    }

    @Test
    fun g5_cancelledPlanEnds() {
        signUp("cancel@example.com")
        ApiServer.credit("cancel@example.com", "20")
        subscribe("4155550211")
        app.domain.checkNumber("14155550211").blockingFirst()
        assertTrue(app.domain.getTeamNumbers().blockingFirst().numbers.isEmpty())
    }

    @Test
    fun g6_changePlanRaisesTheUserCount() {
        signUp("change@example.com")
        ApiServer.credit("change@example.com", "50")
        subscribe("4155550248")
        assertTrue(app.domain.getChangePlanCost("14155550248", 3).blockingFirst().cost > 0f)
        app.domain.getNumberStatus("14155550248", 3).blockingFirst()
        assertEquals(3, app.domain.getNumberDetail("14155550248").blockingFirst().number.count)
    }

    @Test
    fun g7_areaCodesThenNumbers() {
        signUp("search@example.com")
        val host = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val view = RecordingAreaCodeView()
        val presenter = AreaCodePresenter(host).apply { attachView(view) }
        presenter.loadAreaCodes()
        assertTrue(TestServer.idleUntil { view.tree != null })
        assertEquals("United States", view.tree!!.areaCodeTree.countrys[view.tree!!.default.countryIndex].name)
        presenter.loadNumbersByAreaCode(0)
        assertTrue(TestServer.idleUntil { view.numbers != null })
        assertTrue(view.numbers!!.numbers.all { it.startsWith("415") })
    }

    @Test
    fun g8_subscribeChargesTheBalance() {
        signUp("buyer@example.com")
        ApiServer.credit("buyer@example.com", "20")
        val before = balance()
        val host = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val view = RecordingPlanView()
        val presenter = SubNumberPresenter(host, "US", "Local", "California", "1", "4155550285", false).apply { attachView(view) }
        presenter.loadPlanList()
        assertTrue(TestServer.idleUntil { view.plans != null })
        presenter.subNumber(view.plans!!.planList[0].planId, 1)
        assertTrue(TestServer.idleUntil { view.result != null })
        assertEquals(0, view.result)
        assertTrue(balance() < before)
        assertEquals("14155550285", app.domain.getTeamNumbers().blockingFirst().numbers.single().name)
    }

    @Test
    fun g8_lowBalanceRefusesTheSubscription() {
        signUp("poor@example.com")
        val host = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val view = RecordingPlanView()
        val presenter = SubNumberPresenter(host, "US", "Local", "California", "1", "4155550322", false).apply { attachView(view) }
        presenter.subNumber("standard", 1)
        assertTrue(TestServer.idleUntil { view.result != null })
        assertEquals(400001, view.result)
        assertTrue(app.domain.getTeamNumbers().blockingFirst().numbers.isEmpty())
    }

    @Test
    fun g9_g10_freeTrialNumberAndItsExpiry() {
        signUp("trial@example.com")
        assertTrue(app.domain.getFreeTrialTip().blockingFirst().needSetPhone)
        verifyPhone("15005550006")
        subscribe("4155550359", freeTrial = true)
        val detail = app.domain.getNumberDetail("14155550359").blockingFirst()
        assertEquals(1, detail.number.freeTrial)
        assertTrue(detail.number.days > 0)
        ApiServer.expireTrial("14155550359")
        val expired = app.domain.getNumberDetail("14155550359").blockingFirst().number
        // NumberDetailAdapter shows the tip as expired for days 0 and status 2.
        assertEquals(0, expired.days)
        assertEquals(2, expired.status)
    }

    @Test
    fun g11_rechargeScreenLoadsBalanceAndPaymentMethods() {
        signUp("topup@example.com")
        ApiServer.credit("topup@example.com", "5")
        val host = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val view = RecordingRechargeView()
        val presenter = RechargePresenter(host).apply { attachView(view) }
        presenter.loadBalance()
        presenter.loadPaymentMethods()
        assertTrue(TestServer.idleUntil { view.balance != null && view.methods != null })
        assertTrue(view.balance.toString().contains("5.0000"))
        assertTrue(view.methods!!.any { it.type == "googlewallet" })
    }

    @Test
    fun g12_approvedAndValidatedPurchaseRaisesTheBalanceOnce() {
        signUp("play@example.com")
        val host = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val view = RecordingRechargeView()
        val presenter = RechargePresenter(host).apply { attachView(view) }
        val methods = app.domain.getPaymentMethods().blockingFirst().paymentMethods
        presenter.setProdList(methods.first { it.type == "googlewallet" }.prodList)
        assertTrue(TestServer.idleUntil { presenter.getSkuDetails().isNotEmpty() })
        BillingClient.recordTestPurchase(presenter.getProdIds()[1], "token-1")
        presenter.selectProd(1)
        val app = host.application
        assertTrue(TestServer.idleUntil { shadowOf(app).peekNextStartedService() != null })
        val start = shadowOf(app).nextStartedService
        Robolectric.buildService(ValidatePurchaseService::class.java, start).create().startCommand(0, 1)
        assertTrue(TestServer.idleUntil { view.recharged != null })
        assertEquals(BigDecimal("11"), balance().stripTrailingZeros())
        // The same order is not credited twice.
        Robolectric.buildService(ValidatePurchaseService::class.java, start).create().startCommand(0, 2)
        val until = System.currentTimeMillis() + 1000
        TestServer.idleUntil { System.currentTimeMillis() > until }
        assertEquals(BigDecimal("11"), balance().stripTrailingZeros())
    }

    @Test
    fun g12_unpaidBillingAnswerGrantsNothing() {
        signUp("unpaid@example.com")
        val host = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val presenter = RechargePresenter(host).apply { attachView(RecordingRechargeView()) }
        val methods = app.domain.getPaymentMethods().blockingFirst().paymentMethods
        presenter.setProdList(methods.first { it.type == "googlewallet" }.prodList)
        assertTrue(TestServer.idleUntil { presenter.getSkuDetails().isNotEmpty() })
        presenter.selectProd(0)
        TestServer.idleUntil { shadowOf(host.application).peekNextStartedService() != null }
        assertEquals(null, shadowOf(host.application).peekNextStartedService())
        assertEquals(0, balance().signum())
    }

    @Test
    fun g12_purchaseTheServerDoesNotApproveIsNotGranted() {
        signUp("forged@example.com")
        try {
            app.domain.rechargeWithGoogle("credit_10", "ORDER-1", "{\"orderId\":\"ORDER-2\",\"productId\":\"credit_10\"}", "sig", "")
                .blockingFirst()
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
        assertEquals(0, balance().signum())
    }

    @Test
    fun g14_billingHistoryListsTheSubscription() {
        signUp("bills@example.com")
        ApiServer.credit("bills@example.com", "20")
        subscribe("4155550396")
        val host = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val view = RecordingBillView()
        BillListPresenter(host).apply { attachView(view) }.loadBillingData("", "")
        assertTrue(TestServer.idleUntil { view.bills != null })
        assertEquals(listOf(5, 2), view.bills!!.list.map { it.type })
        assertTrue(view.bills!!.list[0].options.number.endsWith("14155550396"))
    }

    @Test
    fun g14_aMemberCannotReadTheBilling() {
        signUp("clerk@example.com")
        signUp("head@example.com")
        val headTeam = app.userSessionManager.currentUser.teamId
        app.domain.inviteByEmails("clerk@example.com").blockingFirst()
        signUp("clerk@example.com")
        app.domain.switchTeam(headTeam).blockingFirst()
        app.domain.getFirebaseConfig().blockingFirst()
        val host = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val view = RecordingBillView()
        BillListPresenter(host).apply { attachView(view) }.loadBillingData("", "")
        assertTrue(TestServer.idleUntil { view.error != null || view.bills != null })
        assertEquals(null, view.bills)
    }

    @Test
    fun g17_subscriptionHistoryShowsTheSubscription() {
        signUp("subs@example.com")
        ApiServer.credit("subs@example.com", "20")
        subscribe("4155550433")
        val intent = Intent().putExtras(Bundle().apply { putSerializable("-history_type-", CheckListActivity.Type.Subscription) })
        val activity = Robolectric.buildActivity(CheckListActivity::class.java, intent).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as CheckListAdapter<*>
        assertTrue(TestServer.idleUntil { adapter.getItems()?.isNotEmpty() == true })
        assertEquals("4155550433", (adapter.getItems()!![0] as Subscription).number)
    }
}
