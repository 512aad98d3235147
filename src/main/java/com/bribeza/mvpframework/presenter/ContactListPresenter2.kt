/*
 * Drives a contact-list screen, using ContactRepository2 for paged contacts, sorting and tags, and
 * reshapes selected contacts locally before they are shown. Paging state is the single nextPage
 * cursor. loadContacts and loadGroupContacts both read it when their request is subscribed and
 * overwrite it from each successful response, so the two loaders move one shared position.
 * prepareContacts prunes and cross-deduplicates numbers on an io thread and posts the result to
 * showSortedContacts. Most results and errors go to the view held by BasePresenter, typed as any
 * ContactListView Q.
 */
package com.bribeza.mvpframework.presenter

import android.annotation.SuppressLint
import app.base.BasePresenter
import app.message.UserSettingsPrefs
import app.repository.ContactRepository2
import app.view.ContactListView
import io.reactivex.android.schedulers.AndroidSchedulers
import com.blankj.utilcode.util.LogUtils
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagListVO
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.LoadingProgressDialog
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import exception.ApiException

open class ContactListPresenter2<Q : ContactListView>(activity: BaseActivity) :
    BasePresenter<Q>(activity) {
    private val repository = ContactRepository2()
    /**
     * Cursor for the next page: it is emptied to restart from the first page, and hasNextPage
     * reports false while it is empty.
     */
    private var nextPage = ""

    fun hasNextPage(): Boolean {
        return !StringUtils.isEmpty(nextPage)
    }

    fun loadContacts(appendItems: Boolean, tagId: String, keyword: String) {
        view?.showLoading()
        // The cursor is reset and read inside Observable.create, so both happen at subscription
        // time; the flatMap parameter shadows the field with that captured value.
        activity.subscribeDefault("getContactList", 
            Observable.create<String>({ emitter ->
                if (!appendItems) {
                    nextPage = ""
                }
                emitter.onNext(nextPage)
            }).flatMap { nextPage ->
                LogUtils.d(nextPage)
                repository.getContacts(nextPage, tagId, keyword)
            },
            { data: ContactListVO -> this.onContactListSuccess(data) },
            { e: Throwable -> this.onContactListError(e) },
            100015)
    }

    private fun onContactListSuccess(contactListVO: ContactListVO) {
        view?.hideLoading()
        // Overwrites the shared cursor; a null nextPage throws through !!, so only an empty string
        // makes hasNextPage false.
        nextPage = contactListVO.nextPage!!
        view?.showContactList(contactListVO)
    }

    private fun onContactListError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
        if (e is ApiException) {
            // 100015 is also passed to subscribeDefault above; on this code the view switches to
            // its permission-denied state in addition to the generic onError.
            if (e.returnCode == 100015) {
                view?.showPermissionDenied()
            }
        }
    }

    fun loadGroupContacts(appendItems: Boolean, tagId: String, keyword: String) {
        // Shows a progress dialog instead of view.showLoading but otherwise mirrors loadContacts,
        // moving the same nextPage cursor.
        LoadingProgressDialog.showCancelable(activity, false)
        activity.subscribeDefault("getContactListForGroup",
            Observable.create<String>({ emitter ->
                if (!appendItems) {
                    nextPage = ""
                }
                emitter.onNext(nextPage)
            }).flatMap { nextPage ->
                LogUtils.d(nextPage)
                repository.getContacts(nextPage, tagId, keyword)
            },
            { data: ContactListVO -> this.onGroupContactListSuccess(data) },
            { e: Throwable -> this.onGroupContactListError(e) },
            100015)
    }

    private fun onGroupContactListSuccess(contactListVO: ContactListVO) {
        // Unlike onContactListSuccess, this does not call hideLoading.
        nextPage = contactListVO.nextPage!!
        view?.showContactList(contactListVO)
    }

    private fun onGroupContactListError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
        if (e is ApiException) {
            if (e.returnCode == 100015) {
                view?.showPermissionDenied()
            }
        }
    }

    /**
     * Prunes the caller's list in place and emits that same instance, so the caller sees the
     * removals too.
     */
    @SuppressLint("CheckResult")
    fun prepareContacts(list: MutableList<ContactItem>) {
        Observable.create<MutableList<ContactItem>>(({ emitter ->
            val iterator = list.iterator()
            // Step one drops every unselected number, and every selected number whose telCode is
            // non-empty and differs from the service tel code in UserSettingsPrefs. Contacts left
            // with no numbers are removed.
            while (iterator.hasNext()) {
                val contactItem = iterator.next()
                val it = contactItem.numberList.iterator()
                while (it.hasNext()) {
                    val num = it.next()
                    if (StringUtils.isEmpty(num.telCode) && num.isSelected) {// 已选号码 没有归属地code 保留
                        continue
                    }
                    if (num.isSelected && UserSettingsPrefs.getServiceTelCode() == num.telCode) {// 已选号码 归属地和当前线路code一致 保留
                        continue
                    }

                    it.remove()
                }
                if (contactItem.numberList.size == 0) {
                    iterator.remove()
                }
            }
            LogUtils.w(list)
            // Step two collapses equal numbers within each contact, keeping the first occurrence.
            for (contactItem in list) {
                if (contactItem.numberList.size != 0) {
                    removeDuplicateNumbers(contactItem.numberList)
                }
            }
            // Step three removes from each later contact any number an earlier contact holds, so a
            // shared number stays only with its first owner. Example: [A{1,2}, B{2,3}, C{3}]: i=2
            // strips A's and B's numbers from C, leaving C{}; i=1 strips 2 from B, leaving B{3}.
            for (i in list.size - 1 downTo 1) {
                for (j in 0..i) {
                    if (i != j) {
                        subtractNumbers(list[j], list[i])
                    }
                }
            }
            // Step four drops contacts emptied by step three, such as C in that example.
            val contactItemIterator = list.iterator()
            while (contactItemIterator.hasNext()) {
                val next = contactItemIterator.next()
                if (next.numberList.size == 0) {
                    contactItemIterator.remove()
                }
            }
            emitter.onNext(list)
        }))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Delivered on the Android main thread because of observeOn, so the view is
                // touched there.
                onSortedContactsSuccess(it)
            }, { e: Throwable -> this.onSortedContactsError(e) })
    }

    /**
     * It is other whose numberList shrinks: every NumberVO equal to one in self's list is removed,
     * and self stays unchanged.
     */
    private fun subtractNumbers(self: ContactItem, other: ContactItem) {
        val result = self.numberList
        val iterator = other.numberList
        iterator.removeAll(result)
    }

    /**
     * Rebuilds the list, keeping each NumberVO's first occurrence by equals in the original order,
     * so [a, b, a] becomes [a, b]; the contains check makes this quadratic.
     */
    private fun removeDuplicateNumbers(list: MutableList<NumberVO>) {
        val numberVOList = ArrayList<NumberVO>()
        val iterator = list.listIterator()
        for (i in list.indices) {
            val numberVO = iterator.next()
            if (!numberVOList.contains(numberVO)) {
                numberVOList.add(numberVO)
            }
        }
        list.clear()
        list.addAll(numberVOList)
    }

    private fun onSortedContactsSuccess(sortedList: MutableList<ContactItem>?) {
        LogUtils.w(sortedList)
        view?.showSortedContacts(sortedList!!)
    }

    private fun onSortedContactsError(e: Throwable) {
        // Failures from prepareContacts are only logged; the view is not told.
        LogUtils.w(e)
    }

    fun sortContactItems(list: MutableList<ContactItem>) {
        // No loading indicator is shown when sorting starts, though the error path calls
        // hideLoading.
        activity.subscribeDefault("sortContactItemList", repository.sortContactList(list),
                { data: MutableList<ContactItem> -> this.onSortContactItemsSuccess(data) },
                { e: Throwable -> this.onSortContactItemsError(e) }
        )
    }

    private fun onSortContactItemsSuccess(items: MutableList<ContactItem>) {
        view?.showSortedContactItems(items)
    }

    private fun onSortContactItemsError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    fun loadTagList() {
        // Tag results and errors go straight to the view, with no loading indicator.
        activity.subscribeCompat("getTagList", repository.getTagList(),
                { data: TagListVO -> this.onTagListSuccess(data) }, { e: Throwable -> this.onTagListError(e) }, true
        )
    }

    private fun onTagListSuccess(tagListVO: TagListVO) {
        view?.showTagList(tagListVO)
    }

    private fun onTagListError(e: Throwable) {
        view?.onError(e)
    }
}
