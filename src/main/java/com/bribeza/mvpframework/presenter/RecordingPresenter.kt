/*
 * Plays a local audio recording and loads contact data for a RecordingView. prepareRecord builds a
 * MediaPlayer inside an Observable run through the activity, with the entry's token used as a file
 * path. togglePlayback then starts or pauses that player and arms progressHandler, which re-posts
 * message 1 every second to refresh the view's progress. stopPlayback cancels the tick and
 * releases the player, so prepareRecord must run again before playback can resume. setContactId
 * must be called first, because loadContactInfo and loadContactInfo2 return without a request
 * while the id is empty.
 */
package com.bribeza.mvpframework.presenter

import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Message
import com.bribeza.base.BaseActivity
import com.bribeza.bean.RecordInfoVO
import com.bribeza.utils.FormatUtils
import app.log.Logger
import app.account.ContactEntry
import app.base.BasePresenter
import app.repository.ContactRepository
import app.view.RecordingView
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream

class RecordingPresenter(activity: BaseActivity, private val recordInfo: RecordInfoVO)
    : BasePresenter<RecordingView>(activity) {

    private val recordModel = ContactRepository()

    /**
     * Whether playback is meant to be running; togglePlayback flips it, and prepareRecord and
     * stopPlayback reset it to false.
     */
    private var playing: Boolean = false
    private var player: MediaPlayer? = null
    private var contactId = ""

    /**
     * Returns the new state so the caller can update its control, e.g. from false it becomes true,
     * start is called and the first progress tick is queued one second later.
     */
    fun togglePlayback(): Boolean {
        playing = !playing
        if (playing) {
            player?.start()
            progressHandler.sendEmptyMessageDelayed(1, 1000)
        } else {
            player?.pause()
            // Removing message 1 ends the tick loop, because only handleMessage re-posts it.
            progressHandler.removeMessages(1)
        }
        return playing
    }

    @SuppressLint("CheckResult")
    fun prepareRecord(r: ContactEntry) {
        activity.subscribeDefault("prepareRecord", Observable.create<Boolean> {
            // Resetting to false means the next togglePlayback call starts the new player.
            playing = false
            player = MediaPlayer()
            // AudioAttributes exists from API 21 (LOLLIPOP); older versions set the stream type
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val builder = AudioAttributes.Builder()
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                player?.setAudioAttributes(builder.build())
            } else {
                player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
            // The token is treated as a filesystem path, and the open stream's descriptor is what
            // the player reads from.
            val fis = FileInputStream(File(r.token))
            player?.setDataSource(fis.fd)
            player?.setOnPreparedListener { mp -> Logger.info(r.token + " 准备完毕") }
            // prepare blocks until the player is ready; any exception thrown in this block reaches
            // the error callback, which only logs it.
            player?.prepare()
            player?.isLooping = false
            // Emits false, since playing was reset above.
            it.onNext(playing)
        }, { consumer ->
            Logger.info("prepareRecord " + r.token)
        }, { throwable ->
            Logger.error(throwable)
        })
    }

    fun setContactId(contactId: String) {
        this.contactId = contactId
    }

    fun seekTo(msec: Int) {
        // The argument is multiplied by 1000 before reaching MediaPlayer.seekTo, which takes
        // milliseconds, so 30 seeks to 30000 ms.
        player?.seekTo(msec * 1000)
    }

    fun stopPlayback() {
        // The tick is cancelled before the player goes away, so no progress update follows the
        // stop.
        progressHandler.removeMessages(1)
        try {
            player?.stop()
            player?.release()
            player = null
        } catch (e: Exception) {
            Logger.error(e)
        }

        playing = false
    }

    @SuppressLint("CheckResult")
    fun loadContactInfo() {
        if (!isViewAttached() || FormatUtils.isEmpty(contactId)) {
            return
        }
        view?.showLoading()
        activity.subscribeCompat("getContactInfo", recordModel.getContact(contactId),
            { contactItem ->
                view?.hideLoading()
                // The id is checked again when the response arrives, so a result for an id that
                // was cleared meanwhile is dropped after the loading indicator is hidden.
                if (FormatUtils.isEmpty(contactId)) {
                    return@subscribeCompat
                }

                view?.showContact(contactItem)
            }, { throwable ->
                view?.hideLoading()
                view?.onError(throwable)
            }, true)
    }

    @SuppressLint("CheckResult")
    fun loadContactInfo2() {
        if (!isViewAttached() || FormatUtils.isEmpty(contactId)) {
            return
        }
        view?.showLoading()
        // Same request and guards as loadContactInfo, but the result goes to showContactInfo.
        activity.subscribeCompat("getContactInfo2", recordModel.getContact(contactId), { contactItem ->
            view?.hideLoading()
            if (FormatUtils.isEmpty(contactId)) {
                return@subscribeCompat
            }

            view?.showContactInfo(contactItem)
        }, { throwable ->
            view?.hideLoading()
            view?.onError(throwable)
        }, true)
    }

    @SuppressLint("CheckResult")
    fun loadRecordings() {
        if (!isViewAttached()) {
            return
        }
        // The RecordInfoVO given to the constructor is the query, and errors are only logged.
        activity.subscribeCompat("getRecordings", recordModel.queryContacts(recordInfo), { list ->
            view?.showRecordings(list)
        }, { throwable ->
            Logger.error(throwable)
        }, true)
    }

    // Refreshes the playback progress once per second while playing
    private val progressHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                // With no view attached the handler returns without re-posting, so ticks stop
                // until togglePlayback posts again.
                if (!isViewAttached()) {
                    return
                }
                // The next tick is queued before the view updates, which keeps a one-second
                // cadence while playing.
                sendEmptyMessageDelayed(1, 1000)
                view?.updateProgress()
            }
        }
    }
}
