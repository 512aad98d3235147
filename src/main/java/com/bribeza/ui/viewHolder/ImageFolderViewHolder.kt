/*
 * Binds one image-folder row. The factory inflates item_image_folder against the parent for layout
 * params but does not attach it. bind then loads the folder's first image as a centre-cropped
 * cover, fills the name and image count, and routes row taps to the caller's listener with the
 * bound folder.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ImageFolderVO
import com.bribeza.widget.MyTextView

class ImageFolderViewHolder(activity: BaseActivity, view: View): BaseViewHolder(activity, view) {
    companion object Factory {
        fun create(activity: BaseActivity, parent: ViewGroup): ImageFolderViewHolder {
            return ImageFolderViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.item_image_folder, parent, false))
        }
    }

    private fun dispatchClick(onClickListener: ImageFolderClickListener,vo: ImageFolderVO, view: View) {
        onClickListener.onClick(vo)
    }

    interface ImageFolderClickListener{
        fun onClick(vo: ImageFolderVO)
    }

    fun bind(vo: ImageFolderVO, onClickListener: ImageFolderClickListener) {
        val imagePath = vo.firstImagePath
        Glide.with(activity).load(imagePath).centerCrop().into(itemView.findViewById<ImageView>(R.id.image))
        itemView.findViewById<MyTextView>(R.id.title).text = vo.name
        // The count is the size of the folder's list in brackets, e.g. three images show "(3)".
        itemView.findViewById<MyTextView>(R.id.count).text = "(${vo.list.size})"
        // The listener is set again on every bind, so a reused row reports the folder it now
        // shows.
        itemView.setOnClickListener { dispatchClick(onClickListener, vo, it) }
    }


}
