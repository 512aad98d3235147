/*
 * Shows a list of tags with an extra row at the end, at position tags.size, that is bound with a
 * blank TagVO. The extra row is there when showAddItem is true or a choose listener has been set.
 * Both listeners are passed to every holder. getItemCount reads chooseListener each time it is
 * called, so setting it adds the row the next time the list asks for its count.
 */
package adapter

import android.view.ViewGroup
import app.base.BaseAdapter
import com.bribeza.base.BaseActivity
import com.bribeza.bean.TagVO

class TagListAdapter(
    activity: BaseActivity,
    private var tags: List<TagVO>,
    private val showAddItem: Boolean
) : BaseAdapter<TagViewHolder>(activity) {

    private var tagListener: TagListener? = null
    private var chooseListener: TagChoiceListener? = null

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        // With 3 tags and an extra row, the count is 4 and position 3 binds the blank TagVO; both
        // extra-row branches bind the same way.
        if (position == tags.size && showAddItem) {
            holder.bind(TagVO(), tagListener, chooseListener)
        } else if (position == tags.size && !showAddItem && chooseListener != null) {
            holder.bind(TagVO(), tagListener, chooseListener)
        } else {
            holder.bind(tags[position], tagListener, chooseListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        // All rows share one view type; the factory gets showAddItem so the holder can set itself
        // up for it.
        return TagViewHolder.FACTORY.create(activity, showAddItem)
    }

    override fun getItemCount(): Int {
        return if (showAddItem) {
            tags.size + 1
        } else {
            if (chooseListener != null) {
                tags.size + 1
            } else {
                tags.size
            }
        }
    }

    fun setTagListener(l: TagListener) {
        this.tagListener = l
    }

    fun setChooseListener(l: TagChoiceListener) {
        this.chooseListener = l
    }

    interface TagListener {
        fun onTagSelected(tag: TagVO)
        fun onAddTag()
    }

    interface TagChoiceListener {
        fun onTagChosen(tag: TagVO)
        fun onChoiceCleared()
    }
}
