/*
 * Carries a task's id, creation time, title, content and link through a Parcel, writing and
 * reading the five strings in one fixed order.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 任务id数据
 */
data class TaskIdVO(
    var taskId:String = "",
    var createTime:String = "",
    var title:String = "",
    var content:String = "",
    var link:String = "",
) : Parcelable {
    /**
     * The write order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(taskId)
        out.writeString(createTime)
        out.writeString(title)
        out.writeString(content)
        out.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TaskIdVO> = Creator()
    }

    class Creator : Parcelable.Creator<TaskIdVO> {
        override fun createFromParcel(parcel: Parcel): TaskIdVO {
            // Reads the strings back in write order, and the !! assertion throws if any of them is
            // null.
            return TaskIdVO(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

        }

        override fun newArray(size: Int): Array<TaskIdVO?> {
            return arrayOfNulls(size)
        }
    }


}
