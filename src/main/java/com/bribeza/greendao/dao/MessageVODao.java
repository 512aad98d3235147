/*
 * Maps MessageVO objects to rows of the SQLite table MessageSessionTable through greenDAO's
 * AbstractDao, keyed by a string id. The Properties constants, the CREATE TABLE columns, the bind
 * parameters and the cursor offsets all describe the same 28 columns in the same order. The column
 * at position n is bound as parameter n+1 and read at offset+n. Writes go through bindValues,
 * which fills a reused statement from the entity's getters. Reads go through readEntity, which
 * either builds a new entity or overwrites an existing one. Keys always come from the entity's own
 * id, never from the SQLite row id.
 */
package com.bribeza.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bribeza.greendao.entry.MessageVO;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MessageSessionTable".
*/
public class MessageVODao extends AbstractDao<MessageVO, String> {

    /**
     * createTable and dropTable spell this table name literally instead of using the constant, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "MessageSessionTable";

    /**
     * Properties of entity MessageVO.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal must equal the column's position in the DDL and its cursor offset, and
         * Id is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property RoomId = new Property(1, String.class, "roomId", false, "ROOM_ID");
        /**
         * Boolean properties are stored as INTEGER 0 or 1 in NOT NULL columns, so they can never
         * read back as unknown.
         */
        public final static Property IsMySelf = new Property(2, boolean.class, "isMySelf", false, "IS_MY_SELF");
        public final static Property FromNumber = new Property(3, String.class, "fromNumber", false, "FROM_NUMBER");
        public final static Property FromPhone = new Property(4, String.class, "fromPhone", false, "FROM_PHONE");
        public final static Property FromTelCode = new Property(5, String.class, "fromTelCode", false, "FROM_TEL_CODE");
        public final static Property ToNumber = new Property(6, String.class, "toNumber", false, "TO_NUMBER");
        public final static Property ToPhone = new Property(7, String.class, "toPhone", false, "TO_PHONE");
        public final static Property ToTelCode = new Property(8, String.class, "toTelCode", false, "TO_TEL_CODE");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        /**
         * TimeStamp is a boxed Long so that a missing value round-trips as SQL NULL. Status is a
         * primitive int with a NOT NULL column and always has a value.
         */
        public final static Property TimeStamp = new Property(10, Long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property HostId = new Property(12, String.class, "hostId", false, "HOST_ID");
        public final static Property Media = new Property(13, String.class, "media", false, "MEDIA");
        public final static Property Voice = new Property(14, String.class, "voice", false, "VOICE");
        public final static Property IsFromSystem = new Property(15, boolean.class, "isFromSystem", false, "IS_FROM_SYSTEM");
        public final static Property MsgType = new Property(16, String.class, "msgType", false, "MSG_TYPE");
        public final static Property Owner = new Property(17, String.class, "owner", false, "OWNER");
        public final static Property DestinationName = new Property(18, String.class, "destinationName", false, "DESTINATION_NAME");
        public final static Property SourceName = new Property(19, String.class, "sourceName", false, "SOURCE_NAME");
        public final static Property AvatarColor = new Property(20, String.class, "avatarColor", false, "AVATAR_COLOR");
        /**
         * Ordinals 21 through 27 are TEXT NOT NULL columns, and bindValues binds them without null
         * checks.
         */
        public final static Property TagColor = new Property(21, String.class, "tagColor", false, "TAG_COLOR");
        public final static Property TagName = new Property(22, String.class, "tagName", false, "TAG_NAME");
        public final static Property ContactId = new Property(23, String.class, "contactId", false, "CONTACT_ID");
        public final static Property UnKnownMedia = new Property(24, String.class, "unKnownMedia", false, "UN_KNOWN_MEDIA");
        public final static Property HighlightText = new Property(25, String.class, "highlightText", false, "HIGHLIGHT_TEXT");
        public final static Property HighlightTarget = new Property(26, String.class, "highlightTarget", false, "HIGHLIGHT_TARGET");
        public final static Property Speech = new Property(27, String.class, "speech", false, "SPEECH");
    }


    /**
     * The config and session are passed straight to AbstractDao, which holds the table metadata
     * and statements this DAO works with.
     */
    public MessageVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists true yields CREATE TABLE IF NOT EXISTS "MessageSessionTable"
        // (...), so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, the bind indexes and the
        // readEntity offsets; inserting a column in the middle shifts every later index in all
        // four places.
        db.execSQL("CREATE TABLE " + constraint + "\"MessageSessionTable\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ROOM_ID\" TEXT," + // 1: roomId
                "\"IS_MY_SELF\" INTEGER NOT NULL ," + // 2: isMySelf
                "\"FROM_NUMBER\" TEXT," + // 3: fromNumber
                "\"FROM_PHONE\" TEXT," + // 4: fromPhone
                "\"FROM_TEL_CODE\" TEXT," + // 5: fromTelCode
                "\"TO_NUMBER\" TEXT," + // 6: toNumber
                "\"TO_PHONE\" TEXT," + // 7: toPhone
                "\"TO_TEL_CODE\" TEXT," + // 8: toTelCode
                "\"CONTENT\" TEXT," + // 9: content
                "\"TIME_STAMP\" INTEGER," + // 10: timeStamp
                "\"STATUS\" INTEGER NOT NULL ," + // 11: status
                "\"HOST_ID\" TEXT," + // 12: hostId
                "\"MEDIA\" TEXT," + // 13: media
                "\"VOICE\" TEXT," + // 14: voice
                "\"IS_FROM_SYSTEM\" INTEGER NOT NULL ," + // 15: isFromSystem
                "\"MSG_TYPE\" TEXT," + // 16: msgType
                "\"OWNER\" TEXT," + // 17: owner
                "\"DESTINATION_NAME\" TEXT," + // 18: destinationName
                "\"SOURCE_NAME\" TEXT," + // 19: sourceName
                "\"AVATAR_COLOR\" TEXT," + // 20: avatarColor
                "\"TAG_COLOR\" TEXT NOT NULL ," + // 21: tagColor
                "\"TAG_NAME\" TEXT NOT NULL ," + // 22: tagName
                "\"CONTACT_ID\" TEXT NOT NULL ," + // 23: contactId
                "\"UN_KNOWN_MEDIA\" TEXT NOT NULL ," + // 24: unKnownMedia
                "\"HIGHLIGHT_TEXT\" TEXT NOT NULL ," + // 25: highlightText
                "\"HIGHLIGHT_TARGET\" TEXT NOT NULL ," + // 26: highlightTarget
                "\"SPEECH\" TEXT NOT NULL );"); // 27: speech
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this runs DROP TABLE IF EXISTS "MessageSessionTable"; with false it
        // fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MessageSessionTable\"";
        db.execSQL(sql);
    }

    /**
     * SQLite parameters are 1-based, so the property at ordinal n goes into parameter n+1. For
     * example, content has ordinal 9 and is bound as parameter 10.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageVO entity) {
        // The statement is reused for one entity after another, and a null field is handled by
        // skipping its bind. Without clearing first, that parameter would keep the previous
        // entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so the row would carry NULL in the NOT NULL
        // primary key column and the insert is rejected.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
        // True is written as 1 and false as 0. readEntity turns any non-zero value back into true.
        stmt.bindLong(3, entity.isMySelf() ? 1L: 0L);
 
        String fromNumber = entity.getFromNumber();
        if (fromNumber != null) {
            stmt.bindString(4, fromNumber);
        }
 
        String fromPhone = entity.getFromPhone();
        if (fromPhone != null) {
            stmt.bindString(5, fromPhone);
        }
 
        String fromTelCode = entity.getFromTelCode();
        if (fromTelCode != null) {
            stmt.bindString(6, fromTelCode);
        }
 
        String toNumber = entity.getToNumber();
        if (toNumber != null) {
            stmt.bindString(7, toNumber);
        }
 
        String toPhone = entity.getToPhone();
        if (toPhone != null) {
            stmt.bindString(8, toPhone);
        }
 
        String toTelCode = entity.getToTelCode();
        if (toTelCode != null) {
            stmt.bindString(9, toTelCode);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        // The Long is unboxed only after the null check, so a missing timestamp stays NULL rather
        // than causing an unboxing exception.
        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(11, timeStamp);
        }
        // The primitive int status is widened to long for binding and read back with getInt.
        stmt.bindLong(12, entity.getStatus());
 
        String hostId = entity.getHostId();
        if (hostId != null) {
            stmt.bindString(13, hostId);
        }
 
        String media = entity.getMedia();
        if (media != null) {
            stmt.bindString(14, media);
        }
 
        String voice = entity.getVoice();
        if (voice != null) {
            stmt.bindString(15, voice);
        }
        stmt.bindLong(16, entity.isFromSystem() ? 1L: 0L);
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(17, msgType);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(18, owner);
        }
 
        String destinationName = entity.getDestinationName();
        if (destinationName != null) {
            stmt.bindString(19, destinationName);
        }
 
        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(20, sourceName);
        }
 
        String avatarColor = entity.getAvatarColor();
        if (avatarColor != null) {
            stmt.bindString(21, avatarColor);
        }
        // These seven values are bound without a null check. Android's SQLiteStatement.bindString
        // throws IllegalArgumentException on null, so the entity must hold non-null tag, contact,
        // media, highlight and speech strings before any insert or update.
        stmt.bindString(22, entity.getTagColor());
        stmt.bindString(23, entity.getTagName());
        stmt.bindString(24, entity.getContactId());
        stmt.bindString(25, entity.getUnKnownMedia());
        stmt.bindString(26, entity.getHighlightText());
        stmt.bindString(27, entity.getHighlightTarget());
        stmt.bindString(28, entity.getSpeech());
    }

    /**
     * This overload performs the same binding against greenDAO's DatabaseStatement rather than the
     * Android statement type. Both overloads must bind identical parameters in identical order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageVO entity) {
        // The statement is cleared for the same reason as in the other overload, so that skipped
        // null fields become NULL rather than a previous value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
        stmt.bindLong(3, entity.isMySelf() ? 1L: 0L);
 
        String fromNumber = entity.getFromNumber();
        if (fromNumber != null) {
            stmt.bindString(4, fromNumber);
        }
 
        String fromPhone = entity.getFromPhone();
        if (fromPhone != null) {
            stmt.bindString(5, fromPhone);
        }
 
        String fromTelCode = entity.getFromTelCode();
        if (fromTelCode != null) {
            stmt.bindString(6, fromTelCode);
        }
 
        String toNumber = entity.getToNumber();
        if (toNumber != null) {
            stmt.bindString(7, toNumber);
        }
 
        String toPhone = entity.getToPhone();
        if (toPhone != null) {
            stmt.bindString(8, toPhone);
        }
 
        String toTelCode = entity.getToTelCode();
        if (toTelCode != null) {
            stmt.bindString(9, toTelCode);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(11, timeStamp);
        }
        stmt.bindLong(12, entity.getStatus());
 
        String hostId = entity.getHostId();
        if (hostId != null) {
            stmt.bindString(13, hostId);
        }
 
        String media = entity.getMedia();
        if (media != null) {
            stmt.bindString(14, media);
        }
 
        String voice = entity.getVoice();
        if (voice != null) {
            stmt.bindString(15, voice);
        }
        stmt.bindLong(16, entity.isFromSystem() ? 1L: 0L);
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(17, msgType);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(18, owner);
        }
 
        String destinationName = entity.getDestinationName();
        if (destinationName != null) {
            stmt.bindString(19, destinationName);
        }
 
        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(20, sourceName);
        }
 
        String avatarColor = entity.getAvatarColor();
        if (avatarColor != null) {
            stmt.bindString(21, avatarColor);
        }
        // These NOT NULL columns are bound unconditionally here as well, so null values are not
        // turned into SQL NULL.
        stmt.bindString(22, entity.getTagColor());
        stmt.bindString(23, entity.getTagName());
        stmt.bindString(24, entity.getContactId());
        stmt.bindString(25, entity.getUnKnownMedia());
        stmt.bindString(26, entity.getHighlightText());
        stmt.bindString(27, entity.getHighlightTarget());
        stmt.bindString(28, entity.getSpeech());
    }

    /**
     * The primary key is the first column of this entity's block in the cursor. A NULL there is
     * returned as null rather than as a string.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageVO readEntity(Cursor cursor, int offset) {
        // The offset is the cursor column where this entity's block starts, and it can be non-zero
        // when the row also carries other columns. Arguments are passed in column order from 0 to
        // 27.
        MessageVO entity = new MessageVO( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // roomId
            cursor.getShort(offset + 2) != 0, // isMySelf
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fromPhone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fromTelCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // toNumber
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // toPhone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // toTelCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // timeStamp
            cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // hostId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // media
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // voice
            cursor.getShort(offset + 15) != 0, // isFromSystem
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // msgType
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // owner
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // destinationName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // sourceName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // avatarColor
            cursor.getString(offset + 21), // tagColor
            cursor.getString(offset + 22), // tagName
            cursor.getString(offset + 23), // contactId
            cursor.getString(offset + 24), // unKnownMedia
            cursor.getString(offset + 25), // highlightText
            cursor.getString(offset + 26), // highlightTarget
            cursor.getString(offset + 27) // speech
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageVO entity, int offset) {
        // Fills an existing object in place, using the same offsets as the constructor path. Every
        // field is reassigned, including the id, so stale values on the object are always
        // replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMySelf(cursor.getShort(offset + 2) != 0);
        entity.setFromNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFromPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFromTelCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setToTelCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTimeStamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setHostId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMedia(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVoice(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFromSystem(cursor.getShort(offset + 15) != 0);
        entity.setMsgType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOwner(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDestinationName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSourceName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAvatarColor(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTagColor(cursor.getString(offset + 21));
        entity.setTagName(cursor.getString(offset + 22));
        entity.setContactId(cursor.getString(offset + 23));
        entity.setUnKnownMedia(cursor.getString(offset + 24));
        entity.setHighlightText(cursor.getString(offset + 25));
        entity.setHighlightTarget(cursor.getString(offset + 26));
        entity.setSpeech(cursor.getString(offset + 27));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MessageVO entity, long rowId) {
        // The SQLite rowId is ignored because the key is the entity's own string id. For example,
        // rowId 42 with id "m1" returns "m1".
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MessageVO entity) {
        // Unlike hasKey, this accepts a null entity and returns null for it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MessageVO entity) {
        // The entity is dereferenced directly, so callers must not pass null. An entity whose id
        // is null reports no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entity objects may be changed by it, for example by
        // receiving their key through updateKeyAfterInsert after an insert.
        return true;
    }
    

}
