/*
 * Lists records read from the local record store, folding entries that share a contact key into
 * one row with a count. onResume wraps loadAllRecords in a deferred Observable and maps the result
 * through mergeCallRecords. It then hands the stream to subscribeDefault, which ends in
 * onRecordsLoaded or onRecordsError. Both of these dismiss the loading dialog that
 * onResumeFromBackground shows.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
import adapter.RecordAdapter
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.RecordInfoVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.WrapContentLinearLayoutManager
import io.reactivex.Observable
import app.account.ContactEntry

class RecordingListActivity : BaseActivity() {

    private val adapter = RecordAdapter(this)

    override fun getLayoutId(): Int = R.layout.activity_refresh_list

    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.title_recordings)
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        // Shown here and dismissed by whichever of the two load callbacks runs.
        LoadingProgressDialog.show2(this)
    }

    override fun onResume() {
        super.onResume()
        // Observable.fromCallable defers loadAll() until subscription, so the load and
        // mergeCallRecords both run inside the stream.
        val o = Observable.fromCallable { TextrApplication.instance().recordDaoManager.loadAllRecords() }
                .map(this::mergeCallRecords)

        // Every resume reloads and re-merges the whole list.
        subscribeDefault("getRecordingList", o, this::onRecordsLoaded, this::onRecordsError)
    }

    private fun onRecordsLoaded(data: MutableList<RecordInfoVO>) {
        adapter.setRecords(data)
        LoadingProgressDialog.dismiss(this)
    }

    private fun onRecordsError(throwable: Throwable) {
        handleRequestError(throwable)
        LoadingProgressDialog.dismiss(this)
    }

    companion object Launcher {
        /**
         * Opens the list with an empty bundle, since the screen needs no input.
         */
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, RecordingListActivity::class.java)
            val b = Bundle()
            intent.putExtras(b)
            activity.startForResultCode(intent)
        }
    }

    /**
     * Builds one item per distinct key, where the key is username followed by host. Example: for
     * three entries where the third's key matches the first item's telCode followed by nummber,
     * the result has two items, and the first item's count is raised by one.
     */
    private fun mergeCallRecords(callRecords: MutableList<ContactEntry>): MutableList<RecordInfoVO> {
        val merged: MutableList<RecordInfoVO> = ArrayList()
        var previous: ContactEntry? = null

        for (current in callRecords) {
            val contactCode = current.username + current.host

            // Records to a number already listed only raise that entry's count
            if (previous != null) {
                // The first entry skips the scan because merged is still empty. previous is
                // non-null for every later entry, so each of them is checked.
                var priorityMerge = false
                for (mc in merged) {
                    // The scan is linear over merged and stops at the first matching item.
                    if (contactCode == mc.telCode + mc.nummber) {
                        mc.count = mc.count + 1
                        priorityMerge = true
                        break
                    }
                }

                if (priorityMerge) {
                    continue
                }
            }

            // Only unmatched entries reach this point, so merged keeps the order in which each key
            // first appears.
            addToRecords(merged, current)
            previous = current
        }
        return merged
    }

    private fun addToRecords(merged: MutableList<RecordInfoVO>, cr: ContactEntry) {
        // The leading 1 is the same for every new item; the remaining arguments come from the
        // entry.
        merged.add(RecordInfoVO(1, cr.secret, cr.nickname, cr.label, cr.username, cr.host,
                cr.lastError, cr.scheme, cr.port, cr.callerId))
    }
}
