/*
 * Fills one phone-number row with a name line, an optional phone line, a one-character badge, a
 * suspended tag, an arrow and a free-trial notice. bindNumber sets the visibility of each of these
 * views on every call, so a reused row keeps none from its previous item. The from flag controls
 * the arrow and whether suspended numbers respond to taps. status, numberType and freeTrial choose
 * the styling, and taps are passed to the given Callback3. create inflates
 * list_item_select_number_v2 for the holder.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseViewHolder
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SelectNumberItem
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import adapters.Callback3

class SelectNumberViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    fun bindNumber(number: SelectNumberItem, from: Boolean, listener: Callback3<SelectNumberItem>) {
        LogUtils.w(number)
        // A name equal to telCode followed by number means the item has no separate name. For
        // example, telCode "1", number "5550100" and name "15550100" show "(+1) 5550100" with a
        // "#" badge and hide the phone line.
        if(number.name == number.telCode+number.number) {
            rootView.findViewById<TextView>(R.id.name).text = "(+" + number.telCode + ") " + number.number
            rootView.findViewById<TextView>(R.id.phone).visibility = View.GONE
            rootView.findViewById<MyTextView>(R.id.title).text = "#"
        }else{
            rootView.findViewById<TextView>(R.id.name).text = number.name
            rootView.findViewById<TextView>(R.id.phone).text = "(+" + number.telCode + ") " + number.number
            rootView.findViewById<TextView>(R.id.phone).visibility = View.VISIBLE
            // The badge is the name's first character in uppercase, or blank when
            // FormatUtils.isEmpty reports the name empty.
            if(!FormatUtils.isEmpty(number.name)) rootView.findViewById<MyTextView>(R.id.title).text = number.name.get(0).toString().uppercase()
            else rootView.findViewById<MyTextView>(R.id.title).text = ""
        }
        rootView.findViewById<ImageView>(R.id.arrow).visibility = if(from) View.VISIBLE else View.GONE
        // Suspended numbers only react to clicks when the arrow is shown
        rootView.findViewById<MyTextView>(R.id.face).setOnClickListener{
            // Only status 2 with from false is blocked. A number with status 3 still calls back
            // even when from is false.
            if(from||number.status!=2) listener.onCallback(number)
        }

        // Status 1 hides the tag and makes the face overlay fully transparent. Any other status
        // shows the tag and dims the overlay to 0.4 alpha.
        if(number.status==1) {
            rootView.findViewById<SuperTextView>(R.id.suspendedTag).visibility = View.GONE
            rootView.findViewById<MyTextView>(R.id.face).alpha = 0f
        }else{
            rootView.findViewById<SuperTextView>(R.id.suspendedTag).visibility = View.VISIBLE
            rootView.findViewById<MyTextView>(R.id.face).alpha = 0.4f
        }

        // Only the exact string "Landline" gets the light fill. Any other value, including an
        // unset one, gets the imgGrey fill.
        if(number.numberType=="Landline"){
            rootView.findViewById<MyTextView>(R.id.title).setSolid(ResourceUtils.loadColor(R.color.light))
            rootView.findViewById<MyTextView>(R.id.title).setStrokeColor(ResourceUtils.loadColor(R.color.grey))
            rootView.findViewById<MyTextView>(R.id.title).setTextColor(ResourceUtils.loadColor(R.color.imgGrey))
        }else {
            rootView.findViewById<MyTextView>(R.id.title).setSolid(ResourceUtils.loadColor(R.color.imgGrey))
            rootView.findViewById<MyTextView>(R.id.title).setStrokeColor(ResourceUtils.loadColor(R.color.imgGrey))
            rootView.findViewById<MyTextView>(R.id.title).setTextColor(ResourceUtils.loadColor(R.color.darkWhite))
        }

        // The notice appears only for free-trial numbers whose status is 1. Its "{value}"
        // placeholder takes days, so days 12 puts "12" in the text.
        if(number.freeTrial==1 && number.status==1) {
            rootView.findViewById<SuperTextView>(R.id.notice).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.notice).text = ResourceUtils.loadString(R.string.label_free_trial_for_19_days).replace("{value}",number.days.toString())
            rootView.findViewById<SuperTextView>(R.id.notice).setShowState(false)
            rootView.findViewById<SuperTextView>(R.id.notice).setPadding(ResourceUtils.getPixelSize(R.dimen.pxSix),0,ResourceUtils.getPixelSize(R.dimen.pxSix),0)
        } else rootView.findViewById<SuperTextView>(R.id.notice).visibility = View.GONE
    }

    companion object {
        /**
         * Inflates the row with no parent and wraps it in a new holder.
         */
        fun create(activity: BaseActivity): SelectNumberViewHolder {
            val inflater = LayoutInflater.from(activity)
            val root = inflater.inflate(R.layout.list_item_select_number_v2, null)
            return SelectNumberViewHolder(activity, root)
        }
    }
}
