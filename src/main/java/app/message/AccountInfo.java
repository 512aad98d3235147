/*
 * Stores each account value as one JSON text under its own key in JsonCacheDbHelper, and rebuilds
 * it with Gson on every read. A returned object is therefore a copy, and edits persist only when
 * it is passed back to a save method. All accessors are synchronized on the instance, which keeps
 * read-modify-write steps like isValid and selectRoom whole within this object. saveHandShaking
 * also broadcasts the new config on EventBus, and clear wipes every key at once.
 */
package app.message;

import com.bribeza.bean.ChatRoomInfo;
import com.bribeza.bean.CountryInfo;
import com.bribeza.bean.HandShakingVO;
import com.bribeza.bean.PurchaseVO;
import com.bribeza.bean.TagVO;
import com.bribeza.bean.TeamVO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.db.JsonCacheDbHelper;
import event.StoreHandshakeEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * The JSON cache of the signed-in account: the last handshake, the current team, the tag list,
 * purchases waiting for validation, the chat rooms' history cursors, the country list, the ids of
 * push messages already handled and the chats written in. Each value is kept as Gson JSON in
 * JsonCacheDbHelper; a value never saved reads as a fresh object or an empty list.
 */
public class AccountInfo {
    private static final String KEY_HAND_SHAKING = "handShaking";
    private static final String KEY_TEAM = "team";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_PURCHASES = "purchases";
    private static final String KEY_COUNTRIES = "countries";
    private static final String KEY_MESSAGE_IDS = "messageIds";
    private static final String KEY_CHATS = "chats";
    /**
     * Prefix joined to the room id, e.g. "chatRoom:42"; clear removes these keys too.
     */
    private static final String KEY_CHAT_ROOM = "chatRoom:";
    /** How many handled push message ids are remembered. */
    private static final int MAX_MESSAGE_IDS = 500;

    private final JsonCacheDbHelper helper;
    /**
     * One Gson instance serves every key; Gson is thread-safe once built.
     */
    private final Gson gson = new Gson();

    public AccountInfo(JsonCacheDbHelper helper) {
        this.helper = helper;
    }

    private <T> T read(String key, Type type) {
        String json = helper.read(key);
        if (json == null) {
            return null;
        }
        // A stored "null" text also gives null, so a value saved as null reads back as a fresh
        // default; malformed JSON throws JsonSyntaxException.
        return gson.fromJson(json, type);
    }

    private void write(String key, Object value) {
        helper.write(key, gson.toJson(value));
    }

    private <T> List<T> readList(String key, Type type) {
        List<T> list = read(key, type);
        // Unchecked generic read: the element type comes only from the TypeToken the caller
        // passes.
        return list == null ? new ArrayList<T>() : list;
    }

    public synchronized HandShakingVO getHandShaking() {
        HandShakingVO vo = read(KEY_HAND_SHAKING, HandShakingVO.class);
        return vo == null ? new HandShakingVO() : vo;
    }

    /**
     * The signed-in user as the last handshake describes it (role, call pin, settings).
     */
    public synchronized HandShakingVO getUserInfo() {
        return getHandShaking();
    }

    /**
     * The stored config is also posted, as the config itself and as a StoreHandshakeEvent, to the
     * screens that follow it (the contact list's add button and reload, the background-start
     * prompt).
     */
    public synchronized void saveHandShaking(HandShakingVO vo) {
        // Written before posting, so subscribers that read it back see the new config; the lock is
        // reentrant, so a subscriber on the posting thread may call back in.
        write(KEY_HAND_SHAKING, vo);
        EventBus.getDefault().post(vo);
        EventBus.getDefault().post(new StoreHandshakeEvent());
    }

    public synchronized TeamVO getCurrentTeam() {
        TeamVO team = read(KEY_TEAM, TeamVO.class);
        return team == null ? new TeamVO() : team;
    }

    public synchronized void saveTeam(TeamVO team) {
        write(KEY_TEAM, team);
    }

    public synchronized List<TagVO> getTagList() {
        // The TypeToken keeps the element type; with a raw List class, Gson would build maps
        // instead of TagVO objects.
        return readList(KEY_TAGS, new TypeToken<List<TagVO>>() {
        }.getType());
    }

    public synchronized void saveTags(List<TagVO> tags) {
        write(KEY_TAGS, tags);
    }

    public synchronized List<PurchaseVO> getPurchases() {
        return readList(KEY_PURCHASES, new TypeToken<List<PurchaseVO>>() {
        }.getType());
    }

    public synchronized void setPurchases(List<PurchaseVO> purchases) {
        write(KEY_PURCHASES, purchases);
    }

    public synchronized List<CountryInfo> getCountryList() {
        return readList(KEY_COUNTRIES, new TypeToken<List<CountryInfo>>() {
        }.getType());
    }

    public synchronized void setCountryList(List<CountryInfo> countries) {
        write(KEY_COUNTRIES, countries);
    }

    /** The room's stored history cursor, or one holding just the room id when none is stored. */
    public synchronized ChatRoomInfo getChatRoomInfo(String roomId) {
        ChatRoomInfo info = read(KEY_CHAT_ROOM + roomId, ChatRoomInfo.class);
        if (info == null) {
            info = new ChatRoomInfo();
            // This default is not saved until saveChatRoomInfo is called.
            info.roomId = roomId;
        }
        return info;
    }

    public synchronized void saveChatRoomInfo(ChatRoomInfo info) {
        // The key comes from info.roomId, so changing that field writes under another room.
        write(KEY_CHAT_ROOM + info.roomId, info);
    }

    /**
     * True the first time a push message id is seen, false for one already handled (the same
     * message may come through more than one push channel). The id is remembered.
     */
    public synchronized boolean isValid(String messageId) {
        List<String> ids = readList(KEY_MESSAGE_IDS, new TypeToken<List<String>>() {
        }.getType());
        if (ids.contains(messageId)) {
            return false;
        }
        ids.add(messageId);
        // Example: with 500 ids stored, a new one makes 501 and the oldest, at index 0, is
        // removed; an id trimmed away this way counts as new again.
        while (ids.size() > MAX_MESSAGE_IDS) {
            ids.remove(0);
        }
        write(KEY_MESSAGE_IDS, ids);
        return true;
    }

    /** Remembers a chat (room id or chat key) the user has written in. */
    public synchronized void selectRoom(String roomId) {
        List<String> chats = readList(KEY_CHATS, new TypeToken<List<String>>() {
        }.getType());
        // Nothing is written when the chat is already present; the list has no cap and grows with
        // each new chat.
        if (!chats.contains(roomId)) {
            chats.add(roomId);
            write(KEY_CHATS, chats);
        }
    }

    public synchronized boolean containsChat(String key) {
        List<String> chats = readList(KEY_CHATS, new TypeToken<List<String>>() {
        }.getType());
        // Reads and parses the whole list on every call.
        return chats.contains(key);
    }

    /** Forgets everything cached for the account, at logout. */
    public synchronized void clear() {
        // Empties the whole JSON table, removing every key above at once.
        helper.clear();
    }
}
