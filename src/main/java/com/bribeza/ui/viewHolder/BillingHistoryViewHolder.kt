package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseViewHolder
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.BillVO
import com.bribeza.utils.CountryUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils

class BillingHistoryViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    fun bindBill(bill: BillVO) {
        LogUtils.w(bill)
        rootView.findViewById<TextView>(R.id.time).text = FormatUtils.utcToLocalString(bill.createTime)

        if(bill.charge.startsWith("-")){
            rootView.findViewById<TextView>(R.id.change).setTextColor(ResourceUtils.loadColor(R.color.dark))
            rootView.findViewById<TextView>(R.id.change).text = "-$"+ FormatUtils.formatFourDecimalsFromString(bill.charge).substring(1)
        } else if(bill.charge == "0") {
            rootView.findViewById<TextView>(R.id.change).setTextColor(ResourceUtils.loadColor(R.color.dark))
            rootView.findViewById<TextView>(R.id.change).text = "$0.0000"
        }else{
            rootView.findViewById<TextView>(R.id.change).setTextColor(ResourceUtils.loadColor(R.color.green))
            rootView.findViewById<TextView>(R.id.change).text = "+$"+
                    (if(bill.charge.startsWith("+")) FormatUtils.formatFourDecimalsFromString(bill.charge.substring(1)) else FormatUtils.formatFourDecimalsFromString(bill.charge))
        }

        val balance = FormatUtils.formatFourDecimalsFromString(bill.afterBalance)
        var balanceStr = StringBuffer(ResourceUtils.loadString(R.string.label_balance))
        balanceStr.append(":")
        balanceStr.append("\n")
        if(balance.startsWith("-")){
            balanceStr.append("-$")
            balanceStr.append(balance.substring(1))
        } else{
            balanceStr.append("$")
            balanceStr.append(balance)
        }
        rootView.findViewById<TextView>(R.id.balance).text = balanceStr.toString()

        when(bill.type){
            1->{
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.label_top_up)
                rootView.findViewById<ImageView>(R.id.tagIcon).visibility = View.GONE

                var detailST = StringBuffer(ResourceUtils.loadString(R.string.label_payment))
                detailST.append(": $")
                detailST.append(FormatUtils.formatTwoDecimalsFromString(bill.options.amount))
                detailST.append("\n")
                if(bill.options.gift>0){
                    detailST.append(ResourceUtils.loadString(R.string.label_gift))
                    detailST.append(": $")
                    detailST.append(FormatUtils.formatTwoDecimals(bill.options.gift))
                    detailST.append("\n")
                }
                var payType = when(bill.options.purchaseMethod) {
                    "alipay"-> ResourceUtils.loadString(R.string.label_alipay)
                    "crypto"-> ResourceUtils.loadString(R.string.label_crypto_payment)
                    "googlewallet"-> ResourceUtils.loadString(R.string.label_google_wallet)
                    "paypal"-> ResourceUtils.loadString(R.string.label_paypal)
                    "GooglePay"-> ResourceUtils.loadString(R.string.label_google_pay)
                    "appleid"-> ResourceUtils.loadString(R.string.label_apple_wallet)
                    "UnionPay"-> ResourceUtils.loadString(R.string.label_up_pay)
                    "ETH"-> ResourceUtils.loadString(R.string.label_eth)
                    "TUSD"-> ResourceUtils.loadString(R.string.label_tusd)
                    "USDC"-> ResourceUtils.loadString(R.string.label_usdc)
                    "USDT"-> ResourceUtils.loadString(R.string.label_usdt)
                    "wechatpay" -> ResourceUtils.loadString(R.string.label_wechat_pay)
                    "ApplePay" -> ResourceUtils.loadString(R.string.label_apple_pay)
                    "CreditCard" -> ResourceUtils.loadString(R.string.label_credit_card)
                    else -> bill.options.purchaseMethod
                }
                // The template marks the payment method's place with "$$@$$"
                detailST.append((ResourceUtils.loadString(R.string.label_by_s)).replace("\$\$@\$\$", payType))

                rootView.findViewById<TextView>(R.id.detail).text = detailST
            }
            2->{
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.label_bouns)
                rootView.findViewById<ImageView>(R.id.tagIcon).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.detail).text = ""
            }
            3->{
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.label_text_f_u)
                rootView.findViewById<ImageView>(R.id.tagIcon).visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.tagIcon).setImageDrawable(ResourceUtils.loadDrawable(if(bill.options.direction=="in") R.mipmap.ic_sms_in else R.mipmap.ic_sms_out))

                var detailST = StringBuffer(ResourceUtils.loadString(R.string.label_from_u)).append(bill.options.from).append("\n")
                        .append(ResourceUtils.loadString(R.string.label_to_u)).append(bill.options.to).append("\n")
                        .append(ResourceUtils.loadString(R.string.label_duration)).append(":").append(FormatUtils.formatDurationHoursMinutes(bill.options.duration*1000))
                rootView.findViewById<TextView>(R.id.detail).text = detailST
            }
            4->{
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.label_mms_f_u)
                rootView.findViewById<ImageView>(R.id.tagIcon).visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.tagIcon).setImageDrawable(ResourceUtils.loadDrawable(if(bill.options.direction=="in") R.mipmap.ic_mms_in else R.mipmap.ic_mms_out))

                var detailST = StringBuffer(ResourceUtils.loadString(R.string.label_from_u)).append(bill.options.from).append("\n")
                        .append(ResourceUtils.loadString(R.string.label_to_u)).append(bill.options.to)

                rootView.findViewById<TextView>(R.id.detail).text = detailST
            }
            5->{
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.label_buy_number)
                rootView.findViewById<ImageView>(R.id.tagIcon).visibility = View.GONE

                var countryStr = if(bill.options.countryCode == "TollFree") ResourceUtils.loadString(R.string.label_toll_number) else CountryUtils.findCountryByShortName(bill.options.countryCode).name
                var detailST = StringBuffer(countryStr).append(" ")
                        .append(ResourceUtils.loadString(R.string.label_type)).append(":")
                        .append(bill.options.number).append("\n")

                when(bill.options.type){
                    1->{
                        detailST.append(ResourceUtils.loadString(R.string.label_free_trial))
                    }
                    2->{
                        detailST.append(ResourceUtils.loadString(R.string.label_limited_time))
                    }
                    3->{
                        detailST.append(ResourceUtils.loadString(R.string.label_regular))
                    }
                }
                rootView.findViewById<TextView>(R.id.detail).text = detailST
            }
            6->{
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.label_group_f_u)
                rootView.findViewById<ImageView>(R.id.tagIcon).visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.tagIcon).setImageDrawable(ResourceUtils.loadDrawable(if(bill.options.direction=="in") R.mipmap.ic_mms_in else R.mipmap.ic_mms_out))

                var detailST = StringBuffer(ResourceUtils.loadString(R.string.label_from_u)).append(bill.options.from).append("\n")
                        .append(ResourceUtils.loadString(R.string.label_to_u)).append(bill.options.count).append(" ").append(ResourceUtils.loadString(R.string.label_people)).append(",")
                        .append(ResourceUtils.loadString(R.string.label_success).replace("\$\$@\$\$", bill.options.successCount))
                rootView.findViewById<TextView>(R.id.detail).text = detailST
            }
            7->{
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.label_ieerror)
                rootView.findViewById<ImageView>(R.id.tagIcon).visibility = View.GONE
                var detailST = StringBuffer()
                when(bill.options.type){
                    1->{
                        detailST.append(ResourceUtils.loadString(R.string.label_expand_number))
                    }
                    2->{
                        detailST.append(ResourceUtils.loadString(R.string.label_sim_card_return))
                    }
                }
                detailST.append(" : ").append(bill.options.text)
                rootView.findViewById<TextView>(R.id.detail).text = detailST
            }
        }
    }

    companion object {
        fun create(activity: BaseActivity): BillingHistoryViewHolder {
            val inflater = LayoutInflater.from(activity)
            val root = inflater.inflate(R.layout.list_item_billing_history, null)
            return BillingHistoryViewHolder(activity, root)
        }
    }
}
