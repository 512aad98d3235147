/*
 * Drives the Android audio state for a call. applyConfig reads call settings from CallPreferences,
 * then applyAudioState saves the current Wi-Fi policy and audio mode into the "audio"
 * SharedPreferences, sets mode, routing, speaker and mute, and takes stream solo and focus.
 * releaseAudio undoes this through restoreAudioState, which writes the saved values back and
 * clears the isSavedAudioState flag. audioStateActive keeps apply and restore paired, so repeated
 * applyConfig calls do nothing until a release. speakerOn, micMuted and holdRequested are cached
 * so the setters touch AudioManager only on a change, and the next apply reuses them.
 */
package app.sip

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.ToneGenerator
import audio.AudioHelper
import com.bribeza.init.TextrApplication
import com.bribeza.utils.CallPreferences
import com.bribeza.utils.CompatUtils
import app.exception.PermissionException
import focus.AudioFocusHelper
import app.log.Logger

/**
 * 音频路由控制器
 *
 * 封装对音频路由、麦克风、扬声器的原始控制。
 */
class AudioRouteController {
    private val audioManager: AudioManager =
        TextrApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val toneHelper: AudioHelper = AudioHelper.getInstance()
    private val prefs: SharedPreferences =
        TextrApplication.getInstance().getSharedPreferences("audio", 0)
    /**
     * Overwritten by applyConfig from do_focus_audio; it gates stream solo and focus handling in
     * both apply and restore.
     */
    private var focusAudio = true
    private val networkSettings = CallPreferences(TextrApplication.getInstance())
    private var bluetoothHelper: AudioFocusHelper? = null

    private var speakerOn = false
    private var micMuted = false
    /**
     * Picks the in-call stream type for solo and the argument passed to focus; only resetFlags
     * writes it here.
     */
    private var holdRequested = false
    private var audioMode = 0
    private var sgsCallHack = false
    private var webrtcHack = false
    /**
     * True from a completed applyAudioState until restoreAudioState, so neither runs twice in a
     * row.
     */
    private var audioStateActive = false

    /**
     * Restoring at construction puts back a saved audio state whose isSavedAudioState flag is
     * still true from earlier use.
     */
    init {
        toneHelper.init(TextrApplication.getInstance())
        restoreSavedSettings()
    }

    /**
     * Creates the focus helper once, refreshes the settings on every call, then applies them;
     * returns 0 on success or when already active, and -1 if a PermissionException was caught.
     */
    fun applyConfig(): Int {
        if (bluetoothHelper == null) {
            bluetoothHelper = AudioFocusHelper.getInstance()
            bluetoothHelper?.init(audioManager)
        }
        audioMode = networkSettings.getAudioMode()
        sgsCallHack = networkSettings.getBoolean("use_sgs_call_hack")
        webrtcHack = networkSettings.getBoolean("use_webrtc_hack")
        focusAudio = networkSettings.getBoolean("do_focus_audio")
        networkSettings.getBoolean("restart_aud_on_routing_change")
        return applyAudioState()
    }

    fun releaseAudio() {
        restoreAudioState()
    }

    fun setMicMute(mute: Boolean) {
        if (mute != micMuted) {
            micMuted = mute
            audioManager.isMicrophoneMute = mute
        }
    }

    /**
     * Turning the speaker off releases and re-applies the whole audio state, which works because
     * release clears audioStateActive, so mode and routing are recomputed; turning it on only
     * stops Bluetooth SCO.
     */
    fun setSpeakerphone(speaker: Boolean) {
        if (speaker != speakerOn) {
            speakerOn = speaker
            audioManager.isSpeakerphoneOn = speaker
            if (!speaker) {
                releaseAudio()
                applyConfig()
            } else {
                audioManager.stopBluetoothSco()
            }
        }
    }

    /**
     * Does not touch AudioManager; the cleared values take effect on the next applyAudioState.
     */
    fun resetFlags() {
        speakerOn = false
        micMuted = false
        holdRequested = false
    }

    @Synchronized
    private fun applyAudioState(): Int {
        if (audioStateActive) return 0
        // The snapshot is taken before any change, and saveAudioSettings keeps an existing
        // snapshot, so restore returns to the state from before the first apply.
        saveAudioSettings()
        CompatUtils.setWifiPolicy(TextrApplication.getInstance().contentResolver, CompatUtils.getCallWifiPolicy())
        // With webrtcHack set, mode, routing, speaker, mute and the tone are all skipped, and only
        // stream solo and focus run.
        if (!webrtcHack) {
            try {
                val routeMode = computeRoute()
                var needsRing = false

                // 静音模式下临时切换铃声模式以播放提示音
                if (networkSettings.isToneEnabled()) {
                    // If the ringer mode is 0, it is raised to 2 just long enough to play the
                    // tone, then set back to 0.
                    val mode = audioManager.ringerMode
                    needsRing = (mode == 0)
                    if (needsRing) {
                        audioManager.setRingerMode(2)
                    }
                    val tone = ToneGenerator(0, 1)
                    tone.startTone(41)
                    tone.stopTone()
                    tone.release()
                    if (needsRing) {
                        audioManager.setRingerMode(0)
                    }
                }

                // With sgsCallHack and a route other than 2, mode 2 is set first and then replaced
                // at once by routeMode.
                if (routeMode != 2 && sgsCallHack) {
                    audioManager.setMode(2)
                }

                audioManager.setMode(routeMode)

                // Routing uses value 2 when the speaker is on and 1 otherwise, with mask -1.
                if (networkSettings.useRoutingApi()) {
                    audioManager.setRouting(routeMode, if (speakerOn) 2 else 1, -1)
                } else {
                    audioManager.isSpeakerphoneOn = speakerOn
                }

                audioManager.isMicrophoneMute = micMuted
            } catch (e: PermissionException) {
                return -1
            }
        }

        // restoreAudioState derives the stream the same way, so solo is cleared on the same stream
        // only if holdRequested has not changed in between.
        val streamType = CompatUtils.getInCallStream(holdRequested)

        if (focusAudio) {
            // Solo is requested only when toneHelper reports disabled; focus is requested either
            // way.
            if (!toneHelper.isEnabled()) {
                audioManager.setStreamSolo(streamType, true)
            }
            bluetoothHelper?.focus(holdRequested)
        }
        audioStateActive = true
        return 0
    }

    @Synchronized
    private fun restoreAudioState() {
        // Both a saved snapshot and an active state are required; otherwise nothing, not even the
        // mic unmute, is undone.
        if (!prefs.getBoolean("isSavedAudioState", false)) return
        if (!audioStateActive) return

        val streamType = CompatUtils.getInCallStream(holdRequested)
        audioManager.isMicrophoneMute = false
        if (focusAudio) {
            audioManager.setStreamSolo(streamType, false)
            bluetoothHelper?.unfocus()
        }
        restoreSavedSettings()
        audioStateActive = false
    }

    /**
     * Example: with speaker mode and tone enabled and speakerOn false, useSpeaker is true and the
     * mode is 0; with tone disabled, the same speakerOn gives 2. Without speaker mode, the
     * configured audioMode is returned.
     */
    private fun computeRoute(): Int {
        // Default: use the route set in preferences
        var mode = audioMode

        if (networkSettings.isSpeakerModeEnabled()) {
            Logger.debug("User want speaker now..." + speakerOn)
            val useSpeaker = if (networkSettings.isToneEnabled()) !speakerOn else speakerOn
            mode = if (useSpeaker) 0 else 2
        }
        return mode
    }

    @Synchronized
    private fun saveAudioSettings() {
        if (prefs.getBoolean("isSavedAudioState", false)) {
            return
        }
        val cr = TextrApplication.getInstance().contentResolver
        val editor = prefs.edit()
        editor.putInt("savedWifiPolicy", CompatUtils.getWifiPolicy(cr))
        editor.putInt("savedMode", audioManager.mode)
        editor.putBoolean("isSavedAudioState", true)
        editor.apply()
    }

    /**
     * Falls back to the default Wi-Fi policy and mode 0 if keys are missing, then clears the flag
     * so a second call does nothing.
     */
    private fun restoreSavedSettings() {
        if (!prefs.getBoolean("isSavedAudioState", false)) return
        val cr = TextrApplication.getInstance().contentResolver
        val wifiPolicy = prefs.getInt("savedWifiPolicy", CompatUtils.getDefaultWifiPolicy())
        CompatUtils.setWifiPolicy(cr, wifiPolicy)
        audioManager.mode = prefs.getInt("savedMode", 0)

        val editor = prefs.edit()
        editor.putBoolean("isSavedAudioState", false)
        editor.apply()
    }
}
