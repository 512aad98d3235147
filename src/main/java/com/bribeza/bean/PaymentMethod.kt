/*
 * Mutable description of a payment method, carrying its product list and a selection flag, which
 * also compares equal to a String matching its type. Parceling carries no field values, so an
 * unparceled instance holds only defaults.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

class PaymentMethod : Parcelable {

    var type = ""
    var url = ""
    var title = ""
    var needSetPhone=false
    var isCheck = false
    var prodList: MutableList<Prodlist> = ArrayList()


    constructor()

    // A payment method also equals its type string
    override fun equals(other: Any?): Boolean {
        return if (other is String) other == this.type
        else super.equals(other)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<PaymentMethod> {
        override fun createFromParcel(parcel: Parcel): PaymentMethod {
            // Reads the single int written by writeToParcel so the parcel position advances, then
            // discards it.
            parcel.readInt()
            return PaymentMethod()
        }

        override fun newArray(size: Int): Array<PaymentMethod?> {
            return arrayOfNulls(size)
        }
    }

}
