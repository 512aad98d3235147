/*
 * Binds one chat message into a list row with two mirrored layouts, one for the user's own
 * messages and one for the other party. It fills in images, voice recordings, address entries,
 * linkified text and a timestamp. bindMessage is the entry point: it resets per-row state, stores
 * the listener and position, and hands each media list to a helper that inflates child views and
 * starts downloads through HashUtils. Each downloaded recording registers its row in viewsByPath
 * under its local file path, so the adapter's playback callbacks can find and advance the right
 * seek bar. Long presses open AnchorMenuDialog menus, and clickable spans launch other activities.
 */
package com.bribeza.ui.viewHolder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import app.base.BaseViewHolder
import callback.DownloadCallback
import download.DownloadTask
import app.download.HashUtils
import app.download.TaskStatus
import imageloader.SimpleImageTarget
import app.log.Logger
import adapter.MessageListAdapter
import adapters.Callback3
import android.text.method.LinkMovementMethod
import adapters.LinkSpan
import adapters.ViewClickListener
import app.preview.AnchorMenuDialog
import app.preview.MenuItem
import dialogs.CustomPopupWindow

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ZipVO
import com.bribeza.greendao.entry.MessageVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.BillingActivity
import com.bribeza.ui.activity.PhoneDetailActivity
import com.bribeza.ui.activity.PhoneNumberActivity
import com.bribeza.ui.activity.RechargeActivity
import com.bribeza.ui.activity.SendMessageActivity
import com.bribeza.ui.activity.SendMessageGroupActivity
import com.bribeza.ui.activity.TeamMemberActivity
import com.bribeza.ui.activity.TeamSettingActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ImageSaver
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.ViewUtils
import com.bribeza.widget.CustomImageView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder
import com.bribeza.widget.customPopupWindowBuilder.strategy.ZipSelectPopup
import com.wang.avi.AVLoadingIndicatorView

import java.io.File

/**
 * Implements the adapter's PlaybackCallback so the adapter can push progress ticks and stop events
 * to the holder that shows the matching recording.
 */
class ChatMessageViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView), MessageListAdapter.PlaybackCallback {

    /**
     * Replaced on every bind. Span clicks, seek-bar changes and playback callbacks read this field
     * when the event fires, so they report to the listener of the latest bind.
     */
    private var listener: MessageListAdapter.MessageListener<MessageVO>? = null
    /**
     * Adapter position of the last bound message. It is sent back with play-state and speech
     * callbacks, and it is read at event time, not at bind time.
     */
    private var position: Int = 0
    /**
     * Maps a downloaded recording's absolute local path to its inflated voice row. bindVoicePlayer
     * fills it and each bind clears it, so callbacks for an earlier message's recordings find
     * nothing here.
     */
    private val viewsByPath = HashMap<String, View>()

    companion object Factory {
        fun create(activity: BaseActivity): ChatMessageViewHolder {
            // Inflates with no parent, so the root view gets no layout params from the list it is
            // later attached to.
            val view = LayoutInflater.from(activity).inflate(R.layout.item_chat, null)
            return ChatMessageViewHolder(activity, view)
        }
    }

    /**
     * Advances the seek bar of the row showing path by one unit. The bar's max is the duration in
     * whole seconds, so each tick moves it one second. Once progress has reached max, it resets
     * the stored progress to 0 and reports playback stopped with an empty path. Paths this holder
     * did not bind are ignored.
     */
    override fun onProgressTick(path: String) {
        val view = viewsByPath[path]
        if (view != null) {
            val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
            if (seekBar.max > seekBar.progress) {
                // The animated setProgress overload exists only from API 24; older devices set the
                // value without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    seekBar.setProgress(seekBar.progress + 1, true)
                } else {
                    seekBar.progress = seekBar.progress + 1
                }
            } else {
                listener?.onProgressChanged(path, 0)
                listener?.onPlayStateChanged("", false, position)
            }
        }
    }

    /**
     * Reports a stop only when this holder shows the path, using the same empty-path report as the
     * end-of-track case in onProgressTick.
     */
    override fun onPlaybackStopped(path: String) {
        val view = viewsByPath[path]
        if (view != null) {
            listener?.onPlayStateChanged("", false, position)
        }
    }

    /**
     * Chooses the own or friend layout from isMySelf and hides the other one. Each section
     * (images, voice, address entries, text) is shown only when its field is non-empty and hidden
     * otherwise, so a recycled row never keeps an earlier message's content. currentVoicePath and
     * progressMap pass through to restore play state.
     */
    fun bindMessage(data: MessageVO, position: Int, currentVoicePath: String, progressMap: HashMap<String, Int>, listener: MessageListAdapter.MessageListener<MessageVO>, avatarId: Int) {
        LogUtils.w(data)
        // Must run before voice rows register again; otherwise a reused holder would still map the
        // paths of an earlier message's recordings.
        viewsByPath.clear()
        this.position = position
        this.listener = listener

        if (data.isMySelf) {
            rootView.findViewById<LinearLayout>(R.id.friendHolder).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.myselfHolder).visibility = View.VISIBLE
            if (avatarId != -1) {//显示头像
                rootView.findViewById<ImageView>(R.id.myAvatar).setBackgroundResource(avatarId)
            }

            if (!FormatUtils.isEmpty(data.media)) {
                rootView.findViewById<LinearLayout>(R.id.myselfImageList).visibility = View.VISIBLE
                // The holder is reused across messages, so old image views are removed first;
                // without this, images from earlier bindings would pile up.
                rootView.findViewById<LinearLayout>(R.id.myselfImageList).removeAllViews()
                // Each image starts in a square slot five ninths of the screen width wide. For
                // example, a 1080 px screen gives 600 x 600, until loadImage sets the height from
                // the picture's own aspect ratio.
                val width = ViewUtils.getScreenSize()[0] * 5 / 9
                var images: List<String> = ArrayList<String>(10)
                // media is a comma-separated list; each entry gets its own image view with its own
                // click and long-press handlers.
                if (!TextUtils.isEmpty(data.media)) images = data.media.split(",")
                images.forEach { path: String ->
                    val viewGroup = LayoutInflater.from(activity).inflate(R.layout.item_chat_image, null)
                    viewGroup.layoutParams = LinearLayout.LayoutParams(width, width)
                    rootView.findViewById<LinearLayout>(R.id.myselfImageList).addView(viewGroup)
                    loadImage(viewGroup, path, width)
                    viewGroup.setOnClickListener(MediaClickListener(data, this.listener))
                    viewGroup.setOnLongClickListener(MediaLongClickListener(data, this.position, this.listener, rootView.findViewById(R.id.myselfImageList)))
                }
            } else {
                rootView.findViewById<LinearLayout>(R.id.myselfImageList).visibility = View.GONE
            }

            if (!FormatUtils.isEmpty(data.voice)) {
                bindVoiceList(data, currentVoicePath, progressMap)
            } else {
                rootView.findViewById<LinearLayout>(R.id.myselfVoiceList).visibility = View.GONE
            }

            if (!FormatUtils.isEmpty(data.unKnownMedia)) {
                bindUnknownMedia(data)
            } else {
                rootView.findViewById<LinearLayout>(R.id.myselfUnknownList).visibility = View.GONE
            }

            rootView.findViewById<TextView>(R.id.mySelfName).text = data.owner

            if (FormatUtils.isEmpty(data.content)) {
                rootView.findViewById<OperationHolder>(R.id.myselfText).visibility = View.GONE
            } else {
                rootView.findViewById<OperationHolder>(R.id.myselfText).visibility = View.VISIBLE
                // Only the first URL that Patterns.WEB_URL finds becomes a link, and only when it
                // starts with "http" or "www". Otherwise the text stays plain and the movement
                // method is cleared, so a recycled view does not keep link handling.
                val matcher = Patterns.WEB_URL.matcher(data.content)
                if (matcher.find()) {
                    val address = matcher.group(0)
                    if (address != null && (address.startsWith("http") || address.startsWith("www"))) {
                        val ss = SpannableString(data.content)
                        val start: Int = data.content.indexOf(address)

                        val end: Int = start + address.length
                        ss.setSpan(LinkSpan(activity, address, ResourceUtils.loadColor(R.color.link)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //设置文本Span
                        rootView.findViewById<OperationHolder>(R.id.myselfText).text = ss
                        rootView.findViewById<OperationHolder>(R.id.myselfText).movementMethod = LinkMovementMethod.getInstance() //设置movementMethod
                    } else {
                        rootView.findViewById<OperationHolder>(R.id.myselfText).text = data.content
                        rootView.findViewById<OperationHolder>(R.id.myselfText).movementMethod = null
                    }
                } else {
                    rootView.findViewById<OperationHolder>(R.id.myselfText).text = data.content
                    rootView.findViewById<OperationHolder>(R.id.myselfText).movementMethod = null
                }
                // Long press opens the copy menu; showCopyMenu's return value tells the framework
                // whether the press was consumed.
                rootView.findViewById<OperationHolder>(R.id.myselfText).setOnLongClickListener { v ->
                    showCopyMenu(data.content, v)
                }
            }
            rootView.findViewById<TextView>(R.id.myselfTime).text = FormatUtils.formatSmartDateTime(data.timeStamp)
            // The low four bits of status pick the state shown. 1 shows the sending spinner, 2
            // hides both spinner and failure mark, and any other value shows the failure mark.
            if ((data.status and 0x0F) == 1) {
                rootView.findViewById<AVLoadingIndicatorView>(R.id.load).setIndicatorColor(ResourceUtils.loadColor(R.color.mainColor))
                rootView.findViewById<ImageView>(R.id.myselfNotSuccess).visibility = View.GONE
                rootView.findViewById<AVLoadingIndicatorView>(R.id.load).visibility = View.VISIBLE
                rootView.findViewById<AVLoadingIndicatorView>(R.id.load).show()
            } else {
                rootView.findViewById<AVLoadingIndicatorView>(R.id.load).visibility = View.GONE
                if ((data.status and 0x0F) == 2) {
                    rootView.findViewById<ImageView>(R.id.myselfNotSuccess).visibility = View.GONE
                } else {
                    rootView.findViewById<ImageView>(R.id.myselfNotSuccess).visibility = View.VISIBLE
                }
            }
        } else {
            rootView.findViewById<RelativeLayout>(R.id.myselfHolder).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.friendHolder).visibility = View.VISIBLE

            // Mirrors the own-message branch but has no avatar or send status, and its text may
            // carry highlight spans instead of a detected web link.
            if (!FormatUtils.isEmpty(data.media)) {
                rootView.findViewById<LinearLayout>(R.id.friendImageList).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.friendImageList).removeAllViews()
                val width = ViewUtils.getScreenSize()[0] * 5 / 9

                data.media.split(",").forEach { path ->
                    val viewGroup = LayoutInflater.from(activity).inflate(R.layout.item_chat_image, null)
                    viewGroup.layoutParams = LinearLayout.LayoutParams(width, width)
                    rootView.findViewById<LinearLayout>(R.id.friendImageList).addView(viewGroup)
                    loadImage(viewGroup, path, width)
                    viewGroup.setOnClickListener(MediaClickListener(data, this.listener))
                    viewGroup.setOnLongClickListener(MediaLongClickListener(data, this.position, this.listener, rootView.findViewById(R.id.friendImageList)))
                }
            } else {
                rootView.findViewById<LinearLayout>(R.id.friendImageList).visibility = View.GONE
            }

            if (!FormatUtils.isEmpty(data.voice)) {
                bindVoiceList(data, currentVoicePath, progressMap)
            } else {
                rootView.findViewById<LinearLayout>(R.id.friendVoiceList).visibility = View.GONE
            }

            if (!FormatUtils.isEmpty(data.unKnownMedia)) {
                bindUnknownMedia(data)
            } else {
                rootView.findViewById<LinearLayout>(R.id.friendUnknownList).visibility = View.GONE
            }

            if (FormatUtils.isEmpty(data.content)) {
                rootView.findViewById<OperationHolder>(R.id.friendText).visibility = View.GONE
            } else {
                rootView.findViewById<OperationHolder>(R.id.friendText).visibility = View.VISIBLE
                rootView.findViewById<OperationHolder>(R.id.friendText).text = data.content
                // When highlightText is set, it takes precedence: no web link is made even if the
                // content contains a URL.
                if (FormatUtils.isNotEmpty(data.highlightText)) {
                    // For this combined target, highlightText holds two phrases separated by
                    // "||,||". The first phrase becomes a billing link and the second a compose
                    // link. For example, phrases "upgrade" and "send" in "Please upgrade or send
                    // one" get spans starting at index 7 and 18.
                    if (data.highlightTarget == "Billing||,||NewText") {
                        val group = data.highlightText.split("||,||")
                        val ss = SpannableString(data.content)

                        // A phrase that does not occur in the content (indexOf returns -1) is
                        // skipped, so no span is set with negative bounds.
                        val start1 = data.content.indexOf(group[0])
                        if (start1 != -1) {
                            ss.setSpan(BillingSpan(data, ResourceUtils.loadColor(R.color.link)), start1, start1 + group[0].length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        val start2 = data.content.indexOf(group[1])
                        if (start2 != -1) {
                            ss.setSpan(SendMessageSpan(data, ResourceUtils.loadColor(R.color.link)), start2, start2 + group[1].length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        rootView.findViewById<OperationHolder>(R.id.friendText).text = ss
                    } else {
                        // Any other target wraps the first occurrence of highlightText in an
                        // ActionSpan, which chooses its action from highlightTarget when tapped.
                        val ss = SpannableString(data.content)
                        val start1 = data.content.indexOf(data.highlightText)
                        if (start1 != -1) {
                            ss.setSpan(ActionSpan(data, ResourceUtils.loadColor(R.color.link)), start1, start1 + data.highlightText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        rootView.findViewById<OperationHolder>(R.id.friendText).text = ss
                    }
                    // LinkMovementMethod is what routes taps on the text to the ClickableSpan
                    // onClick methods.
                    rootView.findViewById<OperationHolder>(R.id.friendText).movementMethod = LinkMovementMethod.getInstance()
                } else {
                    val matcher = Patterns.WEB_URL.matcher(data.content)
                    if (matcher.find()) {
                        val address = matcher.group(0)
                        if (address != null && (address.startsWith("http") || address.startsWith("www"))) {
                            val ss = SpannableString(data.content)
                            val start: Int = data.content.indexOf(address)

                            val end: Int = start + address.length
                            ss.setSpan(LinkSpan(activity, address, ResourceUtils.loadColor(R.color.link)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //设置文本Span
                            rootView.findViewById<OperationHolder>(R.id.friendText).text = ss
                            rootView.findViewById<OperationHolder>(R.id.friendText).movementMethod = LinkMovementMethod.getInstance() //设置movementMethod
                        } else {
                            rootView.findViewById<OperationHolder>(R.id.friendText).text = data.content
                            rootView.findViewById<OperationHolder>(R.id.friendText).movementMethod = null
                        }
                    } else {
                        rootView.findViewById<OperationHolder>(R.id.friendText).text = data.content
                        rootView.findViewById<OperationHolder>(R.id.friendText).movementMethod = null
                    }
                }

                rootView.findViewById<OperationHolder>(R.id.friendText).setOnLongClickListener { v ->
                    showCopyMenu(data.content, v)
                }
            }
            rootView.findViewById<TextView>(R.id.friendTime).text = FormatUtils.formatSmartDateTime(data.timeStamp)
        }
    }

    /**
     * The six location values are the view's window rectangle (left, top, right, bottom) followed
     * by an anchor point 100 px right of its left edge on its top edge. The save item appears only
     * when the message has no text and the list holds images, and it saves the pressed view's
     * drawable. Returning true consumes the long press so no click follows.
     */
    fun showImageMenu(data: MessageVO, position: Int, listener: MessageListAdapter.MessageListener<MessageVO>?, v: View, friendImageList: LinearLayout): Boolean {
        LogUtils.w(data)
        val location = intArrayOf(0, 0)
        v.getLocationInWindow(location)
        val bounds = intArrayOf(location[0], location[1], location[0] + v.measuredWidth, location[1] + v.measuredHeight, location[0] + 100, location[1])
        LogUtils.w(bounds)
        val dialog = AnchorMenuDialog(activity).setLocation(bounds)
        if (FormatUtils.isEmpty(data.content) && friendImageList.childCount > 0) {
            dialog.addItem(MenuItem(R.string.saveImage2, object : ViewClickListener {
                override fun onClick(view: View) {
                    ImageSaver.saveImageToGallery((v.findViewById<ImageView>(R.id.image).drawable), activity)
                }
            }))
        }
        dialog.show().show()
        return true
    }

    /**
     * Renders each comma-separated voice entry in which Patterns.WEB_URL finds a URL and skips the
     * rest. Each rendered entry gets a row with a spinner, an optional transcript area and a
     * download; playback controls are attached only after the file arrives.
     */
    fun bindVoiceList(data: MessageVO, currentVoicePath: String, progressMap: HashMap<String, Int>) {
        val voiceList = if (data.isMySelf) rootView.findViewById<LinearLayout>(R.id.myselfVoiceList) else rootView.findViewById<LinearLayout>(R.id.friendVoiceList)
        voiceList.removeAllViews()
        voiceList.visibility = View.VISIBLE
        data.voice.split(",").forEach { path ->
            val matcher = Patterns.WEB_URL.matcher(path)
            if (matcher.find()) {
                val url = matcher.group(0)
                // A matched URL may carry extra text after the separator; only the part before it
                // is downloaded and later passed to onSpeechReady.
                val voice = if (url.contains("<->:#@#@#:<->")) url.split("<->:#@#@#:<->")[0] else url
                // the transcription entry that belongs to this recording, if any
                var transcode = ""
                // speech holds entries separated by the longer separator, each shaped as the URL,
                // the short separator, then the transcript. The first entry containing this URL
                // supplies the transcript; with no such entry, transcode stays empty and the text
                // area is hidden.
                if (data.speech.contains(url)) {
                    for (item in data.speech.split("<->:#@#@^@#@#:<->")) {
                        if (item.contains(url)) {
                            transcode = item.split("<->:#@#@#:<->")[1]
                            break
                        }
                    }
                }

                val qt = LayoutInflater.from(activity).inflate(R.layout.item_chat_voice, null)
                qt.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                voiceList.addView(qt)

                // Own recordings use the normal bubble, a right-aligned transcript and the main
                // color; received ones use the reversed bubble and the right-text color.
                if (data.isMySelf) {
                    qt.findViewById<OperationHolder>(R.id.bg).setBackgroundResource(R.mipmap.bg_chat)
                    qt.findViewById<RelativeLayout>(R.id.textHolder).setBackgroundResource(R.mipmap.bg_chat)
                    qt.findViewById<RelativeLayout>(R.id.textHolder).layoutParams = (qt.findViewById<RelativeLayout>(R.id.textHolder).layoutParams as RelativeLayout.LayoutParams).apply { addRule(RelativeLayout.ALIGN_PARENT_RIGHT) }
                    qt.findViewById<TextView>(R.id.voiceContent).setTextColor(ResourceUtils.loadColor(R.color.mainColor))
                } else {
                    qt.findViewById<OperationHolder>(R.id.bg).setBackgroundResource(R.mipmap.bg_chat_reverse)
                    qt.findViewById<RelativeLayout>(R.id.textHolder).setBackgroundResource(R.mipmap.bg_chat_reverse)
                    qt.findViewById<TextView>(R.id.voiceContent).setTextColor(ResourceUtils.loadColor(R.color.rightText))
                }

                // The spinner stays until a download succeeds; on failure only a log line is
                // written, so it keeps showing.
                qt.findViewById<AVLoadingIndicatorView>(R.id.load).visibility = View.VISIBLE
                qt.findViewById<AVLoadingIndicatorView>(R.id.load).show()

                if (!FormatUtils.isEmpty(transcode)) {
                    qt.findViewById<RelativeLayout>(R.id.textHolder).visibility = View.VISIBLE
                    // A transcript can be in three states. The loading placeholder shows only an
                    // indicator. A value prefixed with "#Error-Notice#" shows the rest of the
                    // string with an error icon, since substring(14) drops that 14-character
                    // prefix. Any other value is shown as the transcript with a notice.
                    if (transcode == "com.bribeza->loadingSpeech") {
                        qt.findViewById<TextView>(R.id.voiceContent).visibility = View.GONE
                        qt.findViewById<SuperTextView>(R.id.notice).visibility = View.GONE
                        qt.findViewById<AVLoadingIndicatorView>(R.id.loadingText).visibility = View.VISIBLE
                        qt.findViewById<AVLoadingIndicatorView>(R.id.loadingText).show()
                    } else if (transcode.startsWith("#Error-Notice#")) {
                        qt.findViewById<TextView>(R.id.voiceContent).visibility = View.GONE
                        qt.findViewById<AVLoadingIndicatorView>(R.id.loadingText).visibility = View.GONE
                        qt.findViewById<SuperTextView>(R.id.notice).setDrawable(R.mipmap.notice_error)
                        qt.findViewById<SuperTextView>(R.id.notice).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.s12).toFloat())
                        qt.findViewById<SuperTextView>(R.id.notice).setText(transcode.substring(14))
                    } else {
                        qt.findViewById<TextView>(R.id.voiceContent).visibility = View.VISIBLE
                        qt.findViewById<TextView>(R.id.voiceContent).text = transcode
                        qt.findViewById<AVLoadingIndicatorView>(R.id.loadingText).visibility = View.GONE
                        qt.findViewById<SuperTextView>(R.id.notice).setDrawable(R.mipmap.allow_other)
                        qt.findViewById<SuperTextView>(R.id.notice).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.s11).toFloat())
                        qt.findViewById<SuperTextView>(R.id.notice).setText(ResourceUtils.loadString(R.string.iosLimitNotice))
                    }
                } else {
                    qt.findViewById<RelativeLayout>(R.id.textHolder).visibility = View.GONE
                }

                // The task id is the hash of the URL joined with the message time stamp, so the
                // same URL in two messages gets two ids; images use the hash of the path alone.
                HashUtils.getInstance(activity).download(TaskStatus.getWaitingStatus(), voice.plus(data.timeStamp).hashCode().toString(), voice, object : DownloadCallback {
                    override fun onDownloadFailed(task: DownloadTask, errorType: Int, msg: String) {
                        Logger.error("onDownload Failed errorType:$errorType msg:$msg")
                    }

                    override fun onDownloadSucceeded(task: DownloadTask, outFile: File) {
                        Logger.debug("onDownload Success path:$outFile")
                        qt.findViewById<AVLoadingIndicatorView>(R.id.load).hide()
                        // The player is bound with the local file path, so viewsByPath,
                        // progressMap and currentVoicePath comparisons all use local paths, not
                        // URLs.
                        bindVoicePlayer(qt, outFile.absolutePath, currentVoicePath, progressMap)
                        // The menu is anchored at the last touch point that OperationHolder
                        // recorded, inside the bubble's window rectangle.
                        qt.findViewById<OperationHolder>(R.id.bg).setOnLongClickListener { v ->
                            val location = intArrayOf(0, 0)
                            qt.findViewById<OperationHolder>(R.id.bg).getLocationInWindow(location)
                            val dialog = AnchorMenuDialog(activity).setLocation(
                                            intArrayOf(location[0],
                                                location[1],
                                                location[0] + qt.findViewById<OperationHolder>(R.id.bg).measuredWidth,
                                                location[1] + qt.findViewById<OperationHolder>(R.id.bg).measuredHeight,
                                                qt.findViewById<OperationHolder>(R.id.bg).touchX,
                                                qt.findViewById<OperationHolder>(R.id.bg).touchY))

                            dialog.addItem(MenuItem(R.string.addToSpeechReplaceDict, object : ViewClickListener {
                                override fun onClick(v: View) {
                                    // Choosing an entry in ZipSelectPopup reports the recording
                                    // URL, the entry's tag2 and the position to onSpeechReady;
                                    // listener and position are read from the fields at that
                                    // moment.
                                    CustomPopupWindow.show(ZipSelectPopup(activity, object : Callback3<ZipVO> {
                                        override fun onCallback(zip: ZipVO): Int {
                                            Logger.info("select voice: $voice")
                                            listener?.onSpeechReady(voice, zip.tag2, position)
                                            return 1
                                        }
                                    }))
                                }
                            }))
                            dialog.show().show()
                            true
                        }
                    }
                })
            }
        }
    }

    /**
     * Shows each comma-separated entry as a text row in the own or friend style. Tapping a row
     * opens the string through DeviceUtils.openUrlInBrowser, and a long press offers copying.
     */
    private fun bindUnknownMedia(data: MessageVO) {
        val myselfUnknownList = if (data.isMySelf) rootView.findViewById<LinearLayout>(R.id.myselfUnknownList) else rootView.findViewById<LinearLayout>(R.id.friendUnknownList)
        myselfUnknownList.removeAllViews()
        myselfUnknownList.visibility = View.VISIBLE
        data.unKnownMedia.split(",").forEach { str ->
            val viewGroup = LayoutInflater.from(activity).inflate(if (data.isMySelf) R.layout.item_message_address_myself else R.layout.item_message_address_friend, null)
            viewGroup.findViewById<OperationHolder>(R.id.text).text = str
            myselfUnknownList.addView(viewGroup, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            viewGroup.findViewById<OperationHolder>(R.id.text).setOnClickListener {
                DeviceUtils.openUrlInBrowser(activity, str)
            }
            viewGroup.findViewById<OperationHolder>(R.id.text).setOnLongClickListener { v ->
                showCopyMenu(str, v)
            }
        }
    }

    /**
     * Downloads path under the hash of the path and shows loading text until the image is ready.
     * On failure it shows a retry message and sets a click handler that reruns loadImage, which
     * replaces the MediaClickListener on that view.
     */
    private fun loadImage(view: View, path: String, width: Int) {
        val image = view.findViewById<CustomImageView>(R.id.image)
        image.setRadius(ResourceUtils.getPixelSize(R.dimen.s8).toFloat())
        val text = view.findViewById<TextView>(R.id.text)
        text.text = ResourceUtils.loadString(R.string.loading)
        val hashId = path.hashCode().toString()
        HashUtils.getInstance(activity).download(TaskStatus.getDoneStatus(), hashId, path, object : DownloadCallback {
            override fun onDownloadFailed(task: DownloadTask, errorType: Int, msg: String) {
                Logger.error("onDownload Failed errorType:$errorType msg:$msg")
                text.text = "Error downloading MMS message. Tap to try again"
                view.setOnClickListener { loadImage(view, path, width) }
            }

            override fun onDownloadSucceeded(task: DownloadTask, outFile: File) {
                TextrApplication.getInstance().imageLoader.load(outFile.absolutePath, object : SimpleImageTarget() {
                    override fun onResourceReady(resource: Drawable?, originWidth: Int, originHeight: Int) {
                        if (resource != null) {
                            image.setImageDrawable(resource)
                            // Keeps the fixed width and scales the height to the image's aspect
                            // ratio. For example, an 800 x 400 image at width 600 gets 400 * 600 /
                            // 800 = 300; integer division truncates. The mask is hidden only when
                            // a drawable arrived.
                            view.layoutParams = LinearLayout.LayoutParams(width, originHeight * width / originWidth)
                            view.findViewById<LinearLayout>(R.id.mask).visibility = View.GONE
                        }
                    }
                })
            }
        })
    }

    /**
     * Handles only OperationHolder views, because their touchX and touchY place the menu. For
     * those it returns true even when content is empty, which consumes the press without a menu;
     * for any other view it returns false, leaving the press unconsumed.
     */
    private fun showCopyMenu(content: String, v: View): Boolean {
        if (v is OperationHolder) {
            if (!FormatUtils.isEmpty(content)) {
                val location = intArrayOf(0, 0)
                v.getLocationInWindow(location)
                val dialog = AnchorMenuDialog(activity)
                                .setLocation(intArrayOf(location[0], location[1], location[0] + v.measuredWidth, location[1] + v.measuredHeight, v.touchX, v.touchY))
                dialog.addItem(MenuItem(R.string.copy, object : ViewClickListener {
                                    override fun onClick(v: View) {
                                        (TextrApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", content))
                                    }
                                }))
                dialog.show().show()
            }
            return true
        }
        return false
    }

    /**
     * Prepares a MediaPlayer only to read the duration and then releases it; playback itself is
     * requested through listener.onPlayStateChanged. If preparing fails, the row keeps its visible
     * button and its viewsByPath entry but gets no seek range or handlers.
     */
    private fun bindVoicePlayer(view: View, path: String, currentPath: String, progressMap: java.util.HashMap<String, Int>) {
        val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
        val button = view.findViewById<MyTextView>(R.id.button)
        button.visibility = View.VISIBLE
        viewsByPath.set(path, view)

        val player = MediaPlayer()
        try {
            player.setDataSource(path)
            player.prepare()
        } catch (e: Exception) {
            LogUtils.w(e)
            player.release()
            return
        }

        val start = view.findViewById<TextView>(R.id.start)
        val end = view.findViewById<TextView>(R.id.end)
        val duration = player.duration
        player.release()
        // The duration is rounded up to whole seconds, and one seek-bar unit is one second. For
        // example, 2500 ms gives 3 s, a seek-bar max of 3, an end label of formatClock(3000), and
        // start labels of progress * 1000 ms.
        val sec = Math.ceil(duration.toDouble() / 1000f).toInt()
        val maxProgress = sec * 1000
        seekBar.max = maxProgress / 1000

        start.text = "00:00"

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded, so programmatic changes from ticks or restored
                // progress do not echo back to the listener.
                if (fromUser) listener?.onProgressChanged(path, progress)
                start.text = FormatUtils.formatClock(progress * 1000L)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        end.text = FormatUtils.formatClock(maxProgress.toLong())

        // A match means this recording is the one playing. Its saved progress is restored, and the
        // stop click saves the current progress into progressMap before reporting stop, so the
        // next play can resume from there.
        if (path == currentPath) {
            // 正在播放 显示停止按钮
            seekBar.progress = progressMap[path] ?: 0
            button.setDrawable(R.mipmap.stop)
            button.setDrawablePaddingLeft(0.toFloat())
            button.setOnClickListener {
                progressMap[path] = seekBar.progress
                listener?.onPlayStateChanged(path, false, position)
            }
        } else {
            // 没有播放 显示播放按钮
            if (progressMap.containsKey(path)) {
                // A saved position is also sent to the listener through onProgressChanged, so it
                // knows where to start when play is pressed.
                seekBar.progress = progressMap[path] ?: 0
                listener?.onProgressChanged(path, progressMap[path] ?: 0)
            } else {
                seekBar.progress = 0
            }

            button.setDrawable(R.mipmap.start)
            button.setDrawablePaddingLeft(ResourceUtils.getPixelSize(R.dimen.s15).toFloat())
            button.setOnClickListener {
                listener?.onPlayStateChanged(path, true, position)
            }
        }
    }

    /**
     * Forwards a tap to onShowMedia with the whole message, using the listener captured at bind
     * time rather than the field.
     */
    inner class MediaClickListener(private val data: MessageVO, private val listener: MessageListAdapter.MessageListener<MessageVO>?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (listener != null) listener.onShowMedia(data)
        }
    }

    /**
     * Captures the message, position, listener and image list container at bind time and delegates
     * to showImageMenu.
     */
    inner class MediaLongClickListener(private val data: MessageVO, private val position: Int, private val listener: MessageListAdapter.MessageListener<MessageVO>?, private val friendImageList: LinearLayout) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return showImageMenu(data, position, listener, v, friendImageList)
        }
    }

    /**
     * Prefix targets are checked first. "ChangeTeam..." notifies onDataChanged, and
     * "NumberDetail..." opens PhoneDetailActivity with the text after the first 13 characters,
     * which is the 12-character prefix plus one more character. Other targets must match exactly;
     * an unmatched target does nothing.
     */
    inner class ActionSpan(private val mData: MessageVO, private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            LogUtils.w(mData)

            if (mData.highlightTarget.startsWith("ChangeTeam")) {
                listener?.onDataChanged(mData)
                return
            }
            if (mData.highlightTarget.startsWith("NumberDetail")) {
                PhoneDetailActivity.start(activity, "", mData.highlightTarget.substring(13))
                return
            }

            when (mData.highlightTarget) {
                "Recharge" -> RechargeActivity.start(activity)
                "EditMember" -> TeamMemberActivity.start(activity)
                "NewCampaignText" -> SendMessageGroupActivity.launch(activity, SendMessageGroupActivity.GroupType.MODE_NORMAL, null)
                "InviteMember" -> listener?.onDataChanged(mData)
                "NumberList" -> PhoneNumberActivity.open(activity)
                "TeamSetting" -> TeamSettingActivity.start(activity)
            }
        }

        /**
         * Applies the link color and underline on top of the default paint; the other two spans
         * below draw the same way.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color //设置文本颜色
            ds.isUnderlineText = true //设置下划线
        }
    }

    /**
     * Uses the message only for logging; every tap opens SendMessageActivity with a null argument.
     */
    inner class SendMessageSpan(private val mData: MessageVO, private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            LogUtils.w(mData)
            SendMessageActivity.start(activity, null)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color //设置文本颜色
            ds.isUnderlineText = true //设置下划线
        }
    }

    /**
     * Opens billing only when the current team's role is exactly "Owner"; for any other role, the
     * tap does nothing.
     */
    inner class BillingSpan(private val mData: MessageVO, private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            LogUtils.w(mData)

            if (TextrApplication.getInstance().cacheDaoManager.currentTeam.role == "Owner") {
                BillingActivity.launch(activity)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color //设置文本颜色
            ds.isUnderlineText = true //设置下划线
        }
    }
}
