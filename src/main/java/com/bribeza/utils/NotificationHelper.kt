/*
 * Builds, posts and cancels the app's status-bar notifications for new chat messages, missed
 * calls, incoming calls and an ongoing call held by a foreground service. Every method that shows
 * a notification starts from createBaseNotification2, which picks the channel and alert settings
 * from the OS level and login state. Message and missed-call notifications are posted under a tag
 * (the room id or "MissingCall") with a random id, and that id is recorded in notificationIds so
 * the cancel methods can later remove that whole group. Incoming-call notifications use the fixed
 * untagged id 6743, so each one replaces the last. On Android Q and newer, the missed-call
 * notification is posted later by ReplyDialerObserver, after the account's phones load.
 */
package com.bribeza.utils

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.bribeza.R
import com.bribeza.bean.MessageInfoVO
import com.bribeza.bean.SelectAccountPhoneVO
import com.bribeza.bean.SmsVO
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.service.NoticeMissCallService
import com.bribeza.ui.activity.ChatRoomActivity
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationHelper {


    companion object {
        /**
         * Stays null until the first ensureManager call fills it.
         */
        private var manager: NotificationManager? = null

        /**
         * Maps each tag to the ids posted under it, because NotificationManager.cancel(tag, id)
         * needs both to match. Only posts that go through this map can be cancelled by tag.
         */
        private val notificationIds = HashMap<String, ArrayList<Int>>()

        /**
         * Fetches the service from the application context once and reuses it on every later call.
         */
        private fun ensureManager(): NotificationManager{
            if (null == manager) {
                manager = TextrApplication.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return manager!!
        }

        /**
         * Cancels each id recorded under the tag, then empties the list but keeps the key. An
         * unknown tag does nothing. The incoming-call notification (id 6743, no tag) is never in
         * this map.
         */
        fun cancelNotificationsByTag(id: String) {
            notificationIds[id]?.forEach {
                ensureManager().cancel(id, it)
            }
            notificationIds[id]?.clear()
        }

        /**
         * Same as cancelNotificationsByTag for the "MissingCall" tag, which both missed-call paths
         * post under.
         */
        fun cancelMissedCallNotifications() {
            notificationIds["MissingCall"]?.forEach {
                ensureManager().cancel("MissingCall", it)
            }
            notificationIds["MissingCall"]?.clear()
        }

        /**
         * From Android O on, the channel decides sound and priority, so a logged-in user gets the
         * "silent" channel whatever channelId is passed. Below O the same choice is made per
         * notification: logged-in means minimum priority with no sound or vibration, otherwise
         * maximum priority with default alerts and the raw incoming-call sound. setLights(RED,
         * 1000, 0) gives 1000 ms on and 0 ms off, a steady light.
         */
        @SuppressLint("WrongConstant")
        fun createBaseNotification2(channelId: String): NotificationCompat.Builder {
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (SessionChecker.instance.isLoggedIn()) NotificationCompat.Builder(TextrApplication.app, "silent")
                else NotificationCompat.Builder(TextrApplication.app, channelId)
            } else {
                if (SessionChecker.instance.isLoggedIn()) NotificationCompat.Builder(TextrApplication.app, channelId)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setLights(Color.RED, 1000, 0)
                        .setVibrate(null)
                        .setSound(null)
                else {
                    NotificationCompat.Builder(TextrApplication.app, channelId)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setLights(Color.RED, 1000, 0)
                            .setSound(Uri.parse("android:resource://${TextrApplication.app.packageName}/${R.raw.incoming_call_sound}"))
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
            // These base values can be overridden by callers; showOngoingNotification sets
            // auto-cancel back to false.
            builder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.icon_small_app)
            return builder
        }

        @SuppressLint("WrongConstant")
        fun showNewMessage(msgInfo: MessageInfoVO) {
            val builder = createBaseNotification2("New Message")
            val msg = msgInfo.msg


            // System messages get a fixed title. For a message sent by the user, the title shows
            // the recipient's number; otherwise it shows the sender's.
            if (!msg.isFromSystem) {
                // For incoming messages only the part of owner before "@->@" is shown, e.g.
                // "Ann@->@Team" gives "Ann". If there is no separator, the whole owner is used.
                val notifyContent = if (msg.isMySelf) {
                    "${msg.owner} (+${msg.toTelCode}) ${msg.toPhone}"
                } else {
                    "${(msg.owner.split("@->@").toTypedArray())[0]} (+${msg.fromTelCode}) ${msg.fromPhone}"
                }
                builder.setContentTitle(notifyContent)
            } else {
                builder.setContentTitle(ResourceUtils.loadString(R.string.sys_notice))
            }


            // Voicemail and MMS get bracketed labels. Plain content is bracketed only when it
            // equals one of the two localized placeholder strings.
            if (msg.msgType == "voicemail") {
                builder.setContentText("[" + ResourceUtils.loadString(R.string.voicemail) + "]")
            } else if (msg.msgType == "mms") {
                builder.setContentText("[" + ResourceUtils.loadString(R.string.multimedia_message) + "]")
            } else {
                if (msg.content == ResourceUtils.loadString(R.string.multimedia_message) || msg.content == ResourceUtils.loadString(R.string.text_unsupport_desc)) {
                    builder.setContentText("[" + msg.content + "]")
                } else {
                    builder.setContentText(msg.content)
                }
            }
            // Holds what ChatRoomActivity.buildArgs needs to reopen this conversation.
            // isSystemNotice is stored as the string "YES" or "NO", not a boolean.
            val smsSimple = SmsVO()
            smsSimple.contactId = msgInfo.contactId
            smsSimple.tagColor = msgInfo.tagColor
            smsSimple.tagName = msgInfo.tagName
            smsSimple.avatarColor = msg.avatarColor
            smsSimple.isSystemNotice = if (msg.isFromSystem) "YES" else "NO"
            smsSimple.numberName = msg.sourceName
            smsSimple.toTelCode = msg.toTelCode
            smsSimple.toPhone = msg.toPhone
            smsSimple.to = msg.toNumber
            smsSimple.contactName = msg.destinationName
            smsSimple.fromTelCode = msg.fromTelCode
            smsSimple.fromPhone = msg.fromPhone
            smsSimple.from = msg.fromNumber
            smsSimple.memberName = msgInfo.memberName
            smsSimple.teamId = TextrApplication.app.userSessionManager.currentUser.teamId

            // This implicit intent resolves by action, and setting the package keeps it inside
            // this app. NEW_TASK is needed because it starts from the application context.
            // SINGLE_TOP reuses a chat room that is already on top.
            val intent = Intent("com.bribeza.ui.activity.ChatRoom").also {
                it.putExtras(ChatRoomActivity.buildArgs(smsSimple))
                it.addCategory(Intent.CATEGORY_DEFAULT)
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                it.`package` = TextrApplication.app.packageName
            }

            // A random request code in [0, 100000000) gives each message its own PendingIntent, so
            // tapping an older notification keeps that message's extras.
            val requestCode = (Math.random() * 100000000).toInt()
            val pendingIntent = PendingIntent.getActivity(TextrApplication.app, requestCode, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pendingIntent)


            // Posting under roomId lets cancelNotificationsByTag(roomId) clear every notification
            // of one chat room.
            val notifyId = (Math.random() * 100000000).toInt()
            // The list is created on the room's first message. 20 is only its starting capacity,
            // and it grows past that.
            if (null == notificationIds[msg.roomId]) {
                notificationIds[msg.roomId] = ArrayList(20)
            }
            notificationIds[msg.roomId]!!.add(notifyId)
            ensureManager().notify(msg.roomId, notifyId, builder.build())
        }

        @SuppressLint("WrongConstant", "LaunchActivityFromNotification")
        fun showMissedCall(name: String, phone: String, telCode: String) {
            // The title takes the form "name (+telCode) phone", e.g. "Ann", "1", "5550100" gives
            // "Ann (+1) 5550100".
            val builder = createBaseNotification2("noticeMissCall")
                    .setContentTitle("$name (+$telCode) $phone")
                    .setContentText(ResourceUtils.loadString(R.string.missed_call_tip))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The notification is posted only once the account's numbers are loaded for the dialer reply
                TextrApplication.app.domain.getAccountPhones()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ReplyDialerObserver(name, telCode, phone, builder))
            } else {
                // Below Q, a tap starts NoticeMissCallService with the caller's name, telCode and
                // phone as extras, and the notification is posted at once.
                val intent = Intent(TextrApplication.app, NoticeMissCallService::class.java)
                intent.putExtras(Bundle().also {
                    it.putString("name", name)
                    it.putString("telCode", telCode)
                    it.putString("phone", phone)
                })
                val requestCode = (Math.random() * 100000000).toInt()
                val pendingIntent = PendingIntent.getService(TextrApplication.app, requestCode, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
                builder.setContentIntent(pendingIntent)
                val notifyId = (Math.random() * 100000000).toInt()
                if (null == notificationIds["MissingCall"]) {
                    notificationIds["MissingCall"] = ArrayList(20)
                }
                notificationIds["MissingCall"]!!.add(notifyId)
                ensureManager().notify("MissingCall", notifyId, builder.build())
            }


        }

        /**
         * Gets the account's phone list and only then posts the missed call with a dialer reply
         * action. If numberList is empty, or loading fails, no notification is shown at all.
         */
        class ReplyDialerObserver(private val name: String, private val telCode: String, private val phone: String, private val builder: NotificationCompat.Builder) : Observer<SelectAccountPhoneVO> {
            /**
             * The Disposable is not kept, so nothing here can cancel the load.
             */
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(it: SelectAccountPhoneVO) {
                if (it.numberList.isNotEmpty()) {
                    // The Dialer activity receives the caller to reply to as a ZipVO under
                    // "-REPLY_INFO-" and the loaded account numbers under "-MY_NUMBER_LIST-".
                    val intent = Intent("com.bribeza.ui.activity.Dialer")
                    val bundle = Bundle()
                    bundle.putParcelable("-REPLY_INFO-", ZipVO(name, telCode, phone))
                    bundle.putParcelable("-MY_NUMBER_LIST-", it)
                    intent.putExtras(bundle)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.`package` = TextrApplication.app.packageName
                    val pendingIntent = PendingIntent.getActivity(TextrApplication.app, (Math.random() * 100000000).toInt(), intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
                    builder.setContentIntent(pendingIntent)
                    val notifyId = (Math.random() * 100000000).toInt()
                    if (null == notificationIds["MissingCall"]) {
                        notificationIds["MissingCall"] = ArrayList(20)
                    }
                    notificationIds["MissingCall"]!!.add(notifyId)
                    // Uses the same tag and map as the pre-Q path, so
                    // cancelMissedCallNotifications clears both kinds.
                    ensureManager().notify("MissingCall", notifyId, builder.build())
                }
            }

            /**
             * Errors are swallowed, which drops this missed-call notification.
             */
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        }

        /**
         * Removes the untagged id 6743 used by both incoming-call methods and stops
         * PlaybackHandler.messenger.
         */
        fun cancelCallNotification() {
            ensureManager().cancel(6743)
            PlaybackHandler.messenger.stop()
        }

        @SuppressLint("WrongConstant")
        fun showIncomingCall(telCode: String, callNum: String, callerName: String, destTelCode: String, destNum: String) {
            // Fetches the service directly instead of through ensureManager; it is the same system
            // service.
            val manager = TextrApplication.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = createBaseNotification2("Call in")
                    .setContentTitle("$callerName (+$telCode) $callNum")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Public visibility shows the caller's full details on the lock screen.
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            }

            // The format arguments go in order: destTelCode first, then destNum.
            builder.setContentText(String.format(ResourceUtils.loadString(R.string.incomming_call), destTelCode, destNum))

            // Being untagged with fixed id 6743, a second incoming call replaces the first instead
            // of stacking.
            manager.notify(6743, builder.build())
        }

        @SuppressLint("WrongConstant")
        fun showCallNotification(context: Context, intent: Intent, telCode: String, callNum: String, callerName: String, destTelCode: String, destNum: String) {
            // Tapping launches the intent the caller passes in, wrapped with a random request code
            // so it does not reuse an older call's PendingIntent.
            val pendingInt = PendingIntent.getActivity(context, (Math.random() * 100000000).toInt(), intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
            val contentText = String.format(ResourceUtils.loadString(R.string.incomming_call), destTelCode, destNum)
            // setOnlyAlertOnce means that reposting id 6743 while it is still shown updates the
            // text without alerting again.
            val notification = createBaseNotification2("Call in")
                    .setContentTitle("$callerName (+$telCode) $callNum")
                    .setLargeIcon(ResourceUtils.loadBitmap(R.mipmap.icon_small_app))
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingInt)
                    .build()
            ensureManager().notify(6743, notification)
        }

        /**
         * Promotes the given service to the foreground with an ongoing notification that a tap
         * cannot dismiss. Android rejects startForeground with id 0, so notifId must be non-zero.
         */
        fun showOngoingNotification(notifId: Int, userName: String, pi: PendingIntent, service: Service) {
            val notification = createBaseNotification2("ongoing")
                    .setOngoing(true)
                    .setContentTitle(userName)
                    .setContentText(ResourceUtils.loadString(R.string.ongoing_call_description_) )
                    .setAutoCancel(false)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setContentIntent(pi)
                    .build()
            service.startForeground(notifId, notification)
        }
    }
}
