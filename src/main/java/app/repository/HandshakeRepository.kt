/*
 * Wraps the remote handshake and token calls for RateProvider. handshake turns server flags into
 * typed exceptions, so subscribers receive them through onError. checkVerification and
 * registerTokens pass their results through as they are.
 */
package app.repository

import app.exception.ForceLogoutException
import app.exception.UpgradeRequiredException
import io.reactivex.android.schedulers.AndroidSchedulers
import app.view.RateProvider
import com.bribeza.R
import com.bribeza.bean.HandShakingVO
import com.bribeza.bean.VerificationVO
import io.reactivex.Observable

class HandshakeRepository : RateProvider {

    override fun handshake(
    ): Observable<HandShakingVO> {
        return getHttpDomain().getFirebaseConfig()
            .flatMap { handShakingVO ->
                if (handShakingVO.needforceupgrade == "yes") {
                    throw UpgradeRequiredException(
                        R.string.error_upgrade_required,
                        handShakingVO.upgradelink
                    )
                }
                else if (handShakingVO.needforcelogout == "yes") {
                    throw ForceLogoutException(R.string.error_force_logout)
                }
                else {
                    Observable.just(handShakingVO)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {  }
    }

    override fun checkVerification(): Observable<VerificationVO> {
        return getHttpDomain().checkStatus()
    }

    override fun registerTokens(
        firebaseToken: String,
        umToken: String,
        gtToken: String
    ): Observable<VerificationVO> {
        return getHttpDomain().verifyTokens(firebaseToken, umToken, gtToken)
    }


}
