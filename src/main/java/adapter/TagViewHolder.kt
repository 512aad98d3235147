/*
 * Binds one TagVO into a tag chip whose behaviour depends on the editable flag and on whether the
 * tag's name is empty. In editable mode, an empty name becomes an add-tag entry whose icon calls
 * onAddTag, and a named tag gets a delete icon that passes the tag to onTagSelected. In read-only
 * mode, an empty name becomes a choose-none entry whose row click calls onChoiceCleared, and a
 * named tag calls onTagChosen when the row is clicked. Named tags end with black text and a colour
 * swatch taken from the tag.
 */
package adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.log.Logger
import app.base.BaseViewHolder
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.base.BaseActivity
import com.bribeza.bean.TagVO
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils

/**
 * 类名：TagViewHolder
 * 描述：标签显示ViewHolder
 */
class TagViewHolder constructor(activity: BaseActivity, view: View, var editable: Boolean): BaseViewHolder(activity, view) {

    fun bind(data: TagVO, tagListener: TagListAdapter.TagListener?, chooseListener: TagListAdapter.TagChoiceListener?) {
        LogUtils.w(data)
        // The background is cast to GradientDrawable, so the tab_bg view must carry one. Its
        // corner radius is set again on every bind.
        val drawable = rootView.findViewById<LinearLayout>(com.bribeza.R.id.tab_bg).background as GradientDrawable
        drawable.cornerRadius = ResourceUtils.getPixelSize(com.bribeza.R.dimen.space_8).toFloat()
        if (editable) {
            rootView.findViewById<ImageView>(com.bribeza.R.id.delete).visibility = View.VISIBLE
            if (StringUtils.isEmpty(data.name)) {
                rootView.findViewById<SuperTextView>(com.bribeza.R.id.label).visibility = View.GONE
                rootView.findViewById<TextView>(com.bribeza.R.id.tagName).text = ResourceUtils.loadString(com.bribeza.R.string.add_tag)
                rootView.findViewById<TextView>(com.bribeza.R.id.tagName).setTextColor(ResourceUtils.loadColor(com.bribeza.R.color.join_blue_color))
                rootView.findViewById<ImageView>(com.bribeza.R.id.delete).setImageResource(com.bribeza.R.drawable.ic_label)
                rootView.findViewById<ImageView>(com.bribeza.R.id.delete).setOnClickListener {
                    tagListener?.onAddTag()
                }
                // Clears any row click handler set by an earlier bind of this holder.
                rootView.setOnClickListener(null)
                // Returns early, so the label stays hidden and the blue text colour is kept.
                return
            } else {
                rootView.findViewById<TextView>(com.bribeza.R.id.tagName).text = data.name
                rootView.findViewById<TextView>(com.bribeza.R.id.tagName).setOnClickListener(null)
                rootView.findViewById<ImageView>(com.bribeza.R.id.delete).setImageResource(com.bribeza.R.drawable.ic_del_tag)
                rootView.findViewById<ImageView>(com.bribeza.R.id.delete).setOnClickListener {
                    Logger.log("onDelete Tag")
                    tagListener?.onTagSelected(data)
                }
                rootView.setOnClickListener(null)
            }
        } else {
            rootView.findViewById<ImageView>(com.bribeza.R.id.delete).visibility = View.GONE
            if (StringUtils.isEmpty(data.name)) {
                rootView.findViewById<SuperTextView>(com.bribeza.R.id.label).visibility = View.GONE
                rootView.findViewById<TextView>(com.bribeza.R.id.tagName).text = ResourceUtils.loadString(com.bribeza.R.string.choose_none)
                rootView.findViewById<TextView>(com.bribeza.R.id.tagName).setTextColor(ResourceUtils.loadColor(com.bribeza.R.color.join_blue_color))
                rootView.setOnClickListener {
                    chooseListener?.onChoiceCleared()
                }
                // Returns early, skipping the black text colour and the colour swatch below.
                return
            }
            rootView.findViewById<TextView>(com.bribeza.R.id.tagName).text = data.name
            rootView.setOnClickListener {
                chooseListener?.onTagChosen(data)
            }
        }
        // Named tags reset the text to black, undoing the blue set if this holder last showed an
        // empty-name entry.
        rootView.findViewById<TextView>(com.bribeza.R.id.tagName).setTextColor(
            ResourceUtils.loadColor(
                com.bribeza.R.color.black
            )
        )
        val view = rootView.findViewById<SuperTextView>(com.bribeza.R.id.label)
        view.visibility = View.VISIBLE
        // Falls back to colorPrimary whenever parsing the tag's colour string throws, for example
        // on a malformed value.
        view.setSolid(try {
            Color.parseColor(data.color)
        } catch (e: Exception) {
            ResourceUtils.loadColor(com.bribeza.R.color.colorPrimary)
        })
    }

    companion object FACTORY {

        fun create(activity: BaseActivity, isEditable: Boolean): TagViewHolder {
            // With a null parent, the layout root's layout_ attributes are not turned into layout
            // parameters.
            val view = LayoutInflater.from(activity).inflate(com.bribeza.R.layout.item_tag_view_holder, null)
            return TagViewHolder(activity, view, isEditable)
        }

    }
}
