/*
 * Shows ImageFolderVO entries in a RecyclerView with one ImageFolderViewHolder per folder, all
 * sharing the one click listener. setFolders replaces the list wholesale and redraws every row.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ImageFolderVO
import com.bribeza.ui.viewHolder.ImageFolderViewHolder

class ImageFolderAdapter(activity: BaseActivity,
                         private val clickListener: ImageFolderViewHolder.ImageFolderClickListener): BaseAdapter<RecyclerView.ViewHolder>(activity) {

    private var folders: List<ImageFolderVO> = ArrayList()

    fun setFolders(list: List<ImageFolderVO>) {
        // Keeps the caller's list object itself, not a copy of it.
        folders = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // An empty list gives 0 rows, so no placeholder row is shown.
        return if (folders.isNotEmpty()) folders.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ImageFolderViewHolder).bind(folders[position], clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageFolderViewHolder.create(activity, parent)
    }
}
