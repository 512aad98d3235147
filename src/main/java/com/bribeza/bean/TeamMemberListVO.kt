/*
 * Parcels a mutable list of Int selectIndex values together with a mutable list of ContactItem
 * entries. Each list is written as its size followed by its elements, the ints first and then the
 * items through ContactItem's own writeToParcel. createFromParcel reads them back in that same
 * order.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class TeamMemberListVO(
    var selectIndex: MutableList<Int> = ArrayList(),
    var list: MutableList<ContactItem> = ArrayList()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<TeamMemberListVO> {
        override fun createFromParcel(parcel: Parcel): TeamMemberListVO {
            // The count prefix sets how many ints follow, so selectIndex [2, 5] is stored as 2, 2,
            // 5.
            val intCount = parcel.readInt()
            val ints = ArrayList<Int>(intCount).apply {
                repeat(intCount) {
                    this.add(parcel.readInt())
                }
            }
            val itemCount = parcel.readInt()
            val list = ArrayList<ContactItem>(itemCount).apply {
                repeat(itemCount) {
                    this.add(ContactItem.CREATOR.createFromParcel(parcel))
                }
            }
            return TeamMemberListVO(ints, list)
        }

        override fun newArray(size: Int): Array<TeamMemberListVO?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(selectIndex.size)
        selectIndex.forEach {
            parcel.writeInt(it)
        }
        parcel.writeInt(list.size)
        list.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
