/*
 * A Parcelable number entry whose identity is the number string alone. Equality and hashing ignore
 * label, selection and telCode. It is written to and read from a Parcel field by field in
 * declaration order.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * @描述 号码信息
 */
data class NumberVO(

    /** 号码标签 */
    var label: String = "",
    /** 是否选中 */
    var isSelected: Boolean = false,
    /** 号码 */
    var number: String = "",
    var telCode: String = ""
): Parcelable {
    /**
     * Another NumberVO with the same number is equal even when isSelected differs; other types
     * fall back to identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other is NumberVO)
            return other.number == this.number
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return number.hashCode()
    }


    /**
     * The order here must match createFromParcel; the Boolean is stored as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeInt(if (isSelected) 1 else 0)
        dest.writeString(number)
        dest.writeString(telCode)
    }

    override fun describeContents(): Int {
        return 0
    }
    override fun toString(): String {
        return "NumberVO(label=$label, isSelected=$isSelected, number=$number, telCode=$telCode)"
    }


    companion object CREATOR : Parcelable.Creator<NumberVO> {
        /**
         * Reads fields back in write order; a null string read from the Parcel throws on the !!.
         */
        override fun createFromParcel(parcel: Parcel): NumberVO {
        return NumberVO(
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString()!!
             )
        }

        override fun newArray(size: Int): Array<NumberVO?> {
            return arrayOfNulls(size)
        }
    }
}
