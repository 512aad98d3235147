/*
 * Declares paged fetches, each an Observable, of calls, subscriptions and messages by date and
 * nextPage, and of contacts by nextPage alone, plus a subscribe call. getHttpDomain returns
 * ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.CallListVO
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.SmsListVO
import com.bribeza.bean.SubscribeVO
import com.bribeza.bean.Subscription
import com.bribeza.bean.SubscriptionListVO
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface CallService : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getCalls(date: String, nextPage: String): Observable<CallListVO>
    fun getSubscriptions(date: String, nextPage: String): Observable<SubscriptionListVO>
    fun getSms(date: String, nextPage: String): Observable<SmsListVO>
    fun subscribe(subscription: Subscription): Observable<SubscribeVO>
    fun getContacts(nextPage: String): Observable<ContactListVO>
}
