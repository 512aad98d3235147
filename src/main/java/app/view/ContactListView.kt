/*
 * Declares how contact results come back: a page of contacts, sorted ContactItem lists and tags.
 * showPermissionDenied has an empty default body, so implementers may leave it out.
 */
package app.view

import app.base.MvpView
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.TagListVO

/**
 * Contract ContactListPresenter2 drives on the contact screens: a page of contacts, the sorted
 * list, the contacts prepared for sending, the tag list, and a refused list (return code 100015).
 */
interface ContactListView : MvpView {
    fun showContactList(contactListVO: ContactListVO)
    fun showSortedContactItems(items: MutableList<ContactItem>)
    fun showSortedContacts(list: MutableList<ContactItem>)
    fun showTagList(tagListVO: TagListVO)
    fun showPermissionDenied() {}
}
