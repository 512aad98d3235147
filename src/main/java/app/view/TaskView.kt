/*
 * A presenter holding this contract passes each method one reply object (TaskVO, UpdateTaskVO or
 * SubTaskListVO) for the screen to render.
 */
package app.view

import com.bribeza.bean.SubTaskListVO
import com.bribeza.bean.TaskVO
import com.bribeza.bean.UpdateTaskVO

import app.base.MvpView

/**
 * View contract of a single group-SMS task: its details, the result of a status change and the
 * sub-task progress.
 */
interface TaskView : MvpView {
    fun showTask(task: TaskVO)
    fun showUpdatedTask(result: UpdateTaskVO)
    fun showSubTasks(list: SubTaskListVO)
}
