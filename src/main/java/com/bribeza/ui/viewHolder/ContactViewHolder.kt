/*
 * Renders one contact row and drives its selection UI. bind fills the name, a badge, up to two
 * tags with a "more" marker and a brief number line, then chooses selection mode or plain mode
 * from the high bits of state. In selection mode, taps on the face, the check box and the
 * per-number rows ask OnContactClickListener.onContactAction for a result code. The code's answer
 * is then written into the ContactItem's isSelected and isExported and into each
 * NumberVO.isSelected, and updateFaceState redraws the face icon. Those flags live on the
 * ContactItem and are read again on later binds, so a recycled row rebuilds its expanded number
 * list from isExported. Last, adjustNameWidth limits the name to the space beside the tags and
 * retries on later frames until layout has produced widths.
 */
package com.bribeza.ui.viewHolder

import adapter.TagContactAdapter.OnContactClickListener
import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseViewHolder
import app.preview.AlertDialogBuilder2
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.utils.ContactUtils2
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyNoSpaceTextView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder
import com.bribeza.widget.TagView

@SuppressLint("SetTextI18n")
class ContactViewHolder(activity: BaseActivity, view: View, private val clickListener: OnContactClickListener): BaseViewHolder(activity, view) {
    /**
     * tagHolder is measured with UNSPECIFIED specs so its natural width is known before layout
     * runs. The name gets what remains of nameHolder: a 600px nameHolder and a 180px tagHolder
     * leave 420px. If either width is still zero, the method reposts itself through Choreographer
     * with a 30 ms delay and repeats until both are non-zero.
     */
    private fun adjustNameWidth(tags: Boolean) {
        if (tags) {
            mItemView.findViewById<LinearLayout>(R.id.tagHolder).measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
        }
        if(mItemView.findViewById<LinearLayout>(R.id.nameHolder).measuredWidth != 0 &&(!tags || mItemView.findViewById<LinearLayout>(R.id.tagHolder).measuredWidth != 0)) {
            if (tags) {
                mItemView.findViewById<TextView>(R.id.name).maxWidth = mItemView.findViewById<LinearLayout>(R.id.nameHolder).measuredWidth - mItemView.findViewById<LinearLayout>(R.id.tagHolder).measuredWidth
                mItemView.findViewById<OperationHolder>(R.id.face).setDrawablePaddingLeft(ResourceUtils.getPixelSize(R.dimen.px_12))
            } else {
                mItemView.findViewById<TextView>(R.id.name).maxWidth = mItemView.findViewById<LinearLayout>(R.id.nameHolder).measuredWidth
                mItemView.findViewById<OperationHolder>(R.id.face).setDrawablePaddingLeft(ResourceUtils.getPixelSize(R.dimen.px_45))
            }
        } else {
            // not measured yet, try again on a later frame
            Choreographer.getInstance().postFrameCallbackDelayed({ retryAdjustNameWidth(it, tags) }, 30)
        }
    }

    /**
     * Receives the frame time from the Choreographer callback and re-runs the measurement with the
     * same tags flag.
     */
    private fun retryAdjustNameWidth(frameTimeNanos: Long, tags: Boolean) {
        adjustNameWidth(tags)
    }

    /**
     * Adds one row per NumberVO with a non-empty number. Each row's click keeps i, the index into
     * numberList, so a tap toggles the right entry even when empty numbers were skipped. Setting
     * isExported afterwards records that the list is expanded; later binds read it to rebuild the
     * rows.
     */
    private fun addNumberViews(data: ContactItem, layout: LinearLayout) {
        for (i in 0 until data.numberList.size) {
            val number = data.numberList[i].number
            if(TextUtils.isEmpty(number)) {
                continue
            }
            val rowView = LayoutInflater.from(activity).inflate(R.layout.contact_number, null)
            layout.addView(rowView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            val tv = rowView.findViewById<TextView>(R.id.number)
            val face = rowView.findViewById<MyTextView>(R.id.face)
            // The negative left padding shifts the check icon left by px_14.
            face.setDrawablePaddingLeft(-ResourceUtils.getPixelSize(R.dimen.px_14).toFloat())
            if(data.numberList[i].isSelected) {
                face.setDrawable(R.drawable.contact_number_check)
            } else {
                face.setDrawable(R.drawable.contact_number_uncheck)
            }
            if(FormatUtils.isEmpty(data.numberList[i].telCode)) {
                tv.text = data.numberList[i].number
            } else {
                val telCode = data.numberList[i].telCode;
                var phone = data.numberList[i].number
                // Drops the telCode prefix when the number starts with it. For example, telCode
                // "1" and number "15551234" show as "(+1)5551234".
                if(phone.startsWith(telCode)) {
                    phone = phone.substring(telCode.length)
                }
                tv.text = "(+$telCode)$phone";
            }
            face.setOnClickListener { onNumberClicked(data, i, face, it) }
        }
        data.isExported = true
    }

    /**
     * Flips the tapped number and redraws its own icon. It then recomputes the main face icon from
     * all numbers before passing the whole item to the listener.
     */
    private fun onNumberClicked(data: ContactItem, numberIndex: Int, face: MyTextView, view: View) {
        data.numberList[numberIndex].isSelected = !data.numberList[numberIndex].isSelected
        if(data.numberList[numberIndex].isSelected) {
            face.setDrawable(R.drawable.contact_number_check)
        } else {
            face.setDrawable(R.drawable.contact_number_uncheck)
        }
        updateFaceState(data.numberList)
        clickListener.onContactClick(data)
    }

    /**
     * A contact with one number gets no row list: that number is forced selected and only the main
     * face shows the check. With more numbers the list is cleared before rows are added, so
     * repeated calls do not duplicate them.
     */
    private fun showNumberRows(data: ContactItem) {
        if(data.numberList.size == 1) {
            data.numberList[0].isSelected = true
            mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.drawable.contact_number_check)
        } else {
            mItemView.findViewById<LinearLayout>(R.id.list).removeAllViews()
            addNumberViews(data, mItemView.findViewById<LinearLayout>(R.id.list))
        }
    }

    /**
     * The listener picks the outcome from mTelCode, the item and type 0; this method only applies
     * the returned code to the item and the views. A code not matched below changes nothing.
     */
    private fun onFaceClick(mTelCode: String, data: ContactItem, view: View) {
        when (clickListener.onContactAction(mTelCode, data, 0)) {
            -2 -> { // deselected, number list collapsed
                data.isSelected = false
                data.isExported = false
                mItemView.findViewById<LinearLayout>(R.id.list).removeAllViews()
                // With one number the face mirrors that number. With several, clearing the rows
                // leaves each NumberVO flag as it was, and the face shows their combined state.
                if(data.numberList.size == 1) {
                    data.numberList[0].isSelected = false
                    mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.drawable.contact_number_uncheck)
                } else {
                    updateFaceState(data.numberList)
                }
            }
            -1 -> { // deselected
                data.isSelected = false
                mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.drawable.contact_number_uncheck)
            }
            1 -> { // selected
                data.isSelected = true
                mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.drawable.contact_number_check)
            }
            2 -> { // selected, number list shown
                data.isSelected = true
                showNumberRows(data)
                updateFaceState(data.numberList)
            }
            Int.MAX_VALUE -> { // number list shown or hidden by the exported flag
                if(data.isExported) {
                    showNumberRows(data)
                } else {
                    mItemView.findViewById<LinearLayout>(R.id.list).removeAllViews()
                }
            }
        }
    }

    /**
     * Type 1 asks the listener to select or clear all numbers at once. Rows are rebuilt and the
     * face recomputed whatever the result, so codes other than 2 and -2 only redraw the current
     * state.
     */
    private fun onCheckBoxClick(data: ContactItem, view: View) {
        when (clickListener.onContactAction(data = data, type = 1)) {
            2 -> {
                data.isSelected = true
                for (ele in data.numberList) {
                    ele.isSelected = true
                }
            }
            -2 -> {
                data.isSelected = false
                for (ele in data.numberList) {
                    ele.isSelected = false
                }
            }
        }
        showNumberRows(data)
        updateFaceState(data.numberList)
    }

    /**
     * Shows the contact_telcode_hint message formatted with mTelCode. Plain mode attaches it to a
     * one-number contact whose tel code differs from mTelCode.
     */
    private fun showTelCodeHint(mTelCode: String, view: View) {
        AlertDialogBuilder2(activity).setMessage(
            java.lang.String.format(
                ResourceUtils.loadString(
                    R.string
                        .contact_telcode_hint
                ), mTelCode
            )
        )
            .setPositiveButton(null).show().show()
    }

    /**
     * Used for contacts with several numbers when none carries mTelCode; it builds the same
     * message as showTelCodeHint.
     */
    private fun showTelCodeHintFromList(mTelCode: String, view: View) {
        AlertDialogBuilder2(activity).setMessage(
            java.lang.String.format(
                ResourceUtils.loadString(
                    R.string
                        .contact_telcode_hint
                ), mTelCode
            )
        )
            .setPositiveButton(null).show().show()
    }

    /**
     * Folds the list into all and any. For example, [selected, unselected] gives any true and all
     * false, so the partial-check icon is drawn. An empty list leaves all true, so it shows the
     * full check and returns true. The method returns false only when the empty-check icon is
     * drawn.
     */
    private fun updateFaceState(numberList: List<NumberVO>):Boolean {
        var all = true
        var any = false
        for (ele in numberList) {
            if(ele.isSelected) {
                any = true
            } else {
                all = false
            }
        }
        when {
            all -> {
                mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.drawable.contact_number_check)
                return true
            }
            any -> {
                mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.drawable.contact_number_check_some)
                return true
            }
            else -> {
                mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.drawable.contact_number_uncheck)
            }
        }
        return false
    }

    /**
     * Name color and maxWidth are reset first because later branches change them only in some
     * cases. In state, any of the bits 0xF0 selects selection mode, and the low four bits choose
     * the sub-case. For example, 0x10 binds the selected state, 0x11 initializes the number list,
     * and 0x01 is plain mode.
     */
    fun bind(mTelCode: String, data: ContactItem, shrink: Boolean, state: Int) {
        mItemView.findViewById<TextView>(R.id.name).setTextColor(ResourceUtils.loadColor(R.color.main_font))
        mItemView.findViewById<TextView>(R.id.name).maxWidth = 0
        // Tags are reordered by ContactUtils2 before tags[0] is read, so the first tag shown
        // follows that order.
        if(data.tags.size > 0) {
            ContactUtils2.moveBlacklistTagToFront(data.tags)
            val tag = data.tags[0];
            // The title background and the first tag use avatarColor, not that tag's own color. If
            // parseColor throws, both fall back to the divider color.
            var color = try {
                Color.parseColor(data.avatarColor)
            } catch (e: Exception) {
                ResourceUtils.loadColor(R.color.divider)
            };
            mItemView.findViewById<SuperTextView>(R.id.titleBg).setSolid(color)
            mItemView.findViewById<TagView>(R.id.tagView1).visibility = View.VISIBLE
            mItemView.findViewById<TagView>(R.id.tagView1).setSolidColor(color)
            mItemView.findViewById<TagView>(R.id.tagView1).setText(tag.name)
            mItemView.findViewById<TagView>(R.id.tagView1).setMaxWidth(R.dimen.px_205)

            // At most two tags are drawn; having a third or more only shows the "more" view.
            if(data.tags.size > 1) {
                val tag2 = data.tags[1];
                var color2 = try {
                    Color.parseColor(tag2.color)
                } catch (e: Exception) {
                    ResourceUtils.loadColor(R.color.divider)
                };
                mItemView.findViewById<TagView>(R.id.tagView2).visibility = View.VISIBLE
                mItemView.findViewById<TagView>(R.id.tagView2).setSolidColor(color2)
                mItemView.findViewById<TagView>(R.id.tagView2).setText(tag2.name)
                mItemView.findViewById<TagView>(R.id.tagView2).setMaxWidth(R.dimen.px_205)

                if(data.tags.size > 2) {
                    mItemView.findViewById<MyTextView>(R.id.more).visibility = View.VISIBLE
                } else {
                    mItemView.findViewById<MyTextView>(R.id.more).visibility = View.GONE
                }
            } else {
                mItemView.findViewById<TagView>(R.id.tagView2).visibility = View.GONE
                mItemView.findViewById<MyTextView>(R.id.more).visibility = View.GONE
            }
        } else {
            mItemView.findViewById<SuperTextView>(R.id.titleBg).setSolid(ResourceUtils.loadColor(R.color.divider))
            mItemView.findViewById<TagView>(R.id.tagView1).visibility = View.GONE
            mItemView.findViewById<TagView>(R.id.tagView2).visibility = View.GONE
            mItemView.findViewById<MyTextView>(R.id.more).visibility = View.GONE
        }
        // The suffix hints at extra numbers: a contact with two numbers shows its first as
        // "5551234 ...".
        val mostOne = if(data.numberList.size > 1) " ..." else ""
        if(shrink) {
            if(TextUtils.isEmpty(data.name)) {
                // An unnamed contact is shown by its first number, so numberList must not be empty
                // here. The tel code is stripped only when the number starts with it. For example,
                // "44" and "447700900123" show as "(+44)7700900123".
                mItemView.findViewById<TextView>(R.id.name).text = (if(FormatUtils.isEmpty(data.numberList[0].telCode)) "" else "(+" + data.numberList[0].telCode + ")") + (if(data.numberList[0].number.startsWith(data.numberList[0].telCode)) {
                    data.numberList[0].number.substring(data.numberList[0].telCode.length)
                } else data.numberList[0].number)
                mItemView.findViewById<MyNoSpaceTextView>(R.id.title).text = "#"
            } else {
                mItemView.findViewById<TextView>(R.id.name).text = data.name
                // data.name is non-empty in this branch, so its first character can be read as the
                // badge.
                mItemView.findViewById<MyNoSpaceTextView>(R.id.title).text = "" + data.name[0]
            }
            if(data.numberList.isEmpty()) {
                mItemView.findViewById<TextView>(R.id.brief).text = ""
            } else if(FormatUtils.isEmpty(data.numberList[0].telCode)) {
                mItemView.findViewById<TextView>(R.id.brief).text = data.numberList[0].number + mostOne
            } else {
                mItemView.findViewById<TextView>(R.id.brief).text = "(+" + data.numberList[0].telCode + ")" + (if(data.numberList[0].number.startsWith(data.numberList[0].telCode)) {
                    data.numberList[0].number.substring(data.numberList[0].telCode.length)
                } else data.numberList[0].number) + mostOne
            }
            mItemView.findViewById<TextView>(R.id.tagHead).visibility = View.GONE
        } else {
            // With shrink false, the title background reverts to the divider color, replacing any
            // tag color set above, and the brief shows a fixed string.
            mItemView.findViewById<TextView>(R.id.name).text = "+" + data.name
            mItemView.findViewById<MyNoSpaceTextView>(R.id.title).text = "#"
            mItemView.findViewById<SuperTextView>(R.id.titleBg).setSolid(ResourceUtils.loadColor(R.color.divider))
            mItemView.findViewById<TextView>(R.id.brief).text = ResourceUtils.loadString(R.string.contact_number_in_google)
            mItemView.findViewById<TextView>(R.id.tagHead).visibility = View.VISIBLE
        }
        mItemView.findViewById<OperationHolder>(R.id.face).setOnClickListener { onFaceClick(mTelCode, data, it) }

        // The end margin and the check box are reset first so every bind starts without a margin
        // and with the check box hidden; only low bits 0 adds the margin back.
        val p = mItemView.findViewById<LinearLayout>(R.id.nameHolder).layoutParams as LinearLayout.LayoutParams
        p.marginEnd = 0
        mItemView.findViewById<LinearLayout>(R.id.nameHolder).layoutParams = p
        mItemView.findViewById<MyTextView>(R.id.checkBox).visibility = View.GONE
        if(state and 0xF0 != 0) {
            mItemView.findViewById<OperationHolder>(R.id.face).setShowState(true)
            mItemView.findViewById<LinearLayout>(R.id.list).removeAllViews()
            when (state and 0xF) {
                0 -> { // bind the selected state
                    p.marginEnd = ResourceUtils.getPixelSize(R.dimen.px_35)
                    mItemView.findViewById<LinearLayout>(R.id.nameHolder).layoutParams = p
                    // Since the end margin takes space, the second tag is hidden whenever "more"
                    // shows, leaving one tag and the marker.
                    if(mItemView.findViewById<MyTextView>(R.id.more).visibility == View.VISIBLE) {
                        mItemView.findViewById<TagView>(R.id.tagView2).visibility = View.GONE
                    }
                    if(data.isSelected) {
                        mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.drawable.contact_number_check)
                    } else {
                        mItemView.findViewById<OperationHolder>(R.id.face).setDrawable(R.drawable.contact_number_uncheck)
                    }
                }
                1 -> { // init number list
                    // The select-all check box appears only with two or more numbers; a single
                    // number is handled through the face alone.
                    if(data.numberList.size == 1) {
                        mItemView.findViewById<MyTextView>(R.id.checkBox).visibility = View.GONE
                    } else {
                        mItemView.findViewById<MyTextView>(R.id.checkBox).visibility = View.VISIBLE
                        mItemView.findViewById<MyTextView>(R.id.checkBox).setOnClickListener { onCheckBoxClick(data, it) }
                    }
                    updateFaceState(data.numberList)
                    // The row list was cleared above, so an expanded contact rebuilds its rows
                    // here from isExported.
                    if(data.isExported) {
                        showNumberRows(data)
                    }
                }
            }
        } else {
            // Plain mode greys the name and makes a face tap open the tel-code hint only when
            // mTelCode is non-empty and no matching tel code exists. For one number, its non-empty
            // telCode must differ from mTelCode; for several, no number may carry a non-empty
            // telCode equal to it. Otherwise the onFaceClick handler set above stays.
            mItemView.findViewById<OperationHolder>(R.id.face).setShowState(false)
            if(data.numberList.size == 1 && !TextUtils.isEmpty(mTelCode) && mTelCode != data.numberList[0].telCode && !TextUtils.isEmpty(data.numberList[0].telCode)) {
                mItemView.findViewById<TextView>(R.id.name).setTextColor(ResourceUtils.loadColor(R.color.minor_font))
                mItemView.findViewById<OperationHolder>(R.id.face).setOnClickListener { showTelCodeHint(mTelCode, it) }
            } else if(data.numberList.size > 1 && !TextUtils.isEmpty(mTelCode)) {
                var notTheSame = true;
                for(number in data.numberList) {
                    if(mTelCode == number.telCode && !TextUtils.isEmpty(number.telCode)) {
                        notTheSame = false;
                        break;
                    }
                }
                if(notTheSame) {
                    mItemView.findViewById<TextView>(R.id.name).setTextColor(ResourceUtils.loadColor(R.color.minor_font))
                    mItemView.findViewById<OperationHolder>(R.id.face).setOnClickListener { showTelCodeHintFromList(mTelCode, it) }
                }
            }
        }
        // This runs last because the widths it reads depend on the tag visibility and texts set
        // above.
        adjustNameWidth((if(data.tags.size > 0) true else false))
    }

    companion object {
        /**
         * The click listener is fixed per holder, so every row this holder binds reports to the
         * same listener.
         */
        fun create(activity: BaseActivity, clickListener: OnContactClickListener): ContactViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.contact_view_holder, null)
            return ContactViewHolder(activity, view, clickListener)
        }
    }
}
