/*
 * Pairs a title with its string items and parcels them as the list followed by the title, with
 * createFromParcel reading them in that same order.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class PlanDesc(
    var items: List<String> = ArrayList(),
    var title: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(items)
        parcel.writeString(title)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<PlanDesc> {
        override fun createFromParcel(parcel: Parcel): PlanDesc {
            return PlanDesc(
                parcel.createStringArrayList()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PlanDesc?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlanDesc> = Creator()
    }
}
