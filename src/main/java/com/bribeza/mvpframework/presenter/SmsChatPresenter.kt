/*
 * Presenter for one SMS chat room. It copies the sender and recipient fields from an SmsVO, builds
 * a room id from those addresses and the current user's team id, and drives an SmsView through
 * RxJava chains started on the activity. History loading walks backwards month by month through
 * the repository's getDialogs and keeps a resume point in the cached ChatRoomInfo, while currentYm
 * and nextPage carry the paging position from one getDialogList call to the next. Sending first
 * inserts a local message with status 17, then calls the repository and marks that row 18 on
 * success or 16 on error.
 */
package com.bribeza.mvpframework.presenter

import android.content.Intent
import android.net.Uri
import android.os.Handler
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ChatRoomInfo
import com.bribeza.bean.DialogListVO
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.SmsVO
import com.bribeza.bean.ZipVO
import com.bribeza.greendao.entry.MessageVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.ChatRoomActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.NotificationHelper
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import app.view.SmsView
import exception.SmsLimitException
import exception.SmsLinkException
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import app.log.Logger
import app.base.BasePresenter
import app.repository.MessageRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import app.preview.AlertDialogBuilder
import io.reactivex.schedulers.Schedulers

class SmsChatPresenter(activity: BaseActivity, smsVO: SmsVO) : BasePresenter<SmsView>(activity) {

    private val smsRepository: MessageRepository
    /**
     * Year-month string currently being paged by loadDialogList; empty until the first load picks
     * one.
     */
    private var currentYm: String = ""
    /**
     * Page cursor returned by getDialogs inside currentYm; empty means the month has no further
     * page and the next load moves on to another month.
     */
    private var nextPage = ""

    private val fromTelCode: String
    private val fromPhone: String
    private val fromAddress: String

    private var contactName: String
    private var contactId: String

    private val toTelCode: String
    private val toPhone: String
    private val toAddress: String
    private val sourceName: String

    /**自己的标记*/
    private val selfLabel = "Me"

    /**
     * These three are vars because setTagInfo replaces them and clearContactIfMatch blanks them.
     */
    private var avatarColor: String
    private var tagColor: String
    private var tagName: String

    /**是否是系统通讯录管理号码*/
    private val systemNotice: Boolean

    /**联系人状态*/
    private var contactStatus: Int = 0

    /**
     * All address fields and systemNotice are assigned here before the notification cancel that
     * follows, because roomId reads them; moving that call earlier would build the tag from unset
     * fields.
     */
    init {
        this.smsRepository = MessageRepository()
        this.fromTelCode = smsVO.fromTelCode
        this.fromPhone = smsVO.fromPhone
        this.fromAddress = smsVO.from
        this.contactName = smsVO.contactName
        this.toTelCode = smsVO.toTelCode
        this.toPhone = smsVO.toPhone
        this.toAddress = smsVO.to
        this.sourceName = smsVO.sourceName
        this.contactId = smsVO.contactId
        // Only the exact string "YES" turns this on; any other value, including other letter
        // cases, leaves it false.
        this.systemNotice = smsVO.isSystemNotice == "YES"
        this.avatarColor = smsVO.avatarColor
        this.tagColor = smsVO.tagColor
        this.tagName = smsVO.tagName

        //取消本地通知弹窗
        NotificationHelper.cancelNotificationsByTag(roomId)
    }

    /**获取冲数据库中取得数据*/
    fun getDialogList() {
        if (!isViewAttached) {
            return
        }
        // On failure the view gets the error and then an empty, unsuccessful list, so it can end
        // its loading state the same way as on success.
        activity.subscribeDefault("getDialogList", loadDialogList(), {
            view?.onDialogList(true, it.hasRebuild, it.messageList)
        },
            {
                view?.onError(it)
                view?.onDialogList(false, false, arrayListOf())
            })
    }

    /**加载数据*/
    private fun loadDialogList(): Observable<DialogListVO> {
        // Chain that picks a year-month, queries one page of it, stores the resume point in the
        // cached ChatRoomInfo, and calls itself again while a page has no messages. Recursion
        // stops when messages arrive or when the range check throws.
        return Observable
            .create<String> {
                val roomConfigInfo = TextrApplication.app.cacheDaoManager.getChatRoomInfo(roomId)
                it.onNext(roomConfigInfo.endTime)
            }
            .map {
                //如果缓存的时间是空，且历史查询的游标也是空
                if (StringUtils.isEmpty(currentYm) && StringUtils.isEmpty(it)) {
                    //如果为空则表示没有数据，需要上拉加载数据
                    ""
                }
                //如果历史查询游标是空，且翻页的时间字符串不为空
                else if (StringUtils.isEmpty(nextPage) && !StringUtils.isEmpty(currentYm)) {
                    //则根据当前的年月为准
                    smsRepository.getYearMonth(this.currentYm)
                }
                //如果本地数据库缓存的时间戳不为空
                else if (!StringUtils.isEmpty(it)) {
                    //取年月
                    smsRepository.formatYearMonth(it)
                }
                //否则沿用当前年月
                else {
                    // Branch order matters. With currentYm and cached endTime both empty, "" is
                    // chosen. With currentYm set and nextPage empty, getYearMonth(currentYm) wins
                    // even if endTime is set. Otherwise a cached endTime gives its year-month, and
                    // only when currentYm and nextPage are set but endTime is empty does currentYm
                    // stay.
                    currentYm
                }
            }
            .flatMap {
                //如果不为空则继续往下走
                if (!StringUtils.isEmpty(it)) {
                    //返回上一个时间
                    Observable.just(it)
                }
                //如果是空则返回最近
                else {
                    // An empty choice means there is no position yet, so the repository is asked
                    // for the latest year-month of this room.
                    smsRepository.getLastYm(roomId)
                }
            }
            .map {
                //超出sql存储的时间周期
                if (it < StringUtils.shiftMonth(
                        StringUtils.currentUtcTime(),
                        4
                    )
                ) {
                    // The comparison is a string comparison against shiftMonth(currentUtcTime(),
                    // 4). Throwing here ends the whole chain, so getDialogList reports the error
                    // and an empty list.
                    throw IllegalArgumentException("$it out of the range of the SQL db which storing the sms")
                }
                //构造历史查询参数
                val zipVO = ZipVO()
                // Stored before the query because the later empty-result step builds the month end
                // from currentYm.
                this.currentYm = it
                zipVO.tag1 = it
                // tag2 carries the cursor into getDialogs; an empty value asks for the start of
                // the month.
                zipVO.tag2 = nextPage
                zipVO
            }
            .flatMap {
                //查询历史消息
                smsRepository.getDialogs(
                    toTelCode, toPhone, toAddress,
                    fromTelCode, fromPhone, fromAddress, it.tag1, it.tag2, systemNotice
                )
            }
            .map {
                // Saved first so the next loadDialogList call takes the matching branch in the
                // year-month choice.
                nextPage = it.nextPage
                //获取缓存配置
                val roomConfigInfo = TextrApplication.app.cacheDaoManager.getChatRoomInfo(roomId)
                //如果历史记录为空
                if (it.list.isEmpty()) {
                    //游标为空则取该月的结束时间
                    if (StringUtils.isEmpty(nextPage)) {
                        // With no page left, the resume point becomes the last second of the
                        // month. For a month YYYY-MM the input is YYYY-MM-01T00:00:00.000Z and the
                        // result is 23:59:59.000 on that month's last day.
                        roomConfigInfo.endTime = getMonthEndTime(this.currentYm + "-01T00:00:00.000Z")
                    }
                    //否则取游标
                    else {
                        roomConfigInfo.endTime = nextPage
                    }
                }
                //如果不为空则直接取最后一个项的日期填入缓存
                else {
                    // With results, the createTime of the list's last item becomes the resume
                    // point.
                    roomConfigInfo.endTime = it.list[it.list.size - 1].createTime
                }
                //保存缓存
                TextrApplication.app.cacheDaoManager.saveChatRoomInfo(roomConfigInfo)
                it
            }
            .flatMap {
                // This checks messageList, while the cache step above checks list. An empty
                // messageList starts another loadDialogList pass with the updated currentYm and
                // nextPage.
                if (it.messageList.isEmpty()) {
                    loadDialogList()
                } else {
                    Observable.just(it)
                }
            }
    }

    fun getTagColor() = tagColor

    fun getTagName() = tagName

    /**
     * 显示联系人信息页面的信息
     */
    fun showContactInfo() {
        // Debug log of the raw address parts used to build the header below.
        LogUtils.d(toTelCode, toPhone, sourceName, fromTelCode, fromPhone, contactName)

        val zipVO = ZipVO()
        zipVO.tag1 = contactName
        //如果是系统通讯录管理号码
        if (systemNotice && StringUtils.isEmpty(toTelCode)) {
            zipVO.tag2 = ResourceUtils.loadString(R.string.label_to) + " $toPhone"
        }
        //否则判断标记Name是否等于联系人的名字，相等则表示标记没有改过
        else if (sourceName == "$toTelCode$toPhone") {
            zipVO.tag2 = ResourceUtils.loadString(R.string.label_to) + " (+$toTelCode)$toPhone"
        }
        //否则标记于联系人不同，因此是被重新标记过的
        else {
            zipVO.tag2 = ResourceUtils.loadString(R.string.label_to) + " $sourceName(+$toTelCode)$toPhone"
        }
        //如果是系统通讯录邮箱，或者fromTelCode是空的则采用只显示Phone号，否则显示国家电话号码
        if (systemNotice || StringUtils.isEmpty(fromTelCode)) {
            zipVO.tag3 = fromPhone
        } else {
            zipVO.tag3 = "(+$fromTelCode)$fromPhone"
        }

        // The last flag is true when contactId or contactName is empty or contactStatus is 100.
        // contactStatus stays 0 until getContactInfo succeeds.
        view?.showContactHeader(zipVO, systemNotice, StringUtils.isEmpty(contactId) || StringUtils.isEmpty(contactName) || contactStatus == 100)
    }

    /**
     * 会话Id
     */
    val roomId: String
        get() {
            //系统通知会话与普通会话的拼接顺序不同
            return if (systemNotice) {
                "$fromAddress$toAddress${TextrApplication.app.userSessionManager.currentUser.teamId}"
            } else {
                "$fromAddress${TextrApplication.app.userSessionManager.currentUser.teamId}$toAddress"
            }
        }

    /**
     * zip信息
     */
    fun buildZipInfo(): ZipVO {
        // Packs contact name, sender country code and sender phone into one ZipVO for the caller.
        val zipVO = ZipVO()
        zipVO.tag1 = contactName
        zipVO.tag2 = fromTelCode
        zipVO.tag3 = fromPhone
        return zipVO
    }

    /**
     * 发送图片
     * @param file
     */
    fun sendFile(file: ImageMediaVO) {
        if (!isViewAttached) {
            return
        }
        // Captured by the closures below, so every later step and the error handler address the
        // local row that was inserted.
        var id = ""
        activity.subscribeInBackground(
            "sendFileMessage",
            Observable
                .create<MessageVO> {
                    // The row is written before any network call, with id -1L, an empty body, the
                    // file path, status 17 and type "mms", so the view can show it at once. The
                    // chain runs in the background until observeOn.
                    it.onNext(
                        TextrApplication.app.messageDaoManager.insertMessage(
                            -1L,
                            fromTelCode,
                            fromPhone,
                            fromAddress,
                            toTelCode,
                            toPhone,
                            toAddress,
                            System.currentTimeMillis(),
                            "",
                            file.path,
                            true,
                            17,
                            systemNotice, "mms",
                            selfLabel, contactName,
                            sourceName,
                            tagColor,
                            tagName,
                            contactId
                        )
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Runs on the main thread so the view callback is legal; the following
                    // observeOn switches back to io for the upload.
                    id = it.id
                    view?.onSendStateChanged(true)
                    id
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    smsRepository.sendImage(file, toAddress, fromAddress, "sms", it)
                }
                .doOnNext {
                    // The server's media URL and time replace the local values, then the status
                    // becomes 18.
                    TextrApplication.app.messageDaoManager.updateMediaUrl(id, it.media)
                    TextrApplication.app.messageDaoManager.updateTimeStamp(id, it.time)
                    TextrApplication.app.messageDaoManager.updateStatus(id, 18)
                }
                .doOnError {
                    // id is replaced by updateStatus's return value, which is what the error
                    // handler below attaches to a SmsLimitException.
                    id = TextrApplication.app.messageDaoManager.updateStatus(id, 16)
                    view?.onSendStateChanged(false)
                }
        ,
        {
            // A successful emission only turns off the sending indicator.
            view?.onSendStateChanged(false)
        },
        {
            // Link errors open the link dialog. Limit errors open the verify dialog with a retry
            // that calls sendFile again, which inserts a fresh row, while the old row is deleted
            // after verification. Other errors go to the view.
            if (it is SmsLinkException) {
                showLinkDialog(it)
            } else if (it is SmsLimitException) {
                it.messageId = id
                showCancelLimitTip(it, Runnable { sendFile(file) })
            } else {
                view?.onError(it)
            }
        }, true, 300039)
    }

    /**
     * 切换团队
     */
    fun changeTeam(teamId: String) {
        if (!isViewAttached) {
            return
        }
        // Loading is shown here and hidden in both the success and the error callbacks.
        view?.showLoading()
        activity.subscribeDefault(
            "changeTeam",
            smsRepository.getTeam(teamId),
            {
                view?.hideLoading()
                view?.onChangeTeam(true)
            },
            {
                view?.hideLoading()
                view?.onError(it)
                view?.onChangeTeam(false)
            })
    }

    /**
     * 发送文字
     * @param msg
     */
    fun sendMessage(msg: String) {
        // Blank text returns before anything is inserted. The rest follows sendFile but stores the
        // text as the body, uses type "sms" and updates no media URL.
        if (!isViewAttached || StringUtils.isEmpty(msg)) {
            return
        }
        var id = ""
        activity.subscribeInBackground(
            "sendMessage",
            Observable
                .create<MessageVO> {
                    it.onNext(
                        TextrApplication.app.messageDaoManager.insertMessage(
                            -1L,
                            fromTelCode,
                            fromPhone,
                            fromAddress,
                            toTelCode,
                            toPhone,
                            toAddress,
                            System.currentTimeMillis(),
                            msg,
                            "",
                            true,
                            17,
                            systemNotice, "sms",
                            selfLabel,
                            contactName,
                            sourceName,
                            tagColor,
                            tagName,
                            contactId
                        )
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Same main-thread hop as in sendFile, for the view callback.
                    id = it.id
                    view?.onSendStateChanged(true)
                    id
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    smsRepository.sendText(msg, toAddress, fromAddress, "sms", it)
                }
                .doOnNext {
                    // Success copies the server time and marks the row 18.
                    TextrApplication.app.messageDaoManager.updateTimeStamp(id, it.time)
                    TextrApplication.app.messageDaoManager.updateStatus(id, 18)
                }
                .doOnError {
                    // On error the row is marked 16 and id takes the returned value for the limit
                    // handler.
                    id = TextrApplication.app.messageDaoManager.updateStatus(id, 16)
                    view?.onSendStateChanged(false)
                }
                ,
                {
                    view?.onSendStateChanged(false)
                },
                {
                    // Retries after a limit error re-enter sendMessage with the same text.
                    if (it is SmsLinkException) {
                        showLinkDialog(it)
                    } else if (it is SmsLimitException) {
                        it.messageId = id
                        showCancelLimitTip(it, Runnable { sendMessage(msg) })
                    } else {
                        view?.onError(it)
                    }
                }, true, 300039)
    }

    /**
     * 当联系人的id对比相等的时候，删除缓存联系人信息
     * @param contactId
     * @return true 说明窗口需要隐藏，false说明窗口正常
     */
    fun clearContactIfMatch(contactId: String): Boolean {
        // An empty stored contactId never matches, even against an empty argument. On a match the
        // pending getContactInfo request is disposed first, so its result cannot reach the view
        // after the contact fields are cleared.
        if (!StringUtils.isEmpty(this.contactId) && contactId == this.contactId) {
            activity.disposeObserver("getContactInfo")
            this.contactId = ""
            this.contactName = ""
            this.avatarColor = ""
            this.tagColor = ""
            this.tagName = ""
            return true
        }
        return false
    }

    fun getAvatarColor() = avatarColor

    /**
     * 检查取消余额不足标记
     */
    private fun showCancelLimitTip(e: SmsLimitException, runnable: Runnable) {
        // The positive button verifies with e.from and e.code. Only after success is the failed
        // local message deleted and the retry posted to the main looper. The dialog closes at once
        // without waiting for verification.
        AlertDialogBuilder(activity)
            .setTitle(e.message)
            .setMessage(ResourceUtils.loadString(R.string.sms_limit_verify_message))
            .setIcon(R.mipmap.icon_dialog_failure)
            .setPositiveButtonRes(R.string.sms_limit_verify_button) { dialog, v ->
                activity.subscribeCompat("cancelLimitSmsTip", smsRepository
                    .verifyCode(e.from, e.code.toString())
                    .doOnNext {
                        TextrApplication.app.messageDaoManager.deleteMessage(e.messageId)
                    }, {
                    Handler(activity.mainLooper).post(runnable)
                }, {
                    Logger.d(it)
                    view?.onError(it)
                }, true)
                dialog?.dismiss()
            }
            .setNegativeButtonRes(R.string.cancel) { dialog, v -> dialog?.dismiss() }
            .show().show()
    }


    /**
     * 显示链接提示弹窗
     */
    private fun showLinkDialog(e: SmsLinkException) {
        LogUtils.w(e)

        //如果当前activity不是当前的activity则取消弹窗
        if (!DeviceUtils.isTopActivity(ChatRoomActivity::class.java.simpleName)) {
            return
        }

        AlertDialogBuilder(activity)
            .setTitle(e.result.title)
            .setMessage(e.result.content)
            .setPositiveButtonRes(R.string.button_open_link, { dialog, v ->
                dialog.dismiss()
                // ACTION_VIEW with CATEGORY_BROWSABLE hands the server-provided link to an app
                // that can open it.
                val intent = Intent(Intent.ACTION_VIEW)
                val url = Uri.parse(e.result.link)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = url
                activity.startActivity(intent)
            }, false)
            .setIcon(R.mipmap.go_to_web)
            .setNegativeButtonRes(R.string.free_trial_title, null)
            .show().show()
    }

    /**
     * 获取历史消息
     */
    fun getChatRoomHistory(limit: Int, isUid: Boolean) {
        if (!isViewAttached) {
            return
        }
        // limit chooses the use of the result. -1 replaces the list; -2 inserts at position 0 and
        // then checks for gaps; any other value is passed through as the insert position.
        activity.subscribeCompat(
            "getChatRoomHistory",
            Observable
                .create<String> {
                    it.onNext(roomId)
                }
                .flatMap {
                    smsRepository.getMessages(it, limit, isUid)
                }, {
                when (limit) {
                    -1 -> {
                        view?.showMessages(it)
                    }
                    -2 -> {
                        view?.insertMessages(it, 0)
                        //判断一下是不是不够20条。如果不够，则再去补到20条的
                        val checkZ = it.size < 20
                        // The first message's timestamp anchors the gap check, or the current time
                        // when nothing came back. Fewer than 20 results forces a comparison
                        // against the local count.
                        val number = if (it.isEmpty()) System.currentTimeMillis() else it[0].timeStamp.toLong()
                        checkHistory(checkZ, number.toLong())
                    }
                    else -> {
                        view?.insertMessages(it, limit)
                    }
                }
            },
            Logger::d, true
        )
    }

    /**
     * 获取联系人信息
     */
    fun getContactInfo(isJump: Boolean) {
        // Without a contactId there is nothing to fetch, so the view keeps its current state.
        if (!isViewAttached || StringUtils.isEmpty(contactId)) {
            return
        }
        view?.showLoading()
        activity.subscribeCompat("getContactInfo", smsRepository.getContact(contactId),
            {
                view?.hideLoading()
                // Stored for showContactInfo, where status 100 sets the header flag.
                contactStatus = it.status
                view?.onContactInfo(it, isJump)
            },
            {
                view?.hideLoading()
                view?.onError(it)
            }, true)
    }

    /**
     * @param compareUid 是否对比原数据
     * @param small 第一条消息的时间戳
     */
    private fun checkHistory(compareUid: Boolean, small: Long) {
        // tag1 is the anchor time as a UTC string, and tag2 and tag3 are the cached start and end
        // times. Comparison is forced when no start time is cached. Afterwards a new ChatRoomInfo
        // with only roomId, startTime=tag1 and endTime=tag3 is saved, and the whole room is
        // reloaded with getMessages(roomId, 0, true).
        activity.subscribeDefault(
            "checkHistoryList",
            Observable
                .create<ZipVO> {
                    val chatRoomConfigInfo = TextrApplication.app.cacheDaoManager.getChatRoomInfo(roomId)
                    val zipVO = ZipVO()
                    zipVO.tag1 = StringUtils.toUtcString(StringUtils.formatDate(small))
                    zipVO.tag2 = chatRoomConfigInfo.startTime
                    zipVO.tag3 = chatRoomConfigInfo.endTime
                    it.onNext(zipVO)
                }
                .flatMap {
                    fetchHistoryPages(
                        it, smsRepository.formatYearMonth(it.tag1), "",
                        compareUid || StringUtils.isEmpty(it.tag2)
                    )
                }
                .doOnNext {
                    val chatRoomConfigInfo = ChatRoomInfo()
                    chatRoomConfigInfo.roomId = roomId
                    chatRoomConfigInfo.startTime = it.tag1
                    chatRoomConfigInfo.endTime = it.tag3
                    TextrApplication.app.cacheDaoManager.saveChatRoomInfo(chatRoomConfigInfo)
                }
                .flatMap {
                    smsRepository.getMessages(roomId, 0, true)
                }, {
                view?.showMessages(it)
            }, Logger::d)
    }

    /**
     * Recursive page fetcher. When compareUid is true, it counts local messages and stops at 20 or
     * more. A year-month not above shiftMonth(currentYearMonth(), 4) turns the count into 100,
     * which also stops. When compareUid is false the count is -1, and fetching continues while the
     * position is later than settingsZip.tag2. Each page moves to the next cursor, or to
     * getYearMonth(currentYm) when the month is exhausted.
     */
    private fun fetchHistoryPages(
        settingsZip: ZipVO,
        currentYm: String,
        currentStartTime: String,
        compareUid: Boolean
    ): Observable<ZipVO> {
        return Observable.create<Boolean> {
            it.onNext(compareUid)
        }.flatMap {
            if (it) {
                smsRepository.getMessages(roomId, 0, true)
                    .map {
                        list ->
                        list.size
                    }
            } else {
                Observable.just(-1)
            }
        }
            .map {
                // Forcing 100 here ends the recursion through the ">= 20" branch once the month
                // leaves the checked range.
                if (currentYm > StringUtils.shiftMonth(
                        StringUtils.currentYearMonth(),
                        4
                    )
                ) it else 100
            }
            .flatMap {
                when {
                    it >= 20 -> Observable.just(settingsZip)
                    it < 0 ->
                        //对比游标是否是月初的格林尼治时间，
                        if (!StringUtils.isEmpty(currentStartTime) && currentStartTime > settingsZip.tag2 || StringUtils.isEmpty(
                                currentStartTime
                            )
                            && getMonthEndTime("$currentYm-01T00:00:00.000Z") > settingsZip.tag2
                        ) {
                            smsRepository
                                .getDialogs(
                                    toTelCode, toPhone, toAddress, fromTelCode,
                                    fromPhone, fromAddress, currentYm, currentStartTime, systemNotice
                                )
                                .flatMap { dialogs ->
                                    if (!StringUtils.isEmpty(dialogs.nextPage)) {
                                        fetchHistoryPages(
                                            settingsZip, currentYm, dialogs.nextPage,
                                            compareUid
                                        )
                                    }
                                    // 拉去上一个月的
                                    else {
                                        val lastMonth = smsRepository.getYearMonth(currentYm)
                                        fetchHistoryPages(settingsZip, lastMonth, "", compareUid)
                                    }
                                }
                        }
                        //否则直接返回该参数
                        else {
                            Observable.just(settingsZip)
                        }
                    else -> smsRepository
                        .getDialogs(
                            toTelCode, toPhone, toAddress, fromTelCode, fromPhone,
                            fromAddress, currentYm, currentStartTime, systemNotice
                        )                                .flatMap { dialogs ->
                            if (!StringUtils.isEmpty(dialogs.nextPage)) {
                                fetchHistoryPages(
                                    settingsZip,
                                    currentYm,
                                    dialogs.nextPage,
                                    compareUid
                                )
                            }
                            // 拉去上一个月的
                            else {
                                val lastMonth = smsRepository.getYearMonth(currentYm)
                                fetchHistoryPages(settingsZip, lastMonth, "", compareUid)
                            }
                        }
                }
            }
    }

    /**
     * Updates the name used in new messages and the contact header.
     */
    fun setContactName(name: String) {
        this.contactName = name
    }

    fun setContactId(id: String) {
        this.contactId = id
    }

    /**
     * The first argument goes to avatarColor, the other two to the tag fields.
     */
    fun setTagInfo(color: String, tagColor: String, tagName: String) {
        this.avatarColor = color
        this.tagColor = tagColor
        this.tagName = tagName
    }

    /**
     * Input must match the pattern, or parse throws and fails the Rx chain that called it. The
     * literal 'Z' is not read as a zone, so parse and format both use the device's default zone
     * and the round trip keeps the wall-clock values.
     */
    private fun getMonthEndTime(json: String): String {
        val cal = Calendar.getInstance()
        // 输出格式
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)

        cal.time = sdf.parse(json)// 日期时间字符串转dateTime
        // 本月的结束日期为下月的第一天再-1秒
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1)
        // Moving to the next month's first instant and subtracting one second makes Calendar roll
        // back into the previous day, which gives the month's last second.
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) - 1)
        return sdf.format(cal.time)
    }

    fun speechToText(
        voiceUrl: String,
        lang: String,
        position: Int
    ) {
        if (!isViewAttached) {
            return
        }
        // position is passed back unchanged so the view can update the item that asked for the
        // transcript.
        activity.subscribeCompat("speechToText", smsRepository
            .speechToText(voiceUrl, lang),
            {
                view?.onSpeechToText(it, position)
            },
            {
                view?.onError(it)
            }, true)
    }
}
