/*
 * Handles incoming Firebase pushes for the signed-in team and forwards new tokens.
 * onMessageReceived first drops pushes whose teamId differs from the current user's, or whose
 * messageId is empty or fails the cache check. It then either rebroadcasts a notification-bearing
 * push inside the app or dispatches on the data "type". Chat messages are stored and shown through
 * EventBus or a system notification, while call pushes start or cancel a call screen. Any
 * exception, including a missing required key hit by !!, is caught and logged, so that push is
 * dropped.
 */
package com.bribeza.service

import app.log.Logger
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.bribeza.bean.MessageInfoVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.ChatRoomActivity
import com.bribeza.ui.activity.OutCallActivity
import com.bribeza.ui.activity.SendMessageActivity
import com.bribeza.ui.activity.VerifyAppHelperActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.NotificationHelper
import com.bribeza.utils.PlaybackHandler
import com.bribeza.utils.FormatUtils as StringUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.event.RefreshEvent
import app.event.SyncEvent
import app.message.UserSettingsPrefs
import org.greenrobot.eventbus.EventBus

/**
 * 接收消息处理
 */
class FMessageService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {

            val notification = remoteMessage.notification;

            val data = remoteMessage.data

            // A push without a teamId key, or for another team, returns here before anything is
            // logged or stored.
            if (data["teamId"] != TextrApplication.app.userSessionManager.currentUser.teamId) return

            LogUtils.w(data);

            val messageId = data["messageId"];
            // messageId must be non-empty and accepted by cacheDaoManager.isValid. These checks
            // run before the notification branch, so notification pushes are filtered the same
            // way.
            if (StringUtils.isEmpty(messageId) || !TextrApplication.app.cacheDaoManager.isValid(messageId!!)) {
                return
            }
            // Check if message contains a notification payload.
            if (notification != null) {
                // Pushes that carry a notification payload are not stored here. The whole
                // RemoteMessage, which is Parcelable, is rebroadcast under this action, and the
                // return below skips all data handling.
                val intent = Intent()
                intent.action = "com.bribeza.service.FMessageService.messageReceivedAction"
                // setPackage limits delivery to receivers in this app's own package.
                intent.setPackage(packageName)
                try {

                    val bundle = Bundle()
                    bundle.putParcelable("message", remoteMessage)
                    intent.putExtras(bundle)

                } catch (e: Exception) {
                    // If the message cannot be packed into the bundle, nothing is broadcast.
                    Logger.error(e)
                    return
                }
                // 发送数据
                super.sendBroadcast(intent)
                return
            }
            if (data.isEmpty()) {
                return
            }
            Logger.debug("收到消息")
            Logger.json(StringUtils.toJson(remoteMessage))

            // Unknown or missing type values match no branch and do nothing.
            when (data["type"]) {
                "message" -> {
                    val msgType = data["msgType"]
                    // Only the exact value "out" marks a message as outgoing; any other or absent
                    // direction counts as incoming.
                    val isOutgoing = data["direction"] == "out"

                    // A push without a non-empty msgType stores nothing and posts no events.
                    if (!StringUtils.isEmpty(msgType)) {
                        // smsId and time are required; if either key is absent, !! throws and the
                        // outer catch drops the message.
                        val smsId = data["smsId"]!!;
                        val fromTelCode = data["fromTelCode"] ?: "";
                        val fromPhone = data["fromPhone"] ?: "";
                        val fromNumber = data["fromNumber"] ?: "";
                        val toTelCode = data["toTelCode"] ?: "";
                        val toPhone = data["toPhone"] ?: "";
                        val toNumber = data["toNumber"] ?: "";
                        // The UTC time string is first converted to a local date string, then
                        // parsed to epoch milliseconds for storage.
                        val time = StringUtils.parseDateToMillis(
                            StringUtils.utcToLocalString(
                                data["time"]!!
                            )
                        );
                        val text = data["text"] ?: "";
                        val media = data["media"] ?: "";
                        // Only the exact string "YES" makes the message a system notice.
                        val isSystemNotice = (data["isSystemNotice"] ?: "") == "YES";
                        val callerName = data["callerName"] ?: "";
                        val numberName = data["numberName"] ?: "";
                        val tagColor = data["tagColor"] ?: "";
                        val tagName = data["tagName"] ?: "";
                        val contactId = data["contactId"] ?: "";
                        val teamId = data["teamId"] ?: "";
                        val highlightText = data["highlightText"] ?: "";
                        val highlightTarget = data["highlightTarget"] ?: "";

                        // Incoming messages join caller and member names with "@->@", so
                        // callerName "Ann" and memberName "Bo" give "Ann@->@Bo". Outgoing messages
                        // use memberName alone, or "" when it is absent.
                        val name = if (!isOutgoing) "$callerName@->@${data["memberName"]}" else data["memberName"] ?: ""
                        // When insertIfAbsent returns null, no event, notification or room
                        // selection follows.
                        val msg = TextrApplication.app.messageDaoManager.insertIfAbsent(
                            smsId, fromTelCode, fromPhone, fromNumber,
                            toTelCode, toPhone, toNumber, time, text, media, isOutgoing, 2,
                            isSystemNotice, msgType!!, name, callerName, numberName, tagColor, tagName,
                            contactId, teamId, highlightText, highlightTarget
                        )

                        if (msg != null) {
                            // info bundles the stored message with the tag and contact fields, so
                            // EventBus subscribers and NotificationHelper get the same data.
                            val info = MessageInfoVO()
                            info.msg = msg
                            info.tagColor = tagColor
                            info.tagName = tagName
                            info.contactId = contactId
                            info.memberName = data["memberName"] ?: ""

                            // The label lets return@messageAction leave only this block, so the
                            // SyncEvent and RefreshEvent posts below still run.
                            run messageAction@{
                                // MFA通知不显示通知，当前在相应页面实时显示
                                if (msgType == "verificationCode" && DeviceUtils.isTopActivity(ChatRoomActivity::class.java.simpleName)) {
                                    EventBus.getDefault().post(info);
                                    return@messageAction
                                }
                                // 消息是否应该显示到发短信遮盖在上
                                if (DeviceUtils.isTopActivity(SendMessageActivity::class.java.simpleName)
                                    || DeviceUtils.isTopActivity(VerifyAppHelperActivity::class.java.simpleName)
                                    || DeviceUtils.isTopActivity(ChatRoomActivity::class.java.simpleName)
                                    || DeviceUtils.isTopActivity(SendMessageActivity::class.java.simpleName)
                                ) {
                                    // If any listed screen is in front, the message goes only to
                                    // EventBus subscribers; otherwise NotificationHelper shows it
                                    // as a system notification.
                                    EventBus.getDefault().post(info)
                                } else {
                                    NotificationHelper.showNewMessage(info);
                                }
                            }
                            // 通知前台应该代表刷新了
                            EventBus.getDefault().post(SyncEvent())
                            // Both refresh events are posted for every stored message, whichever
                            // display branch above ran.
                            EventBus.getDefault().post(RefreshEvent())
                            if (UserSettingsPrefs.getGradeNoticeDays(true) == 5) {
                                TextrApplication.app.cacheDaoManager.selectRoom(msg.roomId)
                            }
                        }
                    }
                }
                "callVirtualPhone" -> {
                    // A call push must carry a time key; an expired push returns before any call
                    // screen is touched.
                    LogUtils.d(UMessageService.isMessageExpired(data["time"]!!))
                    if (UMessageService.isMessageExpired(data["time"]!!)) {
                        return
                    }
                    // Actions other than "call" and "cancel" are ignored.
                    when (data["action"]) {
                        "call" -> {
                            // Every field except contactId is required; a missing one throws at
                            // its !! and the outer catch drops the call push.
                            val callId = data["callId"]!!;
                            val destNumber = data["destNumber"]!!;
                            val destTelCode = data["destTelCode"]!!;
                            val callerNumber = data["callerNumber"]!!;
                            val callerName = data["callerName"]!!;
                            val numberName = data["numberName"]!!;
                            val callerTelCode = data["callerTelCode"]!!;
                            val callerCountryCode = data["callerCountryCode"]!!;
                            val destCountryCode = data["destCountryCode"]!!;
                            val callType = data["callType"]!!;
                            val tagColor = data["tagColor"]!!;
                            val tagName = data["tagName"]!!;
                            val contactId = data["contactId"] ?: "";
                            // 来电
                            if (OutCallActivity.startCall(
                                    callId, destNumber, destTelCode, callerNumber, callerName, numberName,
                                    callerTelCode, callerCountryCode, destCountryCode, callType, tagColor, tagName, false, contactId
                                )
                            ) {
                                // Playback is stopped and a timeout scheduled for callId only when
                                // startCall reports true.
                                PlaybackHandler.stop()
                                UMessageService.scheduleCallTimeout(callId)
                            }
                        }
                        "cancel" -> {
                            val callId = data["callId"]!!;
                            val callerName = data["callerName"]!!;
                            val callerNumber = data["callerNumber"]!!;
                            val callerTelCode = data["callerTelCode"]!!;
                            val callerCountryCode = data["callerCountryCode"]!!;
                            val tagColor = data["tagColor"]!!;
                            val tagName = data["tagName"]!!;
                            val contactId = data["contactId"] ?: "";
                            // A cancelled call becomes a caller notification built from the same
                            // caller and tag fields, again with only contactId optional.
                            UMessageService.showCallerNotification(
                                callId, callerName, callerNumber, callerTelCode, callerCountryCode,
                                tagColor, tagName, contactId
                            )
                        }
                    }
                }
                "freeCall" -> {
                    // Same flow as callVirtualPhone; the only difference is that startCall
                    // receives true instead of false in the argument before contactId.
                    LogUtils.d(UMessageService.isMessageExpired(data["time"]!!))
                    if (UMessageService.isMessageExpired(data["time"]!!)) {
                        return
                    }
                    when (data["action"]) {
                        "call" -> {
                            val callId = data["callId"]!!;
                            val destNumber = data["destNumber"]!!;
                            val destTelCode = data["destTelCode"]!!;
                            val callerNumber = data["callerNumber"]!!;
                            val callerName = data["callerName"]!!;
                            val numberName = data["numberName"]!!;
                            val callerTelCode = data["callerTelCode"]!!;
                            val callerCountryCode = data["callerCountryCode"]!!;
                            val destCountryCode = data["destCountryCode"]!!;
                            val callType = data["callType"]!!;
                            val tagColor = data["tagColor"]!!;
                            val tagName = data["tagName"]!!;
                            val contactId = data["contactId"] ?: "";
                            // 来电
                            if (OutCallActivity.startCall(
                                    callId, destNumber, destTelCode, callerNumber, callerName, numberName,
                                    callerTelCode, callerCountryCode, destCountryCode, callType, tagColor, tagName, true, contactId
                                )
                            ) {
                                PlaybackHandler.stop()
                                UMessageService.scheduleCallTimeout(callId)
                            }
                        }
                        "cancel" -> {
                            val callId = data["callId"]!!;
                            val callerName = data["callerName"]!!;
                            val callerNumber = data["callerNumber"]!!;
                            val callerTelCode = data["callerTelCode"]!!;
                            val callerCountryCode = data["callerCountryCode"]!!;
                            val tagColor = data["tagColor"]!!;
                            val tagName = data["tagName"]!!;
                            val contactId = data["contactId"] ?: "";
                            UMessageService.showCallerNotification(
                                callId, callerName, callerNumber, callerTelCode, callerCountryCode,
                                tagColor, tagName, contactId
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed here, so a malformed push ends this call without
            // reaching the messaging service.
            Logger.error(e)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token travels under the "token" key to the action FirebaseTokenService registers
        // for. LocalBroadcastManager delivers it only within this process and only while that
        // receiver is registered.
        val bundle = Bundle()
        bundle.putString("token", token)
        val intent = Intent("com.bribeza.service.FirebaseTokenService.updateTokenAction")
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(TextrApplication.app).sendBroadcast(intent)
    }
}
