/*
 * Holds one record's count, name, tag colour and tag name, numbers with their telephone codes,
 * contact id and time, and flattens them into a Parcel as one int followed by nine strings.
 * createFromParcel rebuilds the object by reading that same sequence, so any field that is added
 * or moved must change both methods together.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * name has no default, so every construction must supply it, while the other fields fall back to
 * zero or an empty string.
 */
data class RecordInfoVO(
    var count: Int = 0,
    var name: String,
    var tagColor: String = "",
    var tagName: String = "",
    var telCode: String = "",
    var nummber: String = "",
    var contactId: String = "",
    var myTelCode: String = "",
    var myNumber: String = "",
    var time: String = ""
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeString(name)
        parcel.writeString(tagColor)
        parcel.writeString(tagName)
        parcel.writeString(telCode)
        parcel.writeString(nummber)
        parcel.writeString(contactId)
        parcel.writeString(myTelCode)
        parcel.writeString(myNumber)
        parcel.writeString(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecordInfoVO> {
        override fun createFromParcel(parcel: Parcel): RecordInfoVO {
            return RecordInfoVO(
                parcel.readInt(),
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

        override fun newArray(size: Int): Array<RecordInfoVO?> {
            return arrayOfNulls(size)
        }
    }
}
