/*
 * Reads and rewrites the recent-call rows of a greenDAO table. Lookups and contact updates only
 * touch rows whose Host is the current user's callPin, while the miss count takes its account as
 * an argument. Contact changes pass through clearRecentFields and findRecents, which turn each
 * NumberVO into the stored Phone string and then update the matching rows one at a time.
 */
package app.message

import app.account.UserProfile
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagVO
import com.bribeza.greendao.dao.RecentVODao

/**
 * The recent-call list. Rows belong to the user whose callPin is in HOST (UserProfile.title); the
 * number is kept as "(+telCode) number" in PHONE (UserProfile.address), the contact's name in
 * NAME (phone), its tag colours and names in TAG_COLOR/TAG_NAME (remark/extra) and its id in
 * CONTACT_ID (note).
 */
class RecentCallDao(private val dao: RecentVODao, private val userSessionManager: UserSessionManager) {

    /** The current user's recent calls, newest first. */
    fun getAllRecent(): MutableList<UserProfile> {
        return dao.queryBuilder().where(RecentVODao.Properties.Host.eq(userSessionManager.currentUser.callPin))
            .orderDesc(RecentVODao.Properties.TimeStamp).build().list()
    }

    fun getRecentCall(id: Long): UserProfile {
        return dao.load(id)
    }

    /**
     * Stores a finished or missed call. A profile without an id gets a new row; one with an id
     * replaces its row.
     */
    fun saveCall(profile: UserProfile) {
        dao.insertOrReplace(profile)
    }

    fun delete(profile: UserProfile) {
        dao.delete(profile)
    }

    /**
     * Missed calls of this account (incoming, never connected) newer than the last time the count
     * was taken (UserSettingsPrefs.getLastGetMissCallCountTime).
     */
    fun getMissCallCount(account: String): Int {
        // The count runs in the database, so no rows are loaded. DuringTime <= 0 means the call
        // never connected. The TimeStamp bound is strict, so a call stamped exactly at the stored
        // time is left out, and that time is only read here.
        return dao.queryBuilder().where(
            RecentVODao.Properties.Host.eq(account),
            RecentVODao.Properties.IsOutCalling.eq(false),
            RecentVODao.Properties.DuringTime.le(0),
            RecentVODao.Properties.TimeStamp.gt(UserSettingsPrefs.getLastGetMissCallCountTime())
        ).buildCount().count().toInt()
    }

    fun clear() {
        // Removes every row of the table whatever its Host, unlike the queries here that filter on
        // the current user's callPin.
        dao.deleteAll()
    }

    fun clearContactRecents(list: List<ContactItem>) {
        for (contactItem in list) {
            clearRecentFields(contactItem.numberList)
        }
    }

    private fun clearRecentFields(numberList: List<NumberVO>) {
        // An empty list matches nothing, so the update pass is skipped without a query.
        if (numberList.isEmpty()) {
            return
        }
        for (vo in findRecents(numberList)) {
            // Only the contact fields are blanked; the call itself stays in the list.
            vo.phone = ""
            vo.remark = ""
            vo.extra = ""
            vo.note = ""
            dao.update(vo)
        }
    }

    /**
     * Writes a contact's name and first three tags into the recent calls of its numbers; numbers
     * that left the contact lose the contact data. A delete of 100 clears it from all of them.
     */
    fun updateContact(contactId: String, name: String, currentList: List<NumberVO>, oldList: List<NumberVO>, tags: List<TagVO>, delete: Int = 0) {
        // Numbers present before but gone now, compared with NumberVO's equals; they are cleared
        // before any new data is written.
        val removedList = oldList.filter { !currentList.contains(it) }
        if (removedList.isNotEmpty()) {
            clearRecentFields(removedList)
        }
        if (delete == 100) {
            clearRecentFields(currentList)
            return
        }
        if (currentList.isEmpty()) {
            return
        }
        val colorBuilder = StringBuilder()
        val labelBuilder = StringBuilder()
        // Takes at most three tags, joined with "||,||". Example: tags (#f00, Work) and (#000,
        // VIP) give remark "#f00||,||#000000" and extra "Work||,||VIP". No tags give two empty
        // strings, which erase the old tag data.
        for (tagIndex in 0 until minOf(tags.size, 3)) {
            if (tagIndex != 0) {
                colorBuilder.append("||,||")
                labelBuilder.append("||,||")
            }
            colorBuilder.append(if (tags[tagIndex].color == "#000") "#000000" else tags[tagIndex].color)
            labelBuilder.append(tags[tagIndex].name)
        }
        for (vo in findRecents(currentList)) {
            vo.phone = name
            vo.remark = colorBuilder.toString()
            vo.extra = labelBuilder.toString()
            vo.note = contactId
            dao.update(vo)
        }
    }

    private fun findRecents(numberList: List<NumberVO>): MutableList<UserProfile> {
        // Drops the first telCode.length characters of number, so number must begin with its code
        // and be at least that long, or substring throws. Example: telCode "44" and number
        // "447700900123" give "(+44) 7700900123", which must equal Phone exactly.
        val phones = numberList.map { "(+" + it.telCode + ") " + it.number.substring(it.telCode.length) }
        return dao.queryBuilder().where(
            RecentVODao.Properties.Host.eq(userSessionManager.currentUser.callPin),
            RecentVODao.Properties.Phone.`in`(phones)
        ).build().list()
    }
}
