/*
 * Holds a message with a nested Body, a display type, a message id and an integer, and carries it
 * through an Android Parcel.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class UMessageVO( var body: Body =Body(),
                       var display_type: String = "",
                       var msg_id: String = "",
                       var random_min: Int = 0
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Body's fields go first, then the three scalars; createFromParcel must read in exactly this
     * order, or every later field is misread.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        body.writeToParcel(out, flags)
        out.writeString(display_type)
        out.writeString(msg_id)
        out.writeInt(random_min)
    }

    companion object CREATOR : Parcelable.Creator<UMessageVO> {
        override fun createFromParcel(parcel: Parcel): UMessageVO {
            // Each !! throws if its string slot holds null.
            return UMessageVO(Body.CREATOR.createFromParcel(parcel),parcel.readString()!!,parcel.readString()!!,parcel.readInt())
        }
        override fun newArray(size: Int): Array<UMessageVO?> {
            return arrayOfNulls(size)
        }
    }
}
