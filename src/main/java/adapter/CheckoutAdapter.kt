/*
 * Drives a checkout list of at most three rows: a header and a single row holding the whole
 * product list, both shown only when products exist, then one row holding all payment methods when
 * any exist. setProdList and setPaymentMethods replace a list and redraw everything. Product taps
 * and updateSelectedIndex keep selectedIndex, which each product-row bind passes to its holder.
 * View types sit in separate hex digits, so onCreateViewHolder and onBindViewHolder each pick a
 * holder by masking one digit, and tapping a payment method either sends the user to set a phone
 * number first or opens the method's URL.
 */
package adapter

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.PaymentMethod
import com.bribeza.bean.Prodlist
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.SetPhoneActivity
import com.bribeza.ui.activity.WebViewActivity
import com.bribeza.ui.viewHolder.HeadFootTagHolder
import com.bribeza.ui.viewHolder.PaymentMethodViewHolder
import com.bribeza.ui.viewHolder.ProdListViewHolder
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.UrlOpener
import adapters.Callback3
import app.base.BaseAdapter
import app.base.BaseViewHolder
import link.LinkOpener

class CheckoutAdapter(activity: BaseActivity, private val listener: OnProdSelectListener) :
    BaseAdapter<RecyclerView.ViewHolder>(activity) {
    /**
     * Each type sets one bit in a different hex digit (0x1, 0x10, 0x100), which is what the masks
     * 0x0f, 0xf0 and 0xf00 in the create and bind methods test.
     */
    private val TYPE_HEADER = 1
    private val TYPE_PRODUCT = 16
    private val TYPE_PAYMENT = 256

    private var paymentMethods: List<PaymentMethod> = ArrayList()

    /**
     * The product section is two rows, header plus product list, or none at all when the list is
     * empty.
     */
    private fun getProdSectionCount(): Int {
        return if (prodList.isNotEmpty()) 2 else 0
    }

    private fun getPaymentSectionCount(): Int {
        return if (paymentMethods.isNotEmpty()) 1 else 0
    }

    /**
     * -1 means nothing is selected; this is the value handed to the product holder until a product
     * is tapped or updateSelectedIndex is called.
     */
    private var selectedIndex = -1

    private var prodList: List<Prodlist> = ArrayList()

    fun setProdList(list: List<Prodlist>) {
        prodList = list
        notifyDataSetChanged()
    }

    /**
     * Redraws only position 1, which is the product row whenever the product section is present.
     */
    fun updateSelectedIndex(index: Int) {
        selectedIndex = index
        notifyItemChanged(1)
    }

    fun setPaymentMethods(list: List<PaymentMethod>) {
        paymentMethods = list
        notifyDataSetChanged()
    }

    /**
     * Examples: 3 products and 2 payment methods give 2 + 1 = 3 rows; no products and 2 methods
     * give 1 row.
     */
    override fun getItemCount(): Int {
        return getProdSectionCount() + getPaymentSectionCount()
    }

    /**
     * Positions 0 and 1 map to header and product only when products exist; every other position
     * is the payment row, so with no products position 0 becomes the payment row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && getProdSectionCount() != 0) {
            TYPE_HEADER
        } else if (position == 1 && getProdSectionCount() != 0) {
            TYPE_PRODUCT
        } else {
            TYPE_PAYMENT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Low hex digit means a header row; inside this branch only TYPE_HEADER is handled and any
        // other value throws.
        if ((viewType and 0x0000000f) != 0) {
            val headHolder = holder as HeadFootTagHolder
            when (viewType) {
                TYPE_HEADER -> headHolder.bindTag(
                    ResourceUtils.loadString(R.string.all_incompany),
                    true
                )

                else -> throw IllegalArgumentException("no found type: $viewType")
            }
        } else if ((viewType and 0x000000f0) != 0) {
            (holder as ProdListViewHolder).bind(
                prodList,
                object : ProdListViewHolder.OnItemClickListener {
                    // The selected index is stored before the listener is told, and the product
                    // row is then rebound through its current adapter position so the holder
                    // receives the new value.
                    override fun onItemSelected(position: Int) {
                        LogUtils.d(position)
                        selectedIndex = position
                        listener.onProdSelected(selectedIndex)
                        notifyItemChanged(holder.adapterPosition)
                    }
                },
                selectedIndex
            )
        } else if ((viewType and 0x00000f00) != 0) {
            (holder as PaymentMethodViewHolder).bindPayments(paymentMethods, object : Callback3<PaymentMethod> {
                override fun onCallback(method: PaymentMethod): Int {
                    val callAccount = TextrApplication.getInstance().userSessionManager.currentUser
                    // A method flagged needSetPhone is held back while the current user has no
                    // phone; the method is passed to SetPhoneActivity under the key paymentMethod
                    // instead of being opened.
                    if (method.needSetPhone && TextUtils.isEmpty(callAccount.phone)) {
                        val bundle = Bundle()
                        bundle.putParcelable("paymentMethod", method)
                        SetPhoneActivity.start(this@CheckoutAdapter.activity, bundle)
                    } else {
                        // CreditCard and GooglePay go through LinkOpener, whose callback opens the
                        // URL in WebViewActivity with the method title; every other type goes to
                        // UrlOpener.
                        if (method.type == "CreditCard" || method.type == "GooglePay") {
                            LinkOpener.open(this@CheckoutAdapter.activity, method.title, Uri.parse(method.url), object : LinkOpener.LinkOpenCallback {
                                override fun onLinkOpen(hostActivity: BaseActivity, linkUri: Uri) {
                                    WebViewActivity.start(this@CheckoutAdapter.activity, method.url, method.title)
                                }
                            })
                        } else {
                            UrlOpener.openUrl(this@CheckoutAdapter.activity, method.url, method.title, "")
                        }
                    }
                    // Returns 0 whichever branch ran.
                    return 0
                }
            })
        } else {
            throw IllegalArgumentException("no found viewType: $viewType")
        }
    }

    /**
     * Uses the same digit masks as onBindViewHolder, so a new view type needs a matching branch in
     * both methods.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: BaseViewHolder
        if ((viewType and 0x0000000f) != 0) {
            holder = HeadFootTagHolder.create(this.activity)
        } else if ((viewType and 0x000000f0) != 0) {
            holder = ProdListViewHolder.create(this.activity)
        } else if ((viewType and 0x00000f00) != 0) {
            holder = PaymentMethodViewHolder.create(this.activity)
        } else {
            throw IllegalArgumentException("no found viewType: $viewType")
        }
        return holder
    }

    interface OnProdSelectListener {
        fun onProdSelected(index: Int)
    }
}
