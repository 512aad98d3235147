/*
 * Declares the two results a presenter hands back: the area code tree and the subscribable
 * numbers.
 */
package app.view

import app.base.MvpView
import com.bribeza.bean.AreaCodeTreeVO
import com.bribeza.bean.CanSubscribeNumVO

/**
 * The number search screen as AreaCodePresenter drives it: the area code tree, then the numbers
 * available in the chosen area.
 */
interface AreaCodeView : MvpView {
    fun showAreaCodeTree(result: AreaCodeTreeVO)
    fun showNumberList(result: CanSubscribeNumVO)
}
