/*
 * Holds one contact and gives it a deep copy through a JSON round trip, custom identity rules, and
 * display strings built from its tags. It can also be sent through an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel walk the fields in the same fixed order, nested lists
 * included, so a change to one must be mirrored in the other. Equality depends on which ids the
 * other contact carries, while hashCode stays constant so equal contacts always hash alike.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.JSON
import com.bribeza.utils.FormatUtils

data class ContactItem(
    var _id: String = "",
    var isSelected: Boolean = false,
    // 判断是否已经导出到通讯录
    var isExported: Boolean = false,
    var accountId: String = "",
    var createTime: String = "",
    var name: String = "",
    var role: String = "",
    var status: Int = 0,
    var teamId: String = "",
    var teamOwerId: String = "",
    var updateTime: String = "",
    var notes: String = "",
    var email: String = "",
    var company: String = "",
    var numberList: MutableList<NumberVO> = arrayListOf(),
    var tags: MutableList<TagVO> = arrayListOf(),
    //排序
    var sortKey: String = ""
) : Parcelable {
    /**
     * 深度拷贝
     */
    fun clone(): ContactItem {
        // The object is serialized to a JSON string and parsed back, so the copy gets new lists
        // and new NumberVO and TagVO objects. Changing the copy's numbers or tags leaves the
        // original alone, but only properties fastjson reads and writes survive.
        return JSON.parseObject(JSON.toJSONString(this), ContactItem::class.java)
    }

    // accountId都为-1时比较名字；否则同accountId且同_id就判定为同一个人；accountId和_id都为空时比较第一个号码
    override fun equals(other: Any?): Boolean {
        if (other is ContactItem) {
            // When both accountIds are "-1", only names count: two contacts named "Ann" are equal
            // whatever their numbers or _ids.
            return if (other.accountId == "-1" && accountId == "-1")
                other.name == name
            else {
                // The branch is chosen by the other contact's fields only. If it has both
                // accountId and _id, both must match this one's.
                if (FormatUtils.isNotEmpty(other.accountId) && FormatUtils.isNotEmpty(other._id)) {
                    other.accountId == accountId && other._id == _id
                } else if (FormatUtils.isEmpty(other.accountId) && FormatUtils.isEmpty(other._id)) {
                    // 没有accountId和_id的联系人，用第一个号码相同来判定
                    other.numberList.firstOrNull()?.number == numberList.firstOrNull()?.number
                } else {
                    // A contact with only one of accountId and _id filled is never equal to
                    // another contact here.
                    false
                }
            }
        }

        // Reached only when other is not a ContactItem, so this identity check returns false.
        return super.equals(other)
    }

    // The equality rules link contacts through ids, names and numbers, so all contacts share one hash value.
    override fun hashCode(): Int = 0

    val avatarColor: String
        get() {
            // With no tags, a non-empty name gets a fixed grey and an empty name gets "".
            // Otherwise the first tag's color is used, with the short "#000" widened to "#000000".
            return if (tags.isEmpty()) {
                if (!FormatUtils.isEmpty(name)) "#C5C9D5" else ""
            } else {
                if (tags[0].color == "#000") {
                    "#000000"
                } else {
                    tags[0].color
                }
            }
        }

    //format:颜色1||,||颜色2||,||颜色3
    val tagColors: String
        get() {
            // Example: tags colored "#000" and "#FF0000" give "#000000||,||#FF0000". An empty tag
            // list gives "".
            val stringBuffer = StringBuffer()
            for (i in 0 until tags.size) {
                if (i != 0) {
                    stringBuffer.append("||,||")
                }
                stringBuffer.append(if (tags[i].color == "#000") "#000000" else tags[i].color)
            }
            return stringBuffer.toString()
        }


    //format:标签1||,||标签2||,||标签3
    val tagNames: String
        get() {
            // Example: tags named "A" and "B" give "A||,||B". A single tag gives its name with no
            // separator.
            val stringBuffer = StringBuffer()
            for (i in 0 until tags.size) {
                if (i != 0) {
                    stringBuffer.append("||,||")
                }
                stringBuffer.append(tags[i].name)
            }
            return stringBuffer.toString()
        }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each string is asserted
     * non-null, so a parcel written in another layout fails here.
     */
    companion object CREATOR : Parcelable.Creator<ContactItem> {
        override fun createFromParcel(parcel: Parcel): ContactItem {
            val _id = parcel.readString()!!
            val isSelected = parcel.readInt()!! != 0
            val isExported = parcel.readInt()!! != 0
            val accountId = parcel.readString()!!
            val createTime = parcel.readString()!!
            val name = parcel.readString()!!
            val role = parcel.readString()!!
            val status = parcel.readInt()
            val teamId = parcel.readString()!!
            val teamOwerId = parcel.readString()!!
            val updateTime = parcel.readString()!!
            val notes = parcel.readString()!!
            val email = parcel.readString()!!
            val company = parcel.readString()!!
            // Each list arrives as a count followed by that many elements, which are read with the
            // element types' own parcel readers.
            val numberListSize = parcel.readInt()
            val numberListTemp = ArrayList<NumberVO>(numberListSize)
            for (i in 0 until numberListSize) {
                numberListTemp.add(NumberVO.createFromParcel(parcel))
            }
            val tagsSize = parcel.readInt()
            val tagsTemp = ArrayList<TagVO>(tagsSize)
            for (i in 0 until tagsSize) {
                tagsTemp.add(TagVO.Creator().createFromParcel(parcel))
            }
            val sortKey = parcel.readString()!!
            return ContactItem(
                _id,
                isSelected,
                isExported,
                accountId,
                createTime,
                name,
                role,
                status,
                teamId,
                teamOwerId,
                updateTime,
                notes,
                email,
                company,
                numberListTemp,
                tagsTemp,
                sortKey
            )
        }

        override fun newArray(size: Int): Array<ContactItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Writes booleans as 1 or 0 and each list as its size followed by its elements. This order
     * must match createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(_id)
        out.writeInt(if (isSelected) 1 else 0)
        out.writeInt(if (isExported) 1 else 0)
        out.writeString(accountId)
        out.writeString(createTime)
        out.writeString(name)
        out.writeString(role)
        out.writeInt(status)
        out.writeString(teamId)
        out.writeString(teamOwerId)
        out.writeString(updateTime)
        out.writeString(notes)
        out.writeString(email)
        out.writeString(company)
        out.writeInt(numberList.size)
        for (i in numberList) {
            i.writeToParcel(out, flags)
        }
        out.writeInt(tags.size)
        for (i in tags) {
            i.writeToParcel(out, flags)
        }
        out.writeString(sortKey)
    }

    override fun describeContents(): Int {
        return 0
    }
}
