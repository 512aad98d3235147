/*
 * Helpers that let team tests enter an account through TestServer's emailed-code path, then hold
 * the test until the app's config stream gives its first value. signUp and logIn share one path
 * and differ only in the code type passed on. currentTeamId reads the team of whichever user the
 * session manager holds at the time of the call. RecordingTeamView is handed to team code as its
 * TeamView so a test can assert on the last values it was shown.
 */
package com.bribeza.teams

import android.text.SpannableString
import app.view.TeamView
import com.bribeza.bean.TeamInfo
import com.bribeza.bean.TeamListVO
import com.bribeza.TestServer
import com.bribeza.bean.TeamVO
import com.bribeza.init.TextrApplication

/** Accounts made through the app's own sign-up calls, and a team view that records what it is shown. */
object TeamTestSupport {
    val app: TextrApplication get() = TextrApplication.app

    /** Signs up (code type 2) or logs in (type 1) with an emailed code, as the login screen does, and runs the handshake (role). */
    fun signUp(email: String) = enter(email, 2)

    fun logIn(email: String) = enter(email, 1)

    private fun enter(email: String, type: Int) {
        TestServer.enterWithEmailCode(email, type)
        // blockingFirst holds the caller until the first emission, so enter returns only after
        // this call has finished; an error in that stream is thrown from here into the test.
        app.domain.getFirebaseConfig().blockingFirst()
    }

    /** TestServer.idleUntil (up to 5 s). */
    fun idleUntil(condition: () -> Boolean): Boolean = TestServer.idleUntil { condition() }

    fun currentTeamId(): String = app.userSessionManager.currentUser.teamId

    /**
     * Each field keeps only the latest value its callback received and stays null until that
     * callback runs; text, empty, keyboard and loading calls are dropped.
     */
    class RecordingTeamView : TeamView {
        var teamList: TeamListVO? = null
        var teamInfo: TeamInfo? = null
        var team: TeamVO? = null
        var enabledState: Boolean? = null
        var progress: Boolean? = null
        var error: Throwable? = null

        override fun showTeamList(info: TeamListVO) { teamList = info }
        override fun showTeamInfo(info: TeamInfo) { teamInfo = info }
        override fun showTeam(response: TeamVO) { team = response }
        override fun setEnabledState(isEnabled: Boolean) { enabledState = isEnabled }
        override fun showText(string: SpannableString) {}
        override fun showEmpty(visible: Boolean) {}
        override fun hideKeyboard() {}
        override fun showProgress(show: Boolean) { progress = show }
        override fun showLoading() {}
        override fun onError(throwable: Throwable) { error = throwable }
        override fun hideLoading() {}
    }
}
