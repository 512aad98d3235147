/*
 * Loads contact pages from the server and rewrites "#000" tag colors to "#000000". It keeps a
 * local copy of each page loaded without a keyword. When a keyword search's first page comes back
 * empty, it matches against that copy instead. A first page (empty nextPage) resets the copy and
 * later pages extend it, so the copy holds only unfiltered pages loaded through this instance. Tag
 * lists and contact sorting pass through with no change to the data.
 */
package app.repository

import app.network.ApiRepository
import app.view.ContactProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.TagListVO
import com.bribeza.utils.ContactUtils
import com.bribeza.utils.ContactUtils2
import com.bribeza.utils.FormatUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function
import java.util.Collections

open class ContactRepository2: ContactProvider{

    override fun getHttpDomain(): ApiRepository {
        return super.getHttpDomain()
    }

    /**
     * Cache of contacts from unfiltered loads, read only by the keyword fallback, which adds
     * cached items to the response by reference.
     */
    private val contactList = ContactListVO()

    override fun getContacts(
        nextPage: String,
        tagId: String,
        keyword: String
    ): Observable<ContactListVO> {
        return getHttpDomain().searchContacts(nextPage, tagId, keyword)
            .map(Function<ContactListVO, ContactListVO> map@{ contactListVO: ContactListVO ->
                for (contactItem in contactListVO.list) {
                    for (tag in contactItem.tags) {
                        // Only the three-digit black shorthand is expanded; other short forms such
                        // as "#fff" stay as they are.
                        if (tag.color == "#000") {
                            tag.color = "#000000"
                        }
                    }
                }
                // With a keyword, the result returns before the cache update below, so search
                // results never enter contactList.
                if (!FormatUtils.isEmpty(keyword)) {
                    // The fallback runs only for a first page; an empty later page stays empty.
                    // Matching is a case-insensitive substring test on the name, then any tag
                    // name, then telCode followed by number. For example, keyword "1555" matches
                    // telCode "1" with number "5551234", since "15551234" contains it. Each item
                    // is added at most once because every match continues to the next item.
                    if (contactListVO.list.isEmpty()&& FormatUtils.isEmpty(nextPage)) { // 返回的为空，就用本地模糊搜索
                        for (item in contactList.list) {
                            if (item.name.contains(keyword, true)) {
                                contactListVO.list.add(item)
                                continue
                            }
                            // isRemovable is set when a tag name or a number matches, and is
                            // shared by both checks.
                            var isRemovable = false
                            for (tag in item.tags) {
                                if (tag.name.contains(keyword, true)) {
                                    isRemovable = true
                                    break
                                }
                            }
                            if (isRemovable) {
                                contactListVO.list.add(item)
                                continue
                            }
                            for (numberVO in item.numberList) {
                                if ((numberVO.telCode + numberVO.number).contains(keyword, true)) {
                                    isRemovable = true
                                    break
                                }
                            }
                            if (isRemovable) {
                                contactListVO.list.add(item)
                                continue
                            }
                            // email还没有

                        }
                    }
                    return@map contactListVO
                }
                // An empty nextPage marks a fresh first load, which replaces the cache instead of
                // extending it.
                if (FormatUtils.isEmpty(nextPage)) {
                    for (contactItem in contactListVO.list) {
                        // The blacklist tag moves to the front before caching, so cached items and
                        // returned items have the same tag order.
                        ContactUtils2.moveBlacklistTagToFront(contactItem.tags)
                    }
                    // The list is rebuilt from JSON, so the cache holds new ContactItem objects
                    // rather than those handed to the caller.
                    contactList.list =
                        Gson().fromJson(
                            FormatUtils.toJson(contactListVO.list),
                            object : TypeToken<MutableList<ContactItem?>?>() {
                            }.type
                        )
                } else {
                    for (contactItem in contactListVO.list) {
                        ContactUtils2.moveBlacklistTagToFront(contactItem.tags)
                    }
                    // Later pages are appended by reference, unlike the first page, so these items
                    // are shared with the caller's list.
                    contactList.list.addAll(contactListVO.list)
                }
                contactListVO
            })
    }

    override fun getTagList(): Observable<TagListVO> {
        return getHttpDomain().getTagList()
    }

    /**
     * Sorting happens in place on the caller's list, and only when subscribed. Each subscription
     * sorts and emits that same list object.
     */
    override fun sortContactList(list: MutableList<ContactItem>): Observable<MutableList<ContactItem>> {
        return Observable.create(object : ObservableOnSubscribe<MutableList<ContactItem>> {
            override fun subscribe(e: ObservableEmitter<MutableList<ContactItem>>) {
                Collections.sort<ContactItem>(list, ContactUtils.Companion.ContactNameComparator())
                e.onNext(list)
            }
        })
    }
}
