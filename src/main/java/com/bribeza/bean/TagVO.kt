/*
 * Carries one tag's fields and lets Android pass it inside a Parcel. writeToParcel writes the ten
 * fields in a fixed order, and Creator reads them back in that same order to rebuild the object.
 * Equality matches tags by either id or name.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class TagVO(
    var accountId: String = "",
    var color: String = "#2956FF",
    var createTime: String = "",
    var name: String = "",
    var status: Int = 0,
    var _id: String = "",
    var teamId: String = "",
    var count: Int = 0,
    var updateTime: String = "",
    var isCheck: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountId)
        parcel.writeString(color)
        parcel.writeString(createTime)
        parcel.writeString(name)
        parcel.writeInt(status)
        parcel.writeString(_id)
        parcel.writeString(teamId)
        parcel.writeInt(count)
        parcel.writeString(updateTime)
        // A Parcel has no boolean write here, so isCheck goes out as 1 or 0 and is read back as
        // readInt() != 0.
        parcel.writeInt(if (isCheck) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two tags count as equal when either _id or name matches. For example, a tag with _id "a" and
     * name "x" equals one with _id "b" and name "x".
     */
    override fun equals(other: Any?): Boolean {
        return if (other is TagVO) {
            other._id == _id || other.name == name
        } else {
            // For anything that is not a TagVO, this falls back to identity comparison, which
            // gives false here.
            super.equals(other)
        }

    }

    override fun hashCode(): Int {
        // equals matches on either _id or name, so only a constant hash stays consistent with it.
        return 0
    }

    class Creator : Parcelable.Creator<TagVO> {
        override fun createFromParcel(parcel: Parcel): TagVO {
            // Reads must follow the exact write order above. The !! holds because writeToParcel
            // only writes the non-null String properties.
            return TagVO(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TagVO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TagVO> = Creator()
    }
}
