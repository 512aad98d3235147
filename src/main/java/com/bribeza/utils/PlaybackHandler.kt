/*
 * One shared Ringer holds the ringtone, and stop and stopPlayback both stop it. sendBundle and
 * onNewCall both pass the bundle unchanged to OutCallActivity.startOutCall and differ only in
 * which screen calls them.
 */
package com.bribeza.utils

import android.media.Ringtone
import android.os.Bundle
import com.bribeza.ui.activity.OutCallActivity

/**
 * The incoming-call ringing and the hand-over of a call that arrives while another one is on
 * screen: once the current call has ended, the waiting call's bundle opens its call screen.
 */
object PlaybackHandler {

    /** The ringing of an incoming call. */
    class Ringer {
        var ringtone: Ringtone? = null

        fun stop() {
            ringtone?.stop()
            // Clearing the reference makes a second stop do nothing until a new ringtone is set.
            ringtone = null
        }
    }

    val messenger = Ringer()

    fun stop() {
        messenger.stop()
    }

    fun stopPlayback() {
        messenger.stop()
    }

    /** Opens the call screen of the waiting call (from InCallActivity). */
    fun sendBundle(bundle: Bundle?) {
        OutCallActivity.startOutCall(bundle)
    }

    /** Opens the call screen of the waiting call (from OutCallActivity). */
    fun onNewCall(bundle: Bundle?) {
        OutCallActivity.startOutCall(bundle)
    }
}
