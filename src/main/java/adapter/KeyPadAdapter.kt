/*
 * Feeds a fixed grid of 12 keypad cells, and each cell is bound with its position and the listener
 * given at construction; isCompact is passed to KeyPadHolder.create for every cell.
 */
package adapter

import android.view.ViewGroup
import app.base.BaseAdapter
import com.bribeza.base.BaseActivity
import com.bribeza.ui.viewHolder.KeyPadHolder

class KeyPadAdapter(
    activity: BaseActivity,
    private val listener: KeyPadListener,
    private val isCompact: Boolean,
) : BaseAdapter<KeyPadHolder>(activity) {

    override fun getItemCount() = 12

    override fun onBindViewHolder(holder: KeyPadHolder, position: Int) {
        // Positions run from 0 to 11; the holder gets only that index and the shared listener.
        holder.bind(position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        KeyPadHolder.create(activity, isCompact)

    interface KeyPadListener {
        fun onKeyClick(key: Int)

        fun onTextInput(key: String)

        fun onBackspace()

        fun onClear()
    }
}
