/*
 * Declares the team, balance, share and enablement calls as RxJava Observables, and every
 * implementer must supply them. Only getHttpDomain has a default body, which returns
 * ServiceProvider's repository. updateTeamWithParts takes its payload as OkHttp multipart parts
 * alongside name and teamId.
 */
package app.view

import android.content.Intent
import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.TeamInfo
import com.bribeza.bean.TeamListVO
import com.bribeza.bean.TeamVO
import io.reactivex.Observable
import okhttp3.MultipartBody

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface TeamProvider : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getMyTeam(): Observable<TeamVO>
    fun getTeamInfo(name: String, teamId: String): Observable<TeamInfo>
    fun updateTeamWithParts(name: String, teamId: String, parts: List<MultipartBody.Part>): Observable<TeamInfo>
    fun getTeam(teamId: String): Observable<TeamVO>
    fun getTeamList(): Observable<TeamListVO>
    fun getBalance(): Observable<String>
    fun getShareIntent(): Observable<Intent>
    fun isTeamEnabled(): Observable<Boolean>
}
