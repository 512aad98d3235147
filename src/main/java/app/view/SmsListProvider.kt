/*
 * Declares the chat list, a search by query and the message list, each an Observable of SmsVOList;
 * getHttpDomain returns ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.SmsVOList
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface SmsListProvider : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getChatList(): Observable<SmsVOList>
    fun searchSmsList(q: String): Observable<SmsVOList>
    fun getSmsList(): Observable<SmsVOList>
}
