/*
 * Carries three tag strings and lets Android pass them in a Parcel. writeToParcel writes tag1,
 * tag2 and tag3 in order, and Creator reads them back in that order.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class ZipVO(
    var tag1: String = "",
    var tag2: String = "",
    var tag3: String = ""
) : Parcelable {

    /**
     * Prints each tag in single quotes, so ZipVO("a","b","") shows as ZipVO(tag1='a', tag2='b',
     * tag3='').
     */
    override fun toString(): String {
        return "ZipVO(tag1='$tag1', tag2='$tag2', tag3='$tag3')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag1)
        parcel.writeString(tag2)
        parcel.writeString(tag3)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ZipVO> {
        override fun createFromParcel(parcel: Parcel): ZipVO {
            // The !! holds because all three properties are non-null Strings when written. The
            // read order must match writeToParcel.
            return ZipVO(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ZipVO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZipVO> = Creator()
    }
}
