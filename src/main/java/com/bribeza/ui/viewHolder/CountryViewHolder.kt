/*
 * Shows one country row in a picker: the name, the flag, an optional separate dial code, and a
 * selected-state mark when the row matches the caller's stored short name. Tapping the row saves
 * that country as the user's choice in UserSettingsPrefs. It then puts a copy at the head of the
 * cached country list and notifies the CountrySelectListener. bind must run before the row can be
 * tapped, because bind installs the click handler.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.base.BaseViewHolder
import app.message.UserSettingsPrefs
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.CountryInfo
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class CountryViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {

    fun bind(
            info: CountryInfo, mySelectedCountryShortName: String,
            countryListener: CountrySelectListener,
            fillTelCode: Boolean
    ) {
        // When fillTelCode is true, the code goes in the separate telCode view, so the main text
        // holds only the name. Otherwise the code is appended to the name, as in "Chile (+56)".
        if (fillTelCode) {
            itemView.findViewById<MyTextView>(R.id.text).setText(info.name.toString())
        } else {
            itemView.findViewById<MyTextView>(R.id.text).setText(info.name + " (+" + info.telCode + ")")
        }
        itemView.findViewById<MyTextView>(R.id.text).setOnClickListener { view ->
            onCountryClick(info, countryListener, view)
        }


        val drawable = ResourceUtils.loadDrawable(info.nationalFlagRes)
        itemView.findViewById<SuperTextView>(R.id.countryFlag).setDrawable(drawable)

        if (info.shortName == mySelectedCountryShortName) {
            rootView.findViewById<MyTextView>(R.id.text).setShowState(true)
            // A negative padding pulls the state drawable to the left. The offset dimension
            // differs depending on whether the dial-code column is shown; for example, a 12px
            // dimension gives -12f.
            rootView.findViewById<MyTextView>(R.id.text).setDrawablePaddingLeft(

                -1 * (if (fillTelCode) ResourceUtils.getPixelSize(R.dimen.country_state_offset_with_code) else ResourceUtils.getPixelSize(R.dimen.country_state_offset)).toFloat()
            )
        } else {
            rootView.findViewById<MyTextView>(R.id.text).setShowState(false)
        }

        if (fillTelCode) {
            rootView.findViewById<TextView>(R.id.telCode).setVisibility(View.VISIBLE)
            rootView.findViewById<TextView>(R.id.telCode).setText("+" + info.telCode)
        } else {
            rootView.findViewById<TextView>(R.id.telCode).setVisibility(View.GONE)
        }
    }

    interface CountrySelectListener {
        fun onCountrySelected(info: CountryInfo, allowUpdateCache: Boolean)
    }

    companion object {
        private fun onCountryClick(info: CountryInfo, countryListener: CountrySelectListener, view: View) {
            val settingsInfo = UserSettingsPrefs.getUserSettingsInfo()
            settingsInfo.MY_SELECT_COUNTRY = info.shortName
            UserSettingsPrefs.saveUserSettingsInfo(settingsInfo)

            val allCountryList = TextrApplication.getApp().cacheDaoManager.getCountryList()

            val copy = CountryInfo.clone(info)
            // Only the value returned by CountryInfo.clone gets sortKey "*". The listener receives
            // info itself.
            copy.sortKey = "*"
            allCountryList.add(0, copy)
            // the copy at the head wins, so the selected country is listed first
            TextrApplication.getApp().cacheDaoManager.setCountryList(allCountryList.distinctBy { it.shortName } as MutableList<CountryInfo>)

            countryListener.onCountrySelected(info, true)
        }

        fun create(activity: BaseActivity): CountryViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_country, null)
            return CountryViewHolder(activity, itemView)
        }
    }
}
