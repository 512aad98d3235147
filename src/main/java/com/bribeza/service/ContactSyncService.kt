/*
 * Reads the device's phone-number rows from the contacts provider, merges them into one
 * ContactItem per contact, sorts them by name and posts the result on the default EventBus. Each
 * start command runs a new sync on the RxJava io scheduler. queryContacts first probes optional
 * columns and rewrites its projection to match. buildContactList then reads some columns by fixed
 * position, so the two must agree on the order. A failure anywhere in the chain is logged and
 * posted as a ContactListInfo with a null list.
 */
package com.bribeza.service

import android.app.Service
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.IBinder
import android.provider.ContactsContract
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListInfo
import com.bribeza.bean.NumberVO
import com.bribeza.utils.FormatUtils as StringUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import app.log.Logger
import org.greenrobot.eventbus.EventBus
import app.pinyin.PinyinUtils
import app.message.SystemInfoPrefs
import io.reactivex.schedulers.Schedulers

class ContactSyncService : Service() {

    companion object {
        /**
         * These are positions in the projection built by queryContacts. The probes there may
         * change the column name at either one, and buildContactList reads positions 4 and 6
         * directly.
         */
        private const val UNQUALIFIED_COLUMN_INDEX = 4
        private const val QUALIFIED_COLUMN_INDEX = 6
        private val QUALIFIED_COLUMN_PROJECTION = arrayOf(
            "phonebook_label"
        )
    }

    private fun syncContacts() {
        // There is no observeOn, so postContactList and onSyncError run on the io thread that did
        // the query.
        Observable.create<Cursor>(this::queryContacts)
                .subscribeOn(Schedulers.io())
                .map { buildContactList(it) }
                .map { sortContacts(it) }
                .subscribe(this::postContactList, this::onSyncError)
    }

    private fun queryContacts(emitter: ObservableEmitter<Cursor>) {
        val projection: MutableList<String> = ArrayList()
        projection.add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
        projection.add(ContactsContract.CommonDataKinds.Phone.NUMBER)
        projection.add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
        projection.add(ContactsContract.CommonDataKinds.Phone.TYPE)
        projection.add("company") // Index 4
        projection.add(ContactsContract.CommonDataKinds.Phone.LABEL)
        projection.add(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY) // Index 6

        // Probe the provider for optional columns and fall back when a column is not supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KITKAT and later, the sort column becomes phonebook_label if a query on it alone
            // succeeds. On earlier versions it stays SORT_KEY_PRIMARY.
            projection[QUALIFIED_COLUMN_INDEX] = "phonebook_label"
            try {
                contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        QUALIFIED_COLUMN_PROJECTION,
                        null,
                        null,
                        null
                )?.apply {
                    close()
                }
            } catch (e: Exception) {
                projection[QUALIFIED_COLUMN_INDEX] = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
            }
        }

        try {
            contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    arrayOf("company"),
                    null,
                    null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC"
            )?.apply {
                close()
            }
        } catch (e: Exception) {
            // If the provider rejects "company", position 4 repeats DISPLAY_NAME so the projection
            // keeps seven columns. buildContactList then sees a different column name there and
            // leaves company empty.
            projection[UNQUALIFIED_COLUMN_INDEX] = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        }

        // The rows are ordered by whichever sort column survived the probe, the same column that
        // fills sortKey.
        val cursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection.toTypedArray(), // Convert back to normal array
                null,
                null,
                projection[QUALIFIED_COLUMN_INDEX]
        )!!
        // The cursor is not closed here; buildContactList closes it once it has read every row.
        emitter.onNext(cursor)
        emitter.onComplete()
    }

    private fun buildContactList(cursor: Cursor): List<ContactItem> {
        val contactList: MutableList<ContactItem> = ArrayList()
        val mUniqueDeviceId = SystemInfoPrefs.instance().UNIQUE_DEVICE_ID
        while (cursor.moveToNext()) {
            val contactItem = ContactItem()
            contactItem.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) ?: ""
            contactItem.accountId = "-1"
            contactItem.sortKey = cursor.getString(QUALIFIED_COLUMN_INDEX)

            // Whether a row matches an existing contact depends on ContactItem's equals. The new
            // number is always added to the last item in the list, so matching rows are expected
            // to arrive one after another.
            if (!contactList.isEmpty() && contactList.contains(contactItem)) { // New number for existing contact
                val numberVO = NumberVO()
                numberVO.label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) ?: ""
                val number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: ""
                val stringBuffer = StringBuffer()
                for (c in number.toCharArray()) {
                    if (c in '0'..'9' || c == '+') {
                        stringBuffer.append(c)
                    }
                }
                numberVO.number = stringBuffer.toString()
                contactList[contactList.size - 1].numberList += numberVO
            } else { // New contact
                val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) ?: ""
                // The id joins the device id and the contact id, for example "D1" and "42" become
                // "D1@#@42".
                contactItem._id = mUniqueDeviceId + "@#@" + contactId
                // The column name at position 4 is checked so that company is read only when the
                // probe kept the real column.
                contactItem.company = if (("company" == cursor.getColumnName(UNQUALIFIED_COLUMN_INDEX))) {
                    cursor.getString(cursor.getColumnIndex("company")) ?: ""
                } else {
                    ""
                }
                val numberVO = NumberVO()
                numberVO.label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) ?: ""
                val number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: ""
                // Like the branch above, keeps digits and '+': "+1 (555) 010" becomes "+1555010".
                val stringBuffer = StringBuffer()
                for (c in number.toCharArray()) {
                    if (c in '0'..'9' || c == '+') {
                        stringBuffer.append(c)
                    }
                }
                numberVO.number = stringBuffer.toString()
                contactItem.numberList += numberVO
                contactList.add(contactItem)
            }
        }

        cursor.close()
        return contactList
    }

    private fun sortContacts(contactList: List<ContactItem>): List<ContactItem> {
        // This sorts in place, which works because buildContactList returns an ArrayList.
        Collections.sort(contactList, ContactNameComparator())
        return contactList
    }

    private fun postContactList(contactList: List<ContactItem>) {
        EventBus.getDefault().post(ContactListInfo(contactList))
    }

    private fun onSyncError(error: Throwable) {
        Logger.logError(error)
        EventBus.getDefault().post(ContactListInfo(null))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        syncContacts()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    class ContactNameComparator : Comparator<ContactItem> {

        /**
         * A name whose first character PinyinUtils treats as Chinese is compared by its pinyin.
         * Any other name is compared upper-cased in the default locale, so "bob" becomes "BOB" and
         * ties with "Bob". An empty name becomes "", which sorts before every non-empty key.
         */
        override fun compare(o1: ContactItem, o2: ContactItem): Int {
            var s1 = ""
            if (!StringUtils.isEmpty(o1.name)) {
                val o1Name = o1.name
                if (PinyinUtils.isChinese(o1Name.get(0))) {
                    s1 = PinyinUtils.toPinyin(o1Name)
                } else {
                    s1 = o1Name.uppercase(Locale.getDefault())
                }
            }
            var s2 = ""
            if (!StringUtils.isEmpty(o2.name)) {
                val o2Name = o2.name
                if (PinyinUtils.isChinese(o2Name.get(0))) {
                    s2 = PinyinUtils.toPinyin(o2Name)
                } else {
                    s2 = o2Name.uppercase(Locale.getDefault())
                }
            }
            return s1.compareTo(s2)
        }
    }

}
