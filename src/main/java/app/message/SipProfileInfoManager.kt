/*
 * Deletes every stored SIP profile info row when clear is called.
 */
package app.message

import com.bribeza.greendao.dao.SipProfileInfoDao

class SipProfileInfoManager(private val sipProfileInfoDao: SipProfileInfoDao) {
    fun clear() {
        sipProfileInfoDao.deleteAll()
    }
}
