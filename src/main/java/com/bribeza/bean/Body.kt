/*
 * Bundles a nested Custom value with seven strings and makes the whole thing Parcelable.
 * writeToParcel writes Custom first and then the strings in declaration order.
 * Creator.createFromParcel reads them back in exactly that order, so adding, removing or
 * reordering a field means changing both sides together.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class Body(
        var custom: Custom = Custom(),
        var after_open: String = "",
        var play_lights: String = "",
        var play_sound: String = "",
        var play_vibrate: String = "",
        var text: String = "",
        var ticker: String = "",
        var title: String = "") : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Body> = Creator()
    }

    class Creator : Parcelable.Creator<Body> {

        /**
         * Custom is read directly through its own CREATOR with no class header, matching the
         * inline write. Each string is asserted non-null with !!, so a null in the parcel throws
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): Body = Body(
                Custom.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)

        override fun newArray(size: Int): Array<Body?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        this.custom.writeToParcel(out, flags)
        out.writeString(this.after_open)
        out.writeString(this.play_lights)
        out.writeString(this.play_sound)
        out.writeString(this.play_vibrate)
        out.writeString(this.text)
        out.writeString(this.ticker)
        out.writeString(this.title)
    }
}
