/*
 * Drives a RecyclerView screen for choosing a phone number. It shows tag-and-selector rows for
 * country, type, state and area code, then a list of numbers and a confirm row. Each selector
 * opens a string-list popup, writes the chosen index into areaCodeData's default indices, resets
 * the deeper indices and tells the host listener. Rows are recomputed on every call from
 * areaCodeData, phoneNumbers and the show flags, so getItemCount, getItemViewType and
 * onBindViewHolder must use the same section counts. No rows appear until setAreaCodeData is
 * called, and the confirm row passes the current selection to ChoosePlanActivity.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import adapters.ViewClickListener
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.AreaCodeTreeVO
import com.bribeza.ui.activity.ChoosePlanActivity
import com.bribeza.ui.viewHolder.AreaItemHolder
import com.bribeza.ui.viewHolder.ConfirmViewHolder
import com.bribeza.ui.viewHolder.HeadFootTagHolder
import com.bribeza.ui.viewHolder.PhoneNumberViewHolder
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.customPopupWindowBuilder.strategy.StringListPopupWindow
import dialogs.CustomPopupWindow

/**
 * closeOnPick and showPlans are passed unchanged to ChoosePlanActivity, and closeOnPick also
 * finishes the host activity after confirm.
 */
class AreaCodeAdapter(
    activity: BaseActivity,
    private val listener: AreaCodeListener,
    private val closeOnPick: Boolean,
    private val showPlans: Boolean
) : BaseAdapter<RecyclerView.ViewHolder>(activity) {
    // Each hex digit of a view type selects a holder kind: tag rows, selector rows, number rows, confirm row
    private val typeHintCountry = 0x00000001
    private val typeHintArea = 0x00000002
    private val typeHintType = 0x00000003
    private val typeHintState = 0x00000004
    private val typeButton = 0x00000005
    private val typeFooter = 0x00000006
    private val typeCountryItem = 0x00000010
    private val typeTypeItem = 0x00000020
    private val typeStateItem = 0x00000030
    private val typeAreaItem = 0x00000040
    private val typeNumberItem = 0x00000100
    /**
     * The binding and creation code test the nibbles from lowest to highest, so a type with none
     * of them set makes onCreateViewHolder throw.
     */
    private val typeBottomItem = 0x00001000

    /**
     * The state section shows only when the current country and type have provinces and the first
     * one's name is neither literal; provinces starting with "Toll-Free" hide it. It relies on
     * countryIndex and typeIndex being in range.
     */
    private val isShowState
        get() = areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type[areaCodeData!!.default.typeIndex].provinces.run {
            return@run this.isNotEmpty() && !(this[0].name == "United Kingdom" || this[0].name == "Toll-Free")
        }
    /**
     * The area section shows when the province at stateIndex exists and its codes are not exactly
     * the single entry "Recommended". An empty province list makes getOrNull return null, and the
     * elvis turns that into false.
     */
    private val isShowAreaCode
        get() = areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type[areaCodeData!!.default.typeIndex].provinces.getOrNull(areaCodeData!!.default.stateIndex)?.areaCodes?.run {
            return@run !(this.size == 1 && this[0] == "Recommended")
        } ?: false
    /**
     * isNullOrEmpty treats a null country list like an empty one, which hides the country section.
     */
    private val isShowNationAreaTitle get() = !areaCodeData!!.areaCodeTree.countrys.isNullOrEmpty()
    /**
     * The type section appears only with two or more types; a single type is used silently at
     * typeIndex.
     */
    private val isShowTypeTitle get() = areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type.size > 1

    /**
     * This is an index into phoneNumbers, not an adapter position. The number rows read it for
     * highlighting and the confirm row reads it for the chosen number.
     */
    private var selectedNumberIndex = 0

    private var areaCodeData: AreaCodeTreeVO? = null
    private var phoneNumbers: List<String>? = null

    /**
     * The default indices inside result are used as given and are not reset here.
     */
    fun setAreaCodeData(result: AreaCodeTreeVO) {
        areaCodeData = result
        notifyDataSetChanged()
    }

    /**
     * The selection is reset to 0 so that it stays inside the new list. An empty list shows the
     * tip row instead of numbers.
     */
    fun setPhoneNumbers(numbers: List<String>) {
        selectedNumberIndex = 0
        phoneNumbers = numbers
        notifyDataSetChanged()
    }

    /**
     * Example with two types, state and area shown, and three numbers: 8 section rows, 1 header, 3
     * numbers and 1 confirm row make 13.
     */
    override fun getItemCount(): Int {
        return when {
            areaCodeData == null -> 0
            // Each branch equals the full sum, because the counts of hidden sections are already
            // 0.
            !isShowState && isShowAreaCode -> getCountryTitleCount() + getTypeTitleCount() + getAreaTitleCount() + getNumberHeaderCount() + getNumberCount() + getButtonCount() + getFooterCount()
            !isShowState -> getCountryTitleCount() + getTypeTitleCount() + getNumberHeaderCount() + getNumberCount() + getButtonCount() + getFooterCount()
            else -> getCountryTitleCount() + getTypeTitleCount() + getStateTitleCount() + getAreaTitleCount() + getNumberHeaderCount() + getNumberCount() + getButtonCount() + getFooterCount()
        }
    }

    private fun getCountryTitleCount() = if (isShowNationAreaTitle) 2 else 0
    private fun getTypeTitleCount() = if (isShowTypeTitle) 2 else 0
    private fun getStateTitleCount() = if (isShowState) 2 else 0
    private fun getAreaTitleCount() = if (isShowAreaCode) 2 else 0
    /**
     * The header is the "rechoose" tag above the numbers, and a null list counts as zero.
     */
    private fun getNumberHeaderCount() = if (phoneNumbers?.size ?: 0 > 0) 1 else 0
    private fun getNumberCount() = phoneNumbers?.size ?: 0
    /**
     * The tip row appears only for an empty, non-null list; a null list adds nothing past the
     * selectors.
     */
    private fun getButtonCount() = if (phoneNumbers?.isEmpty() == true) 1 else 0
    /**
     * Despite its name, this count is the confirm row that closes a non-empty number list.
     */
    private fun getFooterCount() = if (phoneNumbers?.size ?: 0 > 0) 1 else 0

    /**
     * Each section puts its tag at its start offset and its selector at offset + 1, and a section
     * with count 0 is skipped. In the 13-row example, positions 0–7 are sections, 8 is "rechoose",
     * 9–11 are numbers and 12 is confirm.
     */
    override fun getItemViewType(position: Int): Int {
        if (areaCodeData == null) return super.getItemViewType(position)
        val countryTitleCount = getCountryTitleCount()
        val typeTitleCount = getTypeTitleCount()
        val stateTitleCount = getStateTitleCount()
        val areaTitleCount = getAreaTitleCount()
        val numberCount = getNumberCount()
        val numberHeaderCount = getNumberHeaderCount()
        val buttonCount = getButtonCount()

        // Sections in order: country, type, state, area (tag + selector each), then numbers, then the confirm row
        return when {
            position == 0 && countryTitleCount > 0 -> typeHintCountry
            position == 1 && position < countryTitleCount && countryTitleCount > 0 -> typeCountryItem
            position == countryTitleCount && position < countryTitleCount + typeTitleCount && typeTitleCount > 0 -> typeHintArea
            position == countryTitleCount + 1 && position < countryTitleCount + typeTitleCount && typeTitleCount > 0 -> typeTypeItem
            position == countryTitleCount + typeTitleCount && position < countryTitleCount + typeTitleCount + stateTitleCount && stateTitleCount > 0 -> typeHintType
            position == countryTitleCount + typeTitleCount + 1 && position < countryTitleCount + typeTitleCount + stateTitleCount && stateTitleCount > 0 -> typeStateItem
            position == countryTitleCount + typeTitleCount + stateTitleCount && position < countryTitleCount + typeTitleCount + stateTitleCount + areaTitleCount && areaTitleCount > 0 -> typeHintState
            position == countryTitleCount + typeTitleCount + stateTitleCount + 1 && position < countryTitleCount + typeTitleCount + stateTitleCount + areaTitleCount && areaTitleCount > 0 -> typeAreaItem
            // The row right after the sections is the rechoose tag, but only when numbers exist.
            position == countryTitleCount + typeTitleCount + stateTitleCount + areaTitleCount && numberCount > 0 -> typeButton
            // Number rows fill positions from the section sum plus 1 up to the sum plus the list
            // size.
            position < countryTitleCount + typeTitleCount + stateTitleCount + areaTitleCount + numberCount + numberHeaderCount && numberCount > 0 -> typeNumberItem
            // This matches only for an empty list, where the number and header counts are 0, so
            // the tip row sits at the section sum.
            position <= countryTitleCount + typeTitleCount + stateTitleCount + areaTitleCount + numberCount + numberHeaderCount && buttonCount > 0 -> typeFooter
            // The confirm row follows the last number. For an empty list this position equals
            // getItemCount, so it is never requested.
            position == countryTitleCount + typeTitleCount + stateTitleCount + areaTitleCount + numberCount + numberHeaderCount + buttonCount -> typeBottomItem
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        when {
            // These masks mirror onCreateViewHolder, so each cast matches the holder that was
            // created for the type.
            type and 0x000F != 0 -> {
                holder as HeadFootTagHolder
                when (type) {
                    typeHintCountry -> holder.bindTag(ResourceUtils.loadString(R.string.areaCodeTitle), true)
                    typeHintArea -> holder.bindTag(ResourceUtils.loadString(R.string.stateOrProvince), true)
                    typeHintType -> holder.bindTag(ResourceUtils.loadString(R.string.pricing), true)
                    typeHintState -> holder.bindTag(ResourceUtils.loadString(R.string.phone_number), true)
                    // Rechoose only raises the host callback, and the host decides what to reload.
                    typeButton -> holder.bindTagWithClick(ResourceUtils.loadString(R.string.rechoose), true, R.drawable.ic_nav_refresh, object : ViewClickListener {
                        override fun onClick(view: View) { listener.notifyChanged() }
                    })
                    typeFooter -> holder.bindTagWithIcon(
                            ResourceUtils.loadString(R.string.choiceAreaCodeTip),
                            false,
                            ResourceUtils.getPixelSize(R.dimen.iconSize3)
                        )
                }
            }
            type and 0x00F0 != 0 -> {
                holder as AreaItemHolder
                when (type) {
                    typeCountryItem -> {
                        // Each selector shows the current choice and lists all names at its level
                        // in list order. The popup index therefore maps straight back to that
                        // list.
                        holder.bind(areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].name, object : ViewClickListener {
                            override fun onClick(view: View) {
                                val allTitle = ArrayList<String>()
                                areaCodeData!!.areaCodeTree.countrys.forEach { allTitle.add(it.name) }
                                CustomPopupWindow.show(StringListPopupWindow(activity, allTitle, CountryPickListener(this@AreaCodeAdapter)))
                            }
                        })
                    }
                    typeTypeItem -> {
                        holder.bind( areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type[areaCodeData!!.default.typeIndex].name, object : ViewClickListener {
                            override fun onClick(view: View) {
                                val typeList = areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type
                                val allType = ArrayList<String>()
                                typeList.forEach { allType.add(it.name) }
                                CustomPopupWindow.show(StringListPopupWindow(activity, allType, TypePickListener(this@AreaCodeAdapter)))
                            }
                        })
                    }
                    typeStateItem -> {
                        holder.bind(areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type[areaCodeData!!.default.typeIndex].provinces[areaCodeData!!.default.stateIndex].name, object : ViewClickListener {
                            override fun onClick(view: View) {
                                val stateList = areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type[areaCodeData!!.default.typeIndex]
                                val allState = ArrayList<String>()
                                stateList.provinces.forEach { allState.add(it.name) }
                                CustomPopupWindow.show(StringListPopupWindow(activity, allState, StatePickListener(this@AreaCodeAdapter)))
                            }
                        })
                    }
                    typeAreaItem -> {
                        holder.bind(areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type[areaCodeData!!.default.typeIndex].provinces[areaCodeData!!.default.stateIndex].areaCodes[areaCodeData!!.default.areaIndex], object : ViewClickListener {
                            override fun onClick(view: View) {
                                val areaCodeBean = areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type[areaCodeData!!.default.typeIndex].provinces[areaCodeData!!.default.stateIndex]
                                val areaList = ArrayList<String>()
                                areaCodeBean.areaCodes.forEach { areaList.add(it) }
                                CustomPopupWindow.show(StringListPopupWindow(activity, areaList, AreaPickListener(this@AreaCodeAdapter)))
                            }
                        })
                    }
                }
            }
            type and 0x0F00 != 0 -> {
                holder as PhoneNumberViewHolder
                // Index into phoneNumbers: skip the section rows and the number header row
                val number = position - getCountryTitleCount() - getTypeTitleCount() - getStateTitleCount() - getAreaTitleCount() - 1
                val countryNumber = areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].telCode
                // The last three flags mark the selected, first and last number rows.
                holder.bind(countryNumber, phoneNumbers!![number], number == selectedNumberIndex, number == 0, number == phoneNumbers!!.size - 1, object : ViewClickListener {
                    override fun onClick(view: View) {
                        val oldNumber = selectedNumberIndex
                        selectedNumberIndex = number
                        // The old row's position is rebuilt from the same offsets as in binding.
                        // position is the value captured when this row was bound.
                        notifyItemChanged(getCountryTitleCount() + getTypeTitleCount() + getStateTitleCount() + getAreaTitleCount() + 1 + oldNumber)
                        notifyItemChanged(position)
                    }
                })
            }
            type and 0xF000 != 0 -> {
                (holder as ConfirmViewHolder).bind(object : ViewClickListener {
                    override fun onClick(view: View) {
                        // The state name falls back to an empty string when no province exists at
                        // stateIndex.
                        ChoosePlanActivity.start(
                            activity,
                            areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].code,
                            areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type[areaCodeData!!.default.typeIndex].name,
                            areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].type[areaCodeData!!.default.typeIndex].provinces.getOrNull(areaCodeData!!.default.stateIndex)?.name ?: "",
                            areaCodeData!!.areaCodeTree.countrys[areaCodeData!!.default.countryIndex].telCode,
                            phoneNumbers!![selectedNumberIndex],
                            closeOnPick,
                            showPlans
                        )
                        // The activity finishes after start is called, so the new screen is
                        // launched before this one closes.
                        if (closeOnPick) activity.finish()
                    }
                })
            }
        }
    }

    /**
     * Masks are checked in the same order as in onBindViewHolder, so every type gets the holder
     * its binding casts to.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when {
        viewType and 0x000F != 0 -> HeadFootTagHolder.create(activity)
        viewType and 0x00F0 != 0 -> AreaItemHolder.create(activity)
        viewType and 0x0F00 != 0 -> PhoneNumberViewHolder.create(activity)
        viewType and 0xF000 != 0 -> ConfirmViewHolder.create(activity)
        else -> throw IllegalArgumentException("no found viewType: $viewType")
    }

    /**
     * Picking a country resets the type, state and area indices to 0, because the old values may
     * not exist in the new country's lists. The adapter does not redraw itself here and relies on
     * the host callback.
     */
    private class CountryPickListener constructor(private val adapter: AreaCodeAdapter) : StringListPopupWindow.OnItemChosenListener{
        override fun onItemChosen(index: Int, item: String) {
            adapter.areaCodeData!!.default.countryIndex = index
            adapter.areaCodeData!!.default.typeIndex = 0
            adapter.areaCodeData!!.default.stateIndex = 0
            adapter.areaCodeData!!.default.areaIndex = 0
            adapter.listener.notifyChanged()
        }
    }

    /**
     * Changing the type keeps the country but resets the state and area, since the province list
     * belongs to the type.
     */
    private class TypePickListener constructor(private val adapter: AreaCodeAdapter) : StringListPopupWindow.OnItemChosenListener{
        override fun onItemChosen(index: Int, item: String) {
            adapter.areaCodeData!!.default.typeIndex = index
            adapter.areaCodeData!!.default.stateIndex = 0
            adapter.areaCodeData!!.default.areaIndex = 0
            adapter.listener.notifyChanged()
        }
    }

    /**
     * Changing the state resets only the area, whose codes belong to the chosen province.
     */
    private class StatePickListener constructor(private val adapter: AreaCodeAdapter) : StringListPopupWindow.OnItemChosenListener{
        override fun onItemChosen(index: Int, item: String) {
            adapter.areaCodeData!!.default.stateIndex = index
            adapter.areaCodeData!!.default.areaIndex = 0
            adapter.listener.notifyChanged()
        }
    }

    /**
     * The area is the deepest level, so nothing below it needs resetting.
     */
    private class AreaPickListener constructor(private val adapter: AreaCodeAdapter) : StringListPopupWindow.OnItemChosenListener{
        override fun onItemChosen(index: Int, item: String) {
            adapter.areaCodeData!!.default.areaIndex = index
            adapter.listener.notifyChanged()
        }
    }

    /**
     * The host receives this callback after every popup pick and every rechoose tap.
     */
    interface AreaCodeListener {
        fun notifyChanged()
    }
}
