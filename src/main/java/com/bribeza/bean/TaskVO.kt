/*
 * Holds one task record (ids, timestamps, from/to, text, delivery counters, status, names and
 * total cost) and passes it between Android components through a Parcel. The CREATOR rebuilds an
 * instance by reading values in the exact sequence writeToParcel writes them, so both must change
 * together. Equality and hashing rest on _id alone, so sets and maps treat two tasks with the same
 * _id as one even when their counts differ.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class TaskVO(
    var _id: String = "",
    var teamId: String = "",
    var accountId: String = "",
    var createTime: String = "",
    var updateTime: String = "",
    var from: String = "",
    var to: String = "",
    var text: String = "",
    var count: Int = 0,
    var sentCount: Int = 0,
    var failedCount: Int = 0,
    var deliveredCount: Int = 0,
    var waitCount: Int = 0,
    var status: Int = 0,

    var numberName: String = "",
    var memberName: String = "",
    var campaignName: String = "",
    var totalCost:Float=0f
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<TaskVO> {
        override fun createFromParcel(parcel: Parcel): TaskVO {
            return TaskVO(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<TaskVO?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * For any other type this falls back to Any.equals, which compares identity, so it returns
     * false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is TaskVO) {
            other._id == _id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return _id.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is eight strings, six ints, three strings, then one float, and createFromParcel
     * relies on exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(teamId)
        dest.writeString(accountId)
        dest.writeString(createTime)
        dest.writeString(updateTime)
        dest.writeString(from)
        dest.writeString(to)
        dest.writeString(text)
        dest.writeInt(count)
        dest.writeInt(sentCount)
        dest.writeInt(failedCount)
        dest.writeInt(deliveredCount)
        dest.writeInt(waitCount)
        dest.writeInt(status)
        dest.writeString(numberName)
        dest.writeString(memberName)
        dest.writeString(campaignName)
        dest.writeFloat(totalCost)
    }
}
