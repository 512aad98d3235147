/*
 * Feeds a RecyclerView with contacts under a collapsible tag header and tag rows. In place of the
 * contacts it can show a loading placeholder, an empty tip with detail text set by the caller, or
 * one number row built from the keyword. Row counts come from isLoading, isTagExpand, tags,
 * keyWord and contacts on each call, and getItemViewType walks positions in the order getItemCount
 * adds them, so a setter that doesn't refresh needs a later notifyDataSetChanged. Contact rows
 * also get the tel code from setTelCode. Group titles compare the pinyin of contact initials, and
 * getPositionForLetter finds a contact by its sort key.
 */
package adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.Callback3
import adapters.GroupHeaderDecoration
import app.base.BaseAdapter
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagVO
import com.bribeza.ui.activity.CustomerTagActivity
import com.bribeza.ui.viewHolder.ContactViewHolder
import com.bribeza.ui.viewHolder.TagViewHolder
import com.bribeza.ui.viewHolder.TextInfoViewHolder
import com.bribeza.utils.AppStrings
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import app.pinyin.PinyinUtils

/**
 * mode is passed whole to contact rows, masked with 0xf to the tag screen and with 0xF0 to the
 * number row; the adapter gives it no other meaning.
 */
class TagContactAdapter(
    activity: BaseActivity,
    private val mClickContactListener: OnContactClickListener,
    private val mode: Int
) :
    BaseAdapter<RecyclerView.ViewHolder>(activity), GroupHeaderDecoration.SectionCallback {
    private var clickTagListener: Callback3<TagVO>? = null

    /**
     *  点击tag 是否展开
     */
    private var isTagExpand = false
    /**
     * Set by showLoading and cleared only by replaceContacts; while true, contacts count as zero
     * rows and one placeholder row is shown.
     */
    private var isLoading = false
    private var tags: List<TagVO>? = null

    /**
     * onContactClick has an empty default body, so an implementer only has to supply
     * onContactAction, whose telCode defaults to "".
     */
    interface OnContactClickListener {

        fun onContactClick(item: ContactItem) {}
        fun onContactAction(telCode:String="",data: ContactItem, type: Int): Int
    }


    /**
     * 1 and 2 sit in the 0xF digit (tag holder), 16 and 32 in 0xF0 (contact holder), 256 and 512
     * in 0xF00 (text holder); onCreateViewHolder picks the holder class by that digit.
     */
    private val viewTypeTags = 1
    private val viewTypeCustomerTag = 2
    private val viewTypeNumberItem = 16
    private val viewTypeContact = 32
    private val viewTypeEmptyData = 256
    private val viewTypeEmptyTip = 512
    private var keyWord = ""

    private var contacts: List<ContactItem> = arrayListOf()

    init {
        // 加载空数据标题（结果未使用）
        ResourceUtils.loadString(R.string.title_contact)
    }

    /**
     * 1 selects every contact and number, 2 clears them all, and any other value changes nothing.
     * No refresh is posted; a list of the same contacts comes back.
     */
    fun updateSelection(selected: Int): MutableList<ContactItem> {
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
                        // Every number is selected, whatever its tel code.
                        it.isSelected = true
                    }
                }
            }
        }
        return contacts.toMutableList()
    }

    /**
     * Zero while loading, so contact rows vanish without the list being dropped.
     */
    fun getContactCount(): Int {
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
        // contacts one number row shows; "86" gives none. isLoading is not checked.
        return if (split.size == 2 && FormatUtils.isNotEmpty(split[1]) && contacts.size == 0) {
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
        // Counts every tag whenever expanded and tags is non-null, without checking the header; an
        // empty tags list gives 0.
        return if (isTagExpand && tags != null) {
            tags!!.size
        } else {
            0
        }
    }

    /**
     * 创建viewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The hex digit of viewType picks the holder class, low digit first; any type outside the
        // three digits makes error throw IllegalStateException.
        val holder = when {
            (viewType and 0xF) != 0 -> {
                TagViewHolder.create(activity)
            }
            (viewType and 0xF0) != 0 -> {
                ContactViewHolder.create(activity, mClickContactListener)
            }
            (viewType and 0xF00) != 0 -> {
                TextInfoViewHolder.CREATOR.create(activity, parent)
            }
            else -> {
                error("no found ViewType: $viewType")
            }
        }
        return holder
    }

    @SuppressLint("SetTextI18n", "StringFormatMatches", "StringFormatInvalid")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again from the current fields, so fields changed without a
        // refresh can bring a holder of another class and fail at the cast.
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
                            // The tapped tag is logged before it is handed to the listener or to
                            // CustomerTagActivity.
                            LogUtils.w(it)
                            if (clickTagListener != null) {
                                clickTagListener!!.onCallback(it)
                            } else {
                                CustomerTagActivity.startForResult(
                                    activity,
                                    it,
                                    mode and 0xf
                                )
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
                holder as ContactViewHolder
                when (itemViewType) {
                    viewTypeContact -> {
                        // Contacts follow the header and tag rows; with a header and 2 expanded
                        // tags, position 3 is contacts[0].
                        val index = position - getTagContentCount() - getTagHeaderCount()
                        // Each contact row gets the current telCode, which is "" until setTelCode
                        // is called, together with the full mode.
                        holder.bind(telCode,contacts[index], true,mode)
                    }
                    viewTypeNumberItem -> {
                        // Builds a new contact from the keyword: for "86 1234" telCode is "86" and
                        // both number and name are "861234". It is bound with false and only
                        // mode's 0xF0 digit.
                        val contactItem = ContactItem()
                        val numberVO = NumberVO()
                        val split = keyWord.split(" ")
                        numberVO.telCode = split[0]
                        numberVO.number = split[0]+split[1]
                        contactItem.name=split[0]+split[1]
                        contactItem.numberList.add(numberVO)
                        holder.bind(telCode,contactItem, false,mode and 0xF0)
                    }
                    else -> {
                        error("no found viewType: $itemViewType position: $position")
                    }
                }

            }
            (itemViewType and 0xF00) != 0 -> {
                holder as TextInfoViewHolder
                when (itemViewType) {
                    viewTypeEmptyData -> {
                        // The loading placeholder and the empty tip both show the title with
                        // details, which is "" until setEmptyData is called.
                        holder.bind(
                            ResourceUtils.loadString(R.string.title_contact),
                            details,
                            R.drawable.ic_empty_data
                        )
                    }
                    viewTypeEmptyTip -> {
                        holder.bind(
                            ResourceUtils.loadString(R.string.title_contact),
                            details,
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
        // Adds up every row group; with 1 header, 2 expanded tags and 4 contacts this is 7.
        return getTagHeaderCount() + getTagContentCount() + getContactCount() + getNumberItemCount() + getLoadingCount() + getEmptyTipCount()
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            (isLoading && getTagContentCount() == 0) && position == getTagHeaderCount() ->
                viewTypeEmptyData

            isLoading && getTagContentCount() > 0 && position == getTagHeaderCount() + getTagContentCount()
            -> viewTypeEmptyData

            // The header only takes position 0 when no number row shows, which getTagHeaderCount
            // already ensures.
            position == 0 && getTagHeaderCount() > 0 && getNumberItemCount() == 0 ->
                viewTypeTags

            position < getTagHeaderCount() + getTagContentCount() && getTagContentCount() > 0 ->
                viewTypeCustomerTag

            // Every position past the tag rows is a contact while contacts exist, so the rows
            // below only match when contacts is empty.
            position >= getTagContentCount() + getTagHeaderCount() && getContactCount() > 0 ->
                viewTypeContact

            // The header is 0 whenever this row shows, so with tags collapsed it is position 0, or
            // 1 while the placeholder is shown.
            position == getTagHeaderCount() + getTagContentCount() + getLoadingCount() && getNumberItemCount() > 0 ->
                viewTypeNumberItem

            // The tip takes the first position after the tag rows when it is counted.
            position == getTagHeaderCount() + getTagContentCount() && getEmptyTipCount() != 0 ->
                viewTypeEmptyTip
            else ->
                super.getItemViewType(position)
        }
    }

    fun setTelCodeKeyword(telCodeKeyword: String) {
        this.keyWord = telCodeKeyword
    }

    fun showLoading() {
        isLoading = true
        notifyDataSetChanged()
    }

    fun replaceContacts(list: List<ContactItem>) {
        // Carries selection over: each selected old contact that equals, by equals(), an item in
        // the new list marks the first such item selected.
        for (contact in contacts){
            if (contact.isSelected && list.contains(contact)) {
                list[list.indexOf(contact)].isSelected = true
            }
        }
        // After that, loading ends, tags collapse and the list refreshes; the new list is kept by
        // reference.
        contacts=list
        isLoading = false
        isTagExpand = false
        notifyDataSetChanged()
    }

    /**
     * Detail text for both empty rows; setEmptyData does not refresh, so a new text shows on the
     * next bind.
     */
    private var details = ""
    /**
     * Tel code passed to every contact and number row; setTelCode does not refresh.
     */
    private var telCode =""

    fun setEmptyData(emptyDataDetail: String) {
        this.details = emptyDataDetail
    }

    fun setContacts(list: List<ContactItem>) {
        // Unlike replaceContacts this keeps isLoading and isTagExpand, so the new contacts stay
        // hidden while loading.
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

    fun setTelCode(telCode: String) {
        this.telCode = telCode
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

        if (itemPosition == 0) {
            // An empty first name is overwritten in the item with its first number, so the change
            // stays in contacts after this call; that number must be non-empty.
            if (contacts[0].name.isEmpty()) {
                contacts[0].name = contacts[0].numberList[0].number
            }
            val firstChar = contacts[0].name[0]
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
            // Later rows use the first number in place of an empty name, here without writing it
            // back.
            var name = contacts[itemPosition].name
            if (name.isEmpty()) {
                name = contacts[itemPosition].numberList[0].number
            }
            var previousName = contacts[itemPosition - 1].name
            if (previousName.isEmpty()) {
                previousName = contacts[itemPosition - 1].numberList[0].number
            }
            // Whole strings that both count as integers share a group, for example "123" after
            // "456".
            if (FormatUtils.isInteger(name) && FormatUtils.isInteger(previousName)) {
                return null
            }
            val lastConvertChar = name[0].uppercaseChar()
            val converterChar = previousName[0].uppercaseChar()
            // Initials are compared through their toPinyin output: the same initial, such as 'A'
            // after 'A', gives the same input and so no title.
            val lastPinyinChar = PinyinUtils.converter.toPinyin(lastConvertChar.toString())[0]
            val previousPinyinChar = PinyinUtils.converter.toPinyin(converterChar.toString())[0]
            if (lastPinyinChar == previousPinyinChar) {
                return null
            }
            // When neither pinyin initial is a Chinese character or a letter, the two rows stay in
            // one group.
            if (!PinyinUtils.converter.isChinese(lastPinyinChar) && !PinyinUtils.converter.isLetter(lastPinyinChar)
                && !PinyinUtils.converter.isChinese(previousPinyinChar) && !PinyinUtils.converter.isLetter(previousPinyinChar)
            ) {
                return null
            }
            // The title is classed from the uppercased initial itself, with pinyin used only for a
            // Chinese one.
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

    /**
     * Gives the contacts index of the first item whose sortKey equals letter, or -1 if none does;
     * "*" also matches a sortKey equal to AppStrings.appTitle. The index does not count the tag
     * rows shown above the contacts.
     */
    fun getPositionForLetter(letter: String): Int {
        for (index in contacts.indices) {
            val sortKey = contacts[index].sortKey
            if ("*" == letter && AppStrings.appTitle == sortKey) {
                return index
            }
            if (letter == sortKey) {
                return index
            }
        }
        return -1
    }


}
