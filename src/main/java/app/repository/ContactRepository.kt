package app.repository

import com.bribeza.bean.ContactItem
import com.bribeza.bean.RecordInfoVO
import com.bribeza.init.TextrApplication

import app.account.ContactEntry
import app.view.ContactApi

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

class ContactRepository: ContactApi {

    /**
     * 获取联系人
     */
    override fun getContact(id:String): Observable<ContactItem> {
        // Delegates straight to the HTTP domain with no local lookup.
        return getHttpDomain().getContact(id)
    }

    /**
     * 根据号码查询联系人记录
     */
    override fun queryContacts(data: RecordInfoVO): Observable<List<ContactEntry>> {
        // Reads the local call recordings with this dial code and number, and emits them as one list.
        return Observable.create(ObservableOnSubscribe<List<ContactEntry>> { emitter ->
            val entries = TextrApplication.app.recordDaoManager.findRecordsByNumber(data.telCode, data.nummber)
            emitter.onNext(entries)
        })
    }
}
