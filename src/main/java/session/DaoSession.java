/*
 * Builds a greenDAO session over one database. For each of six DAO classes it clones the master
 * config, sets up an identity scope of the requested type, builds the DAO bound to this session
 * and registers it under an entity class. The session's generic insert, load and query calls find
 * each DAO through that registration, and the getters return the same DAO instances for the whole
 * life of the session.
 */
package session;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import app.account.CallAccount;
import app.account.ContactEntry;
import app.account.SipAccount;
import app.account.UserProfile;

import com.bribeza.greendao.dao.MessageVODao;
import com.bribeza.greendao.dao.RecentVODao;
import com.bribeza.greendao.dao.RecordVODao;
import com.bribeza.greendao.dao.SipProfileInfoDao;
import com.bribeza.greendao.dao.SipSessionDao;
import com.bribeza.greendao.dao.UserSessionDao;
import com.bribeza.greendao.entry.MessageVO;
import com.bribeza.greendao.entry.SipProfileInfo;

/**
 * Holds one DAO per entity, each with its own copy of the master's DaoConfig, so the identity
 * scope of one session is not shared with another.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones, so calling initIdentityScope on them leaves the configs in the master
     * map untouched.
     */
    private final DaoConfig messageVODaoConfig;
    private final DaoConfig recentVODaoConfig;
    private final DaoConfig recordVODaoConfig;
    private final DaoConfig userSessionDaoConfig;
    private final DaoConfig sipSessionDaoConfig;
    private final DaoConfig sipProfileInfoDaoConfig;

    /**
     * Each DAO is built once in the constructor and never replaced.
     */
    private final MessageVODao messageVODao;
    private final RecentVODao recentVODao;
    private final RecordVODao recordVODao;
    private final UserSessionDao userSessionDao;
    private final SipSessionDao sipSessionDao;
    private final SipProfileInfoDao sipProfileInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for every DAO class used below; if one is missing, get
        // returns null and the clone call throws NullPointerException.
        messageVODaoConfig = daoConfigMap.get(MessageVODao.class).clone();
        // With IdentityScopeType.Session, an entity loaded twice by the same key comes back as the
        // same object within this session; with None, each load builds a new object.
        messageVODaoConfig.initIdentityScope(type);

        recentVODaoConfig = daoConfigMap.get(RecentVODao.class).clone();
        recentVODaoConfig.initIdentityScope(type);

        recordVODaoConfig = daoConfigMap.get(RecordVODao.class).clone();
        recordVODaoConfig.initIdentityScope(type);

        userSessionDaoConfig = daoConfigMap.get(UserSessionDao.class).clone();
        userSessionDaoConfig.initIdentityScope(type);

        sipSessionDaoConfig = daoConfigMap.get(SipSessionDao.class).clone();
        sipSessionDaoConfig.initIdentityScope(type);

        sipProfileInfoDaoConfig = daoConfigMap.get(SipProfileInfoDao.class).clone();
        sipProfileInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, each with its own config and a
        // reference back to this session.
        messageVODao = new MessageVODao(messageVODaoConfig, this);
        recentVODao = new RecentVODao(recentVODaoConfig, this);
        recordVODao = new RecordVODao(recordVODaoConfig, this);
        userSessionDao = new UserSessionDao(userSessionDaoConfig, this);
        sipSessionDao = new SipSessionDao(sipSessionDaoConfig, this);
        sipProfileInfoDao = new SipProfileInfoDao(sipProfileInfoDaoConfig, this);

        // registerDao maps an entity class to its DAO, and the generic methods of
        // AbstractDaoSession, such as insert(entity), find the DAO by the entity's class, so an
        // entity class not registered here cannot use them.
        registerDao(MessageVO.class, messageVODao);
        // The entity classes registered here do not share their DAOs' names: UserProfile goes
        // through RecentVODao, ContactEntry through RecordVODao, CallAccount through
        // UserSessionDao and SipAccount through SipSessionDao.
        registerDao(UserProfile.class, recentVODao);
        registerDao(ContactEntry.class, recordVODao);
        registerDao(CallAccount.class, userSessionDao);
        registerDao(SipAccount.class, sipSessionDao);
        registerDao(SipProfileInfo.class, sipProfileInfoDao);
    }

    /**
     * Returns the session's single instance, so every caller shares its identity scope.
     */
    public MessageVODao getMessageVODao() {
        return messageVODao;
    }

    public RecentVODao getRecentVODao() {
        return recentVODao;
    }

    public RecordVODao getRecordVODao() {
        return recordVODao;
    }

    public UserSessionDao getUserSessionDao() {
        return userSessionDao;
    }

    public SipSessionDao getSipSessionDao() {
        return sipSessionDao;
    }

    public SipProfileInfoDao getSipProfileInfoDao() {
        return sipProfileInfoDao;
    }

}
