/*
 * Loads or searches the country list from CountryRepository and narrows it to the telephone codes
 * given at construction. It then hands the list to the attached view; errors are only logged.
 */
package com.bribeza.mvpframework.presenter

import com.bribeza.base.BaseActivity
import com.bribeza.bean.CountryInfo
import app.view.CountryListView
import app.log.Logger as AppLog
import app.base.BasePresenter
import app.repository.CountryRepository
import java.util.ArrayList

class CountryListPresenter(activity: BaseActivity, private val telCodes: ArrayList<String>) : BasePresenter<CountryListView>(activity) {

    private val countryModel = CountryRepository()

    fun loadAllCountries() {
        if (!isViewAttached()) return
        // A single entry of "all" turns filtering off. Any other list, including an empty one,
        // keeps only countries whose telCode it contains, so an empty list yields no countries.
        val isAll = telCodes.size == 1 && telCodes[0] == "all"
        activity.subscribeDefault("getAllCountryList", countryModel.getCountries(isAll).map { list ->
            if (isAll) list else {
                val filtered = mutableListOf<CountryInfo>()
                // Kept countries stay in the repository's order, not in the order of telCodes.
                for (info in list) if (telCodes.contains(info.telCode)) filtered.add(info)
                filtered
            }
        }, { view?.showCountries(it) }, { AppLog.exception(it) })
    }

    fun searchCountries(query: String) {
        if (!isViewAttached()) return
        val isAll = telCodes.size == 1 && telCodes[0] == "all"
        activity.subscribeDefault("selectCountryList", countryModel.searchCountries(query).map { list ->
            if (isAll) list else {
                val filtered = mutableListOf<CountryInfo>()
                for (info in list) if (telCodes.contains(info.telCode)) filtered.add(info)
                filtered
            }
        }, { view?.showFiltered(it) }, { AppLog.exception(it) })
    }
}
