/*
 * Carries the custom block of a pushed message between Android components as a Parcelable.
 * writeToParcel writes the 33 string fields in declaration order. Creator.createFromParcel reads
 * them back by position straight into the constructor. The constructor's parameter order and both
 * lists must therefore stay aligned: adding, removing or reordering a field means changing all
 * three together, or values land in the wrong fields.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The "custom" part of a pushed message body: a chat message (type "message") or a call offer or
 * cancel (type "callVirtualPhone" / "freeCall"). Every field is a string, "" when absent.
 */
data class Custom(
        var type: String = "",
        var messageId: String = "",
        var teamId: String = "",
        var smsId: String = "",
        var time: String = "",
        var text: String = "",
        var media: String = "",
        var msgType: String = "",
        var direction: String = "",
        var isSystemNotice: String = "",
        var fromTelCode: String = "",
        var fromPhone: String = "",
        var fromNumber: String = "",
        var toTelCode: String = "",
        var toPhone: String = "",
        var toNumber: String = "",
        var callerName: String = "",
        var memberName: String = "",
        var numberName: String = "",
        var tagColor: String = "",
        var tagName: String = "",
        var contactId: String = "",
        var highlightText: String = "",
        var highlightTarget: String = "",
        var action: String = "",
        var callId: String = "",
        var callType: String = "",
        var callerNumber: String = "",
        var callerTelCode: String = "",
        var callerCountryCode: String = "",
        var destNumber: String = "",
        var destTelCode: String = "",
        var destCountryCode: String = "") : Parcelable {

    companion object {

        /**
         * JvmField exposes CREATOR as a public static field, which is where the Parcelable
         * machinery looks for it. Without the annotation it would sit behind a getter, and
         * unparcelling would fail.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Custom> = Creator()
    }

    /**
     * Each readString result is asserted non-null with !!. A parcel that holds a null string, or
     * fewer than 33 strings, therefore makes unparcelling throw rather than yield a partial
     * Custom. Parcels written by writeToParcel never contain null, because every field is a
     * non-null String.
     */
    class Creator : Parcelable.Creator<Custom> {

        /**
         * Reads in writeToParcel's order.
         */
        override fun createFromParcel(parcel: Parcel): Custom = Custom(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)

        /**
         * Returns an array of nulls of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<Custom?> = arrayOfNulls(size)
    }

    /**
     * Returns 0 because the content is plain strings with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * flags is ignored since strings need no special writing. The write position of each field is
     * its read position in Creator: the tenth string written is isSystemNotice, and the tenth
     * constructor argument is isSystemNotice too.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.type)
        out.writeString(this.messageId)
        out.writeString(this.teamId)
        out.writeString(this.smsId)
        out.writeString(this.time)
        out.writeString(this.text)
        out.writeString(this.media)
        out.writeString(this.msgType)
        out.writeString(this.direction)
        out.writeString(this.isSystemNotice)
        out.writeString(this.fromTelCode)
        out.writeString(this.fromPhone)
        out.writeString(this.fromNumber)
        out.writeString(this.toTelCode)
        out.writeString(this.toPhone)
        out.writeString(this.toNumber)
        out.writeString(this.callerName)
        out.writeString(this.memberName)
        out.writeString(this.numberName)
        out.writeString(this.tagColor)
        out.writeString(this.tagName)
        out.writeString(this.contactId)
        out.writeString(this.highlightText)
        out.writeString(this.highlightTarget)
        out.writeString(this.action)
        out.writeString(this.callId)
        out.writeString(this.callType)
        out.writeString(this.callerNumber)
        out.writeString(this.callerTelCode)
        out.writeString(this.callerCountryCode)
        out.writeString(this.destNumber)
        out.writeString(this.destTelCode)
        out.writeString(this.destCountryCode)
    }
}
