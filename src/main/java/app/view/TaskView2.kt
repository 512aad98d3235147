/*
 * View contract that shows a TaskListVO2 and checks a TaskListVO, both returning Boolean; the
 * check declares ParseException.
 */
package app.view

import com.bribeza.bean.TaskListVO
import com.bribeza.bean.TaskListVO2

import java.text.ParseException

import app.base.MvpView

interface TaskView2:MvpView {
    fun showTaskList(it: TaskListVO2):Boolean
    @Throws(ParseException::class)
    fun checkTasks(it:TaskListVO):Boolean
}
