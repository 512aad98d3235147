/*
 * Carries one SMS record between screens: account balances and charge, the sending and receiving
 * numbers split into tel code and phone, the text and media, and display fields such as names, tag
 * and avatar color. getRoomId derives a conversation key from the direction, the other party's
 * number and the current user's team. equals and hashCode use only the parties, so collections and
 * lists treat two records as duplicates by who sent to whom. writeToParcel and Creator must move
 * the fields in one shared order.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

import com.bribeza.greendao.entry.MessageVO
import com.bribeza.init.TextrApplication

/**
 * All parameters have defaults, so SmsVO() builds an incoming ("in"), non-notice ("NO") record of
 * type "sms" with empty strings and zero amounts.
 */
data class SmsVO(
    var _id: String = "",
    var accountId: String = "",
    var afterBalance: Double = 0.0,
    var beforeBalance: Double = 0.0,
    var charge: Double = 0.0,
    var date: String = "",
    var type: String = "sms",
    var doc_type: String = "",
    var from: String = "",
    var fromPhone: String = "",
    var fromTelCode: String = "",
    var segments: Int = 0,
    var text: String = "",
    var media: String = "",
    var to: String = "",
    var toPhone: String = "",
    var direction: String = "in",
    var toTelCode: String = "",
    var smsId: String = "",
    var isSystemNotice: String = "NO",
    var newMessageCount: Int = 0,
    var contactName: String = "",
    var sourceName: String = "",
    var avatarColor: String = "#669d34",
    var numberName: String = "",
    var callerName: String = "",
    var memberName: String = "",
    var tagColor: String = "",
    var tagName: String = "",
    var contactId: String = "",
    var createTime: String = "",
    var teamId: String = ""
):Parcelable {

    /**
     * The key pairs the other party's number with the current user's team id, so it changes if
     * the team changes. Example: toTelCode "1", toPhone "5550100", team id "t7" gives
     * "15550100t7".
     */
    fun getRoomId(): String {
        // Only the exact string "out" selects the receiving side; "in" or any other value uses the
        // sender's tel code and phone.
        return if(direction == "out"){
            "${this.toTelCode}${toPhone}${TextrApplication.getInstance().userSessionManager.currentUser.teamId}"
        }else{
            "${this.fromTelCode}${fromPhone}${TextrApplication.getInstance().userSessionManager.currentUser.teamId}"
        }
    }

    override fun hashCode(): Int {
        // Two SmsVOs that are equal share from and to, so they hash alike. A system notice and a
        // normal message between the same parties land in the same bucket but stay unequal.
        return "${this.from}@${this.to}".hashCode()
    }

    /**
     * All other fields are ignored. Equality with SmsVO compares from, to and isSystemNotice (a
     * system notice has its own room, so the list gives it its own row); with MessageVO it
     * compares from and to; with ChatVO only from.
     */
    override fun equals(other: Any?): Boolean {
        return when(other) {
            is SmsVO -> {
                "${other.from}${other.to}${other.isSystemNotice}" == "${from}${to}${isSystemNotice}"
            }
            is MessageVO->{
                "${other.getFromNumber()}@${other.getToNumber()}" == "${from}@${to}"
            }

            is ChatVO->{
                other.otherFullNumber == from
            }
            else -> false
        }
    }

    /**
     * Fields are written in the constructor's parameter order, because createFromParcel reads them
     * back by position. Adding, removing or moving a field needs the same change in both places,
     * with matching read and write types.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(accountId)
        dest.writeDouble(afterBalance)
        dest.writeDouble(beforeBalance)
        dest.writeDouble(charge)
        dest.writeString(date)
        dest.writeString(type)
        dest.writeString(doc_type)
        dest.writeString(from)
        dest.writeString(fromPhone)
        dest.writeString(fromTelCode)
        dest.writeInt(segments)
        dest.writeString(text)
        dest.writeString(media)
        dest.writeString(to)
        dest.writeString(toPhone)
        dest.writeString(direction)
        dest.writeString(toTelCode)
        dest.writeString(smsId)
        dest.writeString(isSystemNotice)
        dest.writeInt(newMessageCount)
        dest.writeString(contactName)
        dest.writeString(sourceName)
        dest.writeString(avatarColor)
        dest.writeString(numberName)
        dest.writeString(callerName)
        dest.writeString(memberName)
        dest.writeString(tagColor)
        dest.writeString(tagName)
        dest.writeString(contactId)
        dest.writeString(createTime)
        dest.writeString(teamId)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SmsVO> {
        /**
         * Reads use the order and types of writeToParcel: three doubles after accountId, an int
         * for segments, and an int for newMessageCount. The !! throws if a string read returns
         * null. The writer only writes the non-null String fields.
         */
        override fun createFromParcel(parcel: Parcel): SmsVO {
            return SmsVO(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Returns an array of nulls that the framework fills as it unparcels each element.
         */
        override fun newArray(size: Int): Array<SmsVO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmsVO> = Creator()
    }

}
