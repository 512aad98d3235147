package com.bribeza.utils

import android.content.Context
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bribeza.init.TextrApplication

/**
 * Binds the proximity sensor to a call screen's lifecycle: while the screen is resumed, holding
 * the phone to the ear turns the display off.
 */
class AudioSensorBinder : LifecycleEventObserver {
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                val pm = TextrApplication.app.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (wakeLock == null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                    wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "bribeza:call")
                }
                wakeLock?.takeIf { !it.isHeld }?.acquire(60 * 60 * 1000L)
            }
            Lifecycle.Event.ON_PAUSE -> wakeLock?.takeIf { it.isHeld }?.release()
            Lifecycle.Event.ON_DESTROY -> source.lifecycle.removeObserver(this)
            else -> {}
        }
    }
}
