/*
 * Manages entries of a greenDAO table. Each entry points at a media file through its token path
 * and is scoped to the current user's callPin and teamId, which are read from UserSessionManager
 * on every call. Entries are inserted, listed per user or per dialed number, and deleted along
 * with their file. Contact edits reach entries through findRecords, which matches them by number
 * with the telCode prefix cut off, and then set or blank the contact fields secret, nickname,
 * label and lastError.
 */
package app.message

import app.account.ContactEntry
import app.media.FileHelper
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagVO
import com.bribeza.greendao.dao.RecordVODao
import com.bribeza.utils.FormatUtils
import java.io.File
import kotlin.math.abs

class RecordManager(private val dao: RecordVODao, private val userSessionManager: UserSessionManager) {

    fun deleteRecord(record: ContactEntry?) {
        // The row is removed by id first, then the file named by token is deleted if it is still
        // on disk.
        dao.deleteByKey(record?.id)
        val file = File(record?.token)
        if (file.exists()) {
            file.delete()
        }
    }

    fun loadAllRecords(): MutableList<ContactEntry> {
        // Filters on the current callPin and teamId. Results come newest CreateTime first, with
        // ties ordered by ToNumber and then FromNumber, both descending.
        return dao.queryBuilder().where(RecordVODao.Properties.HostId.eq(userSessionManager.currentUser.callPin), RecordVODao.Properties.TeamId.eq(userSessionManager.currentUser.teamId)).orderDesc(RecordVODao.Properties.CreateTime, RecordVODao.Properties.ToNumber, RecordVODao.Properties.FromNumber).build().list()
    }

    fun findRecordsByNumber(toTel: String, toNum: String): MutableList<ContactEntry> {
        val list = dao.queryBuilder().where(RecordVODao.Properties.HostId.eq(userSessionManager.currentUser.callPin), RecordVODao.Properties.ToTelCode.eq(toTel), RecordVODao.Properties.TeamId.eq(userSessionManager.currentUser.teamId), RecordVODao.Properties.ToNumber.eq(toNum)).orderDesc(RecordVODao.Properties.CreateTime).build().list()

        for (vo in list) {
            // An accountId of -1 marks an entry whose value is not yet filled. It is replaced with
            // the absolute value of FileHelper.getDuration for the token path and saved, so later
            // calls skip that entry.
            if (vo.accountId != null && vo.accountId == -1L) {
                val path = vo.token
                val duration = FileHelper.getDuration(path)
                vo.accountId = abs(duration)
                dao.update(vo)
            }
        }
        return list
    }

    /**
     * Parameter and field names differ: callerName goes to secret, tagColor to nickname, tagName
     * to label and contactId to lastError, which are the fields that updateContact and
     * clearRecordFields rewrite.
     */
    fun insertRecord(fileName: String, fromTel: String, from: String, toTel: String, to: String, isOut: Boolean, time: String, callerName: String, tagColor: String, tagName: String, myName: String, contactId: String) {
        val currentUser = userSessionManager.currentUser
        val vo = ContactEntry()
        vo.displayName = currentUser.callPin
        vo.scheme = fromTel
        vo.username = toTel
        vo.port = from
        vo.host = to
        vo.secret = callerName
        vo.token = fileName
        vo.nickname = tagColor
        vo.label = tagName
        vo.status = currentUser.teamId
        // An empty time falls back to the current UTC time, formatted by FormatUtils as a
        // local-time string.
        if (FormatUtils.isEmpty(time)) {
            vo.callerId = FormatUtils.utcToLocalString(FormatUtils.currentUtcTime())
        } else {
            vo.callerId = time
        }
        vo.enabled = isOut
        vo.userAgent = myName
        vo.lastError = contactId
        dao.insert(vo)
    }

    fun clearContactRecords(list: List<ContactItem>) {
        for (contactItem in list) {
            clearRecordFields(contactItem.numberList)
        }
    }

    /**
     * numberList must not be null, and an empty list returns without querying. Each matching entry
     * has its contact name, tag colors, tag names and contact id set to empty strings and is
     * updated one row at a time.
     */
    private fun clearRecordFields(numberList: List<NumberVO?>?) {
        if (numberList!!.isEmpty()) {
            return
        }

        val recordVOs = findRecords(numberList)
        for (vo in recordVOs) {
            vo.secret = ""
            vo.nickname = ""
            vo.label = ""
            vo.lastError = ""
            dao.update(vo)
        }
    }

    /**
     * Numbers in oldList but not in currentList, compared with equals, are blanked first. Then
     * delete 100 blanks all current numbers, and any other value, default 0, writes the name and
     * tags onto their entries.
     */
    fun updateContact(contactId: String, name: String, currentList: List<NumberVO?>, oldList: List<NumberVO?>, tags: List<TagVO>, delete: Int = 0) {
        //找出移除的mobile
        val removedList: MutableList<NumberVO?> = ArrayList<NumberVO?>()
        for (numberVO in oldList) {
            if (!currentList.contains(numberVO)) {
                removedList.add(numberVO)
            }
        }
        //清除这批mobile的record
        if (removedList.isNotEmpty()) {
            clearRecordFields(removedList)
        }

        when (delete) {
            // 100 clears the contact data from the records of all current numbers
            100 -> {
                clearRecordFields(currentList)
            }
            else -> {
                if (currentList.isEmpty()) {
                    return
                }

                val recordVOs = findRecords(currentList)

                val color: String?
                val tagName: String?

                if (tags.isEmpty()) {
                    color = ""
                    tagName = ""
                } else {
                    // Joins at most three tags with ||,|| into a color string and a name string.
                    // For example, colors #000, #f00, #0f0, #00f with names A, B, C, D give
                    // #000000||,||#f00||,||#0f0 and A||,||B||,||C, with the literal #000 widened
                    // to #000000.
                    val colorBuilder = StringBuffer()
                    val labelBuilder = StringBuffer()
                    val tagLength = tags.size
                    for (tagIndex in 0 until tagLength) {
                        if (tagIndex == 3) {
                            break
                        }
                        if (tagIndex != 0) {
                            colorBuilder.append("||,||")
                            labelBuilder.append("||,||")
                        }

                        if (tags.get(tagIndex).color == "#000") {
                            colorBuilder.append("#000000")
                        } else {
                            colorBuilder.append(tags.get(tagIndex).color)
                        }
                        labelBuilder.append(tags.get(tagIndex).name)
                    }

                    color = colorBuilder.toString()
                    tagName = labelBuilder.toString()
                }

                for (vo in recordVOs) {
                    vo.secret = name
                    vo.nickname = color
                    vo.label = tagName
                    vo.lastError = contactId
                    dao.update(vo)
                }
            }
        }
    }

    /**
     * ANDs HostId and TeamId with an OR of ToNumber equalities, one per number, and every element,
     * number and telCode must be non-null. The prefix is cut by length: number +15550100 with
     * telCode +1 gives 5550100.
     */
    private fun findRecords(numberList: List<NumberVO?>): MutableList<ContactEntry> {
        if (numberList.isEmpty()) return mutableListOf<ContactEntry>()

        val currentUser = userSessionManager.currentUser

        val firstNumber = numberList.get(0)?.number
        val toNumber = firstNumber!!.substring(numberList.get(0)!!.telCode!!.length)

        var queryCond = RecordVODao.Properties.ToNumber.eq(toNumber)
        val queryBuilder = dao.queryBuilder().where(RecordVODao.Properties.HostId.eq(currentUser.callPin), RecordVODao.Properties.TeamId.eq(currentUser.teamId))

        val numLength = numberList.size
        for (numIndex in 0 until numLength) {
            if (numIndex == 0) {
                continue
            }

            val mobile = numberList.get(numIndex)?.number
            val otherToNumber = mobile!!.substring(numberList.get(numIndex)!!.telCode!!.length)
            queryCond = dao.queryBuilder().or(queryCond, RecordVODao.Properties.ToNumber.eq(otherToNumber))
        }
        return queryBuilder.where(queryCond).build().list()
    }
}
