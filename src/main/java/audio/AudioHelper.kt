/*
 * Keeps one process-wide AudioHelper whose AudioManager stays null until init is called, so
 * isEnabled returns false before init on any device.
 */
package audio

import android.content.Context
import android.media.AudioManager
import android.os.Build

/**
 * Call audio helper: tells whether the call stream is handled through audio focus requests
 * (Android 8 and later), in which case the caller need not make the stream solo.
 */
class AudioHelper private constructor() {
    private var audioManager: AudioManager? = null

    fun init(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    /**
     * True only when init found an AudioManager and the device runs API level 26 (O) or higher.
     */
    fun isEnabled(): Boolean = audioManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    companion object {
        private val instance = AudioHelper()

        @JvmStatic
        fun getInstance(): AudioHelper = instance
    }
}
