/*
 * Shows the recordings of one caller, with a play/pause button and a seek bar counted in whole
 * seconds, and hands playback and loading to a RecordingPresenter. A RecordInfoVO passed under the
 * "-RECORD_" extra seeds mInfo. When recordings arrive, the first one's fields overwrite mInfo and
 * bindInfoViews redraws the header name, number and up to two tag chips. Any contact change (event
 * bus events, popup choices, an activity result) sets the contact id and reloads contact info, and
 * showContact then reloads the recordings.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import app.account.ContactEntry
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import adapter.RecordListAdapter
import app.view.RecordingView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.bean.ContactItem
import com.bribeza.bean.RecordInfoVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.RecordingPresenter
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.LoginGuard
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactInfoPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactEditPopup as LabelSelectPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.UnknownContactPopup
import dialogs.CustomPopupWindow
import app.event.ContactDeleteEvent
import app.event.ContactReloadEvent
import kotlinx.android.synthetic.main.activity_personal_recording_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("SetTextI18n")
class PersonalRecordingListActivity : BaseMvpActivity<RecordingPresenter>(),
    RecordingView {
    /**
     * Assigned in createPresenter, overwritten field by field in showRecordings, and read by
     * bindInfoViews and the add-contact popup.
     */
    private lateinit var mInfo: RecordInfoVO
    // set once playback has passed 95% of the recording
    private var reachedEnd: Boolean = false
    /**
     * The row listener treats record.accountId as a duration in milliseconds: 125000 shows as the
     * end time and gives a seek bar max of 125.
     */
    private val adapter =
        RecordListAdapter(this, object : RecordListAdapter.RecordSelectListener {
            override fun onRecordSelected(record: ContactEntry?) {
                // Playback is stopped before a new record is prepared, so the old recording never
                // keeps playing under the new selection.
                presenter?.stopPlayback()
                if (null != record) {
                    presenter?.prepareRecord(record)
                    endTime.text = FormatUtils.formatClock(record.accountId)
                    progress.max = (record.accountId / 1000).toInt()
                    play.setEnabled(true)
                } else {
                    endTime.text = FormatUtils.formatClock(0L)
                    progress.max = 0
                    play.setEnabled(false)
                }
                // Both branches finish by rewinding the bar and showing the play icon, so a newly
                // selected row always starts from zero.
                progress.progress = 0
                play.setDrawable(R.drawable.icon_home_item_play)
            }
        })

    override fun createPresenter(): RecordingPresenter {
        // The non-null assertion throws if the extra is missing; start() is what puts it there
        // under the same key.
        mInfo = intent.extras?.getParcelable<RecordInfoVO>("-RECORD_")!!
        val presenter = RecordingPresenter(this, mInfo)
        presenter.attachView(this)
        return presenter
    }

    override fun bindBackButton() {
        super.bindBackButton()
        // A true result from togglePlayback means playback is now running. If the bar was moved
        // while paused, playback resumes from that second.
        play.setOnClickListener { view: View? ->
            if (presenter?.togglePlayback() == true) {
                play.setDrawable(R.drawable.icon_home_item_pause)
                if (progress.progress != 0) {
                    presenter?.seekTo(progress.progress)
                }
            } else {
                play.setDrawable(R.drawable.icon_home_item_play)
            }
        }
        progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
                // The flag z is true only for user drags, so only drags seek the player.
                // Programmatic steps from updateProgress still refresh the elapsed-time label.
                if (z) {
                    presenter?.seekTo(i)
                }
                progressTime.text = FormatUtils.formatClock(i * 1000L)
                // With max 100, i = 95 gives 0.95 and sets the flag. With max 0, the float
                // division 0/0 is NaN, which never compares >= 0.95.
                if (i * 1.0f / seekBar.max >= 0.95) {
                    this@PersonalRecordingListActivity.reachedEnd = true
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // The add-contact popup opens only through LoginGuard, which runs it if the user is logged
        // in.
        addContact.setOnClickListener {
            LoginGuard.runIfLoggedIn(
                this,
                this::showAddContact2PopupWindow)
        }
    }

    override fun showContactInfo(result: ContactItem) {
        CustomPopupWindow.show(
            ContactInfoPopup(
                this,
                result,
                true
            )
        )
    }

    override fun initViews() {
        super.initViews()
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        // No contact load here: its showContact would load the recordings a second time.
        if (!TextUtils.isEmpty(mInfo.contactId)) {
            presenter?.setContactId(mInfo.contactId)
        }
    }

    override fun showRecordings(result: List<ContactEntry>) {
        // The adapter gets a mutable copy of the list. An empty result leaves mInfo and the header
        // unchanged.
        LogUtils.w(result)
        adapter.setRecords(result.toMutableList())
        if (result.size > 0) {
            val firstRecord = result[0]
            // Each entry field is copied into the mInfo field the header reads, so that
            // bindInfoViews shows this caller's latest data.
            mInfo.name = firstRecord.secret
            mInfo.tagColor = firstRecord.nickname
            mInfo.tagName = firstRecord.label
            mInfo.telCode = firstRecord.username
            mInfo.nummber = firstRecord.host
            mInfo.myTelCode = firstRecord.scheme
            mInfo.myNumber = firstRecord.port
            mInfo.time = firstRecord.callerId
            mInfo.contactId = firstRecord.lastError
            this.bindInfoViews()
        }
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        // Recordings are reloaded each time the screen returns from the background.
        presenter?.loadRecordings()
    }

    /**
     * Each call advances the bar by one second. Setting the progress fires onProgressChanged with
     * z false, which updates the time label. Once the bar reaches max, it rewinds to 0 and clicks
     * play, so the click listener toggles playback and resets the icon.
     */
    override fun updateProgress() {
        if (progress.max > progress.progress) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progress.setProgress((progress.progress + 1), true)
            } else {
                progress.progress = progress.progress + 1
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progress.setProgress(0, true)
            } else {
                progress.progress = 0
            }
            play.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyDeleteContactEvent(event: ContactDeleteEvent) {
        // Both events only reload contact info; the recordings follow through showContact.
        presenter?.loadContactInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyReLoadContactEvent(event: ContactReloadEvent) {
        presenter?.loadContactInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 268 with a non-empty "HasUpdateSuccess_ID" extra is acted on. A missing
        // string is turned into "" and then ignored.
        if (resultCode == 268 && data != null) {
            var contactId = data.extras?.getString("HasUpdateSuccess_ID", "")
            if (null == contactId) {
                contactId = ""
            }
            if (!FormatUtils.isEmpty(contactId)) {
                presenter?.setContactId(contactId)
                presenter?.loadContactInfo()
            }
        }
    }

    private fun bindInfoViews() {
        LogUtils.w(mInfo)
        // With no name, the add-contact button is shown and the header reads "(+telCode)number",
        // for example "(+1)5550100". The avatar shows "#" and opens the add-contact popup only
        // when the handshake setting enableAddContacts is on.
        addContact.visibility =
            if (FormatUtils.isEmpty(mInfo.name)) View.VISIBLE else View.GONE
        if (FormatUtils.isEmpty(mInfo.name)) {
            fromMan.text = "(+${mInfo.telCode})${mInfo.nummber}"
            fromManTag.text = "#"
            if (TextrApplication.getInstance().cacheDaoManager.getHandShaking().enableAddContacts) {
                rl_fromManTag.setOnClickListener { view: View? ->
                    LoginGuard.runIfLoggedIn(
                        this,
                        this::showAddContact2PopupWindow)
                }
            } else {
                rl_fromManTag.setOnClickListener(null)
            }
        } else {
            // A named contact shows its name above the number, with the name's first character as
            // the avatar. Tapping the avatar loads the contact through loadContactInfo2.
            fromMan.text = "${mInfo.name}\n(+${mInfo.telCode})${mInfo.nummber}"
            fromManTag.text = mInfo.name[0].toString()
            rl_fromManTag.setOnClickListener { view: View? ->
                presenter?.setContactId(
                    mInfo.contactId
                )
                presenter?.loadContactInfo2()
            }
        }
        // tag colours and names are stored joined with "||,||"
        val tagColor = mInfo.tagColor.split("||,||")
        val tagName = mInfo.tagName.split("||,||")
        if (FormatUtils.isEmpty(mInfo.tagColor) || tagColor.isEmpty()) {
            fromManTagBg.setSolid(ResourceUtils.loadColor(R.color.c_999999))
            tag1.visibility = View.GONE
            tag2.visibility = View.GONE
            moreTag.visibility = View.GONE
        } else {
            tag1.visibility = View.VISIBLE
            tag1.setMaxWidth(R.dimen.tag_max_width)
            try {
                // "#000" is mapped to a grey resource because Color.parseColor accepts only
                // #RRGGBB or #AARRGGBB. Any other string it cannot parse throws and falls back to
                // the c_C2CCC9 colour.
                if (tagColor[0] == "#000") {
                    tag1.setSolidColor(ResourceUtils.loadColor(R.color.c_979797))
                    fromManTagBg.setSolid(ResourceUtils.loadColor(R.color.c_979797))
                } else {
                    tag1.setSolidColor(Color.parseColor(tagColor[0]))
                    fromManTagBg.setSolid(Color.parseColor(tagColor[0]))
                }
            } catch (e: java.lang.Exception) {
                tag1.setSolidColor(
                    ResourceUtils.loadColor(R.color.c_C2CCC9)
                )
                fromManTagBg.setSolid(ResourceUtils.loadColor(R.color.c_C2CCC9))
            }
            tag1.setText(tagName[0])
            if (tagColor.size > 1) {
                tag2.visibility = View.VISIBLE
                tag2.setMaxWidth(R.dimen.tag_max_width)
                try {
                    if (tagColor[1] == "#000") {
                        tag2.setSolidColor(ResourceUtils.loadColor(R.color.c_979797))
                    } else {
                        tag2.setSolidColor(Color.parseColor(tagColor[1]))
                    }
                } catch (e: java.lang.Exception) {
                    tag2.setSolidColor(
                        ResourceUtils.loadColor(R.color.c_C2CCC9)
                    )
                }
                tag2.setText(tagName[1])
                // Only the first two tags are drawn; a third or later entry just shows the moreTag
                // marker.
                if (tagColor.size > 2) {
                    moreTag.visibility = View.VISIBLE
                } else {
                    moreTag.visibility = View.GONE
                }
            } else {
                tag2.visibility = View.GONE
                moreTag.visibility = View.GONE
            }
        }
    }

    /**
     * A non-empty string returned by the label popup is used as the new contact id, and the
     * contact info is then reloaded.
     */
    private fun showAddContact2PopupWindow() {
        val telCode: String = mInfo.telCode
        val number: String = mInfo.nummber
        val selectListener: LabelSelectPopup.LabelSelectListener =
            object : LabelSelectPopup.LabelSelectListener {
                override fun onLabelSelected(result: String) {
                    if (!FormatUtils.isEmpty(result)) {
                        presenter?.setContactId(result)
                        presenter?.loadContactInfo()
                    }
                }
            }
        CustomPopupWindow.show(
            UnknownContactPopup(
                this, telCode, number, selectListener
            )
        )
    }

    fun showsToolbar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_recording_list
    }

    override fun onBackPressed() {
        // The back-press time is recorded only when playback passed 95% at some point on this
        // screen.
        if (reachedEnd) {
            DeviceUtils.recordBackPressTime(System.currentTimeMillis())
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Unregistering and stopping playback before super.onDestroy means no event or player
        // callback reaches this screen after it is torn down.
        EventBus.getDefault().unregister(this)
        presenter?.stopPlayback()
        super.onDestroy()
    }

    override fun showContact(result: ContactItem) {
        LogUtils.w(result)
        // The contact itself is only logged. Its arrival triggers the recording reload that
        // repopulates the list and, through showRecordings, the header.
        presenter?.loadRecordings()
    }

    companion object {
        /**
         * The data is packed under "-RECORD_", the key createPresenter reads back.
         */
        fun start(activity: BaseActivity, data: RecordInfoVO) {
            val intent = Intent(
                activity, PersonalRecordingListActivity::class.java
            )
            val bundle = Bundle()
            bundle.putParcelable("-RECORD_", data)
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }
}
