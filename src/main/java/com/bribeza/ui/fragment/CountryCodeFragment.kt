/*
 * Shows a searchable country list: the presenter is built from the tel-code list kept in the
 * fragment's arguments, loads every country on init, and searches as the field changes. Both of
 * the presenter's answers replace the adapter's rows.
 */
package com.bribeza.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import adapter.CountryListAdapter
import adapters.SimpleTextWatcher
import app.base.BaseMvpFragment
import app.view.CountryListView
import com.bribeza.R
import com.bribeza.bean.CountryInfo
import com.bribeza.mvpframework.presenter.CountryListPresenter
import com.bribeza.utils.FormatUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.WrapContentLinearLayoutManager

/**
 * The country list of SelectCountryActivity, limited to the given tel codes ("all" for every
 * country). A tap stores the country as the selected one and closes the screen. The codes travel
 * in the arguments, so the system can recreate the fragment.
 */
class CountryCodeFragment() : BaseMvpFragment<CountryListPresenter>(),
    CountryListView {

    /**
     * This constructor only fills the arguments bundle. On recreation the system uses the
     * no-argument constructor, and createPresenter reads the list back under the same key.
     */
    constructor(telCodes: ArrayList<String>) : this() {
        arguments = Bundle().apply { putStringArrayList("-tel_code_list-", telCodes) }
    }

    private lateinit var adapter: CountryListAdapter

    override fun getLayoutId(): Int = R.layout.fragment_country_code

    /**
     * requireArguments and the !! make creation throw when the fragment was made without the
     * bundle the secondary constructor writes.
     */
    override fun createPresenter(): CountryListPresenter =
        CountryListPresenter(getBaseActivity(), requireArguments().getStringArrayList("-tel_code_list-")!!).also { it.attachView(this) }

    override fun initView() {
        super.initView()
        adapter = CountryListAdapter(getBaseActivity(), true)
        getRootView().findViewById<MyRecyclerView>(R.id.recyclerView).let {
            it.layoutManager = WrapContentLinearLayoutManager(getBaseActivity())
            it.adapter = adapter
        }
        getRootView().findViewById<EditText>(R.id.searchCode).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                val text = editable.toString()
                // An empty field goes back to the full list instead of searching for an empty
                // string.
                if (FormatUtils.isEmpty(text)) getPresenter()?.loadAllCountries() else getPresenter()?.searchCountries(text)
            }
        })
    }

    override fun initData() {}

    override fun onInit() {
        super.onInit()
        getPresenter()?.loadAllCountries()
    }

    override fun showCountries(list: List<CountryInfo>) {
        adapter.setCountries(list)
    }

    override fun showFiltered(list: List<CountryInfo>) {
        adapter.setCountries(list)
    }
}
