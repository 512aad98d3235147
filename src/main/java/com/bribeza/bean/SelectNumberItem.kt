/*
 * Describes a selectable phone number with its name, telephone code, status, a list of SMS
 * telephone codes, trial flag and day count, and serialises it through a Parcel. equals and
 * hashCode both use telCode joined with number, so two items that differ only in name or status
 * count as the same item in sets, maps or list lookups.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class SelectNumberItem(
    var name: String = "",
    var number: String = "",
    var telCode: String = "",
    var status: Int = 1,
    var smsTelCodeList: ArrayList<String>,
    var freeTrial: Int = 0,
    var days: Int = 0,
    var numberType: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(number)
        parcel.writeString(telCode)
        parcel.writeInt(status)
        parcel.writeStringList(smsTelCodeList)
        parcel.writeInt(freeTrial)
        parcel.writeInt(days)
        parcel.writeString(numberType)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Two items are equal when they share the same telephone code and number.
    override fun equals(other: Any?): Boolean {
        if (other is SelectNumberItem) {
            // The joined strings are compared, so telCode "1" with number "23" equals telCode "12"
            // with number "3".
            return (other.telCode + other.number) == (telCode + number)
        }
        // Any other type falls through to Any.equals, which is reference identity and so returns
        // false here.
        return super.equals(other)
    }

    override fun hashCode(): Int = (telCode + number).hashCode()

    companion object CREATOR : Parcelable.Creator<SelectNumberItem> {
        override fun createFromParcel(parcel: Parcel): SelectNumberItem {
            val name = parcel.readString()!!
            val number = parcel.readString()!!
            val telCode = parcel.readString()!!
            val status = parcel.readInt()
            val smsTelCodeList = parcel.createStringArrayList()!!
            val freeTrial = parcel.readInt()
            val days = parcel.readInt()
            val numberType = parcel.readString()!!
            return SelectNumberItem(
                name,
                number,
                telCode,
                status,
                smsTelCodeList,
                freeTrial,
                days,
                numberType
            )
        }

        override fun newArray(size: Int): Array<SelectNumberItem?> {
            return arrayOfNulls(size)
        }
    }
}
