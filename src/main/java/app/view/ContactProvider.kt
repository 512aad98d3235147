/*
 * Declares a paged contact fetch filtered by tag id and keyword, the tag list and a sort of a
 * contact list, all as Observables; getHttpDomain returns ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.TagListVO
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface ContactProvider : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getContacts(nextPage: String, tagId: String, keyword: String): Observable<ContactListVO>
    fun getTagList(): Observable<TagListVO>
    fun sortContactList(list: MutableList<ContactItem>): Observable<MutableList<ContactItem>>
}
