/*
 * Carries a rate-query result (balance, rate, seconds, tariff, available lines, destination and
 * display hints) and flattens it into a Parcel field by field. writeToParcel and
 * Creator.createFromParcel must keep the same order: floats, ints and strings interleave with a
 * count-prefixed list of RatesItem, so moving any one write or read shifts every later value.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * qry rates返回，检查费率
 *
 */
data class QRatesVO(
    var balance: Float = 0f,
    var command: String = "",
    var rates: Float = 0f,
    var seconds: Int = 0,
    var tariffId: Int = 0,
    val lines: MutableList<RatesItem> = mutableListOf(),
    var telCode: String = "",
    var destNum: String = "",
    var destName: String = "",
    var myName: String = "",
    var fullDestNum: String = "",
    var defaultLine: Int = 114,
    var watchAdsHint: String = "",
    var tryHighRateHint: String = "",
    var tagColor: String = "#2956FF",
    var tagName: String = "",
    var srcTag: String = "",
    var contactId: String = "",
) : Parcelable {
    override fun describeContents(): Int                                                    = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(balance)
        out.writeString(command)
        out.writeFloat(rates)
        out.writeInt(seconds)
        out.writeInt(tariffId)
        // The size goes first so the reader knows how many RatesItem records follow; for example,
        // two lines write 2, then two RatesItem blocks, and createFromParcel repeats the item read
        // twice.
        out.writeInt(lines.size)
        for (item in lines) {
            item.writeToParcel(out, flags)
        }
        out.writeString(telCode)
        out.writeString(destNum)
        out.writeString(destName)
        out.writeString(myName)
        out.writeString(fullDestNum)
        out.writeInt(defaultLine)
        out.writeString(watchAdsHint)
        out.writeString(tryHighRateHint)
        out.writeString(tagColor)
        out.writeString(tagName)
        out.writeString(srcTag)
        out.writeString(contactId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QRatesVO> = Creator()
    }

    class Creator : Parcelable.Creator<QRatesVO> {
        /**
         * Reads in exactly the order writeToParcel wrote. Each string is forced non-null with !!,
         * and the writer only passes the non-null String properties.
         */
        override fun createFromParcel(parcel: Parcel): QRatesVO {
            return QRatesVO(
                parcel.readFloat(),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                mutableListOf<RatesItem>().apply {
                    // The count is read inside the argument list, and Kotlin evaluates arguments
                    // left to right, so it is read after tariffId and before telCode, matching the
                    // write order.
                    repeat(parcel.readInt()) {
                        add(RatesItem.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<QRatesVO?> {
            return arrayOfNulls(size)
        }
    }
}
