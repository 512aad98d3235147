/*
 * Holds one message as plain mutable fields with a getter and setter for each. It is filled either
 * field by field after the no-argument constructor, or all at once through the constructor that
 * takes every field in declaration order. No method validates or derives anything, and only
 * buildChatKey goes beyond plain access. The two boolean flags and status are primitives that read
 * false and 0 until set, while timeStamp is a boxed Long that stays null.
 */
package com.bribeza.greendao.entry;

/**
 * One SMS/MMS message of a chat room, stored in MessageSessionTable by MessageVODao. Fields follow
 * the column order of the DAO. The seven text fields whose columns are NOT NULL (tagColor to
 * speech) start as "" so a fresh message can be inserted as it is.
 */
public class MessageVO {

    /**
     * After the no-argument constructor, id, roomId, the address fields and every text field
     * before tagColor stay null.
     */
    private String id;
    private String roomId;
    /**
     * A primitive, so it reads false until setMySelf is called. Its accessors are isMySelf and
     * setMySelf, not getIsMySelf.
     */
    private boolean isMySelf;
    private String fromNumber;
    private String fromPhone;
    private String fromTelCode;
    private String toNumber;
    private String toPhone;
    private String toTelCode;
    private String content;
    /**
     * Boxed, so it can be null, and unboxing it to a long before it is set throws
     * NullPointerException.
     */
    private Long timeStamp;
    /**
     * A primitive int that reads 0 until set.
     */
    private int status;
    private String hostId;
    private String media;
    private String voice;
    /**
     * Like isMySelf, a primitive that reads false until set, with accessors named isFromSystem and
     * setFromSystem.
     */
    private boolean isFromSystem;
    private String msgType;
    private String owner;
    private String destinationName;
    private String sourceName;
    private String avatarColor;
    /**
     * The all-fields constructor and the setters overwrite these initial values as given, so
     * passing null there leaves null in place of the empty string.
     */
    private String tagColor = "";
    private String tagName = "";
    private String contactId = "";
    private String unKnownMedia = "";
    private String highlightText = "";
    private String highlightTarget = "";
    private String speech = "";

    /**
     * Callers fill the remaining fields through the setters.
     */
    public MessageVO() {
    }

    /**
     * The arguments are positional in declaration order, and two String arguments swapped by
     * mistake still compile. Each value is assigned as given, with no null check.
     */
    public MessageVO(String id, String roomId, boolean isMySelf, String fromNumber, String fromPhone, String fromTelCode, String toNumber, String toPhone, String toTelCode, String content, Long timeStamp, int status, String hostId, String media, String voice, boolean isFromSystem, String msgType, String owner, String destinationName, String sourceName, String avatarColor, String tagColor, String tagName, String contactId, String unKnownMedia, String highlightText, String highlightTarget, String speech) {
        this.id = id;
        this.roomId = roomId;
        this.isMySelf = isMySelf;
        this.fromNumber = fromNumber;
        this.fromPhone = fromPhone;
        this.fromTelCode = fromTelCode;
        this.toNumber = toNumber;
        this.toPhone = toPhone;
        this.toTelCode = toTelCode;
        this.content = content;
        this.timeStamp = timeStamp;
        this.status = status;
        this.hostId = hostId;
        this.media = media;
        this.voice = voice;
        this.isFromSystem = isFromSystem;
        this.msgType = msgType;
        this.owner = owner;
        this.destinationName = destinationName;
        this.sourceName = sourceName;
        this.avatarColor = avatarColor;
        this.tagColor = tagColor;
        this.tagName = tagName;
        this.contactId = contactId;
        this.unKnownMedia = unKnownMedia;
        this.highlightText = highlightText;
        this.highlightTarget = highlightTarget;
        this.speech = speech;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isMySelf() {
        return this.isMySelf;
    }

    /**
     * Sets the flag read back by isMySelf.
     */
    public void setMySelf(boolean isMySelf) {
        this.isMySelf = isMySelf;
    }

    public String getFromNumber() {
        return this.fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public String getFromPhone() {
        return this.fromPhone;
    }

    public void setFromPhone(String fromPhone) {
        this.fromPhone = fromPhone;
    }

    public String getFromTelCode() {
        return this.fromTelCode;
    }

    public void setFromTelCode(String fromTelCode) {
        this.fromTelCode = fromTelCode;
    }

    public String getToNumber() {
        return this.toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public String getToPhone() {
        return this.toPhone;
    }

    public void setToPhone(String toPhone) {
        this.toPhone = toPhone;
    }

    public String getToTelCode() {
        return this.toTelCode;
    }

    public void setToTelCode(String toTelCode) {
        this.toTelCode = toTelCode;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Accepts null, which returns the message to having no time stamp.
     */
    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHostId() {
        return this.hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getMedia() {
        return this.media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getVoice() {
        return this.voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public boolean isFromSystem() {
        return this.isFromSystem;
    }

    /**
     * Sets the flag read back by isFromSystem.
     */
    public void setFromSystem(boolean isFromSystem) {
        this.isFromSystem = isFromSystem;
    }

    public String getMsgType() {
        return this.msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDestinationName() {
        return this.destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getAvatarColor() {
        return this.avatarColor;
    }

    public void setAvatarColor(String avatarColor) {
        this.avatarColor = avatarColor;
    }

    public String getTagColor() {
        return this.tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public String getTagName() {
        return this.tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getContactId() {
        return this.contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getUnKnownMedia() {
        return this.unKnownMedia;
    }

    /**
     * Stores the value as given, so null replaces the empty-string default.
     */
    public void setUnKnownMedia(String unKnownMedia) {
        this.unKnownMedia = unKnownMedia;
    }

    public String getHighlightText() {
        return this.highlightText;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public String getHighlightTarget() {
        return this.highlightTarget;
    }

    public void setHighlightTarget(String highlightTarget) {
        this.highlightTarget = highlightTarget;
    }

    public String getSpeech() {
        return this.speech;
    }

    /**
     * The last field in declaration order and the last constructor argument.
     */
    public void setSpeech(String speech) {
        this.speech = speech;
    }

    /**
     * The key of the chat this message belongs to: its room id.
     */
    public String buildChatKey() {
        // Returns roomId unchanged, so messages with the same room id share a chat key, and a null
        // roomId gives a null key.
        return this.roomId;
    }
}
