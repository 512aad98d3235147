/*
 * Declares callbacks for two ContactItem results, the recordings as ContactEntry items, and a
 * progress refresh that carries no data.
 */
package app.view

import app.account.ContactEntry
import app.base.MvpView
import com.bribeza.bean.ContactItem

/**
 * Contract for the recordings of one number (PersonalRecordingListActivity).
 */
interface RecordingView : MvpView {
    fun showContact(result: ContactItem)
    fun showContactInfo(result: ContactItem)
    fun showRecordings(result: List<ContactEntry>)
    fun updateProgress()
}
