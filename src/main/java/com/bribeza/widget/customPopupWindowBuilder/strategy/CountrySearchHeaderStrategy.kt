/*
 * Supplies a search header for CountryPopupWindow: getContentView inflates the layout and keeps it
 * in mView, and every other method looks up its child views there, so getContentView has to run
 * first or the lateinit access throws. The R.id.brief text is shown while the keyboard is up and
 * removed from layout when it hides.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.widget.MyTextView

class CountrySearchHeaderStrategy(
	private val mActivity: BaseActivity
) : CountryPopupWindow.SearchBarListener {
	private lateinit var mView: View

	override fun onKeyboardShown() {
		mView.findViewById<TextView>(R.id.brief)
			.setVisibility(View.VISIBLE)
	}

	override fun onKeyboardHidden() {
		mView.findViewById<TextView>(R.id.brief)
			.setVisibility(View.GONE)
	}

	override fun addTextWatcher(watch: TextWatcher) {
		mView.findViewById<EditText>(R.id.searchCode)
			.addTextChangedListener(watch)
	}

	override fun getContentView(): View {
		// Each call inflates a fresh view and replaces mView, so watchers and listeners added
		// earlier stay on the old view.
		mView = LayoutInflater.from(mActivity)
			.inflate(R.layout.popup_country_search_header, null)
		return mView
	}

	override fun setOnConfirmClickListener(listener: View.OnClickListener) {
		mView.findViewById<MyTextView>(R.id.done)
			.setOnClickListener(listener)
	}

	override fun getSearchText(): String {
		return mView.findViewById<EditText>(R.id.searchCode)
			.text.toString()
	}
}
