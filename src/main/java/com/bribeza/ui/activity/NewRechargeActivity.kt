/*
 * Shows a recharge screen with a grid of payment methods, a grid of amount products and, when a
 * plan was passed in, the plan's cost with a Buy button. The presenter delivers the methods to
 * onPaymentMethods, which selects the first method and binds its products. Tapping another method
 * refills the same product adapter and keeps a matching choice where it can. Continue either hands
 * the product index to the presenter or opens the method's url with the product parameters
 * appended. The click listeners share paymentMethod, selectedProdlist, selectedIndex and
 * customAmount, and showBalance enables Buy, which leaves through onBackPressed with result 269.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.GoogleRechargeVO
import com.bribeza.bean.PaymentMethod
import com.bribeza.bean.PlanInfo
import com.bribeza.bean.Prodlist
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.RechargePresenter
import com.bribeza.utils.GridSpacingItemDecoration
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.UrlOpener
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentGridLayoutManager
import adapters.Callback
import adapters.YearPickerPopup
import app.view.RechargeView
import dialogs.CustomPopupWindow
import recycler.BaseRecyclerAdapter
import recycler.DelegateAdapter
import delegates.ItemDelegate
import viewholder.ViewHolder

/**
 * The suppressions cover labels built by string concatenation with "$" and the full-list refreshes
 * that both adapters use after every selection change.
 */
@SuppressLint("SetTextI18n", "NotifyDataSetChanged")
class NewRechargeActivity : BaseMvpActivity<RechargePresenter>(), RechargeView {
    /**
     * Read from the launch bundle under "_PLAN_INFO_" and null when the screen is opened with
     * start(). It decides whether the plan block is shown and whether Buy can be enabled.
     */
    private var planInfo: PlanInfo? = null

    /**
     * The payment method currently chosen. It is set to the first method on load and replaced on
     * tap, and Continue does nothing while it is null.
     */
    var paymentMethod: PaymentMethod? = null

    /**
     * Only created when more than one method is returned; with one method or none the method grid
     * stays without an adapter.
     */
    private var paymentAdapter: BaseRecyclerAdapter<PaymentMethod>? = null

    /**
     * Replaced on every bindProducts call. When the payment method changes, its items list is
     * cleared and refilled in place instead.
     */
    var prodlistAdapter: DelegateAdapter<Prodlist>? = null

    var selectedProdlist: Prodlist? = null //当前选择的产品，自定义金额则初始化为自定义金额产品

    var customAmount: Int = 0 // 当前选择的自定义金额，若选择其他产品，则客户选择金额保持不变

    private var balanceEnough = false // set by Buy, handed back to the plan screen

    //缓存查找到的控件
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * The first successful lookup for an id is stored and reused by every later call. A missing
     * view makes the inner return leave the whole function, so null is returned and nothing is
     * cached for that id. Because the cast is unchecked, callers must ask for the same view type
     * each time they use a given id.
     */
    private fun <T : View> findViewCached(id: Int): T? {
        return viewCache.getOrPut(id) {
            findViewById<T?>(id) ?: return null
        } as T
    }

    //绑定支付方式图标
    private fun applyPaymentIcon(type: String, mtv: MyTextView) {
        when (type) {
            "GooglePay" -> {
                mtv.drawable = ResourceUtils.loadDrawable(R.drawable.googlepay)
                mtv.drawableWidth = ResourceUtils.getPixelSize(R.dimen.dp40)
                mtv.drawableHeight = ResourceUtils.getPixelSize(R.dimen.dp38)
            }

            "alipay" -> {
                mtv.drawable = ResourceUtils.loadDrawable(R.drawable.alipay)
                mtv.drawableWidth = ResourceUtils.getPixelSize(R.dimen.dp48)
                mtv.drawableHeight = ResourceUtils.getPixelSize(R.dimen.dp48)

            }

            "CreditCard" -> {
                mtv.drawable = ResourceUtils.loadDrawable(R.drawable.visa)
                mtv.drawableWidth = ResourceUtils.getPixelSize(R.dimen.dp36)
                mtv.drawableHeight = ResourceUtils.getPixelSize(R.dimen.dp36)

            }

            "crypto" -> {
                mtv.drawable = ResourceUtils.loadDrawable(R.drawable.crypto)
                mtv.drawableWidth = ResourceUtils.getPixelSize(R.dimen.dp48)
                mtv.drawableHeight = ResourceUtils.getPixelSize(R.dimen.dp48)
            }

            "googlewallet" -> {
                mtv.drawable = ResourceUtils.loadDrawable(R.drawable.googlewallet)
                mtv.drawableWidth = ResourceUtils.getPixelSize(R.dimen.dp40)
                mtv.drawableHeight = ResourceUtils.getPixelSize(R.dimen.dp38)
            }

            "wechatpay" -> {
                mtv.drawable = ResourceUtils.loadDrawable(R.drawable.wechatpay)
                mtv.drawableWidth = ResourceUtils.getPixelSize(R.dimen.dp48)
                mtv.drawableHeight = ResourceUtils.getPixelSize(R.dimen.dp48)
            }

            "UnionPay" -> {
                mtv.drawable = ResourceUtils.loadDrawable(R.drawable.unionpay)
                mtv.drawableWidth = ResourceUtils.getPixelSize(R.dimen.dp48)
                mtv.drawableHeight = ResourceUtils.getPixelSize(R.dimen.dp43)

            }

            "etherPay" -> {
                mtv.drawable = ResourceUtils.loadDrawable(R.drawable.etherpay)
                mtv.drawableWidth = ResourceUtils.getPixelSize(R.dimen.dp36)
                mtv.drawableHeight = ResourceUtils.getPixelSize(R.dimen.dp48)
            }

            "paypal" -> {
                mtv.drawable = ResourceUtils.loadDrawable(R.drawable.paypal)
                mtv.drawableWidth = ResourceUtils.getPixelSize(R.dimen.dp46)
                mtv.drawableHeight = ResourceUtils.getPixelSize(R.dimen.dp46)
            }

            else -> {
            }
        }
    }

    /**
     * Only logs the list; the product grid is filled from onPaymentMethods instead.
     */
    override fun showProdList(result: List<Prodlist>) {
        LogUtils.w(result)
    }

    /**
     * Index of the chosen product in the current list, with -1 meaning none. The googlewallet path
     * sends it to the presenter.
     */
    var selectedIndex = -1 //当前选择的产品位置
    /**
     * Copies the list so the adapter owns its own ArrayList, although both lists hold the same
     * Prodlist objects, so isCheck flags are shared. The first item flagged selected is
     * pre-checked; for example, with flags [false, true, false] selectedIndex becomes 1. If no
     * item is flagged, selectedIndex stays -1 and selectedProdlist keeps whatever it held before.
     */
    private fun bindProducts(list: List<Prodlist>) {
        selectedIndex = -1
        val data = ArrayList<Prodlist>()
        data.addAll(list)

        list.find { it.selected }?.also {
            it.isCheck = true
            selectedProdlist = it
            selectedIndex = list.indexOf(it)
        }

        prodlistAdapter = DelegateAdapter(this, data)

        // Handles fixed-amount products (type 1).
        prodlistAdapter?.addDelegate(object : ItemDelegate<Prodlist> {
            override fun matches(item: Prodlist, position: Int): Boolean {
                return item.type == 1
            }

            override fun layoutId(): Int {
                return R.layout.amount_item
            }

            override fun bind(holder: ViewHolder, vo: Prodlist, position: Int) {
                LogUtils.w(vo)
                if (vo.isCheck) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.bg)
                        .setBackground(ResourceUtils.loadDrawable(R.drawable.selector_amount_bg_checked_new))
                } else {
                    holder.itemView.findViewById<RelativeLayout>(R.id.bg)
                        .setBackground(ResourceUtils.loadDrawable(R.drawable.selector_amount_bg_new))
                }
                // The gift icon and label are shown only when the product has a subtitle.
                if (TextUtils.isEmpty(vo.descs.subTitle)) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_gift).visibility = View.GONE
                    holder.itemView.findViewById<SuperTextView>(R.id.tv_gift).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_gift).visibility = View.VISIBLE
                    holder.itemView.findViewById<SuperTextView>(R.id.tv_gift).visibility =
                        View.VISIBLE
                }
                holder.itemView.findViewById<TextView>(R.id.tv_price).text = vo.descs.title
                holder.itemView.findViewById<SuperTextView>(R.id.tv_gift).text = vo.descs.subTitle
                // The icon depends only on position: 0 uses bag1, 1 uses bag2 and every later
                // position uses bag3.
                when (position) {
                    0 -> {
                        holder.itemView.findViewById<ImageView>(R.id.iv_icon)
                            .setImageBitmap(ResourceUtils.loadBitmap(R.drawable.icon_bag1))
                    }

                    1 -> {
                        holder.itemView.findViewById<ImageView>(R.id.iv_icon)
                            .setImageBitmap(ResourceUtils.loadBitmap(R.drawable.icon_bag2))
                    }

                    else -> {
                        holder.itemView.findViewById<ImageView>(R.id.iv_icon)
                            .setImageBitmap(ResourceUtils.loadBitmap(R.drawable.icon_bag3))
                    }
                }
                // Keeps a single selection by clearing isCheck on every item and then checking
                // this one. A full refresh is needed so that every cell redraws its background.
                holder.itemView.setOnClickListener {
                    selectedProdlist = vo
                    selectedIndex = position
                    prodlistAdapter!!.items.forEach {
                        it.isCheck = false
                    }
                    vo.isCheck = true
                    prodlistAdapter?.notifyDataSetChanged()
                }
            }

        })
        // Handles the custom-amount product (type 2), whose price is chosen in a picker.
        prodlistAdapter?.addDelegate(object : ItemDelegate<Prodlist> {
            override fun matches(item: Prodlist, position: Int): Boolean {
                return item.type == 2
            }

            override fun layoutId(): Int {
                return R.layout.amount_item2
            }

            override fun bind(holder: ViewHolder, vo: Prodlist, position: Int) {
                LogUtils.w(vo)
                if (vo.isCheck) {

                    holder.itemView.findViewById<RelativeLayout>(R.id.bg)
                        .background = ResourceUtils.loadDrawable(R.drawable.selector_amount_bg_checked_new)
                    holder.itemView.findViewById<SuperTextView>(R.id.tv_gift)
                        .setSolid(ResourceUtils.loadColor(R.color.color_3C85FF))
                } else {
                    holder.itemView.findViewById<RelativeLayout>(R.id.bg)
                        .background = ResourceUtils.loadDrawable(R.drawable.selector_amount_bg_new2)
                    holder.itemView.findViewById<SuperTextView>(R.id.tv_gift)
                        .setSolid(ResourceUtils.loadColor(R.color.color_969696))
                }
                holder.itemView.findViewById<TextView>(R.id.tv_price).visibility = View.VISIBLE
                holder.itemView.findViewById<SuperTextView>(R.id.tv_gift).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_price).text = vo.descs.title
                holder.itemView.findViewById<SuperTextView>(R.id.tv_gift).text = vo.descs.subTitle
                holder.itemView.findViewById<SuperTextView>(R.id.tip).text = vo.descs.tip
                val tv = holder.getView(R.id.tv_custom) as TextView
                // A customAmount of 0 means nothing has been picked yet, so the first bind seeds
                // it with the upper bound. For example, customEnd 500 shows "$500" and sets
                // customAmount to 500. Later binds, including those after a method switch, show
                // the kept value.
                if (customAmount == 0) {
                    tv.text = "$" + vo.customEnd
                    customAmount = vo.customEnd
                } else {
                    tv.text = "$" + customAmount
                }

                // Opens the picker with the current amount and the customStart..customEnd range.
                // Its callback writes customAmount and this cell's label directly. The product
                // itself is marked selected at once, before any value is picked.
                holder.itemView.setOnClickListener {
                    CustomPopupWindow.show(
                        YearPickerPopup(
                            this@NewRechargeActivity,
                            object : Callback<Int> {
                                override fun call(value: Int) {
                                    customAmount = value
                                    tv.text = "$" + value
                                }
                            },
                            customAmount,
                            vo.customStart,
                            vo.customEnd
                        )
                    )
                    selectedProdlist = vo
                    selectedIndex = position
                    prodlistAdapter!!.items.forEach {
                        it.isCheck = false
                    }
                    vo.isCheck = true
                    // The refresh is posted to the list's message queue, not run while the click
                    // is still being handled.
                    findViewCached<RecyclerView>(R.id.amountRecyclerView)?.post {
                        prodlistAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })

        // The adapter is attached through a post, so it is only set once the RecyclerView handles
        // its queued messages.
        findViewCached<RecyclerView>(R.id.amountRecyclerView)?.post {
            findViewCached<RecyclerView>(R.id.amountRecyclerView)
                ?.setAdapter(prodlistAdapter)
        }
    }

    /**
     * Wires Buy, which only acts when a plan is present, and Continue, which starts a payment for
     * the chosen method and product.
     */
    override fun bindBackButton() {
        super.bindBackButton()
        findViewCached<MyTextView>(R.id.buy)?.setOnClickListener {
            // Elvis binds tighter than >=, so this reads as balance >= (cost ?: 0). Buying leaves
            // via onBackPressed, which sets result 269 with balanceEnough true.
            if (planInfo != null && presenter?.getBalanceAmount()!! >= planInfo?.cost?.toFloat() ?: 0f
            ) {
                balanceEnough = true
                onBackPressed()
            }
        }

        // Builds the payment request from the shared selection state that the product and method
        // cells set.
        findViewCached<MyTextView>(R.id.continue_)?.setOnClickListener { view ->


            if (paymentMethod == null || selectedProdlist == null) {
                return@setOnClickListener
            }

            // A method that needs a phone number sends a user without one to SetPhoneActivity,
            // passing the method along, and no payment starts.
            val account = TextrApplication.app.userSessionManager.currentUser
            if (paymentMethod!!.needSetPhone && TextUtils.isEmpty(account.phone)) {
                val bundle = Bundle()
                bundle.putParcelable("paymentMethod", paymentMethod)
                SetPhoneActivity.start(this@NewRechargeActivity, bundle)
                return@setOnClickListener
            }


            // googlewallet does not open a url. The presenter receives the product index, and
            // nothing happens while selectedIndex is -1.
            if (paymentMethod!!.type == "googlewallet") {
                if (selectedIndex != -1) {
                    getPresenter()?.selectProd(selectedIndex)!!
                }
            } else {
                // For both product types the method's url is used as a prefix and each parameter
                // is appended starting with "&".
                if (selectedProdlist!!.type == 2) {
                    //自定义金额
                    if (customAmount > 0) {
                        val link = StringBuffer(paymentMethod!!.url)
                        link.append("&pid=").append(selectedProdlist!!.pid)
                        link.append("&custom_amount=").append(customAmount)
                        if (customAmount * selectedProdlist!!.giftRate > 0) {
                            link.append("&gift=").append(customAmount * selectedProdlist!!.giftRate)
                        }

                        UrlOpener.openUrl(
                            this, link.toString(),
                            paymentMethod!!.title, ""
                        )
                    }
                } else {
                    // Fixed products send only their pid, and their gift value too when it is
                    // above zero.
                    val link = StringBuffer(paymentMethod!!.url)
                    link.append("&pid=").append(selectedProdlist!!.pid)
                    if (selectedProdlist!!.gift > 0) {
                        link.append("&gift=").append(selectedProdlist!!.gift)
                    }
                    UrlOpener.openUrl(
                        this, link.toString(),
                        paymentMethod!!.title, ""
                    )
                }
            }
        }
    }

    /**
     * Both grids use three columns, each with its own spacing decoration. The plan block is filled
     * from planInfo, so its visibility reflects planInfo as it stands when this runs.
     */
    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.recharge)
        findViewCached<RecyclerView>(R.id.amountRecyclerView)
            ?.layoutManager =
            WrapContentGridLayoutManager(
                this,
                3,
            )
        findViewCached<RecyclerView>(R.id.methodRecyclerView)
            ?.layoutManager =
            WrapContentGridLayoutManager(
                this,
                3
            )
        findViewCached<RecyclerView>(R.id.amountRecyclerView)?.addItemDecoration(
            com.bribeza.utils.GridSpacingItemDecoration(
                this,
                3,
                5,
                0
            )
        )

        findViewCached<RecyclerView>(R.id.methodRecyclerView)?.addItemDecoration(
            com.bribeza.utils.GridSpacingItemDecoration(
                this,
                3,
                4,
                8
            )
        )

        if (planInfo == null) {
            findViewCached<RelativeLayout>(R.id.planInfoHolder)?.visibility = View.GONE
        } else {
            findViewCached<RelativeLayout>(R.id.planInfoHolder)?.visibility = View.VISIBLE
            findViewCached<TextView>(R.id.cost)?.text = "$" + planInfo!!.cost
            // The pattern is cut at the literal "+ {user}" and must contain it, or split[1] does
            // not exist. For example, "head + {user}tail" gives "head " and "tail", so the brief
            // reads "name: head " and then, on a new line, "number + userCount" followed by
            // "tail".
            val pattern = ResourceUtils.loadString(R.string.recharge_plan_pattern)
            val split = pattern.split("+ {user}")
            findViewCached<TextView>(R.id.brief)?.text =
                "${planInfo!!.name}: ${split[0]}\n${planInfo!!.number} + ${planInfo!!.userCount}${split[1]}"
        }
    }

    /**
     * With zero or one method the tip and payment title are hidden and only the amount title
     * shows. With any methods the first becomes the choice, its products go to the presenter and
     * are bound, and Continue is shown. An empty list leaves the products and Continue untouched.
     */
    override fun onPaymentMethods(list: List<PaymentMethod>) {
        LogUtils.w(list)

        if (list.size == 0 || list.size == 1) {
            findViewCached<MyTextView>(R.id.tip)?.visibility = View.GONE
            findViewCached<TextView>(R.id.amountTitle)?.visibility = View.VISIBLE
            findViewCached<TextView>(R.id.paymentTitle)?.visibility = View.GONE
        } else {
            findViewCached<MyTextView>(R.id.tip)?.visibility = View.VISIBLE
            findViewCached<TextView>(R.id.amountTitle)?.visibility = View.VISIBLE
            findViewCached<TextView>(R.id.paymentTitle)?.visibility = View.VISIBLE
        }
        if (list.size > 0) {
            findViewCached<MyTextView>(R.id.continue_)?.visibility = View.VISIBLE
            paymentMethod = list[0]
            paymentMethod!!.isCheck = true
            presenter?.setProdList(paymentMethod!!.prodList)
            bindProducts(paymentMethod!!.prodList)
        }

        if (list.size > 1) {
            paymentAdapter =
                object : BaseRecyclerAdapter<PaymentMethod>(
                    this,
                    R.layout.payment_item,
                    list
                ) {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun convert(holder: ViewHolder, vo: PaymentMethod, position: Int) {
                        LogUtils.w(vo)
                        if (vo.isCheck) {
                            holder.itemView.findViewById<MyTextView>(R.id.mtv)
                                .setStrokeColor(ResourceUtils.loadColor(R.color.color_3C85FF))
                        } else {
                            holder.itemView.findViewById<MyTextView>(R.id.mtv)
                                .setStrokeColor(ResourceUtils.loadColor((R.color.color_E5E5E5)))
                        }
                        holder.itemView.findViewById<MyTextView>(R.id.mtv).text = vo.title
                        val mtv = holder.itemView.findViewById<MyTextView>(R.id.mtv)

                        mtv.height = ResourceUtils.getPixelSize(R.dimen.dp57)
                        holder.itemView.findViewById<MyTextView>(R.id.mtv)
                            .setStrokeWidth(SizeUtils.dp2px(1.0f))
                        holder.itemView.findViewById<MyTextView>(R.id.mtv).setPadding(
                            0,
                            ResourceUtils.getPixelSize(R.dimen.dp9),
                            0,
                            0
                        )

                        applyPaymentIcon(vo.type, mtv)

                        mtv.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            ResourceUtils.getPixelSize(R.dimen.sp12).toFloat()
                        )

                        // Switching method rechecks the method cells, then swaps the product list
                        // in place. Its items are cleared, the new products are unchecked and one
                        // is reselected, and they are added back to the same adapter.
                        holder.itemView.setOnClickListener {
                            paymentMethod = vo

                            list.forEach {
                                it.isCheck = false
                            }
                            vo.isCheck = true
                            notifyDataSetChanged()
                            prodlistAdapter?.items?.clear()
                            val data = vo.prodList
                            // setProdList registers the recharge receiver again.
                            presenter?.unregisterRechargeReceiver()
                            presenter?.setProdList(data)
                            selectedIndex = -1
                            data.forEach {
                                it.isCheck = false
                            }
                            // A fixed product carries over by equal amount. For example, if amount
                            // 10 was chosen and the new list has amount 10 at index 2, index 2 is
                            // checked. With no match, the item flagged selected is used. If
                            // selectedProdlist is null, nothing is checked.
                            if (selectedProdlist?.type == 1) {
                                // 根据选择的产品，判定当前选切换到的页面应该选择哪一个产品
                                val sameProd = data.find {
                                    selectedProdlist!!.amount == it.amount
                                }?.also {
                                    it.isCheck = true
                                    selectedIndex = data.indexOf(it)
                                }
                                if (sameProd == null) {
                                    //价格未匹配，选择默认选中的产品
                                    data.find { it.selected }?.also {
                                        it.isCheck = true
                                        selectedProdlist = it
                                        selectedIndex = data.indexOf(it)
                                    }
                                } else {
                                    selectedProdlist = sameProd
                                }
                            } else if (selectedProdlist?.type == 2) {
                                // 自定义金额，选择自定义的，如果没有，就选择默认选中的产品
                                val cus = data.find {
                                    it.type == 2
                                }?.also {
                                    it.isCheck = true
                                    selectedIndex = data.indexOf(it)
                                }
                                if (cus == null) {
                                    //没有自定义金额，选择默认选中的产品
                                    data.find { it.selected }?.also {
                                        it.isCheck = true
                                        selectedProdlist = it
                                        selectedIndex = data.indexOf(it)
                                    }
                                } else {
                                    selectedProdlist = cus
                                }
                            }

                            // The refilled products are shown through the same adapter, with the
                            // refresh posted to the grid.
                            prodlistAdapter?.items?.addAll(data)

                            findViewCached<RecyclerView>(R.id.amountRecyclerView)?.post {
                                prodlistAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            findViewCached<RecyclerView>(R.id.methodRecyclerView)?.adapter = paymentAdapter
        }
    }

    /**
     * Returning from the background reloads the methods, which again selects the first method and
     * rebinds its products.
     */
    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        presenter?.loadPaymentMethods()
    }

    //获取余额数据
    override fun showBalance(result: SpannableString) {
        findViewCached<MyTextView>(R.id.balance)?.text = result
        planInfo?.let { info ->

            if (info.cost.toFloat() > presenter?.getBalanceAmount()!!) {
                findViewCached<MyTextView>(R.id.buy)?.isEnabled = false
                findViewCached<MyTextView>(R.id.buy)?.alpha = 0.55f
            } else {
                findViewCached<MyTextView>(R.id.buy)?.isEnabled = true
                findViewCached<MyTextView>(R.id.buy)?.alpha = 1f
            }
        }
    }


    //读取计划数据
    override fun onBundleReceived(bundle: Bundle) {
        planInfo = bundle.getParcelable("_PLAN_INFO_")
    }

    /**
     * Both entry points attach a bundle, empty when there is no plan, and launch through
     * startForResultCode, so the caller can read result 269.
     */
    companion object Launcher {
        fun start(activity: BaseActivity) {
            startWithPlan(activity, null)
        }

        fun startWithPlan(
            activity: BaseActivity,
            plan: PlanInfo?
        ) {
            val intent = Intent(activity, NewRechargeActivity::class.java)
            val bundle = Bundle()
            if (plan != null) {
                bundle.putParcelable("_PLAN_INFO_", plan)
            }
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }

    override fun onBackPressed() {
        presenter?.unregisterRechargeReceiver()
        val intent = Intent()
        val bundle = Bundle()
        bundle.putBoolean("balanceEnough", balanceEnough)
        intent.putExtras(bundle)
        // The caller gets result code 269; balanceEnough is true only on the buy path. The recharge
        // receiver is unregistered first, on both the buy path and the back path.
        setResult(269, intent)
        super.onBackPressed()
    }


    /**
     * The balance is reloaded on every resume, so showBalance updates Buy after the user comes
     * back from a payment page.
     */
    override fun onResume() {
        super.onResume()
        presenter?.loadBalance()
    }

    /**
     * The view is attached as soon as the presenter is created.
     */
    override fun createPresenter(): RechargePresenter {
        return RechargePresenter(this).also {
            it.attachView(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.new_recharge_layout
    }

    /**
     * A successful recharge only reloads the balance, which in turn updates the balance text and
     * the Buy state.
     */
    override fun onRechargeSuccess(result: GoogleRechargeVO) {
        LogUtils.w(result)
        presenter?.loadBalance()
    }

    /**
     * Returns true for every launch; both Launcher entry points put a bundle on the intent.
     */
    override fun requiresBundle(): Boolean {
        return true
    }
}
