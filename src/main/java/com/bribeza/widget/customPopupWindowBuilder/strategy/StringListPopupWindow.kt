/*
 * Shows a list of strings in a RecyclerView with a cancel button. Tapping a row reports its
 * position and text to itemChosenListener and dismisses the popup. Cancel only dismisses it.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapters.ViewClickListener
import app.base.BaseAdapter
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import dialogs.PopupBuilder

/**
 * 字符串列表选择弹窗，用于通用文本项的选择。
 */
class StringListPopupWindow(
    activity: BaseActivity,
    private val data: List<String>,
    private val itemChosenListener: OnItemChosenListener
) : PopupBuilder(activity) {

    override fun getLayoutId(): Int {
        return R.layout.popup_window_single_choice_list
    }

    override fun isCornerBarVisible(): Boolean {
        return false
    }

    override fun usesScrollView(): Boolean {
        return false
    }

    override fun setupContent() {
        contentView.findViewById<MyTextView>(R.id.cancel).setOnClickListener {
            popupWindow?.dismiss()
        }

        contentView.findViewById<MyRecyclerView>(R.id.list).layoutManager =
            WrapContentLinearLayoutManager(activity)

        contentView.findViewById<MyRecyclerView>(R.id.list).setHasFixedSize(true)
        // The adapter binds each row to data[position]; the position captured at bind time is the
        // one passed to onItemChosen.
        contentView.findViewById<RecyclerView>(R.id.list).adapter =
            object : BaseAdapter<ItemViewHolder>(activity) {
                override fun onBindViewHolder(holder: ItemViewHolder, @SuppressLint("RecyclerView") position: Int) {
                    holder.bind(data[position], object : ViewClickListener {
                        override fun onClick(view: View?) {
                            itemChosenListener.onItemChosen(position, data[position])
                            popupWindow?.dismiss()
                        }
                    })
                }

                override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): ItemViewHolder {
                    // parent and viewType are ignored, so every row is the same holder from the
                    // factory.
                    return ItemViewHolder.factory.create(activity)
                }

                override fun getItemCount(): Int {
                    return data.size
                }

            }
    }

    interface OnItemChosenListener {
        fun onItemChosen(position: Int, item: String)
    }

    class ItemViewHolder(
        activity: BaseActivity,
        view: View
    ) :
        BaseViewHolder(activity, view) {

        /**
         * Inflates item_single_choice without a parent view and wraps the result in an
         * ItemViewHolder.
         */
        companion object factory {
            fun create(activity: BaseActivity): ItemViewHolder {
                val rootView =
                    android.view.LayoutInflater.from(activity).inflate(
                        R.layout.item_single_choice,
                        null
                    )
                return ItemViewHolder(activity, rootView)
            }
        }

        /**
         * Each bind resets the text and replaces the click listener, so a recycled holder reports
         * its newest item.
         */
        fun bind(s: String, mListener: ViewClickListener) {
            rootView.findViewById<MyTextView>(R.id.item).text = s
            rootView.findViewById<MyTextView>(R.id.item).setOnClickListener {
                mListener.onClick(it)
            }
        }

    }
}
