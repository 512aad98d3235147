/*
 * Registers five notification channels with the system in one call. The "silent" channel has its
 * sound removed, while the four high-importance channels get the same lights, vibration and Do Not
 * Disturb bypass from configureChannel. Each channel uses its ID as its visible name, and
 * notifications posted to a channel must use these exact ID strings.
 */
package com.bribeza.utils

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

object NotificationChannels {
    fun createNotificationChannels(context:Context){
        // Create a NotificationChannel
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // This channel has default importance and no sound; unlike the others, it is not passed
        // through configureChannel.
        val mChannel = NotificationChannel("silent", "silent", NotificationManager.IMPORTANCE_DEFAULT)
        mChannel.canBypassDnd()
        mChannel.enableLights(true)
        mChannel.setSound(null, null)

        val ongoingNotificationChannel = NotificationChannel("ongoing","ongoing", NotificationManager.IMPORTANCE_HIGH)
        configureChannel(ongoingNotificationChannel)

        val newMessageChannel = NotificationChannel("New Message","New Message", NotificationManager.IMPORTANCE_HIGH)
        configureChannel(newMessageChannel)

        val newCallChannel = NotificationChannel("Call in","Call in", NotificationManager.IMPORTANCE_HIGH)
        configureChannel(newCallChannel)

        val noticeMissCallChannel = NotificationChannel("noticeMissCall","noticeMissCall", NotificationManager.IMPORTANCE_HIGH)
        configureChannel(noticeMissCallChannel)
        // Register the channels with the system. You can't change the importance
        // or other notification behaviors after this.
        notificationManager.createNotificationChannels(
            listOf(
                mChannel,
                ongoingNotificationChannel,
                newMessageChannel,
                newCallChannel,
                noticeMissCallChannel
            )
        )
    }
    /**
     * TargetApi only silences the lint check; the channels themselves need API 26, the level where
     * NotificationChannel was introduced.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun configureChannel(channel: NotificationChannel) {
        channel.canBypassDnd()
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.canShowBadge()
        channel.enableVibration(true)
        channel.audioAttributes
        channel.group
        channel.setBypassDnd(true)
        // The pattern alternates off and on times in milliseconds: wait 100, vibrate 100, then
        // pause 200.
        channel.vibrationPattern = longArrayOf(100,100,200)
        channel.shouldShowLights()
    }
}
