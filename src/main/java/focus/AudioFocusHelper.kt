/*
 * The one shared instance must get init with an AudioManager first; until then, focus and unfocus
 * do nothing. On API 26 (O) and later, the request built by focus is kept so that unfocus can
 * abandon that same request. Older versions request and abandon by the listener, which ignores
 * focus changes.
 */
package focus

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * Takes audio focus for a call and gives it back: the voice-call stream, held while the call
 * lasts (transient when [focus] is asked to hold it only for a while).
 */
class AudioFocusHelper private constructor() {
    private var audioManager: AudioManager? = null
    private var request: AudioFocusRequest? = null
    private val listener = AudioManager.OnAudioFocusChangeListener { }

    fun init(audioManager: AudioManager) {
        this.audioManager = audioManager
    }

    fun focus(transient: Boolean) {
        val manager = audioManager ?: return
        // AUDIOFOCUS_GAIN_TRANSIENT tells other apps the loss is short, so they may pause rather
        // than stop; AUDIOFOCUS_GAIN asks for focus with no set end.
        val gain = if (transient) AudioManager.AUDIOFOCUS_GAIN_TRANSIENT else AudioManager.AUDIOFOCUS_GAIN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val r = AudioFocusRequest.Builder(gain)
                .setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build())
                .setOnAudioFocusChangeListener(listener)
                .build()
            request = r
            manager.requestAudioFocus(r)
        } else {
            @Suppress("DEPRECATION")
            manager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, gain)
        }
    }

    fun unfocus() {
        val manager = audioManager ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            request?.let { manager.abandonAudioFocusRequest(it) }
            // Clearing the request makes a second unfocus do nothing until focus runs again.
            request = null
        } else {
            @Suppress("DEPRECATION")
            manager.abandonAudioFocus(listener)
        }
    }

    companion object {
        private val instance = AudioFocusHelper()

        @JvmStatic
        fun getInstance(): AudioFocusHelper = instance
    }
}
