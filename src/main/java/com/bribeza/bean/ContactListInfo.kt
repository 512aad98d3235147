/*
 * Wraps an optional list of ContactItem so the whole list can travel in one Parcel. A leading flag
 * records whether the list is null, then its size and each contact's own parcel form follow.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class ContactListInfo(
        var contactList: List<ContactItem>? = arrayListOf()
):Parcelable{
    companion object CREATOR : Parcelable.Creator<ContactListInfo> {
        override fun createFromParcel(parcel: Parcel): ContactListInfo {
            val contactList = run {
                // A 0 flag restores a null list. Otherwise the size is read and that many contacts
                // are rebuilt in order.
                if (parcel.readInt() != 0) {
                    ArrayList<ContactItem>().apply {
                        // The array is never filled. Only its size drives the loop.
                        val temp = arrayOfNulls<ContactItem>(parcel.readInt())
                        for (i in temp.indices) {
                            add(i, ContactItem.createFromParcel(parcel))
                        }
                    }
                } else {
                    null
                }
            }
            return ContactListInfo(contactList)
        }

        override fun newArray(size: Int): Array<ContactListInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null list writes only the 0 flag, so the reader takes no size from the parcel.
        if (contactList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(contactList!!.size)
            for (i in contactList!!) {
                i.writeToParcel(out, flags)
            }
        }
    }
}
