/*
 * Declares a contact fetch by id and a contact query driven by a RecordInfoVO, both as
 * Observables; getHttpDomain returns ServiceProvider's repository.
 */
package app.view

import app.account.ContactEntry
import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.ContactItem
import com.bribeza.bean.RecordInfoVO
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface ContactApi : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getContact(id:String): Observable<ContactItem>
    fun queryContacts(data: RecordInfoVO): Observable<List<ContactEntry>>
}
