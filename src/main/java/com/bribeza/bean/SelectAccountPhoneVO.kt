/*
 * Bundles a selected index, a list of SelectNumberItem entries and a list of strings for passing
 * through a Parcel. The number list is written as a count followed by each item's fields inline.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class SelectAccountPhoneVO(
    var selectIndex: Int = 0,
    val numberList: List<SelectNumberItem>,
    val manageList: List<String>
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(selectIndex)
        parcel.writeInt(numberList.size)
        numberList.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeStringList(manageList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectAccountPhoneVO> {
        override fun createFromParcel(parcel: Parcel): SelectAccountPhoneVO {
            val selectIndex = parcel.readInt()
            val size = parcel.readInt()
            // For two items the parcel holds 2 and then both items back to back, so the item
            // creator runs exactly size times before the string list is read.
            val numberList = List<SelectNumberItem>(size) { SelectNumberItem.CREATOR.createFromParcel(parcel) }
            val manageList = parcel.createStringArrayList()!!
            return SelectAccountPhoneVO(selectIndex, numberList, manageList)
        }

        override fun newArray(size: Int): Array<SelectAccountPhoneVO?> {
            return arrayOfNulls(size)
        }
    }
}
