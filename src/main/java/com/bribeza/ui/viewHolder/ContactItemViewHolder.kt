/*
 * Binds one contact row: name, avatar initial, up to two coloured tags, a short phone line, a
 * selection face and an expandable list of per-number rows with their own checkboxes. bind is the
 * entry point. It sends taps on the face and on the select-all checkbox to
 * ContactAdapter.OnContactClickListener and acts on the integer code that comes back. Selection
 * lives on the ContactItem and its NumberVO entries, so the row is redrawn from that shared state
 * through updateFaceState, updateFaceDrawable and refreshNumbers. A number can only be selected
 * when its telCode is empty or equals UserSettingsPrefs.defaultTelCode, and updateNameMaxWidth
 * sizes the name last, once layout has measured the row.
 */
package com.bribeza.ui.viewHolder

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagVO
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyNoSpaceTextView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder
import com.bribeza.widget.TagView
import adapter.ContactAdapter
import app.base.BaseViewHolder
import app.message.UserSettingsPrefs

/**
 * Child views are looked up by id each time they are used rather than cached. Because the holder
 * is reused across items, bind overwrites the state of the views it sets.
 */
@SuppressLint("SetTextI18n")
internal class ContactItemViewHolder(
    activity: BaseActivity,
    view: View,
    private val clickListener: ContactAdapter.OnContactClickListener
) : BaseViewHolder(
    activity,
    view
) {
    /**
     * Caps the name so the name and the tags together fit in nameHolder. For example, if
     * nameHolder measures 600 px and tagHolder 200 px, the name's maxWidth becomes 400. Without
     * tags it gets the full 600.
     */
    private fun updateNameMaxWidth(hasTags: Boolean) {
        if (hasTags) {
            // Measuring with UNSPECIFIED gives the tags' natural width, whatever room the parent
            // offers.
            mItemView.findViewById<LinearLayout>(R.id.tagHolder).measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
        }
        // A width of zero means layout has not run yet. In that case the method posts itself again
        // after 30 ms and keeps doing so until the widths are non-zero.
        if (mItemView.findViewById<LinearLayout>(R.id.nameHolder).measuredWidth != 0 && (!hasTags || mItemView.findViewById<LinearLayout>(R.id.tagHolder).measuredWidth != 0)) {
            if (hasTags) {
                mItemView.findViewById<TextView>(R.id.name).maxWidth =
                    mItemView.findViewById<LinearLayout>(R.id.nameHolder).measuredWidth - mItemView.findViewById<LinearLayout>(R.id.tagHolder).measuredWidth
            } else {
                mItemView.findViewById<TextView>(R.id.name).maxWidth = mItemView.findViewById<LinearLayout>(R.id.nameHolder).measuredWidth
            }
        } else {
            Choreographer.getInstance().postFrameCallbackDelayed({
                updateNameMaxWidth(hasTags)
            }, 30.toLong())
        }
    }

    /**
     * Inflates one row per number that has digits and appends it to list. Empty numbers are
     * skipped, so list can have fewer rows than numberList.
     */
    private fun addNumberViews(item: ContactItem, list: LinearLayout) {
        val numberListSize = item.numberList.size
        for (j in 0 until numberListSize) {
            if (TextUtils.isEmpty(item.numberList[j].number)) {
                continue
            }

            // The row is inflated with no parent, so explicit MATCH_PARENT/WRAP_CONTENT params are
            // passed to addView.
            val numberView = LayoutInflater.from(activity).inflate(R.layout.item_contact_number_row, null)
            val contactLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            list.addView(numberView, contactLayoutParams)

            val nameView = numberView.findViewById<TextView>(R.id.phoneNumber)

            val faceView =
                numberView.findViewById<MyTextView>(R.id.faceImg)

            // The negative padding shifts the checkbox drawable left by number_face_offset.
            faceView.setDrawablePaddingLeft(ResourceUtils.getPixelSize(R.dimen.number_face_offset) * -1f)

            if (item.numberList[j].isSelected) {
                faceView.setDrawable(R.mipmap.icon_correct)
            } else {
                faceView.setDrawable(R.mipmap.icon_empty_checkbox)
            }

            if (!FormatUtils.isEmpty(item.numberList[j].telCode)) {
                val telCode: String = item.numberList[j].telCode
                var phoneNumber = item.numberList[j].number
                // Drops the telCode prefix when the number starts with it. For telCode "44" and
                // number "447700900", the row shows "(+44)7700900".
                if (phoneNumber.startsWith(telCode)) {
                    phoneNumber = phoneNumber.substring(item.numberList[j].telCode.length)
                }
                nameView.text = "(+$telCode)$phoneNumber"
            } else {
                nameView.text = item.numberList[j].number
            }

            if (FormatUtils.isNotEmpty(item.numberList[j].telCode)) {
                // A number with a telCode other than the default cannot be selected: its checkbox
                // is hidden and gets no click listener.
                if (item.numberList[j].telCode != UserSettingsPrefs.defaultTelCode) {
                    faceView.setShowState(false)
                } else {
                    // The toggle writes the selection into the shared NumberVO, recomputes the
                    // row-level face from all numbers, then notifies the listener with the whole
                    // item.
                    faceView.setOnClickListener {
                        item.numberList[j].isSelected = !item.numberList[j].isSelected
                        if (item.numberList[j].isSelected) {
                            faceView.setDrawable(R.mipmap.icon_correct)
                        } else {
                            faceView.setDrawable(R.mipmap.icon_empty_checkbox)
                        }

                        updateFaceState(item.numberList)
                        clickListener.onContactClick(item)
                    }
                }
            } else {
                // A number with no telCode is treated like one with the default code and can be
                // toggled.
                faceView.setOnClickListener {
                    item.numberList[j].isSelected = !item.numberList[j].isSelected
                    if (item.numberList[j].isSelected) {
                        faceView.setDrawable(R.mipmap.icon_correct)
                    } else {
                        faceView.setDrawable(R.mipmap.icon_empty_checkbox)
                    }

                    updateFaceState(item.numberList)
                    clickListener.onContactClick(item)
                }
            }
        }

        // Marks the item as having its number rows built. The face's expand/collapse path reads
        // this flag.
        item.isExported = true
    }

    /**
     * Returns true when no entry's telCode equals the default, including for an empty list. For
     * example, codes ["44", "33"] with default "1" give true.
     */
    private fun hasNoDefaultTelCode(listNumber: List<NumberVO>): Boolean {
        var hasNoDefault = true
        for (j in listNumber.indices) {
            if (listNumber[j].telCode == UserSettingsPrefs.defaultTelCode) {
                hasNoDefault = false
            }
        }
        return hasNoDefault
    }

    /**
     * A single number is selected directly and shown on the row face. For any other count, the
     * number rows are rebuilt from scratch.
     */
    private fun refreshNumbers(item: ContactItem) {
        if (item.numberList.size == 1) {
            item.numberList[0].isSelected = true
            mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.mipmap.icon_correct)
        } else {
            mItemView.findViewById<LinearLayout>(R.id.list).removeAllViews()
            addNumberViews(item, mItemView.findViewById<LinearLayout>(R.id.list))
        }
    }

    private fun updateFaceDrawable(selected: Boolean) {
        if (selected) {
            mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.mipmap.icon_correct)
        } else {
            mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.mipmap.icon_empty_checkbox)
        }
    }

    /**
     * Shows the row in its unknown-contact style: "#" avatar on the default colour, a fixed brief
     * text and the tagHead label visible.
     */
    private fun bindTitle(name: String) {
        mItemView.findViewById<TextView>(R.id.name).text = name
        mItemView.findViewById<MyNoSpaceTextView>(R.id.title).text = "#"
        mItemView.findViewById<SuperTextView>(R.id.titleBg).setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
        mItemView.findViewById<TextView>(R.id.brief).text = ResourceUtils.loadString(R.string.contact_unknown_brief)
        mItemView.findViewById<TextView>(R.id.tagHead).visibility = View.VISIBLE
    }

    // Sets the face drawable from the selection of the numbers; when no number
    // uses the default tel code, the face shows as unchecked.
    private fun updateFaceState(listNumber: List<NumberVO>): Boolean {
        // The checks below run in this order: no selectable number, all selected, some selected,
        // none selected. For example, two default-code numbers with only the first selected leave
        // status1 false and status8 true, giving the half-check icon (8). An empty list leaves
        // status7 true and shows the empty checkbox.
        var currentStatus = -1
        val isSelected = false

        var status7 = true
        var status1 = true
        var status8 = false
        for (j in listNumber.indices) {
            if (listNumber[j].isSelected) {
                status8 = true
            } else {
                status1 = false
            }

            // A number keeps the row selectable (clears status7) when its telCode is empty or
            // equals the default.
            if (!FormatUtils.isNotEmpty(listNumber[j].telCode) || listNumber[j].telCode == UserSettingsPrefs.defaultTelCode) {
                status7 = false
            }
        }

        if (status7) {
            currentStatus = 7
        } else if (status1) {
            currentStatus = 1
        } else if (status8) {
            currentStatus = 8
        } else {
            currentStatus = 9
        }

        when (currentStatus) {
            1 -> mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.mipmap.icon_correct)
            7 -> mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.mipmap.icon_empty_checkbox)
            8 -> mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.mipmap.icon_check_half)
            9 -> mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.mipmap.icon_empty_checkbox)
        }

        return isSelected
    }

    /**
     * Fills the row from item. When isExport is true, the row shows the name, a number brief and
     * the number controls. Otherwise it uses the bindTitle style. In both modes, if the first
     * number has a non-empty telCode other than the default, the face is disabled. The non-export
     * branch reads numberList[0], so the item needs at least one number.
     */
    fun bind(item: ContactItem, isExport: Boolean, position: Int) {
        LogUtils.w(item)
        LogUtils.w(position)
        LogUtils.d(UserSettingsPrefs.defaultTelCode)

        // Clears the previous item's cap before the deferred recalculation at the end of bind.
        mItemView.findViewById<TextView>(R.id.name).maxWidth = 0

        mItemView.findViewById<OperationHolder>(R.id.face).setShowState(true)

        // The listener's return code decides the action: 1 selects, -1 deselects,
        // Integer.MAX_VALUE expands or collapses the number rows, and any other value changes
        // nothing.
        mItemView.findViewById<OperationHolder>(R.id.face).setOnClickListener {
            val operateState = clickListener.onContactAction(item, 0)
            when (operateState) {
                1 -> {
                    LogUtils.w("单选号码 选中")
                    item.isSelected = true
                    if (item.numberList.size == 1) {
                        item.numberList[0].isSelected = true
                    }
                    updateFaceDrawable(item.isSelected)
                }
                -1 -> {
                    LogUtils.w("单选号码 取消选中")
                    item.isSelected = false
                    if (item.numberList.size == 1) {
                        item.numberList[0].isSelected = false
                    }
                    updateFaceDrawable(item.isSelected)
                }
                Integer.MAX_VALUE -> {
                    LogUtils.w("展开/收起 显示号码")
                    // isExported is read after the listener runs. When it is true, the rows are
                    // rebuilt; otherwise the list is emptied.
                    if (item.isExported) {
                        refreshNumbers(item)
                    } else {
                        mItemView.findViewById<LinearLayout>(R.id.list).removeAllViews()
                    }
                }
            }
        }

        if (item.tags.size > 0) {
            val tag1: TagVO = item.tags[0] as TagVO
            var bkgColor1: Int

            // The avatar background and the first tag both take item.avatarColor. A value that
            // Color.parseColor rejects falls back to avatar_default_bg.
            bkgColor1 = try {
                Color.parseColor(item.avatarColor)
            } catch (e: java.lang.Exception) {
                ResourceUtils.loadColor(R.color.avatar_default_bg)
            }

            mItemView.findViewById<SuperTextView>(R.id.titleBg).setSolid(bkgColor1)

            mItemView.findViewById<TagView>(R.id.tagView1).visibility = View.VISIBLE
            mItemView.findViewById<TagView>(R.id.tagView1).setSolidColor(bkgColor1)
            mItemView.findViewById<TagView>(R.id.tagView1).setText(tag1.name)
            mItemView.findViewById<TagView>(R.id.tagView1).setMaxWidth(R.dimen.tag_max_width)
            if (item.tags.size > 1) {
                val tag2: TagVO = item.tags[1] as TagVO
                var bkgColor2: Int

                bkgColor2 = try {
                    Color.parseColor(tag2.color)
                } catch (e: java.lang.Exception) {
                    ResourceUtils.loadColor(R.color.avatar_default_bg)
                }

                mItemView.findViewById<TagView>(R.id.tagView2).setSolidColor(bkgColor2)
                mItemView.findViewById<TagView>(R.id.tagView2).setText(tag2.name)
                mItemView.findViewById<TagView>(R.id.tagView2).setMaxWidth(R.dimen.tag_max_width)
                // With three or more tags, the second tag is hidden and the "more" marker shows
                // instead. Exactly two tags show both tags and no marker.
                if (item.tags.size > 2) {
                    mItemView.findViewById<MyTextView>(R.id.more).visibility = View.VISIBLE
                    mItemView.findViewById<TagView>(R.id.tagView2).visibility = View.GONE
                } else {
                    mItemView.findViewById<MyTextView>(R.id.more).visibility = View.GONE
                    mItemView.findViewById<TagView>(R.id.tagView2).visibility = View.VISIBLE
                }
            } else {
                mItemView.findViewById<TagView>(R.id.tagView2).visibility = View.GONE
                mItemView.findViewById<MyTextView>(R.id.more).visibility = View.GONE
            }
        } else {
            mItemView.findViewById<SuperTextView>(R.id.titleBg).setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
            mItemView.findViewById<TagView>(R.id.tagView1).visibility = View.GONE
            mItemView.findViewById<TagView>(R.id.tagView2).visibility = View.GONE
            mItemView.findViewById<MyTextView>(R.id.more).visibility = View.GONE
        }

        // The " ..." suffix on the brief signals that the contact has more than one number.
        val more = if (item.numberList.size > 1) " ..." else ""

        if (isExport) {
            mItemView.findViewById<TextView>(R.id.name).text = item.name
            if (FormatUtils.isEmpty(item.name)) {
                mItemView.findViewById<MyNoSpaceTextView>(R.id.title).text = "#"
            } else {
                // The avatar shows the first character of the name, or "#" when the name is empty.
                mItemView.findViewById<MyNoSpaceTextView>(R.id.title).text = item.name[0].toString()
            }

            if (item.numberList.isEmpty()) {
                mItemView.findViewById<TextView>(R.id.brief).text = ""
            } else if (FormatUtils.isEmpty(item.numberList[0].telCode)) {
                if (FormatUtils.isEmpty(item.accountId)) {
                    bindTitle("+" + item.name)
                } else {
                    mItemView.findViewById<TextView>(R.id.brief).text = item.numberList[0].number + more
                }
            } else if (FormatUtils.isInteger(item.name) && item.numberList.size == 0) {
                bindTitle(item.name)
            } else if (FormatUtils.isEmpty(item.name) && item.numberList.size > 0) {
                bindTitle("+" + item.numberList[0].number)
            } else {
                // Same prefix stripping as in addNumberViews. For example, telCode "44", number
                // "447700900" and two numbers give "(+44)7700900 ...".
                val telCode: String = item.numberList[0].telCode
                var phoneNumber = item.numberList[0].number
                if (phoneNumber.startsWith(telCode)) {
                    phoneNumber = phoneNumber.substring(item.numberList[0].telCode.length)
                }
                mItemView.findViewById<TextView>(R.id.brief).text = "(+" + telCode + ")" + phoneNumber + more
            }

            mItemView.findViewById<TextView>(R.id.tagHead).visibility = View.GONE
        } else {
            // In non-export mode, the title is "+" followed by the name, or by the first number
            // when the name is empty.
            val text = if (FormatUtils.isEmpty(item.name)) {
                "+" + item.numberList[0].number
            } else {
                "+" + item.name
            }

            bindTitle(text)

            if (FormatUtils.isNotEmpty(item.numberList[0].telCode)) {
                if (item.numberList[0].telCode != UserSettingsPrefs.defaultTelCode) {
                    mItemView.findViewById<OperationHolder>(R.id.face).setShowState(false)
                    mItemView.findViewById<OperationHolder>(R.id.face).background =
                        ResourceUtils.loadDrawable(R.color.contact_face_bg_disabled)
                    // Removing the listener makes the disabled face ignore taps, including the
                    // expand action set above.
                    mItemView.findViewById<OperationHolder>(R.id.face).setOnClickListener(null)
                } else {
                    mItemView.findViewById<OperationHolder>(R.id.face).background =
                        ResourceUtils.loadDrawable(R.color.contact_face_bg)
                    updateFaceDrawable(item.isSelected)
                }
            } else {
                mItemView.findViewById<OperationHolder>(R.id.face).background =
                    ResourceUtils.loadDrawable(R.color.contact_face_bg)
                updateFaceDrawable(item.isSelected)
            }
        }

        // Rows from a previously bound item are cleared before this item's rows may be rebuilt.
        mItemView.findViewById<LinearLayout>(R.id.list).removeAllViews()
        if (isExport) {
            // Zero or several numbers use the select-all checkbox path. Exactly one number is
            // handled like the non-export face.
            if (item.numberList.size != 1) {
                // When no number can be selected, the checkbox is hidden and the face is disabled
                // for the whole row.
                if (hasNoDefaultTelCode(item.numberList)) {
                    mItemView.findViewById<MyTextView>(R.id.checkBox).visibility = View.GONE
                    mItemView.findViewById<OperationHolder>(R.id.face).setShowState(false)
                    mItemView.findViewById<OperationHolder>(R.id.face).background =
                        ResourceUtils.loadDrawable(R.color.contact_face_bg_disabled)
                    mItemView.findViewById<OperationHolder>(R.id.face).setOnClickListener(null)
                } else {
                    mItemView.findViewById<OperationHolder>(R.id.face).setShowState(true)
                    mItemView.findViewById<OperationHolder>(R.id.face).background =
                        ResourceUtils.loadDrawable(R.color.contact_face_bg)
                    mItemView.findViewById<MyTextView>(R.id.checkBox).visibility = View.VISIBLE
                    mItemView.findViewById<MyTextView>(R.id.checkBox).setOnClickListener {
                        // Code 2 selects the item and exactly the numbers on the default telCode.
                        // For example, codes ["1", "44"] with default "1" select only the first.
                        // Code -2 clears them all.
                        val operateState = clickListener.onContactAction(item, 1)
                        when (operateState) {
                            2 -> {
                                LogUtils.w("checkBox 全选")
                                item.isSelected = true
                                item.numberList.forEach {
                                    it.isSelected =
                                        it.telCode == UserSettingsPrefs.defaultTelCode
                                }
                            }

                            -2 -> {
                                LogUtils.w("checkBox 取消选中")
                                item.isSelected = false
                                item.numberList.forEach {
                                    it.isSelected = false
                                }
                            }
                        }

                        // Rows and face are redrawn after either code so the checkboxes match the
                        // new NumberVO state.
                        refreshNumbers(item)
                        updateFaceState(item.numberList)
                    }
                }

                updateFaceState(item.numberList)
                // Rows are rebuilt only for items already marked as expanded by addNumberViews.
                if (item.isExported) {
                    refreshNumbers(item)
                }
            } else {
                mItemView.findViewById<MyTextView>(R.id.checkBox).visibility = View.GONE
                val numberItemView = item.numberList[0]
                if (FormatUtils.isNotEmpty(numberItemView.telCode)) {
                    if (numberItemView.telCode != UserSettingsPrefs.defaultTelCode) {
                        mItemView.findViewById<OperationHolder>(R.id.face).setShowState(false)
                        mItemView.findViewById<OperationHolder>(R.id.face).background =
                            ResourceUtils.loadDrawable(R.color.contact_face_bg_disabled)
                        mItemView.findViewById<OperationHolder>(R.id.face).setOnClickListener(null)
                    } else {
                        mItemView.findViewById<OperationHolder>(R.id.face).background =
                            ResourceUtils.loadDrawable(R.color.contact_face_bg)
                        updateFaceDrawable(item.isSelected)
                    }
                } else {
                    mItemView.findViewById<OperationHolder>(R.id.face).background =
                        ResourceUtils.loadDrawable(R.color.contact_face_bg)
                    updateFaceDrawable(item.isSelected)
                }
            }
        }

        // Run last, after tag visibility is set, so the measured tag width matches what is shown.
        updateNameMaxWidth(item.tags.size > 0)

        LogUtils.w(item)
    }

    /**
     * Inflates item_contact with no parent and wraps it with the listener that bind uses.
     */
    companion object Factory {
        fun create(
            activity: BaseActivity,
            clickListener: ContactAdapter.OnContactClickListener
        ): ContactItemViewHolder {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.item_contact, null)
            return ContactItemViewHolder(activity, view, clickListener)
        }
    }
}
