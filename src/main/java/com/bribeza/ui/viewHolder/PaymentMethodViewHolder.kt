/*
 * Shows a set of payment methods as a three-column grid inside one row and reports which one the
 * user taps. bindPayments stores the list and sets up the inner RecyclerView with a grid layout, a
 * divider decoration and a PaymentMethodAdapter. For each cell the adapter fills a MyTextView with
 * the method's title and styling, then calls back into the holder's applyIcon to add an icon
 * chosen by the method's type string. A tap on a cell passes that PaymentMethod to the Callback3
 * given to bindPayments. create inflates the layout in which R.id.recyclerView is looked up.
 */
package com.bribeza.ui.viewHolder

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseViewHolder
import com.blankj.utilcode.util.SizeUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.PaymentMethod
import com.bribeza.utils.DrawableItemDivider
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentGridLayoutManager
import adapters.Callback3
import recycler.BaseRecyclerAdapter
import viewholder.ViewHolder
import java.util.ArrayList

class PaymentMethodViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    /**
     * Starts as an empty list and is replaced by each bindPayments call.
     */
    private var payments: List<PaymentMethod> = ArrayList()
    fun bindPayments(list: List<PaymentMethod>, listener: Callback3<PaymentMethod>) {
        this.payments = list
        // Three spans per row, so seven payment methods fill three rows of 3, 3 and 1.
        rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = (WrapContentGridLayoutManager(activity, 3))
        // Tells the RecyclerView that changes to the adapter's contents will not change its own
        // size.
        rootView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // The adapter gets this holder so that convert can reach the private applyIcon; a nested
        // class may use private members of its outer class.
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = (PaymentMethodAdapter(list, this, listener,activity))
        rootView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DrawableItemDivider(activity))
    }

    /**
     * Renders each PaymentMethod with list_item_payment; the holder reference is kept only for
     * applyIcon.
     */
    private class PaymentMethodAdapter(list: List<PaymentMethod>, private val paymentHolder: PaymentMethodViewHolder, private val listener: Callback3<PaymentMethod>, activity: BaseActivity) : BaseRecyclerAdapter<PaymentMethod>(activity, R.layout.list_item_payment, list){
        override fun convert(holder: ViewHolder, vo: PaymentMethod, position: Int) {
            holder.itemView.findViewById<MyTextView>(R.id.mtv).text = vo.title
            // The height is set here from a dimen, so the cell height does not depend on the item
            // layout.
            holder.itemView.findViewById<MyTextView>(R.id.mtv).height = ResourceUtils.getPixelSize(R.dimen.pxtwentynine)
            holder.itemView.findViewById<MyTextView>(R.id.mtv).setStrokeColor(ResourceUtils.loadColor(R.color.colorText))
            holder.itemView.findViewById<MyTextView>(R.id.mtv).setStrokeWidth(SizeUtils.dp2px(1f).toFloat())
            // Only the top padding is set, which pushes the text and icon down inside the cell.
            holder.itemView.findViewById<MyTextView>(R.id.mtv).setPadding(0, ResourceUtils.getPixelSize(R.dimen.pxseven), 0, 0)
            // Type strings that applyIcon does not match get no drawable call here.
            paymentHolder.applyIcon(vo.type, holder.itemView.findViewById<MyTextView>(R.id.mtv))
            // COMPLEX_UNIT_PX uses the dimen's pixel size as it is, with no further scaling.
            holder.itemView.findViewById<MyTextView>(R.id.mtv).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.pxnine).toFloat())
            // The listener is set again on each convert, so a reused cell reports the item it
            // shows now.
            holder.itemView.setOnClickListener{
                listener.onCallback(vo)
            }
        }
    }

    /**
     * Matching is exact and case-sensitive: "GooglePay" matches but "googlepay" does not. Most
     * icons are drawn at pxtwentyfive square. paypal uses 23x23, UnionPay 25x21, GooglePay 20x21
     * and CreditCard 22x22, going by the dimen names.
     */
    private fun applyIcon(s: String, view: MyTextView) {
        when (s) {
            "alipay" -> {
                view.setDrawable(ResourceUtils.loadDrawable(R.mipmap.ic_alipay))
                view.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.pxtwentyfive).toFloat())
                view.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.pxtwentyfive).toFloat())
            }
            "etherPay"-> {
                view.setDrawable(ResourceUtils.loadDrawable(R.mipmap.ic_ether))
                view.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.pxtwentyfive).toFloat())
                view.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.pxtwentyfive).toFloat())
            }
            "paypal"-> {
                view.setDrawable(ResourceUtils.loadDrawable(R.mipmap.ic_paypal))
                view.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.pxtwentythree).toFloat())
                view.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.pxtwentythree).toFloat())
            }
            "wechatpay" -> {
                view.setDrawable(ResourceUtils.loadDrawable(R.mipmap.ic_wxpay))
                view.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.pxtwentyfive).toFloat())
                view.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.pxtwentyfive).toFloat())
            }
            "UnionPay" -> {
                view.setDrawable(ResourceUtils.loadDrawable(R.mipmap.ic_upay))
                view.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.pxtwentyfive).toFloat())
                view.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.pxtwentyone).toFloat())
            }
            "crypto" -> {
                view.setDrawable(ResourceUtils.loadDrawable(R.mipmap.ic_crypto))
                view.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.pxtwentyfive).toFloat())
                view.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.pxtwentyfive).toFloat())
            }
            "GooglePay" -> {
                view.setDrawable(ResourceUtils.loadDrawable(R.mipmap.ic_googlepay))
                view.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.pxtwenty).toFloat())
                view.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.pxtwentyone).toFloat())
            }
            "CreditCard" -> {
                view.setDrawable(ResourceUtils.loadDrawable(R.mipmap.ic_creditcard))
                view.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.pxtwentytwo).toFloat())
                view.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.pxtwentytwo).toFloat())
            }
        }
    }

    companion object {
        /**
         * Inflates list_item_payment_method_layout with no parent and wraps it in a new holder.
         */
        fun create(activity: BaseActivity): PaymentMethodViewHolder {
            val inflater = LayoutInflater.from(activity)
            val root = inflater.inflate(R.layout.list_item_payment_method_layout, null)
            return PaymentMethodViewHolder(activity, root)
        }
    }
}
