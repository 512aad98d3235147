/*
 * Carries a balance, a command string, a rate, a seconds count and a tariff id through an Android
 * Parcel. writeToParcel and CREATOR.createFromParcel must handle the five fields in the same
 * order: float, string, float, int, int.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class RatesItem(
    var balance: Float = 0f,
    var command: String = "",
    var rates: Float = 0f,
    var seconds: Int = 0,
    var tariffId: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(balance)
        parcel.writeString(command)
        parcel.writeFloat(rates)
        parcel.writeInt(seconds)
        parcel.writeInt(tariffId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RatesItem> {
        override fun createFromParcel(parcel: Parcel): RatesItem {
            // The values are read back in write order, and the !! throws if the string slot holds
            // null.
            return RatesItem(
                parcel.readFloat(),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RatesItem?> {
            return arrayOfNulls(size)
        }
    }
}
