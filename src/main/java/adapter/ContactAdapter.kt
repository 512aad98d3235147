/*
 * Feeds a RecyclerView with a contact list. The list can start with a collapsible tag header and
 * its tag rows, and the contacts can give way to a loading placeholder, an empty tip or a single
 * number row built from the keyword. Every row count is worked out again on each call from
 * isLoading, isTagExpand, tags, keyWord and contacts. getItemViewType maps positions onto those
 * counts in the same order getItemCount adds them, so changing any of these fields needs
 * notifyDataSetChanged before the list is drawn again. View types are grouped by hex digit, and
 * that digit picks the holder class. As a section callback the adapter also gives the alphabetical
 * group title above each contact row.
 */
package adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.Callback3
import adapters.GroupHeaderDecoration
import app.message.UserSettingsPrefs
import app.base.BaseAdapter
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagVO
import com.bribeza.ui.activity.CustomerTagActivity
import com.bribeza.ui.viewHolder.ContactItemViewHolder
import com.bribeza.ui.viewHolder.TagViewHolder
import com.bribeza.ui.viewHolder.TextInfoViewHolder
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import app.pinyin.PinyinUtils

/**
 * mode is passed whole to contact rows, masked with 0xF to the tag screen and with 0xF0 to the
 * number row; the adapter gives it no other meaning.
 */
class ContactAdapter(
    activity: BaseActivity,
    private val mClickContactListener: OnContactClickListener,
    private val mode: Int
) : BaseAdapter<RecyclerView.ViewHolder>(activity), GroupHeaderDecoration.SectionCallback {
    /**
     * When set, a click on a tag row goes here instead of opening CustomerTagActivity.
     */
    private var clickTagListener: Callback3<TagVO>? = null
    /**
     * Toggled by the tag header row; replaceContacts resets it to collapsed, setContacts does not.
     */
    private var isTagExpand = false
    /**
     * Set by showLoading and cleared only by replaceContacts; while true, contacts count as zero
     * rows and one placeholder row is shown.
     */
    private var isLoading = false
    private var tags: List<TagVO>? = null

    interface OnContactClickListener {
        fun onContactClick(item: ContactItem)
        fun onContactAction(item: ContactItem, type: Int): Int
    }

    /**
     * Each holder family owns one hex digit: 1 and 2 fall in 0xF (tag holder), 48 and 64 in 0xF0
     * (contact holder), 256 and 512 in 0xF00 (text holder), so a new type must stay within one
     * digit to reach the right branch.
     */
    private val viewTypeTags = 1
    private val viewTypeCustomerTag = 2
    private val viewTypeNumberItem = 64
    private val viewTypeContact = 48
    private val viewTypeEmptyData = 256
    private val viewTypeEmptyTip = 512
    /**
     * Expected as a telephone code and a number separated by one space; setTelCodeKeyword changes
     * it without a refresh.
     */
    private var keyWord = ""
    private var contacts: List<ContactItem> = arrayListOf()

    fun getContacts(): List<ContactItem> {
        return contacts
    }

    private fun getContactCount(): Int {
        return if (isLoading) {
            0
        } else {
            contacts.size
        }
    }

    private fun getNumberItemCount(): Int {
        // 关键字为"区号 号码"且没有联系人时显示号码条目
        val split = keyWord.split(" ")
        // Example: "86 1234" splits into two parts with a non-empty second one, so with no
        // contacts one number row shows; "86" or "86 " gives none. isLoading is not checked here.
        return if (split.size == 2 && !FormatUtils.isEmpty(split[1]) && contacts.size == 0) {
            1
        } else {
            0
        }
    }

    private fun getEmptyTipCount(): Int {
        // The empty tip needs no number row, no loading and an empty list, so the tip and the
        // number row never show together.
        return if (getNumberItemCount() == 1 || isLoading) {
            0
        } else {
            if (contacts.size == 0)
                1
            else
                0
        }
    }

    private fun getLoadingCount(): Int {
        return if (isLoading)
            1
        else
            0
    }

    private fun getTagHeaderCount(): Int {
        // The tag header is hidden whenever the number row shows, even if tags exist.
        return if (getNumberItemCount() != 1 && tags?.isNotEmpty() == true) {
            1
        } else {
            0
        }
    }

    private fun getTagContentCount(): Int {
        // Tag rows count only while expanded and while the header is shown, so expanding does
        // nothing while the number row is up.
        return if (isTagExpand && getTagHeaderCount() > 0 && tags != null) {
            tags!!.size
        } else {
            0
        }
    }

    /**
     * 2 clears every selection and export flag, 1 sets them as described below, and any other
     * value changes nothing; items change in place, no refresh is posted and the same list object
     * comes back.
     */
    fun updateSelection(selected: Int): List<ContactItem> {
        when (selected) {
            2 -> {
                contacts.forEach { contact ->
                    contact.isSelected = false
                    contact.isExported = false
                    contact.numberList.forEach {
                        it.isSelected = false
                    }
                }
            }
            1 -> {
                contacts.forEach { contact ->
                    contact.isSelected = true
                    contact.isExported = true
                    contact.numberList.forEach {
                        // On select-all, a number is selected only if its code is non-empty and
                        // equals UserSettingsPrefs.defaultTelCode. The contact itself is still
                        // marked selected and exported.
                        it.isSelected =
                            FormatUtils.isNotEmpty(it.telCode) && it.telCode == UserSettingsPrefs.defaultTelCode
                    }
                }
            }
        }
        return contacts
    }

    /**
     * 创建viewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The hex digit of viewType picks the holder class; the low digit is tested first, so a
        // value with bits in several digits takes the lowest one.
        val holder = when {
            (viewType and 0xF) != 0 -> {
                TagViewHolder.create(activity)
            }
            (viewType and 0xF0) != 0 -> {
                ContactItemViewHolder.create(activity, mClickContactListener)
            }
            (viewType and 0xF00) != 0 -> {
                TextInfoViewHolder.CREATOR.create(activity, parent)
            }
            else -> {
                // error throws IllegalStateException for any type outside the three digits.
                error("no found ViewType: $viewType")
            }
        }
        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again from the current fields, so fields changed without a
        // refresh can bring a holder of another class here and fail at the cast.
        val itemViewType = getItemViewType(position)
        when {
            (itemViewType and 0xF) != 0 -> {
                holder as TagViewHolder
                when (itemViewType) {
                    viewTypeTags -> {
                        holder.bind(
                            TagViewHolder.TagViewHolderCreator.TagType.Tags,
                            null,
                            isTagExpand
                        ) {
                            // Expanding or collapsing changes the row count, so the whole list is
                            // refreshed.
                            isTagExpand = !isTagExpand
                            notifyDataSetChanged()
                            0
                        }
                    }
                    viewTypeCustomerTag -> {
                        // Tag rows follow the single header row, so with a header, position 1
                        // shows tags[0].
                        holder.bind(
                            TagViewHolder.TagViewHolderCreator.TagType.Customer,
                            tags?.get(position - getTagHeaderCount()),
                            true
                        ) {
                            if (clickTagListener != null) {
                                clickTagListener!!.onCallback(it)
                            } else {
                                CustomerTagActivity.startForResult(activity, it, mode and 0xF)
                            }
                            0
                        }
                    }
                    else -> {
                        error("no found viewType: $itemViewType position: $position")
                    }
                }
            }
            (itemViewType and 0xF0) != 0 -> {
                holder as ContactItemViewHolder
                when (itemViewType) {
                    viewTypeContact -> {
                        // Contacts follow the header and tag rows; with a header and 3 expanded
                        // tags, position 4 is contacts[0].
                        val index = position - getTagContentCount() - getTagHeaderCount()
                        holder.bind(contacts[index], true, mode)
                    }
                    viewTypeNumberItem -> {
                        // The number row is a new contact holding one number: for "86 1234"
                        // telCode is "86" and number is "861234". It is bound with false and only
                        // mode's 0xF0 digit.
                        val contactItem = ContactItem()
                        val numberVO = NumberVO()
                        val split = keyWord.split(" ")
                        numberVO.telCode = split[0]
                        numberVO.number = split[0] + split[1]
                        contactItem.numberList.add(numberVO)
                        holder.bind(contactItem, false, mode and 0xF0)
                    }
                    else -> {
                        error("no found viewType: $itemViewType position: $position")
                    }
                }
            }
            (itemViewType and 0xF00) != 0 -> {
                holder as TextInfoViewHolder
                when (itemViewType) {
                    // The loading placeholder uses the empty-data title, message and picture.
                    viewTypeEmptyData -> {
                        holder.bind(
                            ResourceUtils.loadString(R.string.title_contact),
                            ResourceUtils.loadString(R.string.empty_contact),
                            R.drawable.ic_empty_data
                        )
                    }
                    viewTypeEmptyTip -> {
                        holder.bindWithoutTitle(
                            ResourceUtils.loadString(R.string.title_contact),
                            R.drawable.ic_empty_data
                        )
                    }
                }
            }
            else -> {
                error("no found ViewType: $itemViewType")
            }
        }
    }


    override fun getItemCount(): Int {
        // Adds up every row group; with 1 header, 3 expanded tags and 5 contacts this is 9, and
        // while loading it is the header, any tag rows, any number row and one placeholder.
        return getTagHeaderCount() + getTagContentCount() + getContactCount() + getNumberItemCount() + getLoadingCount() + getEmptyTipCount()
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            (isLoading && getTagContentCount() == 0) && position == getTagHeaderCount() + getNumberItemCount() -> {
                viewTypeEmptyData
            }
            isLoading && getTagContentCount() > 0 && position == getTagHeaderCount() + getTagContentCount() -> {
                viewTypeEmptyData
            }
            position == 0 && getTagHeaderCount() > 0 && getNumberItemCount() == 0 -> {
                viewTypeTags
            }
            position < getTagHeaderCount() + getTagContentCount() && getTagContentCount() > 0 -> {
                viewTypeCustomerTag
            }
            // Every position past the tag rows is a contact while contacts exist, so the number
            // row and the tip below can only match when contacts is empty.
            position >= getTagContentCount() + getTagHeaderCount() && getContactCount() > 0 -> {
                viewTypeContact
            }
            // The number row is only ever at position 0, which holds because the tag header is
            // hidden whenever it shows.
            position == 0 && getNumberItemCount() > 0 -> {
                viewTypeNumberItem
            }
            position == getTagContentCount() + getTagHeaderCount() && getEmptyTipCount() != 0 -> {
                viewTypeEmptyTip
            }
            else -> {
                // Positions outside every group fall back to the base adapter's type.
                super.getItemViewType(position)
            }
        }
    }

    fun setTelCodeKeyword(s: String) {
        this.keyWord = s
    }

    /**
     * replaceContacts is the only call that ends this loading state.
     */
    fun showLoading() {
        isLoading = true
        notifyDataSetChanged()
    }

    /**
     * Takes the new list by reference, ends loading, collapses the tags and refreshes.
     */
    fun replaceContacts(list: List<ContactItem>) {
        LogUtils.w(list)
        contacts = list
        LogUtils.w(list)
        isLoading = false
        isTagExpand = false
        notifyDataSetChanged()
    }

    /**
     * Unlike replaceContacts this keeps isLoading and isTagExpand, so the new contacts stay hidden
     * while loading.
     */
    fun setContacts(list: List<ContactItem>) {
        this.contacts = list
        notifyDataSetChanged()
    }

    fun setTagClickListener(clickTagListener: Callback3<TagVO>) {
        this.clickTagListener = clickTagListener
    }

    fun setTags(tags: List<TagVO>?) {
        this.tags = tags
        notifyDataSetChanged()
    }

    /**
     * 获取当前列表下标的分组名称
     */
    override fun getGroupTitle(position: Int): String? {
        // No group title is given while loading, on tag rows or when there are no contacts.
        if (isLoading) {
            return null
        }
        if (position < getTagContentCount() + getTagHeaderCount() || getContactCount() <= 0) {
            return null
        }
        val itemPosition = position - getTagContentCount() - getTagHeaderCount()
        // The first contact always gets a title from its name's first character, or from its first
        // number's when the name is empty, so such a contact needs a non-empty first number.
        if (itemPosition == 0) {
            val firstChar = if (TextUtils.isEmpty(contacts[0].name)) {
                contacts[0].numberList[0].number[0]
            } else {
                contacts[0].name[0]
            }
            // A Chinese initial gives the first character of the whole name's pinyin, a letter
            // gives its upper case, a digit gives "#" and anything else gives "*".
            return if (PinyinUtils.converter.isChinese(firstChar)) {
                PinyinUtils.converter.toPinyin(contacts[0].name)[0].toString()
            } else if (PinyinUtils.converter.isLetter(firstChar)) {
                "${firstChar.uppercaseChar()}"
            } else if (FormatUtils.isInteger("$firstChar")) {
                "#"
            } else {
                "*"
            }
        } else {
            // Later rows compare their uppercased initial with the previous contact's, so groups
            // only come out whole if contacts is already sorted by those initials.
            val lastConvertChar =
                if (TextUtils.isEmpty(contacts[itemPosition].name)) {
                    contacts[itemPosition].numberList[0].number[0].uppercaseChar()
                } else {
                    contacts[itemPosition].name[0].uppercaseChar()
                }
            val converterChar = if (TextUtils.isEmpty(contacts[itemPosition - 1].name)) {
                contacts[itemPosition - 1].numberList[0].number[0].uppercaseChar()
            } else {
                contacts[itemPosition - 1].name[0].uppercaseChar()
            }

            // No new title when both initials are Chinese, both are digits or both are the same
            // character; "bob" after "Bill" compares 'B' with 'B' and returns null, and two
            // Chinese initials share a group whatever their pinyin.
            if (PinyinUtils.converter.isChinese(lastConvertChar) && PinyinUtils.converter.isChinese(
                    converterChar
                )
            ) {
                return null
            } else {
                if (FormatUtils.isInteger("$lastConvertChar") && FormatUtils.isInteger("$converterChar")) {
                    return null
                }
                if ("$lastConvertChar" == "$converterChar") {
                    return null
                }
            }
            // Otherwise the title uses the same classes as the first row, but pinyin comes from
            // the initial alone.
            return if (PinyinUtils.converter.isChinese(lastConvertChar)) {
                PinyinUtils.converter.toPinyin(lastConvertChar.toString())[0].toString()
            } else if (PinyinUtils.converter.isLetter(lastConvertChar)) {
                "${lastConvertChar.uppercaseChar()}"
            } else if (FormatUtils.isInteger("$lastConvertChar")) {
                "#"
            } else {
                "*"
            }
        }
    }

    /**
     * No sticky title for any position, and isStickyBlocked is false for every position.
     */
    override fun getStickyTitle(position: Int): String {
        return ""
    }

    override fun isStickyBlocked(position: Int): Boolean {
        return false
    }

}
