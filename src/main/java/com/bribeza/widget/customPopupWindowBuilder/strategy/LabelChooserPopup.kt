/*
 * Shows a single-choice list of labels in a RecyclerView. Tapping a row clears every check in the
 * adapter's list and checks that row. Done reports the first checked label's name to the callback
 * and closes the popup; cancel only closes it. A null or empty list falls back to the label_list
 * string array, with every label unchecked.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import adapters.Callback3
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseAdapter
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.LabelVO
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import dialogs.PopupBuilder

class LabelChooserPopup(activity: BaseActivity, list: List<LabelVO>?, mListener: Callback3<String>) : PopupBuilder(activity) {
    private val adapter: LabelAdapter
    private val listener: Callback3<String>

    init {
        this.listener = mListener
        // The adapter is built here, before setupContent attaches it to the RecyclerView. Its
        // label list is therefore fixed when the popup is constructed.
        adapter = LabelAdapter(activity, list, mListener)
    }

    /**
     * The cancel and done buttons are found through getView() rather than contentView, unlike the
     * RecyclerView.
     */
    public override fun createExtraView(): View? {
        return LayoutInflater.from(activity)
            .inflate(R.layout.pw_label_chooser, null)
    }

    override fun getLayoutId(): Int =
        R.layout.pw_chooser_common

    public override fun setupContent() {
        contentView.findViewById<MyRecyclerView>(R.id.recyclerView)
            .setLayoutManager(WrapContentLinearLayoutManager(activity))
        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).setAdapter(adapter)

        //取消
        getView().findViewById<MyTextView>(R.id.cancel)
            .setOnClickListener(View.OnClickListener { v: View? ->
                popupWindow?.dismiss()
            })

        //完成
        getView().findViewById<MyTextView>(R.id.done).setOnClickListener(View.OnClickListener { view: View? ->
            for (label in adapter.labels) {
                if (label.isCheck) {
                    listener.onCallback(label.name)
                    break
                }
            }
            popupWindow?.dismiss()
        })
    }

    inner class LabelAdapter constructor(activity: BaseActivity, list: List<LabelVO>?, listener: Callback3<String>) :
        BaseAdapter<LabelViewHolder>(activity) {
        var labels: List<LabelVO> = ArrayList()
            private set
        private val listener: Callback3<String>

        init {
            this.listener = listener
            // A non-empty list is used as given, not copied. Setting checks later changes the
            // caller's LabelVO objects, including any labels that were already checked when the
            // list was passed in.
            this.labels =
                if (list == null || list.isEmpty()) {
                    val defaults = ArrayList<LabelVO>()
                    for (labelName in mActivity.resources.getStringArray(R.array.label_list)
                        .asList()) defaults.add(LabelVO(false, labelName))
                    defaults
                } else list
        }

        public override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
            holder.bind(labels[position], object : Callback3<LabelVO> {
                // Keeps one selection. For example, if A is checked and B is tapped, every isCheck
                // becomes false, then B's becomes true, and the whole list rebinds so A's state
                // mark clears.
                override fun onCallback(labelVO: LabelVO): Int {
                    for (label in labels) label.isCheck = false
                    labelVO.isCheck = true
                    notifyDataSetChanged()
                    return 0
                }
            })
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
            return LabelViewHolder.create(mActivity)
        }

        override fun getItemCount(): Int {
            return labels.size
        }
    }

    class LabelViewHolder constructor(activity: BaseActivity, view: View) :
        BaseViewHolder(activity, view) {
        fun bind(label: LabelVO, listener: Callback3<LabelVO>) {
            rootView.findViewById<MyTextView>(R.id.item).text = label.name
            // isShowState shows the check state on the row's text view.
            rootView.findViewById<MyTextView>(R.id.item).isShowState = label.isCheck
            rootView.findViewById<MyTextView>(R.id.item)
                .setOnClickListener(View.OnClickListener { l: View? -> listener.onCallback(label) })
            // The divider is hidden on every row, including the last.
            rootView.findViewById<View>(R.id.divider).visibility = View.GONE
        }

        companion object {
            fun create(activity: BaseActivity): LabelViewHolder {
                // The row is inflated with no parent, so it is not attached to the RecyclerView
                // here.
                val view = LayoutInflater.from(activity).inflate(R.layout.item_choose_cell_view, null)
                return LabelViewHolder(activity, view)
            }
        }
    }
}
