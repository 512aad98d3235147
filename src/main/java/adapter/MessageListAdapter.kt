/*
 * Shows chat messages and handles each row's actions: media preview, voice playback, seeking and
 * speech requests. Only one MediaPlayer is shared by all rows, and the path being played is kept
 * in currentPath. Playback progress is kept per path, in seconds, in progressMap. A Handler ticks
 * once a second while audio plays, adding to the progress and telling every registered holder. A
 * message's speech is one string: entries are split by the outer separator, and each entry's text
 * is split from its result by the inner separator; updateSpeech and onSpeechReady both rewrite it
 * in that form.
 */
package adapter

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.ViewGroup
import app.base.BaseAdapter
import app.event.RefreshEvent2
import app.log.Logger
import app.preview.ImagePreviewDialog
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.greendao.entry.MessageVO
import com.bribeza.ui.viewHolder.ChatMessageViewHolder
import com.bribeza.utils.FormatUtils as StringUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileInputStream

class MessageListAdapter(
    activity: BaseActivity,
    private val listener: MessageListener<MessageVO>
) :
    BaseAdapter<ChatMessageViewHolder>(activity) {

    private var messages: MutableList<MessageVO> = mutableListOf()
    private var player: MediaPlayer? = null
    /**
     * Holders are added on each bind and removed on recycle; they get the stop and tick callbacks.
     */
    private val playbackCallbacks: MutableList<PlaybackCallback> = mutableListOf()
    /**
     * Seconds played per audio path. The tick handler adds one each second, completion sets it
     * back to 0, and the map is passed to holders so they can draw progress.
     */
    private val progressMap = HashMap<String, Int>()
    private val avatarColors = arrayOf(
        R.mipmap.icon_avatar_circle,
        R.mipmap.icon_avatar_circle8,
        R.mipmap.icon_avatar_circle3,
        R.mipmap.icon_avatar_circle5,
        R.mipmap.icon_avatar_circle6,
        R.mipmap.icon_avatar_circle4,
        R.mipmap.icon_avatar_circle7,
        R.mipmap.icon_avatar_circle2
    )
    /**
     * Maps an owner to an avatar resource, given out in order of first binding: the third new
     * owner gets index 2 of avatarColors, and the ninth wraps back to index 0.
     */
    private val ownerColors = HashMap<String, Int>()

    /**
     * Path of the audio now playing; empty means nothing is playing.
     */
    private var currentPath = ""

    /**
     * The adapter keeps its own copy of the list. RefreshEvent2(1) is posted before the full
     * rebind.
     */
    fun setMessages(newMessages: List<MessageVO>) {
        this.messages = newMessages.toMutableList()
        EventBus.getDefault().post(RefreshEvent2(1))
        notifyDataSetChanged()
    }

    /**
     * New items go at the end, so the insert starts at the old size: with 5 messages and 3 new
     * ones the size becomes 8 and the range is 5 with count 3. An empty list goes through
     * setMessages instead, so the refresh event is still posted.
     */
    fun appendMessages(newMessages: List<MessageVO>) {
        if (newMessages.isNotEmpty()) {
            if (messages.isEmpty()) {
                setMessages(newMessages)
            } else {
                this.messages.addAll(newMessages)
                notifyItemRangeInserted(this.messages.size - newMessages.size, newMessages.size)
            }
        }
    }

    /**
     * Each entry is rebuilt in order. Only the entry containing url keeps its text part and gets
     * text as its new result; the others are copied unchanged. If no entry contains url, the same
     * string is written back and the row is still refreshed.
     */
    fun updateSpeech(text: String, url: String, position: Int) {
        val originSpeeches = messages[position].speech.split("<->:#@#@^@#@#:<->")
        val newSpeech = StringBuffer()
        originSpeeches.forEachIndexed { index, it ->
            if (index != 0) {
                newSpeech.append("<->:#@#@^@#@#:<->")
            }
            if (it.contains(url)) {
                newSpeech.append("${it.split("<->:#@#@#:<->")[0]}<->:#@#@#:<->$text")
            } else {
                newSpeech.append(it)
            }
        }
        messages[position].speech = newSpeech.toString()
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
        return ChatMessageViewHolder.create(activity)
    }

    override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) {
        val item = messages[position]
        // Only the user's own messages get an avatar colour; other messages pass -1.
        val color: Int = if (item.isMySelf) {
            if (ownerColors.containsKey(item.owner)) {
                ownerColors[item.owner]!!
            } else {
                val colorRes = avatarColors[ownerColors.size % (avatarColors.size)]
                ownerColors[item.owner] = colorRes
                colorRes
            }
        } else {
            -1
        }
        holder.bindMessage(
            item,
            position,
            currentPath,
            progressMap,
            object : MessageListener<MessageVO> {
                // Gathers the comma-separated media of every message, sorts them, and opens the
                // preview at the tapped message's first file.
                override fun onShowMedia(data: MessageVO) {
                    if (StringUtils.isEmpty(data.media)) {
                        return
                    }
                    val mediaFiles = data.media.split(",")
                    val allMedia = mutableListOf<String>()
                    for (it in messages) {
                        if (StringUtils.isEmpty(it.media)) {
                            continue
                        }
                        val files = it.media.split(",")
                        if (files.isNotEmpty()) {
                            allMedia.addAll(files)
                        }
                    }
                    allMedia.sort()
                    ImagePreviewDialog(activity, allMedia, mediaFiles[0]).show().show()
                }

                override fun onPlayStateChanged(path: String, playing: Boolean, position: Int) {
                    // Any current playback is stopped first, whatever is requested. Switching to
                    // another path tells the holders that the old one stopped. The new player is
                    // set up for music, using audio attributes on API 21 and up and the stream
                    // type below that, and is prepared synchronously. Stopping only clears the
                    // path and the ticks. Errors are logged, and the row rebinds its voice list in
                    // every case.
                    try {
                        stopPlayback()
                        if (playing) {
                            if (!StringUtils.isEmpty(currentPath) && currentPath != path) {
                                playbackCallbacks.forEach { it.onPlaybackStopped(currentPath) }
                            }
                            currentPath = path
                            player = MediaPlayer()
                            player?.isLooping = false
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                player?.setAudioAttributes(
                                    AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .build()
                                )
                            } else {
                                player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                            }
                            val inputStream = FileInputStream(File(path))
                            player?.setDataSource(inputStream.fd)
                            player?.setOnPreparedListener { mp: MediaPlayer ->
                                // Resume from the stored progress (kept in seconds)
                                if (progressMap[currentPath] ?: 0 != 0) {
                                    // Progress is kept in seconds and seekTo takes milliseconds,
                                    // so 12 saved seconds seek to 12000.
                                    val currentPosition = progressMap[currentPath]!! * 1000
                                    player?.seekTo(currentPosition)
                                }
                                player?.start()
                                progressHandler.sendEmptyMessage(123654)
                            }
                            player?.setOnCompletionListener { mp: MediaPlayer? ->
                                progressMap[currentPath] = 0
                                playbackCallbacks.forEach { it.onPlaybackStopped(currentPath) }
                                currentPath = ""
                                progressHandler.removeMessages(123654)
                            }
                            player?.prepare()
                        } else {
                            currentPath = ""
                            progressHandler.removeMessages(123654)
                        }
                    } catch (e: Exception) {
                        Logger.error(e)
                    }
                    holder.bindVoiceList(item, currentPath, progressMap)
                }

                override fun onProgressChanged(path: String, progress: Int) {
                    // Only the clip that is playing is seeked live, but the value is always
                    // stored, so a later play resumes from it.
                    if (path == currentPath) {
                        player?.seekTo(progress * 1000)
                    }
                    progressMap[path] = progress
                }

                override fun onSpeechReady(speech: String, language: String, position: Int) {
                    // Mark the affected speech entries as loading until the result arrives
                    val originSpeeches = item.speech
                    val newSpeech = StringBuffer()
                    if (originSpeeches.contains(speech)) {
                        val speeches = item.speech.split("<->:#@#@^@#@#:<->")
                        speeches.forEachIndexed { index, it ->
                            if (index != 0) {
                                newSpeech.append("<->:#@#@^@#@#:<->")
                            }
                            if (it.contains("<->:#@#@#:<->")) {
                                newSpeech.append(
                                    "${
                                        it.split("<->:#@#@#:<->")[0]
                                    }<->:#@#@#:<->com.bribeza->loadingSpeech"
                                )
                            } else {
                                newSpeech.append("${it}<->:#@#@#:<->com.bribeza->loadingSpeech")
                            }
                        }
                    } else {
                        if (StringUtils.isEmpty(item.speech)) {
                            newSpeech.append("${speech}<->:#@#@#:<->com.bribeza->loadingSpeech")
                        } else {
                            newSpeech.append(
                                "${originSpeeches}<->:#@#@^@#@#:<->${speech}<->:#@#@#:<->com.bribeza->loadingSpeech"
                            )
                        }
                    }
                    item.speech = newSpeech.toString()
                    notifyItemChanged(position)
                    listener.onSpeechReady(speech, language, position)
                }

                override fun onDataChanged(data: MessageVO) {
                    listener.onDataChanged(data)
                }

            }, color
        )
        playbackCallbacks.add(holder)
    }

    /**
     * Each tick tells the holders, schedules the next tick 1000 ms later and adds one second to
     * the current path, starting at 1 when the path has no entry yet. Ticks go on until
     * removeMessages is called.
     */
    private val progressHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 123654) {
                playbackCallbacks.forEach { it.onProgressTick(currentPath) }
                this.sendEmptyMessageDelayed(123654, 1000)
                if (!progressMap.containsKey(currentPath)) {
                    progressMap[currentPath] = 1
                } else {
                    progressMap[currentPath] = progressMap[currentPath]!! + 1
                }
                Logger.debug("updateProgress $currentPath: ${progressMap[currentPath]}")
            }
        }
    }

    override fun onViewRecycled(holder: ChatMessageViewHolder) {
        super.onViewRecycled(holder)
        // Dropping the recycled holder stops it from getting playback callbacks for a row it no
        // longer shows.
        playbackCallbacks.remove(holder)
    }

    /**
     * Ticks are stopped before the player is released; any error from stop or release is logged,
     * not thrown.
     */
    fun stopPlayback() {
        try {
            progressHandler.removeMessages(123654)
            player?.stop()
            player?.release()
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    interface PlaybackCallback {
        fun onPlaybackStopped(path: String)
        fun onProgressTick(path: String)
    }

    interface SpeechListener {
        fun onSpeechReady(speech: String, language: String, position: Int)
    }

    /**
     * Every method but onSpeechReady has an empty default, so a listener only needs to implement
     * the ones it uses.
     */
    interface MessageListener<T> : SpeechListener {
        fun onProgressChanged(path: String, progress: Int) {}
        fun onDataChanged(data: T) {}
        fun onPlayStateChanged(path: String, playing: Boolean, position: Int) {}
        fun onShowMedia(data: T) {}
    }
}
