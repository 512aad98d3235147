/*
 * View contract that receives a loaded SubTaskListVO to display.
 */
package app.view

import com.bribeza.bean.SubTaskListVO

import app.base.MvpView

interface SubTaskView: MvpView {
    fun showSubTasks(list: SubTaskListVO)
}
