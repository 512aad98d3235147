/*
 * Holds a cost, user count, number and name, and parcels them through a secondary constructor.
 * That constructor reads userCount, cost, number and name in the same order that writeToParcel
 * writes them.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

class PlanInfo() : Parcelable {
    /**
     * The cost is kept as text, with a default of "0.00".
     */
    var cost = "0.00"
    var userCount = 0
    var number = ""
    var name = ""

    constructor(parcel: Parcel) : this() {
        userCount = parcel.readInt()
        cost = parcel.readString()!!
        number = parcel.readString()!!
        name = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userCount)
        parcel.writeString(cost)
        parcel.writeString(number)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static creator field itself.
     */
    companion object CREATOR : Parcelable.Creator<PlanInfo> {
        override fun createFromParcel(parcel: Parcel): PlanInfo {
            return PlanInfo(parcel)
        }

        override fun newArray(size: Int): Array<PlanInfo?> {
            return arrayOfNulls(size)
        }
    }
}
