/*
 * View contract for team screens: it receives a team list, team info or a single team, and toggles
 * enabled, empty, progress and keyboard states, plus styled text.
 */
package app.view

import android.text.SpannableString

import com.bribeza.bean.TeamInfo
import com.bribeza.bean.TeamListVO
import com.bribeza.bean.TeamVO

import app.base.MvpView

interface TeamView : MvpView {
    fun showTeamList(info: TeamListVO)
    fun showTeamInfo(info: TeamInfo)
    fun showTeam(response: TeamVO)
    fun setEnabledState(isEnabled: Boolean)
    fun showText(string: SpannableString)
    fun showEmpty(visible: Boolean)
    fun hideKeyboard()
    fun showProgress(show:Boolean)
}
