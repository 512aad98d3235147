/*
 * Shows a zip selection popup with a search field and a list from LanguageZipUtils. The list is
 * read on an io thread and delivered on the main thread, where the adapter marks the zip saved in
 * UserSettingsPrefs and the list scrolls to it. Tapping a row saves its tag2 and records it as
 * selectedZip; Done passes selectedZip, when set, to mListener before dismissing. Typing swaps in
 * search results and clears the selection; emptying the field reloads the full list.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import adapters.Callback3
import adapters.SimpleTextWatcher
import android.annotation.SuppressLint
import android.text.Editable
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import app.base.BaseAdapter
import app.base.BaseViewHolder
import app.message.UserSettingsPrefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ZipVO
import com.bribeza.utils.LanguageZipUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import dialogs.PopupBuilder

class ZipSelectPopup(activity: BaseActivity, private val mListener: Callback3<ZipVO>) : PopupBuilder(activity) {
    private var selectedZip: ZipVO? = null

    protected override fun getLayoutId(): Int {
        return R.layout.popup_zip_select
    }

    override fun createExtraView(): View {
        return LayoutInflater.from(activity).inflate(R.layout.popup_zip_select_header, null)
    }

    override fun setupContent() {
        contentView.findViewById<MyTextView>(R.id.cancel).setOnClickListener { v -> if (popupWindow != null) popupWindow?.dismiss() }
        contentView.findViewById<MyTextView>(R.id.done).setOnClickListener { v ->
            if (selectedZip != null) {
                mListener.onCallback(selectedZip!!)
            }
            if (popupWindow != null) {
                popupWindow?.dismiss()
            }
        }
        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).setLayoutManager(layoutManager)
        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        // Reads the zips off the main thread, then updates the adapter on the main thread, where
        // it notifies the RecyclerView.
        Observable.create { emitter: ObservableEmitter<List<ZipVO>> ->
            val zips = LanguageZipUtils.getLanguageZips()
            emitter.onNext(zips)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<List<ZipVO>> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(zipVOS: List<ZipVO>) {
                // Passing true marks the saved zip; for an empty list updateData takes its else
                // branch and returns -1.
                val index = adapter.updateData(zipVOS, true)
                val instance = Choreographer.getInstance()
                // Scroll to the saved zip once the list has been laid out
                instance.postFrameCallbackDelayed({ frameTimeNanos -> layoutManager.scrollToPosition(index) }, 100)
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        contentView.findViewById<EditText>(R.id.searchCode).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                val text = editable.toString()
                // Non-empty text, untrimmed, goes to searchZips with false, which clears
                // selectedZip and the highlight; an empty field restores the full list, re-marks
                // the saved zip and scrolls to it 100 ms into a later frame.
                if (StringUtils.isEmpty(text)) {
                    val index = adapter.updateData(LanguageZipUtils.getLanguageZips(), true)
                    val instance = Choreographer.getInstance()
                    instance.postFrameCallbackDelayed({ frameTimeNanos -> layoutManager.scrollToPosition(index) }, 100)
                } else {
                    adapter.updateData(LanguageZipUtils.searchZips(text), false)
                }
            }
        })
    }

    private val layoutManager = WrapContentLinearLayoutManager(activity)
    private val adapter: ZipListAdapter
    override fun hasCloseButton(): Boolean {
        return false
    }

    override fun usesScrollView(): Boolean {
        return false
    }

    override fun getDismissListener(): PopupWindow.OnDismissListener? = PopupWindow.OnDismissListener {

        }

    /**
     * Binds one row: tag1 is the shown text, setShowState reflects whether this row is selected,
     * and a tap hands the zip to the given listener.
     */
    inner class ZipItemHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
        fun bind(zipVO: ZipVO, listener: Callback3<ZipVO>, currentSelect: Boolean) {
            rootView.findViewById<MyTextView>(R.id.item).setText(zipVO.tag1)
            rootView.findViewById<MyTextView>(R.id.item).setOnClickListener { v -> listener.onCallback(zipVO) }
            rootView.findViewById<MyTextView>(R.id.item).setShowState(currentSelect)
        }
    }

    inner class ZipListAdapter(activity: BaseActivity, private val listener: Callback3<ZipVO?>) : BaseAdapter<ZipItemHolder>(activity) {
        private var zips: List<ZipVO> = ArrayList<ZipVO>()
        private var selectedIndex = -1
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ZipItemHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_single_choice, null)
            return ZipItemHolder(activity, view)
        }

        override fun onBindViewHolder(holder: ZipItemHolder, @SuppressLint("RecyclerView") position: Int) {
            holder.bind(zips.get(position), object : Callback3<ZipVO> {
                override fun onCallback(zipVO: ZipVO): Int {
                    // Saving tag2 here lets a later updateData with true find this zip again.
                    UserSettingsPrefs.setZipCode(zipVO.tag2)
                    listener.onCallback(zipVO)
                    // The tapped position is captured by the lambda; moving from row 3 to row 7
                    // sets lastIndex to 3, so rows 3 and 7 rebind with the highlight moved.
                    if (selectedIndex != position) {
                        val lastIndex = selectedIndex
                        selectedIndex = position
                        notifyItemChanged(lastIndex)
                        notifyItemChanged(selectedIndex)
                    }
                    return 0
                }
            }, position == selectedIndex)
        }

        // Marks the saved zip when asked to and returns its index, or -1 when nothing is selected
        fun updateData(data: List<ZipVO>, excludeSelect: Boolean): Int {
            val zipCode = UserSettingsPrefs.getZipCode()
            // Only the first zip whose tag2 equals the saved code is chosen; if that is index 4,
            // selectedIndex and the returned scroll target are 4. With false or empty data the
            // listener gets null and the index is -1.
            if (data.size > 0 && excludeSelect) {
                for (i in data.indices) {
                    if (data.get(i).tag2 == zipCode) {
                        listener.onCallback(data.get(i))
                        selectedIndex = i
                        break
                    }
                }
            } else {
                listener.onCallback(null)
                selectedIndex = -1
            }
            this.zips = data
            notifyDataSetChanged()
            return selectedIndex
        }

        override fun getItemCount(): Int {
            return zips.size
        }
    }

    /**
     * This listener is the only writer of selectedZip, so Done sees the last tapped or auto-marked
     * zip.
     */
    init {
        adapter = ZipListAdapter(activity, object : Callback3<ZipVO?> {
            override fun onCallback(zipVO: ZipVO?): Int {
                selectedZip = zipVO
                return 0
            }
        })
    }
}
