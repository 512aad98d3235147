/*
 * Shows a list of tags, each with a toggle, and reports which tags are checked. bindView attaches
 * a TagAdapter over the tag list to the RecyclerView. Each toggle writes its state back into
 * TagVO.isCheck, and the confirm click reads those flags. The dialog is non-cancelable and its
 * close button is hidden, so it closes through icon_close or the confirm action.
 */
package app.preview

import com.bribeza.R
import adapters.AppDialog
import adapters.Callback
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.bean.TagVO
import com.bribeza.widget.MyTextView
import com.bribeza.widget.ToggleImageView
import com.bribeza.widget.WrapContentLinearLayoutManager
import recycler.BaseRecyclerAdapter
import viewholder.ViewHolder

class TagSelectDialog(context: Context, private var tags: MutableList<TagVO>) : BaseDialog(context) {

    /**
     * Assigned in bindView, so calling addTag before show reads an uninitialized lateinit property
     * and throws.
     */
    lateinit var adapter: BaseRecyclerAdapter<TagVO>

    private var confirmListener: Callback<List<TagVO>>? = null
    private var cancelListener: Callback<List<TagVO>>? = null
    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.dialog_tag_select, null)
    }

    override fun bindView(layout: View, dialog: AppDialog) {
        val action_close = layout.findViewById<TextView>(R.id.icon_close)
        val action_confirm = layout.findViewById<TextView>(R.id.action_confirm)
        val action_cancel = layout.findViewById<TextView>(R.id.action_cancel)
        val rv = layout.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = WrapContentLinearLayoutManager(context)
        rv.setHasFixedSize(false)
        adapter = TagAdapter(context, tags)
        rv.adapter = adapter
        action_close.setOnClickListener {
            dialog.dismiss()
        }
        action_confirm.setOnClickListener {
            // The confirm listener is called only when at least one tag is checked, but the dialog
            // is always dismissed; with no tag checked it just closes.
            val selections = tags.filter { it.isCheck }
            if (selections.size > 0) {
                confirmListener?.call(selections)
            }
            dialog.dismiss()
        }
        action_cancel.setOnClickListener {
            // Cancel hands over the whole list, checked or not, and leaves the dialog open.
            cancelListener?.call(tags)
        }

        dialog.setContentView(layout)
        // This overrides the cancelable value set by BaseDialog.show, so back and outside touches
        // do nothing.
        dialog.setCancelable(false)
    }

    fun addTag(tag: TagVO) {
        this.tags.add(tag)
        adapter.refresh()
    }

    fun setOnCancelListener(cb: Callback<List<TagVO>>): TagSelectDialog {
        cancelListener = cb

        return this
    }

    fun setOnConfirmListener(cb: Callback<List<TagVO>>): TagSelectDialog {
        confirmListener = cb

        return this
    }

    /**
     * Returning false makes show hide any closeButton view.
     */
    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    class TagAdapter(context: Context, list: List<TagVO>) :
        BaseRecyclerAdapter<TagVO>(context, R.layout.item_tag_select, list) {

        override fun convert(holder: ViewHolder, it: TagVO, i: Int) {
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            LogUtils.w(it)
            (holder.getView(R.id.tag) as MyTextView)
                .setDrawableTint(Color.parseColor(it.color))
            (holder.getView(R.id.tagName) as TextView).text = it.name
            val iv_toggle = holder.getView(R.id.iv_toggle) as ToggleImageView
            // The toggle is reset from the item on every bind, so a recycled view shows the right
            // state.
            if (it.isCheck) {
                iv_toggle.check()
            } else {
                iv_toggle.uncheck()
            }
            // Stores the new toggle state in the item, which the confirm click later filters on.
            iv_toggle.setOnClickCallback(object : Callback<Boolean> {
                override fun call(o: Boolean) {
                    it.isCheck = o
                }

            })
        }
    }


}
