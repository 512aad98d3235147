/*
 * Carries one plan's fields and turns them into an Android Parcel and back. writeToParcel writes
 * every field in declaration order, putting a size before each list and the map. The nested
 * Creator reads them back in exactly that order, so any change to one side must be made on the
 * other too. PlanDesc entries are written and read through PlanDesc's own methods, inline in this
 * parcel.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable

data class Plan(
    var features: List<String> = ArrayList(),
    var planDescList: List<PlanDesc> = ArrayList(),
    var planId: String = "",
    var planName: String = "",
    var planRent: Float = 0f,
    var planOriginalRent: Float = 0f,
    var planRentPeriod: String = "",
    var planSimpleDescList: List<PlanDesc> = ArrayList(),
    var urlDict: HashMap<String, String> = HashMap(),
    var isShowingDetail: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(features)
        // The count lets the reader know how many PlanDesc records follow; an empty list writes
        // just 0.
        parcel.writeInt(planDescList.size)
        planDescList.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(planId)
        parcel.writeString(planName)
        parcel.writeFloat(planRent)
        parcel.writeFloat(planOriginalRent)
        parcel.writeString(planRentPeriod)
        parcel.writeInt(planSimpleDescList.size)
        planSimpleDescList.forEach { it.writeToParcel(parcel, flags) }
        // Pairs are written in HashMap iteration order, which the reader does not rely on because
        // it rebuilds a HashMap.
        parcel.writeInt(urlDict.size)
        for ((key, value) in urlDict) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
        // Parcel has no boolean write here, so true becomes 1 and false 0, read back as != 0.
        parcel.writeInt(if (isShowingDetail) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Plan> {
        override fun createFromParcel(parcel: Parcel): Plan {
            // Each argument is read in the order writeToParcel wrote it; a !! throws if a null
            // string or list comes back.
            return Plan(
                parcel.createStringArrayList()!!,
                ArrayList<PlanDesc>().apply {
                    val size = parcel.readInt()
                    repeat(size) { add(PlanDesc.CREATOR.createFromParcel(parcel)) }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readString()!!,
                ArrayList<PlanDesc>().apply {
                    val size = parcel.readInt()
                    repeat(size) { add(PlanDesc.CREATOR.createFromParcel(parcel)) }
                },
                HashMap<String, String>().apply {
                    val size = parcel.readInt()
                    // entries are stored exactly as read, null keys and values included
                    @Suppress("UNCHECKED_CAST")
                    val rawMap = this as HashMap<String?, String?>
                    // If the same key appears twice, the later value overwrites the earlier one.
                    repeat(size) {
                        val key = parcel.readString()
                        val value = parcel.readString()
                        rawMap[key] = value
                    }
                },
                parcel.readInt() != 0  // 将 Int 转换为 Boolean
            )
        }

        override fun newArray(size: Int): Array<Plan?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Plan> = Creator()
    }
}
