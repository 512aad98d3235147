/*
 * Supplies a fixed title header for CountryPopupWindow: getContentView inflates the layout, sets
 * the choose-country title and stores the view in mView. setOnConfirmClickListener attaches to the
 * done button in that view, so it must be called after getContentView or the lateinit mView
 * throws.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

// Keyboard handling, text watching and search text use the interface defaults
class TitleHeaderStrategy(private val mActivity: BaseActivity) : CountryPopupWindow.SearchBarListener {

	private lateinit var mView: View

	override fun getContentView(): View {
		mView = LayoutInflater.from(mActivity).inflate(R.layout.popup_header_title, null)
		mView.findViewById<TextView>(R.id.titleText).text = ResourceUtils.loadString(R.string.choose_country_title)
		return mView
	}

	override fun setOnConfirmClickListener(listener: View.OnClickListener) {
		mView.findViewById<MyTextView>(R.id.done).setOnClickListener(listener)
	}
}
