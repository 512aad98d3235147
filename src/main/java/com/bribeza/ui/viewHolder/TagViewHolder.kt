/*
 * Draws one row of a tag list in one of two forms, chosen by TagType. A Tags header has an arrow
 * that shows whether a drawer is open. A Customer row shows a single TagVO with its name, contact
 * count and tinted icon. Tapping the row's face view hands the row's TagVO, which may be null, to
 * the ResultCallback.
 */
package com.bribeza.ui.viewHolder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import adapters.ResultCallback
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.TagVO
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class TagViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    fun bind(
            type: TagType, tagVO: TagVO?, drawerOpen: Boolean,
            listener: ResultCallback<TagVO>
    ) {
        if (type == TagType.Tags) {
            rootView.findViewById<MyTextView>(R.id.image).setDrawable(R.mipmap.icon_tag)
            rootView.findViewById<TextView>(R.id.name).setText(ResourceUtils.loadString(R.string.tags_row_title))
            rootView.findViewById<TextView>(R.id.brief).setVisibility(View.GONE)
            rootView.findViewById<MyTextView>(R.id.arrow).setVisibility(View.VISIBLE)
            // The arrow stays at 0 degrees when the drawer is open and turns 180 degrees when it
            // is closed.
            if (drawerOpen) {
                rootView.findViewById<MyTextView>(R.id.arrow).setDrawableRotate(0f)
            } else {
                rootView.findViewById<MyTextView>(R.id.arrow).setDrawableRotate(180f)
            }
        } else if (type == TagType.Customer) {
            // A Customer row with no tag returns before any view or click listener is set.
            if (tagVO == null) return

            rootView.findViewById<MyTextView>(R.id.image).setDrawable(R.mipmap.icon_blue_tag)
            rootView.findViewById<TextView>(R.id.name).setText(tagVO.name)
            rootView.findViewById<TextView>(R.id.brief).setVisibility(View.VISIBLE)
            // The count replaces the {value} placeholder in the string. For example, a template
            // "{value} contacts" with a count of 7 becomes "7 contacts".
            rootView.findViewById<TextView>(R.id.brief)
                    .setText(
                            ResourceUtils.loadString(R.string.tag_contact_count).replace("{value}", tagVO.count.toString())
                    )
            rootView.findViewById<MyTextView>(R.id.arrow).setVisibility(View.GONE)

            // falls back to the default color when the tag color can't be parsed
            var color = ResourceUtils.loadColor(R.color.brand_main)
            try {
                color = Color.parseColor(tagVO.color)
            } catch (e: Exception) {
            }

            rootView.findViewById<MyTextView>(R.id.image)
                    .setDrawableTint(color)
        }

        rootView.findViewById<MyTextView>(R.id.face).setOnClickListener { view ->
            onTagClick(listener, tagVO, view)
        }
    }

    companion object TagViewHolderCreator {
        private fun onTagClick(listener: ResultCallback<TagVO>, tagVO: TagVO?, view: View) {
            listener.onResult(tagVO)
        }

        fun create(activity: BaseActivity): TagViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_tag_entry, null)
            return TagViewHolder(activity, itemView)
        }

        /**
         * Chooses which branch bind uses. The enum is nested in the companion object.
         */
        enum class TagType {
            Tags,
            Customer
        }
    }
}
