package app.repository

import android.content.Intent
import app.network.ApiRepository
import app.view.TeamProvider
import com.bribeza.bean.TeamInfo
import com.bribeza.bean.TeamListVO
import com.bribeza.bean.TeamVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.MultipartBody

class TeamRepository: TeamProvider {
    override fun getHttpDomain(): ApiRepository {
        return super.getHttpDomain()
    }

    override fun getMyTeam(): Observable<TeamVO> {
        return getHttpDomain().currentTeam
    }

    override fun getTeamInfo(name: String, teamId: String): Observable<TeamInfo> {
        return getHttpDomain().getTeamInfo(name, teamId)
    }

    override fun updateTeamWithParts(name: String, teamId: String, parts: List<MultipartBody.Part>): Observable<TeamInfo> {
        return getHttpDomain().updateTeam(name,teamId,parts)
    }

    override fun getTeam(teamId: String): Observable<TeamVO> {
        return getHttpDomain().switchTeamById(teamId)
    }


    override fun getTeamList(): Observable<TeamListVO> {
        //从本地读取得到myTeamId判断属于哪个队伍
        return getHttpDomain().teamList
            .map {
                // Read as each team list arrives, so a team switch made after subscribing is
                // reflected.
                val myTeamId = TextrApplication.getInstance().userSessionManager.currentUser.teamId
                // myTeamIndex is set to the first team whose id equals the current user's. With no
                // match it stays as the server sent it.
                for (i in 0..it.list.size-1){
                    val teamId = it.list[i].teamId
                    if (teamId==myTeamId){
                        it.myTeamIndex = i
                        break
                    }
                }
                it
            }
    }

    override fun getBalance(): Observable<String> {
        return getHttpDomain().balance
            .map {
                // The balance string is reformatted to four decimal places before it is emitted.
                FormatUtils.formatFourDecimalsFromString(it)
            }
    }

    override fun getShareIntent(): Observable<Intent> {
        // Emits exactly one share intent and then completes.
        return Observable.create (object :ObservableOnSubscribe<Intent>{
            override fun subscribe(e: ObservableEmitter<Intent>) {
                val intent = DeviceUtils.buildFeedbackIntent()
                var msg = ""
                intent.putExtra(Intent.EXTRA_TEXT, msg)
                e.onNext(intent)
                e.onComplete()
            }
        })
    }

    override fun isTeamEnabled(): Observable<Boolean> {
        return getHttpDomain().syncTeam()
    }
}
