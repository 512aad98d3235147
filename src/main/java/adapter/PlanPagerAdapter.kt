/*
 * Renders a list of plans as cards in a ViewPager, highlights the selected card, and reports its
 * total price (rent times quantity) through PriceListener. setPlans and setSelectedIndex go
 * through notifyDataSetChanged, which arms pendingRefreshCount so that getItemPosition answers
 * POSITION_NONE. ViewPager then destroys and re-creates its pages, calling instantiateItem and
 * bindPlanCard again with the current selectedIndex and quantity. Description items that contain
 * "###" markers are turned by addDescription into clickable spans whose targets come from the
 * plan's urlDict. The cardViews map only tracks pages that are currently attached.
 */
package adapter

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.Plan
import com.bribeza.bean.PlanDesc
import com.bribeza.ui.activity.WebViewActivity
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.ViewUtils
import com.bribeza.widget.MyTextView

import adapters.CardAdapter
import android.text.style.AbsoluteSizeSpan

/**
 * Also serves as a CardAdapter, exposing each attached page's CardView and a base elevation.
 */
class PlanPagerAdapter(
    private val activity: BaseActivity,
    private val listener: PriceListener?
) : PagerAdapter(), CardAdapter
{
    // Holds the list reference passed to setPlans; the assignment does not copy it.
    private var plans: List<Plan> = ArrayList<Plan>()
    // Keyed by page position. Entries are added in instantiateItem and removed in destroyItem, so
    // only attached pages appear here.
    private var cardViews: MutableMap<Int, CardView> = HashMap<Int, CardView>()
    private var pageWidth = 0f
    // Not range-checked when set. getSelectedPrice guards against an out-of-range value, but
    // getSelectedPlan does not.
    private var selectedIndex = 0
    private var quantity = 1
    // Number of upcoming getItemPosition calls that should still answer POSITION_NONE.
    private var pendingRefreshCount = 0

    // Returns null for any position whose page is not currently instantiated.
    override fun getCardView(position: Int): CardView? {
        if (cardViews.containsKey(position))
            return cardViews[position]
        else
            return null
    }

    override fun getBaseElevation(): Float {
        return pageWidth
    }

    // The object is the root view returned by instantiateItem. Removing its map entry keeps
    // getCardView from handing out a detached card.
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
            cardViews.remove(position)
        }
    }

    // Each call consumes one unit of the counter. After a notify with 3 plans, the next three
    // calls return POSITION_NONE, which makes ViewPager rebuild those pages; later calls fall back
    // to super.
    override fun getItemPosition(`object`: Any): Int {
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--
            return POSITION_NONE
        }

        return super.getItemPosition(`object`)
    }

    override fun getCount(): Int {
        return plans.size
    }

    // The inflated root view is both attached to the container and returned as the page key that
    // isViewFromObject compares against.
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_plan, container, false)
        container.addView(view)

        // 设置卡片视图
        val cardView = view.findViewById(R.id.cardView) as CardView
        cardViews.put(position, cardView)

        // 绑定数据
        val plan = plans[position]
        bindPlanCard(view, plan, position)

        // 设置位置标签
        view.tag = position

        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    // count is read before super runs, so after setPlans it already reflects the new list size.
    override fun notifyDataSetChanged() {
        pendingRefreshCount = count
        super.notifyDataSetChanged()
    }

    /**
     * 获取当前选中的套餐
     */
    fun getSelectedPlan(): Plan? {
        // Only an empty list is guarded here; a selectedIndex at or beyond plans.size throws.
        return if (plans.isEmpty()) null else plans[selectedIndex]
    }

    fun getSelectedPrice(): String {
        var price = "0.00"
        // An index past the end yields "0.00" instead of throwing. For example, a rent of 5 with
        // quantity 3 gives FormatUtils.formatTwoDecimals(15).
        if (selectedIndex < plans.size)
            price = FormatUtils.formatTwoDecimals(plans[selectedIndex].planRent * quantity)

        return price
    }

    fun getQuantity(): Int {
        return quantity
    }

    /**
     * 设置数量（为了计算总价）
     */
    fun setQuantity(quantity: Int) {
        // Only notifies the listener, and only when a plan is selected. Pages are not rebound, so
        // the stored quantity is used the next time getSelectedPrice runs.
        this.quantity = quantity
        getSelectedPlan()?.let {
            this.listener?.onPriceChanged(FormatUtils.formatTwoDecimals(quantity * it.planRent))
        }
    }

    /**
     * 设置新的套餐数据
     */
    fun setPlans(planList: List<Plan>) {
        // selectedIndex is kept as it was rather than reset for the new list.
        this.plans = planList
        notifyDataSetChanged()
    }

    /**
     * 设置选中索引
     */
    fun setSelectedIndex(index: Int) {
        // Returning early on the same index avoids rebuilding every page. Otherwise the whole
        // pager re-binds, and binding the selected card fires onPriceChanged.
        if (selectedIndex == index) return
        selectedIndex = index
        notifyDataSetChanged()
    }

    // Fills one card: selection styling, name and rent period, discount display, styled price, the
    // feature header, short descriptions and a toggle that expands the detailed descriptions into
    // list2.
    private fun bindPlanCard(rootView: View, plan: Plan, position: Int) {
        LogUtils.w(plan)

        val checkIcon = rootView.findViewById(R.id.checkIcon) as SuperTextView
        val background = rootView.findViewById(R.id.background) as SuperTextView
        val viewholer = rootView.findViewById(R.id.viewholer) as SuperTextView
        val list = rootView.findViewById(R.id.list) as LinearLayout

        // 处理选中状态
        if (position == selectedIndex) {
            background.alpha = 1f
            background.setSolid(ResourceUtils.loadColor(R.color.selected_card_background))
            background.setStrokeColor(ResourceUtils.loadColor(R.color.selected_card_border))
            checkIcon.visibility = View.VISIBLE
            viewholer.alpha = 1f
            // Fires each time the selected page is bound, so a single refresh can notify the
            // listener again.
            this.listener?.onPriceChanged(getSelectedPrice())
        } else {
            background.alpha = 0.2f
            background.setSolid(ResourceUtils.loadColor(R.color.unselected_card_background))
            background.setStrokeColor(ResourceUtils.loadColor(R.color.unselected_card_border))
            checkIcon.visibility = View.GONE
            viewholer.alpha = 0.86f

            // Clears the expanded flag so a card that loses selection is not marked as showing
            // details.
            plan.isShowingDetail = false
        }

        // 设置套餐名称
        val planNameText = rootView.findViewById(R.id.planName) as TextView
        planNameText.text = plan.planName

        // 设置租期
        val rentPeriodText = rootView.findViewById(R.id.rentPeriod) as TextView
        rentPeriodText.text = plan.planRentPeriod

        // 如果套餐有折扣就显示促销标签和划线原价
        if (plan.planRent < plan.planOriginalRent) {
            planNameText.visibility = View.GONE

            val promotion = rootView.findViewById(R.id.promotion) as SuperTextView
            promotion.visibility = View.VISIBLE

            val originalRent = rootView.findViewById(R.id.originalRent) as TextView
            originalRent.visibility = View.VISIBLE
            originalRent.text = "$" + plan.planOriginalRent

            // setFlags replaces the paint's flags with exactly strike-through and anti-aliasing.
            originalRent.paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG);
        } else {
            planNameText.visibility = View.VISIBLE

            val promotion = rootView.findViewById(R.id.promotion) as SuperTextView
            promotion.visibility = View.GONE

            val originalRent = rootView.findViewById(R.id.originalRent) as TextView
            originalRent.visibility = View.GONE
        }

        // The span ranges below assume one currency character followed by planRent.toString(). If
        // that string is "9.99", rentStr is "$9.99": the symbol span covers [0,1) and the number
        // span covers [1,5).
        val rentStr = "$" + plan.planRent

        val costPrice = SpannableString(rentStr)

        val rent = rootView.findViewById(R.id.rent) as TextView

        // 第 1 个 Span 为货币符号
        costPrice.setSpan(StyleSpan(Typeface.NORMAL), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // 第 2 个 Span 为金额数字
        costPrice.setSpan(StyleSpan(Typeface.BOLD), 1, 1+plan.planRent.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // The same variable holds two font sizes: the "middle" dimension for the symbol, then 1.8
        // times "maxbig" for the digits.
        var margin = ResourceUtils.getPixelSize(R.dimen.middle)
        costPrice.setSpan(AbsoluteSizeSpan(margin), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        margin = ResourceUtils.getPixelSize(R.dimen.maxbig)
        costPrice.setSpan(AbsoluteSizeSpan((margin * 1.8).toInt()), 1, 1+plan.planRent.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        rent.text = costPrice

        // 以放大后数字 "8" 的高度作为价格行高
        val textPaint = TextPaint()
        val big = ResourceUtils.getPixelSize(R.dimen.maxbbig)
        textPaint.textSize = big*1.8f

        val bounds = Rect()

        ViewUtils.measureTextBounds("8", textPaint, bounds)

        // The row height is the tight glyph bounds of "8", without font ascent or descent padding.
        rent.layoutParams.height = bounds.height()

        val list2Holder = rootView.findViewById(R.id.list2Holder) as LinearLayout
        // Details start collapsed on every bind; the toggle below shows them.
        list2Holder.visibility = View.GONE

        // 处理功能特性（CALL/SMS/MMS）
        val header = LayoutInflater.from(activity).inflate(R.layout.cell_desc_with_header, null)
        val headerTitle = header.findViewById(R.id.title) as TextView
        headerTitle.text = ResourceUtils.loadString(R.string.feature) + ":"

        // Matching is case-insensitive via uppercase(). Unrecognised features are ignored, and
        // repeats just set the same icon visible again.
        plan.features.forEach {
            if (it.uppercase() == "CALL") {
                val call = header.findViewById(R.id.call) as SuperTextView
                call.visibility = View.VISIBLE
            }

            if (it.uppercase() == "SMS") {
                val sms = header.findViewById(R.id.sms) as SuperTextView
                sms.visibility = View.VISIBLE
            }

            if (it.uppercase() == "MMS") {
                val mms = header.findViewById(R.id.mms) as SuperTextView
                mms.visibility = View.VISIBLE
            }
        }

        list.addView(header, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))

        // 简要描述（planSimpleDescList）
        plan.planSimpleDescList.forEach {
            addDescription(it, plan.urlDict, list)
        }

        // 添加展开详情按钮
        val tap = LayoutInflater.from(activity).inflate(R.layout.cell_tap, null)
        val more2 = tap.findViewById(R.id.more2) as MyTextView
        // Expanding clears list2 before refilling it from planDescList, so repeated expands do not
        // stack duplicate cells. The drawable is at 0 degrees when expanded and 180 when
        // collapsed.
        more2.setOnClickListener { v ->
            plan.isShowingDetail = !plan.isShowingDetail

            if (plan.isShowingDetail) {
                list2Holder.visibility = View.VISIBLE
                val list2 = rootView.findViewById(R.id.list2) as LinearLayout
                list2.removeAllViews()

                // 详细描述
                plan.planDescList.forEach {
                    this.addDescription(it, plan.urlDict, list2)
                }

                more2.setDrawableRotate(0f)
            } else {
                list2Holder.visibility = View.GONE
                more2.setDrawableRotate(180f)
            }
        }

        list.addView(tap, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    // Items are joined with newlines, and any "###" segment is treated as a link title. For "Read
    // ###Terms### now", the parts are ["Read ", "Terms", " now"] and the body gets "Read  Terms
    // now". If urlDict maps "Terms" to a url, dict[url] becomes "Terms".
    private fun addDescription(desc: PlanDesc, urlDict: HashMap<String, String>, viewGroup: LinearLayout) {
        LogUtils.w(desc)
        LogUtils.w(urlDict)
        val cell = LayoutInflater.from(activity).inflate(R.layout.cell_desc_with_body, null)
        val header = cell.findViewById(R.id.title) as TextView
        val body = cell.findViewById(R.id.body) as TextView
        header.text = desc.title

        if (desc.items.isEmpty()) {
            body.visibility = View.GONE
        } else {
            val sb = StringBuffer()
            val dict = HashMap<String, String>()

            for (index in desc.items.indices) {
                if (index != 0) {
                    sb.append("\n")
                }

                LogUtils.d(desc.items[index])

                // For "###Terms###more", the parts are ["", "Terms", "more"], so "Terms more" is
                // appended. A bare "###Terms" yields "Terms " because the third part defaults to
                // an empty string.
                if (desc.items[index].startsWith("###")) {
                   val array = desc.items[index].split("###")

                    if (array.size > 1) {
                        val title = array[1]
                        sb.append(array[1])
                        sb.append(" ")
                        sb.append(array.getOrElse(2) { "" })
                        // dict is keyed by url, so two titles that share one url keep only the
                        // last title found.
                        urlDict.forEach {
                            if (it.key == title) {
                                dict[it.value] = title
                            }
                        }
                    }
                } else if (desc.items[index].endsWith("###")) {
                    val array = desc.items[index].split("###")

                    if (array.size > 1) {
                        val title = array[1]
                        sb.append(array[0])
                        sb.append(" ")
                        sb.append(array[1])
                        urlDict.forEach {
                            if (it.key == title) {
                                dict[it.value] = title
                            }
                        }
                    }
                } else if (desc.items[index].contains("###")) {
                    // contains("###") guarantees at least two parts, so array[1] exists even
                    // before the size check.
                    val array = desc.items[index].split("###")

                    sb.append(array[0])
                    sb.append(" ")
                    sb.append(array[1])
                    sb.append(" ")
                    sb.append(array.getOrElse(2) { "" })

                    if (array.size > 1) {
                        val title = array[1]
                        urlDict.forEach {
                            if (it.key == title) {
                                dict[it.value] = title
                            }
                        }
                    }
                } else {
                    sb.append(desc.items[index])
                }
            }

            // Without any linked title, the text is set as plain text.
            if (dict.isEmpty()) {
                body.text = sb
            } else {
                val costPrice = SpannableString(sb.toString())
                LogUtils.w(sb.toString())
                dict.forEach {
                    LogUtils.w(it.value)
                    // indexOf finds the first occurrence anywhere in the joined text, so the span
                    // lands on the earliest match even if that match belongs to another item.
                    val begin = sb.indexOf(it.value, 0)
                    costPrice.setSpan(
                        PlanLinkSpan(
                            activity,
                            it.value,
                            it.key,
                            ResourceUtils.loadColor(R.color.theme)
                        ),
                        begin,
                        begin + it.value.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                body.text = costPrice
                // Without this movement method, taps on ClickableSpan text are not delivered.
                body.movementMethod = LinkMovementMethod.getInstance()
            }
        }

        // Each description cell is appended to the given container at full width.
        viewGroup.addView(cell, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    /**
     * 价格变化监听器
     */
    interface PriceListener {
        /**
         * Receives a price already formatted by FormatUtils.formatTwoDecimals.
         */
        fun onPriceChanged(price: String)
    }

    // On click, opens WebViewActivity with the span's url and title. It is drawn in the supplied
    // color and underlined.
    class PlanLinkSpan(private val context: BaseActivity, private val title: String, private val url: String, private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            WebViewActivity.start(context, url, title)
        }

        override fun updateDrawState(ds: TextPaint) {
            // super applies the default link styling first; the lines after it override the color
            // and force the underline.
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = true
        }
    }
}
