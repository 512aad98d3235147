/*
 * Keeps a device-side message store in a greenDAO table and serves conversation lists, pages and
 * searches from it. Every row carries a host id, which is the signed-in user's call pin, and a
 * room id. The room id joins the other party's number, the team id and the own number, with the
 * team id moved to the end for system pushes. saveChat, saveDialog, insertMessage and
 * insertIfAbsent build each new row, and most of them check for an existing row first, holding a
 * lock on dao while they do. searchSms and findLatestSms turn rows into SmsVO summaries, while the
 * contact methods rewrite names, tags and avatar colors on stored rows. userDaoManager.currentUser
 * is read on nearly every call, so a user must be signed in before any method runs.
 */
package app.message

import app.event.RefreshEvent
import app.event.RoomRemovedEvent
import app.log.Logger
import com.blankj.utilcode.util.LogUtils
import com.bribeza.bean.ChatVO
import com.bribeza.bean.ContactItem
import com.bribeza.bean.DialogVO
import com.bribeza.bean.MessageInfoVO
import com.bribeza.bean.NumberVO
import com.bribeza.bean.SmsVO
import com.bribeza.bean.TagVO
import com.bribeza.greendao.dao.MessageVODao
import com.bribeza.greendao.entry.MessageVO
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.greendao.query.WhereCondition

/**
 * dao is the only store and also the lock object that the write methods synchronize on.
 * userDaoManager supplies the current user's call pin and team id, which scope most queries.
 */
class MessageManager(private val dao: MessageVODao, private val userDaoManager: UserSessionManager) {


    /**
     * Moves rows whose room id ends with teamId to the layout that puts the own number last. For
     * example, a non-system row with room "5551T7" and toNumber "5552" becomes "5551T75552".
     */
    fun updateRoomIds(teamId: String) {
        // The pattern has a wildcard only in front, so it matches room ids that end with teamId,
        // not ones that merely contain it.
        val msgList = dao.queryBuilder()
            .where(
                MessageVODao.Properties.RoomId.like("%" + teamId)
            )
            .build()
            .list()

        for (msgItem in msgList) {
            // System rows keep the other+own+team layout, so they are matched but left with their
            // room id unchanged.
            if (!msgItem.isFromSystem)
                msgItem.roomId = msgItem.roomId + msgItem.toNumber
            // Every matched row is written back, including system rows whose room id did not
            // change.
            dao.update(msgItem)
        }


    }

    /**
     * Deletes one row by primary key, then announces the room as gone if the current user has no
     * rows left in it.
     */
    fun deleteMessage(id: String) {

        val message = dao.load(id)
        dao.delete(message)
        val account = userDaoManager.currentUser
        // The in-memory copy of the deleted row still holds its roomId, which is why the query can
        // use it after the delete.
        val messageVos = dao.queryBuilder().where(MessageVODao.Properties.HostId.eq(account.getCallPin()), MessageVODao.Properties.RoomId.eq(message.roomId)).build().list()
        if (messageVos.isEmpty()){
            // Listeners learn of the empty room only through this event; no event is posted while
            // other rows remain.
            EventBus.getDefault().post(RoomRemovedEvent(message.roomId))
        }

    }

    /**
     * Removes the current user's rows in every room whose id contains teamId anywhere, so any room
     * id holding that text as a substring is also removed.
     */
    fun deleteRoomMessages(teamId: String) {

        val account = userDaoManager.currentUser
        val roomMessage = dao.queryBuilder().where(MessageVODao.Properties.HostId.eq(account.getCallPin()), MessageVODao.Properties.RoomId.like("%$teamId%")).build().list()
        if (roomMessage != null && roomMessage.isNotEmpty())
            for (message in roomMessage) {
                dao.delete(message)
            }

    }

    fun getAllSms(): MutableList<SmsVO> {

        // searchSms skips its text filter whenever StringUtils.isEmpty reports the key empty, so
        // the result covers the current user's rooms in the current team.
        return searchSms("")
    }

    /**
     * Returns messages of one room for the current user, newest first. A pageNo of -1 returns
     * every row. A pageNo of 0 or -2 first updates read state on the newest 150 rows, then returns
     * the first page of 20.
     */
    fun getMessagePage(
        chatRoomId: String,
        pageNo: Int,
        isStay: Boolean
    ): List<MessageVO> {
        val callAccount = userDaoManager.currentUser
        val builder = dao
            .queryBuilder()
            .where(
                MessageVODao.Properties.RoomId.eq(chatRoomId),
                MessageVODao.Properties.HostId.eq(callAccount.getCallPin())
            )
            .orderDesc(
                MessageVODao.Properties.TimeStamp
            )
        if (pageNo == -1) {
            //reloadMessage
            return builder.build().list()
        }
        // Read-state marking runs only on the first load, so later pages never change status.
        if (pageNo == -2 || pageNo == 0) {
            //firstload, set read state
            val allMsg = builder.limit(150).list()


            for (message in allMsg) {
                // The high nibble of status is the read marker, and searchSms counts a row as new
                // while those bits are zero. For example, status 2 becomes 0x12, which is 18.
                if (message.status.and(0xF0) == 0) {
                    message.status = message.status.or(0x10)
                    dao.update(message)
                }
                // When the caller is not staying in the room, a low nibble of 1 replaces the whole
                // status with 2.
                if (!isStay) {
                    if (message.status.and(0xF) == 1) {
                        message.status = 2
                        dao.update(message)
                    }
                }

            }
        }
        // The -2 page maps to offset 0, so it returns the same rows as page 0. Page 3, for
        // example, returns rows 60 to 79 of the newest-first order.
        val offset = if (pageNo < 0) 0 else pageNo

        return builder.offset(offset * 20)
            .limit(20)
            .list()

    }

    /**
     * Finds the oldest message of the room for the current user and returns its month as
     * "yyyy-MM", or an empty string when the room has no rows.
     */
    fun getFirstMonth(roomId: String): String {
        val callAccount = userDaoManager.currentUser
        val list = dao
            .queryBuilder()
            .where(MessageVODao.Properties.RoomId.eq(roomId), MessageVODao.Properties.HostId.eq(callAccount.getCallPin()))
            .orderAsc(MessageVODao.Properties.TimeStamp)
            .limit(1)
            .build()
            .list()
        return if (list != null && list.isNotEmpty()) {

            // SimpleDateFormat uses the JVM default time zone, so the month follows local time
            // rather than UTC.
            SimpleDateFormat("yyyy-MM", Locale.US).format(Date(list[0].timeStamp))
        } else {
            ""
        }
    }

    /**
     * Builds one SmsVO summary for the newest stored message between two numbers in the current
     * team, or returns null when none exists.
     */
    fun findLatestSms(fromNumber: String, toNumber: String): SmsVO? {

        val msgList = dao.queryBuilder()
            .where(
                MessageVODao.Properties.HostId.eq(userDaoManager.currentUser.getCallPin()),
                MessageVODao.Properties.RoomId.like("%" + userDaoManager.currentUser.getTeamId() + "%"),
                MessageVODao.Properties.FromNumber.eq(fromNumber),
                MessageVODao.Properties.ToNumber.eq(toNumber)
            ).orderDesc(
                MessageVODao.Properties.RoomId,
                MessageVODao.Properties.TimeStamp
            )
            .build()
            .list()


        if (msgList.size == 0)
            return null
        val msgItem = msgList[0]


        val smsItem = SmsVO()
        smsItem.direction = if (msgItem.isMySelf) "out" else "in"
        smsItem.isSystemNotice = if (msgItem.isFromSystem) "YES" else "NO"
        smsItem.from = msgItem.fromNumber
        smsItem.to = msgItem.toNumber
        if (msgItem.isFromSystem) {
            smsItem.contactName = ResourceUtils.loadString(R.string.system_notice_name)
        } else {
            smsItem.contactName = msgItem.destinationName
        }

        // Images and audio are kept in separate columns and joined here with images first. For
        // example, media "a.jpg" and voice "b.amr" give "a.jpg,b.amr".
        if (StringUtils.isEmpty(msgItem.media) && StringUtils.isEmpty(msgItem.voice)) {
            smsItem.media = ""
        } else if (StringUtils.isEmpty(msgItem.media) && !StringUtils.isEmpty(msgItem.voice)) {
            smsItem.media = msgItem.voice
        } else if (!StringUtils.isEmpty(msgItem.media) && StringUtils.isEmpty(msgItem.voice)) {
            smsItem.media = msgItem.media
        } else {
            smsItem.media = msgItem.media + "," + msgItem.voice
        }

        smsItem.sourceName = msgItem.sourceName
        smsItem.date = StringUtils.formatIsoUtc(msgItem.timeStamp)
        smsItem.fromTelCode = msgItem.fromTelCode
        smsItem.fromPhone = msgItem.fromPhone
        smsItem.toTelCode = msgItem.toTelCode
        smsItem.toPhone = msgItem.toPhone
        smsItem.tagColor = msgItem.tagColor
        smsItem.tagName = msgItem.tagName
        smsItem.contactId = msgItem.contactId
        smsItem.type = msgItem.msgType

        // The default color fills in only for named contacts without a stored color; otherwise the
        // stored value, even an empty one, is copied.
        if (!StringUtils.isEmpty(msgItem.destinationName) && StringUtils.isEmpty(msgItem.avatarColor)) {
            smsItem.avatarColor = defaultColor
        } else {
            smsItem.avatarColor = msgItem.avatarColor
        }

        if (msgItem.isMySelf) {
            smsItem.memberName = msgItem.owner
        } else {
            // Incoming rows store owner as caller name, separator, member name (see saveChat and
            // saveDialog), so part 1 is the member. For example, "Ann@->@Bob" yields "Bob".
            val mName = msgItem.owner.split("@->@")
            if (mName.size > 1)
                smsItem.memberName = mName[1]
            else
                smsItem.memberName = msgItem.owner
        }

        // Preview text follows this order: voicemail label, then the picture label for mms or any
        // media (including voice-only media), then the raw content.
        if (msgItem.msgType == "voicemail") {
            smsItem.text = "[" + ResourceUtils.loadString(R.string.message_label_voicemail) + "]"
        } else if (msgItem.msgType == "mms") {
            smsItem.text = "[" + ResourceUtils.loadString(R.string.message_label_picture) + "]"
        } else if (!StringUtils.isEmpty(smsItem.media)) {
            smsItem.text = "[" + ResourceUtils.loadString(R.string.message_label_picture) + "]"
        } else {
            smsItem.text = msgItem.content
        }

        return smsItem


    }

    /**
     * Stores a chat received from the server, or refreshes tags, contact id and caller name if the
     * row already exists. Holding the dao lock stops two callers from both finding no row and
     * inserting the same id.
     */
    fun saveChat(c: ChatVO, isPush: Boolean) {
        synchronized(dao) {
            val isOutgoing = c.direction == "out"

            var callPin = userDaoManager.currentUser.getCallPin()

            val msg = MessageVO()
            // Only the "push" and "feedback" types count as system messages, and they alone get
            // the team id at the end of the room id.
            msg.isFromSystem = c.type == "push" || c.type == "feedback"
            if (msg.isFromSystem) {
                msg.roomId = c.otherFullNumber + c.ownFullNumber + userDaoManager.currentUser.getTeamId()
            } else {
                msg.roomId = c.otherFullNumber + userDaoManager.currentUser.getTeamId() + c.ownFullNumber

            }

            // The lookup repeats the id as stored, smsId plus separator plus call pin. The same
            // smsId is therefore kept once per signed-in user.
            val mvo = dao.queryBuilder()
                .where(
                    MessageVODao.Properties.RoomId.eq(msg.roomId),
                    MessageVODao.Properties.Id.eq(c.smsId + "**@->@**" + callPin),
                    MessageVODao.Properties.HostId.eq(callPin)
                ).build().unique()


            if (mvo == null) {


                // The call-pin suffix lets rows of different users on the same device share a
                // table without id clashes.
                msg.id = c.smsId + "**@->@**" + callPin
                msg.isMySelf = isOutgoing
                msg.msgType = c.type
                msg.fromTelCode = c.otherTelCode
                msg.fromPhone = c.otherNumber
                msg.fromNumber = c.otherFullNumber
                msg.toTelCode = c.ownTelCode
                msg.toPhone = c.ownNumber
                msg.toNumber = c.ownFullNumber
                msg.tagColor = c.tagColor
                msg.tagName = c.tagName
                msg.contactId = c.contactId
                msg.content = c.text

                classifyMedia(msg, c.media)

                msg.hostId = callPin
                // Push rows start at 18 (0x12), which has the high-nibble bit set, so they are not
                // counted as new. Other rows start at 2 and are counted as new until a page load
                // marks them.
                if (isPush) {
                    msg.status = 18
                } else {
                    msg.status = 2
                }
                // The server time is UTC text, converted to a local time string and then to
                // millis. updateTimeStamp uses the same conversion.
                msg.timeStamp = StringUtils.parseDateToMillis(StringUtils.utcToLocalString(c.createTime))
                msg.destinationName = c.callerName
                msg.sourceName = c.numberName
                // tagColor can hold several colors joined by "||,||", and the avatar takes the
                // first. For example, "#F00||,||#0F0" gives "#F00".
                val firstTag = if (c.tagColor.contains("||,||")) {
                    c.tagColor.split("||,||")[0]
                } else {
                    c.tagColor
                }

                // The short "#000" is widened to six digits for the avatar only, while tagColor
                // keeps the raw text.
                msg.avatarColor = if (firstTag == "#000") "#000000" else firstTag
                msg.owner = if (isOutgoing) c.memberName else c.callerName + "@->@" + c.memberName
                Logger.log("insert msg")
                dao.insert(msg)

            } else {
                // For an existing row, only tag and contact fields are refreshed here; the message
                // content is never overwritten by saveChat.
                if (
                    mvo.tagColor != c.tagColor ||
                    mvo.tagName != c.tagName ||
                    mvo.contactId != c.contactId
                ) {
                    mvo.tagColor = c.tagColor
                    mvo.tagName = c.tagName
                    val firstTag = if (c.tagColor.contains("||,||")) {
                        c.tagColor.split("||,||")[0]
                    } else {
                        c.tagColor
                    }

                    mvo.avatarColor = if (firstTag == "#000") "#000000" else firstTag
                    mvo.contactId = c.contactId
                    dao.update(mvo)
                }

                // The caller-name change is checked on its own, so a rename with unchanged tags
                // still gets written.
                if (mvo.destinationName != c.callerName) {
                    mvo.destinationName = c.callerName
                    dao.update(mvo)
                }

            }
        }
    }

    /**
     * Sorts a comma-separated media list by file extension into the media, voice and unKnownMedia
     * columns, appending to any value already there. For example, "a.jpg,b.amr,c" gives media
     * "a.jpg", voice "b.amr" and unKnownMedia "c".
     */
    private fun classifyMedia(msg: MessageVO, media: String) {

        val medias = media.split(",")

        for (mediaItem in medias) {
            // Only the text after the last dot is compared, so "x.tar.gz" is judged by "GZ" and
            // lands in unKnownMedia.
            val fileName = mediaItem.split(".")
            if (fileName.size > 1) {

                // Uppercasing makes the match case-insensitive, so "photo.Png" counts as an image.
                when (fileName[fileName.size - 1].uppercase(Locale.getDefault())) {
                    "BMP", "GIF", "JPG", "PNG", "TIF", "JPEG", "TIFF" -> {
                        if (StringUtils.isEmpty(msg.media)) {
                            msg.media = mediaItem
                        } else {
                            msg.media = msg.media + "," + mediaItem
                        }

                    }
                    "3GP", "AMR", "BIN", "GSM", "IMY", "MID", "MKV", "MP3", "OTA", "RTX", "WAV", "XMF", "FLAC", "MXMF", "RTTTL", "MATROSKA" -> {

                        if (StringUtils.isEmpty(msg.voice)) {
                            msg.voice = mediaItem
                        } else {
                            msg.voice = msg.voice + "," + mediaItem

                        }

                    }
                    else -> {
                            if (StringUtils.isEmpty(msg.unKnownMedia)) {
                                msg.unKnownMedia = mediaItem
                            } else {
                                msg.unKnownMedia = msg.unKnownMedia + "," + mediaItem
                            }
                        }
                }

            } else {



                    // Items with no dot at all have no extension to classify and go to
                    // unKnownMedia.
                    if (StringUtils.isEmpty(msg.unKnownMedia)) {
                        msg.unKnownMedia = mediaItem
                    }else{
                        msg.unKnownMedia = msg.unKnownMedia + "," + mediaItem
                    }



            }

        }
    }

    /**
     * Stores a dialog item using numbers supplied by the caller. It returns a MessageInfoVO for a
     * new row or for a changed existing one, and null when the stored row already matches.
     */
    fun saveDialog(
        item: DialogVO,
        ownTelCode: String,
        ownPhone: String,
        ownNumber: String,
        otherTelCode: String,
        otherPhone: String,
        otherNumber: String,
        isPush: Boolean
    ): MessageInfoVO? {
        synchronized(dao) {
            val isOutgoing = item.direction == "out"

            var callPin = userDaoManager.currentUser.getCallPin()

            val msg = MessageVO()
            // Here the isPush flag alone marks a row as a system row, unlike saveChat, which
            // decides by message type.
            msg.isFromSystem = isPush
            if (msg.isFromSystem) {
                msg.roomId = otherNumber + ownNumber + userDaoManager.currentUser.getTeamId()
            } else {
                msg.roomId = otherNumber + userDaoManager.currentUser.getTeamId() + ownNumber

            }


            // The builder is kept unbuilt so the update branch can extend it with extra
            // conditions.
            val mvo = dao.queryBuilder()
                .where(

                    MessageVODao.Properties.RoomId.eq(msg.roomId),
                    MessageVODao.Properties.Id.eq(item.smsId + "**@->@**" + callPin),
                    MessageVODao.Properties.HostId.eq(callPin)
                )
            if (mvo.build().unique() == null) {
                msg.id = item.smsId + "**@->@**" + callPin
                msg.isMySelf = isOutgoing
                msg.msgType = item.type
                msg.fromTelCode = otherTelCode
                msg.fromPhone = otherPhone
                msg.fromNumber = otherNumber
                msg.toTelCode = ownTelCode
                msg.toPhone = ownPhone
                msg.toNumber = ownNumber
                msg.destinationName = item.callerName
                msg.sourceName = item.memberName
                msg.highlightText = item.highlightText
                msg.highlightTarget = item.highlightTarget
                msg.owner = if (isOutgoing) item.memberName else item.callerName + "@->@" + item.memberName

                msg.content = item.text
                classifyMedia(msg, item.media)

                msg.hostId = callPin

                // Both 16 (0x10) and 18 (0x12) have the high-nibble bit set, so saved dialogs
                // never count as new in searchSms.
                if (item.status == 2) {
                    msg.status = 16
                } else {
                    msg.status = 18
                }
                msg.tagColor = item.tagColor
                msg.tagName = item.tagName
                msg.contactId = item.contactId
                val firstTag = if (item.tagColor.contains("||,||")) {
                    item.tagColor.split("||,||")[0]
                } else {
                    item.tagColor
                }
                // Unlike saveChat, "#000" is not widened here, and the first color is stored as it
                // is.
                msg.avatarColor = firstTag
                msg.timeStamp = StringUtils.parseDateToMillis(StringUtils.utcToLocalString(item.createTime))


                dao.insert(msg)

                val messageInfoVO = MessageInfoVO()
                messageInfoVO.msg = msg

                return messageInfoVO


            } else {

                // whereOr adds to the same builder, so the query becomes room AND id AND host AND
                // (content differs OR highlight differs). It finds a row only when the stored text
                // is out of date.
                val findModify = mvo.whereOr(
                    MessageVODao.Properties.Content.notEq(item.text),
                    MessageVODao.Properties.HighlightText.notEq(item.highlightText)
                )
                if (findModify.build().unique() != null) {
                    val originMsg = findModify.build().unique() as MessageVO
                    originMsg.content = item.text
                    originMsg.highlightText = item.highlightText
                    originMsg.highlightTarget = item.highlightTarget
                    dao.update(originMsg)

                    val messageInfoVO = MessageInfoVO()
                    messageInfoVO.msg = originMsg
                    // hasRebuild tells the caller that an existing row was changed rather than
                    // inserted.
                    messageInfoVO.hasRebuild = true
                    return messageInfoVO
                }
            }

            return null
        }
    }

    /**
     * Inserts a locally created message without a duplicate check. When uId is -1, it generates a
     * unique id from the app name and the current time.
     */
    @Synchronized
    fun insertMessage(
        uId: Long,
        fromTelCode: String,
        fromPhone: String,
        fromNumber: String,
        toTelCode: String,
        toPhone: String,
        toNumber: String,
        timeStamp: Long,
        text: String,
        media: String,
        isOutgoing: Boolean,
        status: Int,
        isPush: Boolean,
        msgType: String,
        name: String,
        destinationName: String,
        sourceName: String,
        tagColor: String,
        tagName: String,
        contactId: String
    ): MessageVO {
        synchronized(dao) {
            val msg = MessageVO()
            // Push rows use the system layout, with the team id last, so they land in the same
            // room as saveChat's system rows.
            if (isPush) {
                msg.roomId = fromNumber + toNumber + userDaoManager.currentUser.getTeamId()
            } else {
                msg.roomId = fromNumber + userDaoManager.currentUser.getTeamId() + toNumber

            }

            msg.fromNumber = fromNumber
            msg.fromPhone = fromPhone
            msg.fromTelCode = fromTelCode
            msg.toNumber = toNumber
            msg.toPhone = toPhone
            msg.toTelCode = toTelCode

            if (uId != -1L) {
                msg.id = uId.toString()
            } else {
                // The clock millis are bumped until no row has that id. For example, if
                // "..._SMS_1000" exists, the next try is 1001.
                var nowDate = StringUtils.parseDateToMillis(StringUtils.currentUtcTime())
                while (dao.queryBuilder()
                        .where(MessageVODao.Properties.Id.eq(ResourceUtils.loadString(R.string.app_name) + "_SMS_" + nowDate))
                        .build()
                        .unique() != null
                ) {
                    nowDate++
                }


                // Ids made here carry no call-pin suffix; updateStatus appends it when it later
                // re-inserts the row.
                msg.id = ResourceUtils.loadString(R.string.app_name) + "_SMS_" + nowDate

            }

            msg.timeStamp = timeStamp
            msg.content = text
            // Media is stored as given, without classifyMedia, so audio files stay in the media
            // column.
            msg.media = media
            msg.hostId = userDaoManager.currentUser.getCallPin()
            msg.isMySelf = isOutgoing
            msg.status = status
            msg.isFromSystem = isPush
            msg.msgType = msgType
            msg.owner = name
            msg.destinationName = destinationName
            msg.sourceName = sourceName
            msg.tagName = tagName
            msg.tagColor = tagColor
            msg.contactId = contactId
            // Unlike insertIfAbsent, "#000" is widened and an empty tagColor falls back to the
            // default color.
            if (!StringUtils.isEmpty(tagColor)) {
                val firstTag = tagColor.split("||,||")[0]

                if (firstTag == "#000") {
                    msg.avatarColor = "#000000"
                } else {
                    msg.avatarColor = firstTag
                }
            } else {
                msg.avatarColor = defaultColor
            }

            dao.insert(msg)


            return msg
        }
    }

    /**
     * Inserts a row only if this user has no row with the same id in the same room. It returns
     * null for a duplicate and also for a row stored under a team other than the current one.
     */
    fun insertIfAbsent(
        id: String,
        fromTelCode: String,
        fromPhone: String,
        fromNumber: String,
        toTelCode: String,
        toPhone: String,
        toNumber: String,
        timeStamp: Long,
        text: String,
        media: String,
        isOutgoing: Boolean,
        status: Int,
        msgIsPush: Boolean,
        msgType: String,
        name: String,
        destinationName: String,
        sourceName: String,
        tagColor: String,
        tagName: String,
        contactId: String,
        teamId: String,
        highlightText: String,
        highlightTarget: String
    ): MessageVO? {
        synchronized(dao) {
            val msg = MessageVO()
            var tagsColor = tagColor

            val callPin = userDaoManager.currentUser.getCallPin()

            // Outgoing rows store the given to side as from, so the room id is built from the
            // swapped numbers. Highlight fields are kept only for incoming rows.
            if (isOutgoing) {

                msg.fromNumber = toNumber
                msg.fromPhone = toPhone
                msg.fromTelCode = toTelCode
                msg.toNumber = fromNumber
                msg.toPhone = fromPhone
                msg.toTelCode = fromTelCode
            } else {
                msg.fromNumber = fromNumber
                msg.fromPhone = fromPhone
                msg.fromTelCode = fromTelCode
                msg.toNumber = toNumber
                msg.toPhone = toPhone
                msg.toTelCode = toTelCode
                msg.highlightText = highlightText
                msg.highlightTarget = highlightTarget
            }

            // The room belongs to the message's own team, so a message for another team stays
            // out of the current team's conversations.
            if (msgIsPush) {
                msg.roomId = msg.fromNumber + msg.toNumber + teamId
            } else {
                msg.roomId = msg.fromNumber + teamId + msg.toNumber

            }


            //是否重复
            val dbMessage = dao.queryBuilder()
                .where(
                    MessageVODao.Properties.RoomId.eq(msg.roomId),
                    MessageVODao.Properties.Id.eq(id + "**@->@**" + callPin),
                    MessageVODao.Properties.HostId.eq(callPin)
                )
                .build().unique()

            // A duplicate is reported as null before anything is written, and the caller cannot
            // tell it apart from the other-team null further down.
            if (dbMessage != null) {
                return null
            } else if (!StringUtils.isEmpty(id)) {

                msg.id = id + "**@->@**" + callPin
            } else {
                // The fallback id is the current millis plus the call-pin suffix, bumped by one
                // until it is free.
                var nowDate = StringUtils.parseDateToMillis(StringUtils.currentUtcTime())
                while (dao.queryBuilder()
                        .where(MessageVODao.Properties.Id.eq(nowDate.toString() + "**@->@**" + callPin))
                        .build()
                        .unique() != null
                ) {

                    nowDate++
                }

                msg.id = nowDate.toString() + "**@->@**" + callPin
            }

            msg.timeStamp = timeStamp
            msg.content = text
            // Media goes through classifyMedia, so images, audio and other files end up in
            // separate columns.
            classifyMedia(msg, media)

            msg.hostId = userDaoManager.currentUser.getCallPin()
            msg.isMySelf = isOutgoing
            msg.status = status
            msg.isFromSystem = msgIsPush
            msg.msgType = msgType
            msg.owner = name
            msg.destinationName = destinationName
            msg.sourceName = sourceName
            msg.tagColor = tagsColor
            msg.tagName = tagName
            msg.contactId = contactId
            // Only the first color becomes the avatar, and no "#000" widening or default color is
            // applied.
            if (tagsColor.contains("||,||")) {
                tagsColor = tagsColor.split("||,||")[0]
            }
            msg.avatarColor = tagsColor

            dao.insert(msg)
            // The row is saved even for another team, but only rows of the current team are
            // returned to the caller.
            if (teamId != userDaoManager.currentUser.getTeamId()) {
                return null
            }


            return msg

        }
    }


    /**
     * Builds one SmsVO per conversation for the current user and team, optionally filtered by key.
     * Each summary shows the newest matching message and a count of rows whose status high nibble
     * is zero.
     */
    fun searchSms(key: String): MutableList<SmsVO> {

        var list = mutableListOf<SmsVO>()
        val messages = dao.queryBuilder()
            .where(
                MessageVODao.Properties.HostId.eq(userDaoManager.currentUser.getCallPin()),
                MessageVODao.Properties.RoomId.like("%" + userDaoManager.currentUser.getTeamId() + "%")
            ).orderDesc(MessageVODao.Properties.RoomId, MessageVODao.Properties.TimeStamp)
            .build()
            .list()


        val searchedList = mutableListOf<MessageVO>()
        if (!StringUtils.isEmpty(key)) {
            messages.forEach {
                // Content and names are matched case-insensitively. Numbers are matched as plain
                // substrings of tel code plus number, so "+1555" matches code "+1" with number
                // "555".
                if (it.content.uppercase(Locale.getDefault()).contains(key.uppercase(Locale.getDefault())) ||
                    it.destinationName.uppercase(Locale.getDefault()).contains(key.uppercase(Locale.getDefault())) ||
                    (it.fromTelCode + it.fromNumber).contains(key) ||
                    (it.toTelCode + it.toNumber).contains(key)
                ) {
                    searchedList.add(it)
                }
            }
        } else {
            messages.forEach {
                searchedList.add(it)
            }
        }

        for (msgItem in searchedList) {
            val smsItem = SmsVO()
            smsItem.direction = if (msgItem.isMySelf) "out" else "in"
            smsItem.isSystemNotice = if (msgItem.isFromSystem) "YES" else "NO"
            smsItem.from = msgItem.fromNumber
            smsItem.to = msgItem.toNumber
            if (msgItem.status.and(0xF0) == 0) {
                // contains and indexOf rely on SmsVO's equals, while only direction, system flag,
                // from and to are set, so that equals decides which rows merge into one entry.
                if (list.contains(smsItem)) {
                    val lastSmsItem = list.get(list.indexOf(smsItem))
                    lastSmsItem.newMessageCount = lastSmsItem.newMessageCount + 1
                } else {
                    // A new item with an unread row starts its count at one, and the item is added
                    // further down because the list does not yet hold it.
                    smsItem.newMessageCount = smsItem.newMessageCount + 1
                }

            }
            // Later rows of a conversation only add to the unread count, and the first, newest row
            // supplies every other field.
            if (list.contains(smsItem))
                continue
            if (msgItem.isFromSystem) {
                smsItem.contactName = ResourceUtils.loadString(R.string.system_notice_name)
            } else {
                smsItem.contactName = msgItem.destinationName
            }

            if (StringUtils.isEmpty(msgItem.media) && StringUtils.isEmpty(msgItem.voice)) {
                smsItem.media = ""
            } else if (StringUtils.isEmpty(msgItem.media) && !StringUtils.isEmpty(msgItem.voice)) {
                smsItem.media = msgItem.voice
            } else if (!StringUtils.isEmpty(msgItem.media) && StringUtils.isEmpty(msgItem.voice)) {
                smsItem.media = msgItem.media
            } else {
                smsItem.media = msgItem.media + "," + msgItem.voice
            }


            smsItem.sourceName = msgItem.sourceName
            smsItem.date = StringUtils.formatIsoUtc(msgItem.timeStamp)
            smsItem.fromTelCode = msgItem.fromTelCode
            smsItem.fromPhone = msgItem.fromPhone
            smsItem.toTelCode = msgItem.toTelCode
            smsItem.toPhone = msgItem.toPhone
            smsItem.tagColor = msgItem.tagColor
            smsItem.tagName = msgItem.tagName
            smsItem.contactId = msgItem.contactId
            smsItem.type = msgItem.msgType

            if (!StringUtils.isEmpty(msgItem.destinationName) && StringUtils.isEmpty(msgItem.avatarColor)) {
                smsItem.avatarColor = defaultColor
            } else {
                smsItem.avatarColor = msgItem.avatarColor
            }

            if (msgItem.isMySelf) {
                smsItem.memberName = msgItem.owner
            } else {
                val mName = msgItem.owner.split("@->@")
                if (mName.size > 1)
                    smsItem.memberName = mName[1]
                else
                    smsItem.memberName = msgItem.owner
            }

            if (msgItem.msgType == "voicemail") {
                smsItem.text = "[" + ResourceUtils.loadString(R.string.message_label_voicemail) + "]"
            } else if (msgItem.msgType == "mms") {
                smsItem.text = "[" + ResourceUtils.loadString(R.string.message_label_picture) + "]"
            } else if (!StringUtils.isEmpty(smsItem.media)) {
                smsItem.text = "[" + ResourceUtils.loadString(R.string.message_label_picture) + "]"
            } else {
                smsItem.text = msgItem.content
            }


            list.add(smsItem)
        }


        return list


    }

    /**
     * For each removed contact, blanks destinationName on the current team's rows that carry the
     * contact's name and come from one of its numbers. It then posts one RefreshEvent for all of
     * them.
     */
    fun clearContactNames(list: MutableList<ContactItem>) {
        val callAccount = userDaoManager.currentUser
        for (deleteItem in list) {

            LogUtils.w(deleteItem)
            val findOld = dao
                .queryBuilder()
                .where(
                    MessageVODao.Properties.HostId.eq(callAccount.getCallPin()),
                    MessageVODao.Properties.RoomId.like("%" + callAccount.getTeamId() + "%"),
                    MessageVODao.Properties.DestinationName.eq(deleteItem.name)
                )
            var b = findOld

            // numberList must hold at least one entry. The first number seeds the OR condition, is
            // blanked during the loop and is restored afterwards, so the caller's list is left as
            // it was found.
            val old = deleteItem.numberList[0].number
            deleteItem.numberList[0].number = ""
            // orBuilder only combines conditions; the combined condition is applied to the query
            // in b.
            val orBuilder = dao.queryBuilder()
            var condition: WhereCondition = MessageVODao.Properties.FromNumber.eq(old)

            // With numbers n0, n1 and n2, the condition becomes or(or(n0, n1), n2), matched
            // against fromNumber only.
            for (i in (0 until deleteItem.numberList.size)) {
                if (i != 0) {
                    condition = orBuilder.or(condition, MessageVODao.Properties.FromNumber.eq(deleteItem.numberList[i].number))
                }
            }

            deleteItem.numberList[0].number = old

            val messageList = b.where(condition).build().list()

            for (messageVO in messageList) {
                messageVO.destinationName = ""
                dao.update(messageVO)
            }
        }

        EventBus.getDefault().post(RefreshEvent())
    }


    /**
     * Syncs stored rows with an edited contact. Numbers dropped from the contact lose their name
     * and tags, and the remaining numbers get the new name, contact id and tags. A type of 100
     * clears all numbers instead.
     */
    fun updateContactMessages(
        contactId: String,
        name: String,
        newList: MutableList<NumberVO>,
        oldNumberList: List<NumberVO>,
        tags: List<TagVO>,
        type: Int = 0
    ) {
        //查找从不联系人中删除的号码

        val deleteNumList = mutableListOf<NumberVO>()

        for (item in oldNumberList) {
            // The dropped-number check uses NumberVO's equals through contains.
            if (!newList.contains(item)) {
                deleteNumList.add(item)
            }
        }

        if (deleteNumList.isNotEmpty()) {
            clearTagsForNumbers(deleteNumList)
        }

        // clear tags for all of its numbers
        if (type == 100) {
            clearTagsForNumbers(newList)
            return
        }

        // Rows are found by fromNumber through findByNumbers, so rows that hold the contact's
        // number only as toNumber are not updated.
        if (newList.isNotEmpty()) {

            val messageVOS = findByNumbers(newList)

            //修改查找到的信息
            for (item in messageVOS) {
                item.destinationName = name
                item.contactId = contactId

                if (tags.isEmpty()) {
                    item.avatarColor = defaultColor
                    item.tagColor = ""
                    item.tagName = ""
                } else {
                    // Tags are joined with "||,||" in the same order for names and colors. For
                    // example, [A #000, B #F00] gives "A||,||B" and "#000000||,||#F00", with
                    // avatar "#000000".
                    val colors = StringBuffer()
                    val tagNames = StringBuffer()


                    for (i in tags.indices) {
                        if (i != 0) {
                            colors.append("||,||")
                            tagNames.append("||,||")
                        }

                        tagNames.append(tags[i].name)
                        if (tags[i].color == "#000") {
                            colors.append("#000000")
                        } else {
                            colors.append(tags[i].color)
                        }

                    }
                    item.tagName = tagNames.toString()
                    item.tagColor = colors.toString()
                    val firstTag = item.tagColor.split("||,||")[0]
                    item.avatarColor = firstTag
                }
                dao.update(item)

            }


        }

    }

    /** Find MessageVOs matching any of [numbers] in the current team. */
    private fun findByNumbers(numbers: List<NumberVO>): List<MessageVO> {
        // Returning early keeps numbers[0] from being read on an empty list.
        if (numbers.isEmpty()) return ArrayList()
        val account = userDaoManager.currentUser
        var condition: WhereCondition = MessageVODao.Properties.FromNumber.eq(numbers[0].number)
        var builder = dao.queryBuilder().where(
            MessageVODao.Properties.HostId.eq(account.getCallPin()),
            MessageVODao.Properties.RoomId.like("%" + account.getTeamId() + "%")
        )
        // The OR chain is built on a separate builder and then applied to builder, so the host and
        // team filters stay ANDed with it.
        val orBuilder = dao.queryBuilder()
        for (i in numbers.indices) {
            if (i != 0) {
                condition = orBuilder.or(condition, MessageVODao.Properties.FromNumber.eq(numbers[i].number))
            }
        }
        return builder.where(condition).build().list()
    }

    /** Clears destination name, avatar color and tags of the messages matching [numbers]. */
    private fun clearTagsForNumbers(numbers: List<NumberVO>) {
        // The avatar is reset to defaultColor rather than blanked, which matches what
        // updateContactMessages sets when tags are empty.
        if (numbers.isEmpty()) return
        val messageVOS = findByNumbers(numbers)
        for (item in messageVOS) {
            item.destinationName = ""
            item.avatarColor = defaultColor
            item.tagColor = ""
            item.tagName = ""
            dao.update(item)
        }
    }

    //外界调用更新消息编码
    fun updateStatus(id: String, newStatus: Int): String {


        // Changes the status and may also change the primary key. The row is deleted and
        // re-inserted under an id that ends with the call-pin suffix, and that id is returned. For
        // example, "X_SMS_1000" becomes "X_SMS_1000**@->@**" plus the pin.
        val messageVO = dao.load(id)
        dao.delete(messageVO)
        if (!messageVO.id.endsWith("**@->@**" + userDaoManager.currentUser.getCallPin())) {
            messageVO.id = messageVO.id + "**@->@**" + userDaoManager.currentUser.getCallPin()

        }

        messageVO.status = newStatus

        // Insert instead of update is needed because greenDAO updates by key, and the key may have
        // just changed.
        dao.insert(messageVO)
        return messageVO.id
    }

    fun updateTimeStamp(id: String, time: String) {
        val messageVO = dao.load(id)

        // The server sends UTC text, converted the same way as in saveChat and saveDialog.
        messageVO.timeStamp = StringUtils.parseDateToMillis(StringUtils.utcToLocalString(time))
        dao.update(messageVO)

    }


    fun updateMediaUrl(id: String, url: String) {
        val messageVO = dao.load(id)


        // The whole media column is replaced, and the voice column is left as it is.
        messageVO.media = url
        dao.update(messageVO)

    }

    fun renameMedia(path: String, newPath: String) {
        // Matching is exact and has no host or team filter, so every row whose media equals path
        // is renamed, while rows that hold path inside a joined list are not.
        val mList = dao.queryBuilder().where(MessageVODao.Properties.Media.eq(path)).build().list()
        for (message in mList) {
            message.media = newPath
            dao.update(message)
        }

    }

    /**
     * Stores a transcript for an audio url on every current-team row whose voice contains that
     * url. The speech column holds entries of url, inner separator and text, joined by an outer
     * separator.
     */
    fun appendSpeech(url: String, text: String) {

        val callAccount = userDaoManager.currentUser

        val mList = dao
            .queryBuilder()
            .where(
                MessageVODao.Properties.HostId.eq(callAccount.getCallPin()),
                MessageVODao.Properties.RoomId.like("%" + callAccount.getTeamId() + "%"),
                MessageVODao.Properties.Voice.like("%" + url + "%")
            )
            .build().list()
        for (message in mList) {
            // If the url has no entry yet, a new one is appended, with the outer separator only
            // when speech already has content.
            if (!message.speech.contains(url)) {

                if (StringUtils.isEmpty(message.speech)) {
                    message.speech = url + "<->:#@#@#:<->" + text
                } else {
                    message.speech = message.speech + "<->:#@#@^@#@#:<->" + url + "<->:#@#@#:<->" + text

                }

            } else {
                val voiceAll = message.speech

                // When an entry exists, each part is rebuilt and the one holding url keeps its url
                // but gets the new text. For example, "u1<inner>hello" with text "hi" becomes
                // "u1<inner>hi".
                val splitNewLine = voiceAll.split("<->:#@#@^@#@#:<->")

                val result = StringBuffer()
                for (i in splitNewLine.indices) {
                    if (i != 0)
                        result.append("<->:#@#@^@#@#:<->")

                    if (splitNewLine[i].contains(url)) {
                        result.append((splitNewLine[i].split("<->:#@#@#:<->"))[0] + "<->:#@#@#:<->" + text)
                    } else {
                        result.append(splitNewLine[i])

                    }
                }
                message.speech = result.toString()
            }
            dao.update(message)
        }
    }

    /**
     * Fallback avatar color for rows without tags or without a stored color.
     */
    private val defaultColor = "#C5C9D5"

    companion object
}
