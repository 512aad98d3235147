/*
 * Plain holder for a room id with start and end time strings, all empty by default; equality and
 * hash depend on roomId alone.
 */
package com.bribeza.bean;

public class ChatRoomInfo {
    public String roomId;
    public String startTime;
    public String endTime;

    public ChatRoomInfo() {
        this.roomId = "";
        this.startTime = "";
        this.endTime = "";
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ChatRoomInfo) {
            ChatRoomInfo o = (ChatRoomInfo) other;

            // Times are ignored, so two entries for one room with different times are equal; a
            // null roomId on the argument throws here.
            return o.roomId.equals(this.roomId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return roomId.hashCode();
    }


    public ChatRoomInfo(String roomId, String startTime, String endTime) {
        this.roomId = roomId;
        this.startTime = startTime;
        this.endTime = endTime;
    }
    
}
