/*
 * A ListVO of contacts that carries a search keyword and can be placed in a Parcel.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

class ContactListVO : ListVO<ContactItem>(), Parcelable {
    var searchKeyWord:String = ""

    companion object CREATOR : Parcelable.Creator<ContactListVO> {
        override fun createFromParcel(parcel: Parcel): ContactListVO {
            // Reads back the single int that writeToParcel writes, leaving the parcel positioned
            // after it.
            parcel.readInt()
            return ContactListVO()
        }

        override fun newArray(size: Int): Array<ContactListVO?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }
}
