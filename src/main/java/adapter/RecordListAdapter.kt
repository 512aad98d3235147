/*
 * Shows recorded calls as a list with one highlighted row at selectedIndex, and reports the
 * highlighted record to a RecordSelectListener. Each bind creates a RecordItemActions that holds
 * the row's record and its position at that moment. A click moves the highlight, and share sends
 * the record's file. Delete asks for confirmation, then removes the record from the list and from
 * recordDaoManager. It then shifts selectedIndex and rebinds the rows behind, so their stored
 * positions stay current.
 */
package adapter

import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.ContactEntry
import app.preview.AlertDialogBuilder2
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.init.TextrApplication
import com.bribeza.ui.viewHolder.CallRecordViewHolder
import com.bribeza.utils.DeviceUtils as FileUtils
import com.bribeza.utils.ResourceUtils
import java.io.File
import app.log.Logger

class RecordListAdapter(
    private val activity: BaseActivity,
    private val listener: RecordSelectListener,
) : RecyclerView.Adapter<CallRecordViewHolder>() {

    /**
     * The caller's list is stored as is, so deletions also remove entries from the list passed to
     * setRecords.
     */
    private var records: MutableList<ContactEntry>? = null
    private var selectedIndex = 0

    override fun getItemCount() = records?.size ?: 0

    override fun onBindViewHolder(holder: CallRecordViewHolder, position: Int) {
        records?.apply {
            val item = get(position)
            val isActive = position == selectedIndex
            holder.bind(item, isActive, RecordItemActions(item, this@RecordListAdapter, position))
        }
    }

    class RecordItemActions(
        private val record: ContactEntry,
        private val adapter: RecordListAdapter,
        private val position: Int,
    ) : CallRecordViewHolder.CallRecordListener {
        override fun onDeleteRequested() {
            AlertDialogBuilder2(adapter.activity)
                .setTitleRes(R.string.title_alert_delete_record)
                .setPositiveButtonRes(R.string.text_delete, { dialog, id ->
                    deleteRecord(adapter, position, dialog, id)
                }, true)
                .setNegativeButtonRes(R.string.cancel, null)
                .show()
                .show()
        }

        override fun onItemClicked() {
            // Both the old row and the new row are notified, so the previous highlight is cleared
            // and the new one is drawn.
            val origin = adapter.selectedIndex
            adapter.selectedIndex = position
            adapter.notifyItemChanged(origin)
            adapter.notifyItemChanged(position)
            adapter.listener.onRecordSelected(adapter.records!![position])
        }

        override fun onShareRequested() {
            Logger.info("record share:" + record.token)
            // The record's token is used as the file path and is shared as WAV audio.
            val shareIntent = FileUtils.createShareIntent("audio/x-wav", File(record.token), ResourceUtils.loadString(R.string.message_share_to_others))
            // When no app can take the intent, the chooser is not started and only a warning is
            // logged.
            if (FileUtils.isIntentResolvable(shareIntent))
                adapter.activity.startActivity(Intent.createChooser(shareIntent, adapter.activity.title))
            else
                Logger.warn("没有可分享的app")
        }

        private fun deleteRecord(adapter: RecordListAdapter, position: Int, dialog: DialogInterface?, id: Int) {
            val removed = adapter.records?.removeAt(position)
            TextrApplication.app.recordDaoManager.deleteRecord(removed)
            adapter.notifyItemRemoved(position)
            // The selection moves up one when it sat at or after the removed row, unless it is
            // already 0. With selection 3, deleting row 1 leaves it at 2. Deleting row 0 while the
            // selection is 0 keeps it at 0, which is now the next record.
            if (adapter.selectedIndex > 0 && adapter.selectedIndex >= position)
                adapter.selectedIndex--
            if (adapter.selectedIndex > -1 && adapter.records != null && !adapter.records!!.isEmpty()) {
                // Rebinds rows from the removed slot or the selection, whichever is first, to the end, since their positions shifted.
                val start = minOf(position, adapter.selectedIndex)
                // Continuing the example with 5 records: 4 remain and start is 1, so rows 1 to 3
                // are rebound.
                adapter.notifyItemRangeChanged(start, adapter.records!!.size - start)
                adapter.listener.onRecordSelected(adapter.records!![adapter.selectedIndex])
            } else {
                // An emptied list ends here, and the listener gets null.
                adapter.listener.onRecordSelected(null)
            }
            dialog?.dismiss()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallRecordViewHolder =
        CallRecordViewHolder.create(activity)

    fun setRecords(data: MutableList<ContactEntry>) {
        records = data
        // An index past the new end falls back to the first row: a selection of 4 with a 3-item
        // list becomes 0.
        if (selectedIndex >= data.size) selectedIndex = 0
        notifyDataSetChanged()
        if(records?.isNotEmpty() == true)
        // selectedIndex is only reset when it lies past the new list, so otherwise the previous
        // index picks the record reported for the new list.
        listener.onRecordSelected(records!![selectedIndex])
    }

    interface RecordSelectListener {
        fun onRecordSelected(record: ContactEntry?)
    }
}
