/*
 * Declares one callback, which receives a ListVO page of BillVO entries.
 */
package app.view

import app.base.MvpView
import com.bribeza.bean.BillVO
import com.bribeza.bean.ListVO

/**
 * The billing history screen as BillListPresenter drives it: one page of bills at a time.
 */
interface BillView : MvpView {
    fun showBillingData(result: ListVO<BillVO>)
}
