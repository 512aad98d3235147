/*
 * Declares two callbacks that each receive a RateVO, one after the check and one for display, and
 * one for the TaskIdVO of a created task.
 */
package app.view

import com.bribeza.bean.RateVO
import com.bribeza.bean.TaskIdVO

import app.base.MvpView

/**
 * View contract of the group-SMS editor: the rate of the chosen recipients (checked for invalid
 * numbers first), the rate shown once they are valid, and the created task.
 */
interface SendMessageGroupView : MvpView {
    fun onRateChecked(rate: RateVO)
    fun showRate(rate: RateVO)
    fun onTaskCreated(result: TaskIdVO)
}
