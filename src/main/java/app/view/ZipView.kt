/*
 * View contract for title, progress text, file name, count, loading state, ZipVO result and
 * finishing.
 */
package app.view

import com.bribeza.bean.ZipVO

import app.base.MvpView

interface ZipView: MvpView {
    fun showTitle(tag:String)
    fun showProgressText(text: String,state:Int)
    fun showFileName(text: String)
    fun showCount(total:Int)
    fun setLoadingState(enabled: Boolean)
    fun showZip(it: ZipVO)
    fun finishView()
}
