/*
 * Holds four string values (before and after credit, gift and hint text) and makes them Parcelable
 * by hand. writeToParcel writes the fields in declaration order, and Creator reads them back in
 * that same order into the constructor, so the two must change together.
 */
package com.bribeza.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * Description: 充值Credit信息
 */
@SuppressLint("ParcelCreator")
data class GoogleRechargeVO(
    var beforecredit: String = "",
    var aftercredit: String = "",
    var gift: String = "",
    var hint: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the argument order in Creator.createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(beforecredit)
        out.writeString(aftercredit)
        out.writeString(gift)
        out.writeString(hint)
    }

    class Creator : Parcelable.Creator<GoogleRechargeVO> {
        override fun createFromParcel(parcel: Parcel): GoogleRechargeVO {
            // Each read is asserted non-null, so a parcel holding a null string throws
            // NullPointerException.
            return GoogleRechargeVO(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<GoogleRechargeVO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoogleRechargeVO> = Creator()
    }

}
