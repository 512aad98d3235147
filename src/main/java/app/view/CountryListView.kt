/*
 * Declares two callbacks: one for the full country list and one for search matches.
 */
package app.view

import app.base.MvpView
import com.bribeza.bean.CountryInfo

/**
 * The country picker as CountryListPresenter drives it: the whole list, or the matches of a
 * search.
 */
interface CountryListView : MvpView {
    fun showCountries(list: List<CountryInfo>)
    fun showFiltered(list: List<CountryInfo>)
}
