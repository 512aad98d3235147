/*
 * Holds one store purchase (sku, order id, original JSON, signature, token) plus a recharge
 * callback value and a try counter, and compares purchases by sku and orderId. It implements
 * Parcelable through a nested Creator exposed as CREATOR.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

class PurchaseVO() : Parcelable {
    var sku = ""
    var orderId = ""
    var originalJson = ""
    var signature = ""
    var purchaseToken = ""
    //充值回调参数
    var rechargeCallpin = ""
    var tryCount = 0

    /**
     * Two PurchaseVO objects are equal when sku and orderId match, whatever their tokens,
     * signature or tryCount differ; any other type falls back to the identity comparison from Any.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is PurchaseVO) {
            other.sku == sku && other.orderId == orderId
        } else {
            super.equals(other)
        }
    }
    override fun describeContents(): Int                                                    = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseVO> = Creator()
    }

    class Creator : Parcelable.Creator<PurchaseVO> {
        override fun createFromParcel(parcel: Parcel): PurchaseVO {
            parcel.readInt()
            return PurchaseVO()
        }

        override fun newArray(size: Int): Array<PurchaseVO?> {
            return arrayOfNulls(size)
        }
    }

}
