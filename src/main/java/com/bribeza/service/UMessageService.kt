/*
 * Receives Umeng push intents, turns the JSON "body" extra into a UMessageVO and routes its custom
 * payload by type. Chat messages are stored, then either posted on the EventBus to an open chat
 * screen or shown as a notification. Virtual-number and free call pushes open the call screen, or
 * on "cancel" record a missed call. One companion-held ScheduledFuture tracks the answer timeout
 * of the latest started call, and when it fires a local broadcast carrying the call id closes the
 * call screen. A push is dropped unless its team id matches the current user and the cache accepts
 * its message id.
 */
package com.bribeza.service

import app.account.UserProfile
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.LogUtils
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.bribeza.R
import com.bribeza.bean.Custom
import com.bribeza.bean.MessageInfoVO
import com.bribeza.bean.UMessageVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.ChatRoomActivity
import com.bribeza.ui.activity.OutCallActivity
import com.bribeza.ui.activity.SendMessageActivity
import com.bribeza.ui.activity.VerifyAppHelperActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.NotificationHelper
import com.bribeza.utils.PlaybackHandler
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.umeng.message.UmengMessageService
import app.event.RefreshEvent
import app.event.SyncEvent
import app.log.Logger
import org.greenrobot.eventbus.EventBus
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.NumberParseException
import app.message.UserSettingsPrefs
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 友盟推送消息服务
 * 通过 [dispatchPushIntent] 处理推送。
 */
class UMessageService : UmengMessageService() {

    /**
     * Each delivered push goes through the companion's dispatchPushIntent, which needs no service
     * instance and uses TextrApplication.instance for every dependency.
     */
    override fun onMessage(context: Context, intent: Intent) {
        dispatchPushIntent(intent)
    }

    /**
     * Everything here is static, so pendingCallTimeout is shared by all pushes in the process,
     * whichever service instance received them.
     */
    companion object {

        //应答超时
        private var pendingCallTimeout: ScheduledFuture<*>? = null

        /**
         * 发送VOIP取消广播
         */
        private fun sendVoipCancel(callId: String) {
            // The ".auto" action differs from the one sent in showCallerNotification, so receivers
            // can tell a timeout-driven cancel from a cancel push.
            NotificationHelper.cancelCallNotification()
            val intent = Intent()
            intent.action = "com.bribeza.service.MessageService.voipCancelAction.auto"
            val bundle = Bundle()
            // The key matches the one used in showCallerNotification, so one receiver can read the
            // call id from both broadcasts.
            bundle.putString("_\$VOIP_CANCEL_KEY\$_", callId)
            intent.putExtras(bundle)
            // LocalBroadcastManager delivers only to receivers registered inside this app process.
            LocalBroadcastManager.getInstance(TextrApplication.instance).sendBroadcast(intent)
        }

        /**
         * Runs on the application executor 45 seconds after scheduleCallTimeout, unless a later
         * call to scheduleCallTimeout cancelled it first.
         */
        private fun onCallTimeout(callId: String) {
            sendVoipCancel(callId)
        }

        /**
         * isAppInForeground() is true while no activity is started (the app is in the background):
         * then this shows a missed call and records the caller in the recent list. Otherwise it
         * only broadcasts a cancel for callId, which closes the answer screen.
         */
        fun showCallerNotification(callId: String, callerName: String, callerNumber: String, callerTelCode: String,
                                   callerCountryCode: String, tagColor: String, tagName: String, contactId: String) {
            // 取消通话通知
            NotificationHelper.cancelCallNotification()
            // 判断应用是否在前台
            val isTop = DeviceUtils.isAppInForeground()
            // The true branch builds a UserProfile record for the recent-call list; its fields are
            // reused as display fields rather than profile data.
            if (isTop) {
                // 应用在后台
                NotificationHelper.showMissedCall(callerName, callerNumber, callerTelCode)
                var userProfile = UserProfile()
                // title holds the current user's callPin, tying the stored call to the account
                // that received it.
                userProfile.title = TextrApplication.instance.userSessionManager.currentUser.callPin
                userProfile.region = callerCountryCode
                var phone: PhoneNumber? = null
                try {
                    // A parse failure only logs the exception and leaves phone null, which selects
                    // the raw fallback format further down.
                    phone = PhoneNumberUtil.getInstance().parse(callerTelCode + callerNumber, userProfile.region)
                } catch (e: NumberParseException) {
                    e.printStackTrace()
                }

                // Numbers already in international form are shown as received, e.g.
                // "0114155550123" (13 characters) is kept verbatim, while a short "011234" falls
                // through to the prefixed formats.
                if (callerNumber.startsWith("00") || (callerNumber.startsWith("011") && callerNumber.length >= 12)) {
                    userProfile.avatar = callerNumber
                } else if (callerNumber.startsWith("+")) {
                    userProfile.avatar = callerNumber
                } else {
                    if (phone != null && !StringUtils.isEmpty(callerTelCode)) {
                        // Uses the parsed country code, e.g. telCode "1" with number "4155550123"
                        // gives "(+1) 4155550123"; the number itself is not reformatted.
                        userProfile.avatar = "(+" + phone.getCountryCode() + ") " + callerNumber
                    } else {
                        // Spaces are removed here, e.g. telCode "44" with " 20 7946 0000" gives
                        // "(+44) 2079460000".
                        userProfile.avatar = "(+$callerTelCode) " + callerNumber.trim().replace(" ", "")
                    }
                }
                //电话号码
                userProfile.address = "(+$callerTelCode) " + callerNumber.trim().replace(" ", "")
                // A known caller name goes on its own first line above the number text in avatar
                // and is also kept in phone.
                if (!StringUtils.isEmpty(callerName)) {
                    userProfile.avatar = callerName + "\n" + userProfile.avatar
                    userProfile.phone = callerName
                }
                //颜色
                var tagIcon: Int
                try {
                    // tagColor can hold several entries joined by "||,||"; only the first is
                    // parsed, e.g. "#FF0000||,||#00FF00" gives red, and any parse failure falls
                    // back to the transparent color resource.
                    tagIcon = Color.parseColor(tagColor.split("||,||")[0])
                } catch (e: Exception) {
                    tagIcon = ResourceUtils.loadColor(R.color.transparent)
                }
                userProfile.iconRes = tagIcon
                //contactId
                userProfile.note = contactId
                //tag
                userProfile.remark = tagColor
                // remark keeps the whole tagColor string and extra the tag name, alongside
                // contactId in note, so the recent list can show the caller's tag.
                userProfile.extra = tagName
                userProfile.balance = 0
                userProfile.active = false
                // The record is stamped with the current time in milliseconds.
                userProfile.updatedAt = System.currentTimeMillis()
                // saveCall is the only persistence step; nothing above is stored until it runs.
                TextrApplication.instance.recentManager.saveCall(userProfile)
            } else {
                // 应用在前台
                val intent = Intent()
                // This action has no ".auto" suffix, marking a cancel that came from a push rather
                // than from the answer timeout.
                intent.action = "com.bribeza.service.MessageService.voipCancelAction"
                val bundle = Bundle()
                bundle.putString("_\$VOIP_CANCEL_KEY\$_", callId)
                intent.putExtras(bundle)
                LocalBroadcastManager.getInstance(TextrApplication.instance).sendBroadcast(intent)
            }
        }

        /**
         * Converts the UTC time string to local time, then to milliseconds; a push counts as
         * expired when more than 300,000 ms old, e.g. sent 6 minutes ago gives 360,000 and true,
         * while exactly 5 minutes gives false.
         */
        fun isMessageExpired(time: String): Boolean {
            val curTime = System.currentTimeMillis()
            val sendTime: Long = StringUtils.parseDateToMillis(StringUtils.utcToLocalString(time))
            if (curTime - sendTime > 1000 * 60 * 5) {
                return true
            }
            return false
        }

        /**
         * 处理推送消息 custom 部分
         */
        fun handleCustomMessage(custom: Custom, pushType: String) {
            // Both log calls run before any filtering, so dropped pushes still appear in the log.
            LogUtils.w(custom)
            LogUtils.d("out", pushType)
            // Pushes for another team are dropped before anything is stored or announced.
            if (custom.teamId != TextrApplication.instance.userSessionManager.currentUser.teamId) return
            try {
                // An empty message id, or one that cacheDaoManager.isValid rejects, ends handling
                // here.
                if (StringUtils.isEmpty(custom.messageId) || !TextrApplication.instance.cacheDaoManager.isValid(custom.messageId)) return
                LogUtils.d("in", pushType)
                val type = custom.type
                // Types other than the three below fall through the when with no effect.
                if (StringUtils.isEmpty(type)) return
                when (type) {
                    "message" -> {
                        // Direction "out" selects the stored display name: memberName alone for
                        // outgoing, otherwise caller and member joined, e.g. "Ann@->@Bob"; the UTC
                        // time is stored as local milliseconds.
                        val outgoing = "out" == custom.direction
                        // A null result ends handling, so no notification, EventBus event or room
                        // selection happens for this push.
                        val vo = TextrApplication.instance.messageDaoManager.insertIfAbsent(custom.smsId, custom.fromTelCode, custom.fromPhone,
                                custom.fromNumber, custom.toTelCode, custom.toPhone, custom.toNumber, StringUtils.parseDateToMillis(StringUtils.utcToLocalString(custom.time)),
                                custom.text, custom.media, outgoing, 2, "YES" == custom.isSystemNotice,
                                custom.msgType, if (outgoing) custom.memberName else custom.callerName + ("@->@" + custom.memberName), custom.callerName,
                                custom.numberName, custom.tagColor, custom.tagName, custom.contactId, custom.teamId, custom.highlightText, custom.highlightTarget)
                        //handle msg
                        if (vo != null) {

                            // Bundles the stored message with the push's tag and contact data; the
                            // same object goes either to EventBus subscribers or to the
                            // notification.
                            val customInfo = MessageInfoVO()
                            customInfo.msg = vo
                            customInfo.contactId = custom.contactId
                            customInfo.tagName = custom.tagName
                            customInfo.tagColor = custom.tagColor
                            customInfo.memberName = custom.memberName

                            //验证码
                            if (custom.msgType == "verificationCode") {
                                // A verification code is posted for the chat room, send-message or
                                // verify-helper screen when one of them is on top; otherwise a
                                // notification is shown.
                                if (DeviceUtils.isTopActivity(ChatRoomActivity::class.java.simpleName)) {
                                    EventBus.getDefault().post(customInfo)
                                } else if (DeviceUtils.isTopActivity(SendMessageActivity::class.java.simpleName)) {
                                    EventBus.getDefault().post(customInfo)
                                } else if (DeviceUtils.isTopActivity(VerifyAppHelperActivity::class.java.simpleName)) {
                                    EventBus.getDefault().post(customInfo)
                                } else if (DeviceUtils.isTopActivity(ChatRoomActivity::class.java.simpleName)) {
                                    EventBus.getDefault().post(customInfo)
                                } else if (DeviceUtils.isTopActivity(SendMessageActivity::class.java.simpleName)) {
                                    EventBus.getDefault().post(customInfo)
                                } else {
                                    //showmessage
                                    NotificationHelper.showNewMessage(customInfo)
                                }
                            } else {
                                // Other message types are posted only to the chat room or
                                // send-message screen; any other top screen gets a notification
                                // instead.
                                if (DeviceUtils.isTopActivity(ChatRoomActivity::class.java.simpleName)) {
                                    EventBus.getDefault().post(customInfo)
                                } else if (DeviceUtils.isTopActivity(SendMessageActivity::class.java.simpleName)) {
                                    EventBus.getDefault().post(customInfo)
                                } else {
                                    //showmessage
                                    NotificationHelper.showNewMessage(customInfo)
                                }
                            }

                            //同步
                            EventBus.getDefault().post(SyncEvent())
                            //刷新
                            EventBus.getDefault().post(RefreshEvent())
                            //ChatMode
                            if (UserSettingsPrefs.getGradeNoticeDays(true) == 5) {
                                // Runs after the sync and refresh events have been posted, and
                                // only when the setting read through getGradeNoticeDays(true)
                                // equals 5.
                                TextrApplication.instance.cacheDaoManager.selectRoom(vo.roomId)
                            }
                        }
                    }
                    "callVirtualPhone" -> {
                        // A call push more than five minutes old is ignored, so a late delivery
                        // does not open a call screen.
                        if (isMessageExpired(custom.time)) return
                        val action = custom.action
                        if ("call" == action) {
                            // The false argument marks a virtual-number call (freeCall passes
                            // true); only when startCall reports the screen started is playback
                            // stopped and the 45-second answer timeout armed.
                            val canStart = OutCallActivity.startCall(custom.callId, custom.destNumber,
                                    custom.destTelCode, custom.callerNumber, custom.callerName, custom.numberName,
                                    custom.callerTelCode, custom.callerCountryCode, custom.destCountryCode, custom.callType, custom.tagColor, custom.tagName, false, custom.contactId)
                            if (canStart) {
                                PlaybackHandler.stopPlayback()
                                scheduleCallTimeout(custom.callId)
                            }
                        } else if ("cancel" == action) {
                            // A cancel push ends the ringing and either records a missed call or
                            // broadcasts the cancel, depending on the foreground check inside
                            // showCallerNotification.
                            showCallerNotification(custom.callId, custom.callerName, custom.callerNumber, custom.callerTelCode,
                                    custom.callerCountryCode, custom.tagColor, custom.tagName, custom.contactId)
                        }
                    }
                    "freeCall" -> {
                        if (isMessageExpired(custom.time)) return
                        val action = custom.action
                        if ("call" == action) {
                            // Same flow as callVirtualPhone except that true is passed as the
                            // free-call flag.
                            val canStart = OutCallActivity.startCall(custom.callId, custom.destNumber,
                                    custom.destTelCode, custom.callerNumber, custom.callerName, custom.numberName,
                                    custom.callerTelCode, custom.callerCountryCode, custom.destCountryCode, custom.callType, custom.tagColor, custom.tagName, true, custom.contactId)
                            if (canStart) {
                                PlaybackHandler.stopPlayback()
                                scheduleCallTimeout(custom.callId)
                            }
                        } else if ("cancel" == action) {
                            showCallerNotification(custom.callId, custom.callerName, custom.callerNumber, custom.callerTelCode,
                                    custom.callerCountryCode, custom.tagColor, custom.tagName, custom.contactId)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from the steps inside the try is logged and swallowed, so a bad
                // push does not propagate out of the service.
                Logger.logError(e)
            }
        }

        /**
         * 处理旧友盟推送 Intent（body JSON）。
         */
        fun dispatchPushIntent(intent: Intent) {
            // A missing "body" extra is replaced by "{}" before parsing.
            val body = intent.getStringExtra("body") ?: "{}"
            Logger.logInfo(body)
            val message = Gson().fromJson<UMessageVO>(body)
            // The "旧友盟" tag passed as pushType is only used in the log output.
            handleCustomMessage(message.body.custom, "旧友盟")
        }

        fun scheduleCallTimeout(callId: String) {
            // Only one timeout is pending at a time: a new call cancels the previous call's timer,
            // and cancel(false) does not interrupt one that is already running.
            pendingCallTimeout?.cancel(false)
            pendingCallTimeout = TextrApplication.instance.executor.schedule(Runnable { onCallTimeout(callId) }, 45L, TimeUnit.SECONDS)
        }
    }
}
