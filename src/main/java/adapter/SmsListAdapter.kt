package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.SmsClickListener
import app.base.BaseAdapter
import app.log.Logger
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.NormalSmsListVO
import com.bribeza.bean.SmsVO
import com.bribeza.ui.viewHolder.SmsViewHolder
import com.bribeza.ui.viewHolder.TextInfoViewHolder
import com.bribeza.utils.ResourceUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Rows are shown newest first. Sorting and unread counting run off the main thread, one load at a
 * time in call order, so an earlier load never replaces the rows of a later one.
 */
class SmsListAdapter(
    activity: BaseActivity,
    private val listener: SmsListListener,
) : BaseAdapter<RecyclerView.ViewHolder>(activity) {

    private var smsListVO: NormalSmsListVO? = null
    private val TYPE_EMPTY = 3
    private val TYPE_ITEM = 1

    /**
     * Sorts the passed list in place and stores it. Emits the sum of newMessageCount, e.g. counts
     * 2, 0 and 3 emit 5.
     */
    private fun countUnread(list: MutableList<SmsVO>, emitter: ObservableEmitter<Int>) {
        var count = 0
        if (smsListVO == null)
            smsListVO = NormalSmsListVO()
        list.sortWith(Comparator { first, second -> compareByDate(first, second) })
        smsListVO?.smsList = list
        if (smsListVO?.smsList?.isEmpty() != true)
            for (vo in smsListVO!!.smsList) {
                count += vo.newMessageCount
            }
        emitter.onNext(count)
    }

    /**
     * Comparing second to first reverses the natural order, so later dates come first.
     */
    private fun compareByDate(first: SmsVO, second: SmsVO) = second.date.compareTo(first.date)

    /**
     * Runs on the main thread because of observeOn in loadSmsList.
     */
    private fun onUnreadCounted(unreadCount: Int?) {
        notifyDataSetChanged()
        listener.onUnreadChanged(unreadCount!!)
    }

    /**
     * The list is refreshed even on error. The listener is not told of any unread change.
     */
    private fun onCountError(e: Throwable?) {
        Logger.error(e)
        notifyDataSetChanged()
    }

    /**
     * Does not notify. Rows update on the next notifyDataSetChanged.
     */
    fun clearSmsList() {
        smsListVO?.smsList = mutableListOf()
    }

    fun loadSmsList(list: MutableList<SmsVO>) {
        Observable.create<Int> { emitter -> countUnread(list, emitter) }
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ count -> onUnreadCounted(count) }, { t -> onCountError(t) })
    }

    /**
     * Nothing is shown before the first load. A loaded but empty list shows one placeholder row.
     */
    override fun getItemCount(): Int = when {
        smsListVO == null -> 0
        smsListVO!!.smsList.isNullOrEmpty() -> 1
        else -> smsListVO!!.smsList.size
    }

    override fun getItemViewType(position: Int) =
        if (smsListVO != null && smsListVO!!.smsList.isNullOrEmpty()) this.TYPE_EMPTY
        else this.TYPE_ITEM

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == this.TYPE_EMPTY)
            (holder as TextInfoViewHolder).bind(
                ResourceUtils.loadString(R.string.no_sms_title_hint),
                ResourceUtils.loadString(R.string.no_sms_content_hint),
                R.mipmap.kuaibosao_icon_xinxi,
            )
        else
            (holder as SmsViewHolder).bind(smsListVO!!.smsList[position], object : SmsClickListener<SmsVO> {    })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == this.TYPE_EMPTY)
            TextInfoViewHolder.create(activity, parent)
        else
            SmsViewHolder.create(activity)

    interface SmsListListener : SmsClickListener<SmsVO?> {
        fun onUnreadChanged(unreadCount: Int)
    }
}
