/*
 * Wraps the calls on retrofitClient.apiService in RxJava Observables and keeps local state in line
 * with the server replies. Nearly every request goes through the private execute, which checks for
 * a network at subscription, turns a nonzero retcode into a typed exception and emits only the
 * result payload. Maps placed before or after execute patch fields and save data: the user through
 * dao, handshake data through manager, SIP settings through sipSessionManager, and messages,
 * recents, records and caches through the TextrApplication stores. User and team changes call
 * ApiClient.resetClient() and post EventBus events. loggedOut is the only mutable field;
 * getFirebaseConfig sets it and execute reads it.
 */
package app.network

import android.media.ExifInterface
import android.os.Build
import app.account.CallAccount
import app.api.SipUriEncoder
import app.base.BaseObjectBean
import app.download.HashUtils
import app.message.AccountInfo
import app.message.SipSessionManager
import app.message.UserSessionManager
import app.message.UserSettingsPrefs
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bribeza.bean.AreaCodeTreeVO
import com.bribeza.bean.BalanceVO
import com.bribeza.bean.BillListVO
import com.bribeza.bean.CallListVO
import com.bribeza.bean.CanSubscribeNumVO
import com.bribeza.bean.ChangePlanCostVO
import com.bribeza.bean.ChatListVO
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.CountryInfo
import com.bribeza.bean.CountryListVO
import com.bribeza.bean.DialogListVO
import com.bribeza.bean.FreeTrailTipVO
import com.bribeza.bean.GoogleRechargeVO
import com.bribeza.bean.HandShakingVO
import com.bribeza.bean.IdVO
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.NumberDetailVO
import com.bribeza.bean.NumberTeamMemberListVO
import com.bribeza.bean.NumberVO
import com.bribeza.bean.PaymentMethodsVO
import com.bribeza.bean.PlanListVO
import com.bribeza.bean.QRatesVO
import com.bribeza.bean.RateVO
import com.bribeza.bean.SMSTemplateListVO
import com.bribeza.bean.SelectAccountPhoneVO
import com.bribeza.bean.ShareContactVO
import com.bribeza.bean.SmsIdVO
import com.bribeza.bean.SmsListVO
import com.bribeza.bean.SpeechToTextVO
import com.bribeza.bean.SubTaskListVO
import com.bribeza.bean.SubscriptionListVO
import com.bribeza.bean.TagIdVO
import com.bribeza.bean.TagListVO
import com.bribeza.bean.TagVO
import com.bribeza.bean.TaskIdVO
import com.bribeza.bean.TaskListVO
import com.bribeza.bean.TaskListVO2
import com.bribeza.bean.TaskOneVO
import com.bribeza.bean.TeamData
import com.bribeza.bean.TeamInfo
import com.bribeza.bean.TeamListVO
import com.bribeza.bean.TeamNumberVO
import com.bribeza.bean.TeamVO
import com.bribeza.bean.TemplateIdVO
import com.bribeza.bean.UpdateTaskVO
import com.bribeza.bean.UserVO
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ContactUtils2
import com.bribeza.utils.CountryUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ImageCompressUtils
import com.bribeza.utils.NetworkStateHelper
import com.bribeza.utils.ResourceUtils
import app.log.Logger
import io.reactivex.Observable
import io.reactivex.functions.Function
import event.BalanceChangeEvent
import app.event.ContactReloadEvent
import app.event.FreeTrialEvent
import app.event.TeamChangeEvent
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import exception.ApiException
import exception.ConnectionException
import exception.NoticeException
import exception.SmsLimitException
import exception.SmsLinkException
import exception.SmsVerifyException
import exception.TaskCreateException
import exception.TaskLinkException
import exception.TaskUpdateException
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

/**
 * dao supplies and saves currentUser, manager supplies and saves the HandShakingVO, and
 * sipSessionManager holds the current SIP session that applySipConfig overwrites.
 */
class ApiRepository(private val retrofitClient: ApiClient, private val dao: UserSessionManager, private val manager: AccountInfo, private val sipSessionManager: SipSessionManager) {
    /**
     * getFirebaseConfig sets this to true when the handshake reply has a nonzero retcode and back
     * to false when it succeeds. execute reads it through Observable.just when a request
     * observable is built, not when it is subscribed.
     */
    private var loggedOut = false
    /**
     * The returned user is saved first. If its teamId is empty, a team is created with an empty
     * name and id, and the user is saved again with the new teamId. The emitted UserVO carries a
     * teamId either way.
     */
    fun login(email: String, password: String): Observable<UserVO> {
        return execute<UserVO>(retrofitClient.apiService.login(email, password))
            .map {
                saveUser(it)
                it
            }.flatMap {
                if (FormatUtils.isEmpty(it.teamId)) {
                    execute<TeamInfo>(retrofitClient.apiService.createOrUpdateTeamForm("", "")).map { team ->
                        it.teamId = team.teamId
                        saveUser(it)
                        it
                    }

                } else {
                    Observable.just(it)
                }
            }
    }

    fun getVerificationCode(): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.logout())
    }

    /**
     * The retcode check runs on the raw response before execute. A failed code therefore reaches
     * the caller as SmsVerifyException with the server message, not as a plain ApiException. The
     * phone is set on the account and the user saved only after validation passes. The value
     * emitted is the validation reply, not the UserVO.
     */
    fun activateCode(verifyId: String, activationCode: String, phone: String, telCode: Int): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.validateCode(verifyId, activationCode).map {
            if (it.retcode != 0) {
                throw SmsVerifyException(it.retmsg)
            }
            it
        }
        ).flatMap { response ->
            execute<UserVO>(retrofitClient.apiService.setPhoneForAccount(phone, telCode))
                .map { saveUser(it) }
                .map { response }
        }
    }

    /**
     * Validation works as in activateCode. The account is then created by email and saved, and, as
     * in login, an unnamed team is created when the new user has no teamId.
     */
    fun activateEmail(verifyId: String, activationCode: String, email: String): Observable<UserVO> {
        return execute<VerificationVO>(retrofitClient.apiService.validateCodeForEmail(verifyId, activationCode).map {
            if (it.retcode != 0) {
                throw SmsVerifyException(it.retmsg)
            }
            it
        }
        ).flatMap {
            execute<UserVO>(retrofitClient.apiService.createAccountByEmail(email))
        }.map {
            saveUser(it)
            it
        }.flatMap {
            if (FormatUtils.isEmpty(it.teamId)) {
                execute<TeamInfo>(retrofitClient.apiService.createOrUpdateTeamForm("", "")).map { team ->
                    it.teamId = team.teamId
                    saveUser(it)
                    it
                }
            } else {
                Observable.just(it)
            }
        }

    }

    fun getTeamInfo(name: String, teamId: String): Observable<TeamInfo> {
        return execute<TeamInfo>(retrofitClient.apiService.createOrUpdateTeamForm(name, teamId)).map {
            it
        }
    }

    fun updateTeamName(name: String): Observable<TeamInfo> {
        // Uses the teamId of the user saved in dao, so the user must already be saved with a team.
        return execute<TeamInfo>(retrofitClient.apiService.createOrUpdateTeamForm(name, dao.currentUser.teamId))
    }

    fun createTeam(parts: List<MultipartBody.Part>, name: String): Observable<TeamInfo> {
        // Sends the multipart parts together with the saved user's teamId.
        return execute<TeamInfo>(retrofitClient.apiService.createOrUpdateTeamParts(parts, name, dao.currentUser.teamId))
    }

    fun updateTeam(name: String, teamId: String, parts: List<MultipartBody.Part>): Observable<TeamInfo> {
        return execute<TeamInfo>(retrofitClient.apiService.createOrUpdateTeamFiles(parts, name, teamId)).map {
            it
        }
    }

    fun getTeamList(): Observable<TeamListVO> {
        return execute<TeamListVO>(retrofitClient.apiService.getTeamList())

    }

    fun getTeamDetail(): Observable<TeamVO> {
        // The team is written to cacheDaoManager before it is emitted, so readers of the cache see
        // it by the time subscribers get it.
        return execute<TeamData>(retrofitClient.apiService.getTeamById(dao.currentUser.teamId)).map {
            TextrApplication.app.cacheDaoManager.saveTeam(it.team)
            it.team
        }
    }

    fun switchTeam(teamId: String): Observable<TeamVO> {
        // The steps run in this order after the server accepts the change. The saved handshake
        // takes the role for the new team, the user takes the new teamId, the client is reset, and
        // TeamChangeEvent is posted last, when the saved state already matches the new team.
        return execute<TeamVO>(retrofitClient.apiService.changeTeam(teamId)).map {
            val user = dao.currentUser
            val config = manager.getHandShaking()
            config.role = it.role
            manager.saveHandShaking(config)
            user.teamId = teamId
            dao.saveUser(user)
            ApiClient.resetClient()
            // With an empty stored date, the next getChatListLatest passes "" instead of a time
            // taken while the old team was active.
            UserSettingsPrefs.setChatListByDate("")
            EventBus.getDefault().post(TeamChangeEvent())
            it
        }
    }

    //获取团队号码
    fun getTeamNumbers(): Observable<TeamNumberVO> {
        return execute<TeamNumberVO>(retrofitClient.apiService.getNumberByTeam()).map {
            // Removes the country code from the front of each number. For example, telCode "44"
            // and number "44123" give "123". A number that does not start with its telCode is left
            // as it is.
            for (item in it.numbers) {
                if (item.number.startsWith(item.telCode)) {
                    item.number = item.number.substring(item.telCode.length)
                }
            }
            it
        }
    }

    fun getAccountPhones(): Observable<SelectAccountPhoneVO> {
        return execute<SelectAccountPhoneVO>(retrofitClient.apiService.getNumberListByAccount()).map {
            // Strips the telCode prefix from the front of each number, the same way getTeamNumbers
            // does.
            for (item in it.numberList) {
                if (item.number.startsWith(item.telCode)) {
                    item.number = item.number.substring(item.telCode.length)
                }
            }
            it
        }
    }

    fun getTaskOne(taskId: String, createTime: String): Observable<TaskOneVO> {
        return execute<TaskOneVO>(retrofitClient.apiService.getTaskById(taskId, createTime))
    }

    fun getTaskList(ym: String, nextPage: String): Observable<TaskListVO> {
        // Pages are fixed at 20 items. nextPage is the cursor the server expects for the following
        // page.
        return execute<TaskListVO>(retrofitClient.apiService.getTaskList(20, ym, nextPage))
    }

    fun getTaskList2(ids: String, createTime: String): Observable<TaskListVO2> {
        return execute<TaskListVO2>(retrofitClient.apiService.getTaskListByIds(ids, createTime))
    }

    fun getRate(from: String, to: String): Observable<RateVO> {
        return execute<RateVO>(retrofitClient.apiService.getTaskRate(from, to))
    }

    fun createCampaign(campaignName: String, from: String, to: String, text: String): Observable<TaskIdVO> {
        return execute<TaskIdVO>(retrofitClient.apiService.createTask(campaignName, from, to, text))
    }

    fun getUpdateTask(taskId: String, createTime: String, status: Int): Observable<UpdateTaskVO> {
        return execute<UpdateTaskVO>(retrofitClient.apiService.updateTask(taskId, createTime, status))
    }

    fun getSubTasks(status: String, taskId: String, createTime: String, size: Int, nextPage: String): Observable<SubTaskListVO> {
        return execute<SubTaskListVO>(retrofitClient.apiService.getSubTaskList(status, taskId, createTime, size, nextPage))
    }

    fun getSubTasks(status: String, taskId: String, createTime: String, nextPage: String): Observable<SubTaskListVO> {
        // Same request as the overload above, with the page size fixed at 20.
        return execute<SubTaskListVO>(retrofitClient.apiService.getSubTaskList(status, taskId, createTime, 20, nextPage))
    }

    fun getContacts(nextPage: String): Observable<ContactListVO> {
        return execute<ContactListVO>(retrofitClient.apiService.getTeamMemberList(20, nextPage))
    }

    fun searchContacts(nextPage: String, tagId: String, keyword: String): Observable<ContactListVO> {
        // Copies the keyword onto the result.
        return execute<ContactListVO>(retrofitClient.apiService.getContactList(20, nextPage, tagId, keyword)).map {
            it.searchKeyWord = keyword
            it
        }
    }

    fun getSmsList(date: String, nextPage: String): Observable<SmsListVO> {
        return execute<SmsListVO>(retrofitClient.apiService.getSmsList(date, 20, nextPage))
    }

    fun getChatList(page: Int): Observable<ChatListVO> {
        // After each page arrives, the current UTC time is stored. getChatListLatest later sends
        // that time as its date.
        return execute<ChatListVO>(retrofitClient.apiService.getChatList(page)).doOnNext {
            UserSettingsPrefs.setChatListByDate(FormatUtils.currentIsoUtcTime())
        }
    }

    fun getChatListLatest(): Observable<ChatListVO> {
        // Requests chats by the stored date and then moves the stored date to now. Each call
        // therefore uses the time of the previous chat list fetch.
        return execute<ChatListVO>(retrofitClient.apiService.getChatListByDate(UserSettingsPrefs.getChatListByDate())).doOnNext {
            UserSettingsPrefs.setChatListByDate(FormatUtils.currentIsoUtcTime())
        }
    }

    fun getCallList(date: String, nextPage: String): Observable<CallListVO> {
        return execute<CallListVO>(retrofitClient.apiService.getCallList(date, 20, nextPage))
    }

    fun getDialogList(ownFullNumber: String, otherFullNumber: String, ym: String, startTime: String): Observable<DialogListVO> {
        return execute<DialogListVO>(retrofitClient.apiService.getDialogList(ownFullNumber, otherFullNumber, 20, ym, startTime))
    }

    fun getBillList(date: String, nextPage: String): Observable<BillListVO> {
        return execute<BillListVO>(retrofitClient.apiService.getBillList(date, 20, nextPage))
    }

    fun getRates(destNum: String, telCode: String): Observable<QRatesVO> {
        return execute<QRatesVO>(retrofitClient.apiService.answerRates(destNum, telCode))
    }

    fun getQRates(destnum: String, telcode: String, callerNumber: String): Observable<QRatesVO> {
        // Runs two requests in sequence. checkRates runs first, and its defaultLine, as a string,
        // becomes an argument of qRatesApp. Only the second reply is emitted.
        return execute<QRatesVO>(retrofitClient.apiService.checkRates(destnum, callerNumber, telcode))
            .flatMap {
        return@flatMap execute<QRatesVO>(retrofitClient.apiService.qRatesApp(destnum, callerNumber,
            telcode, it.defaultLine.toString()))
            }
    }
    fun getNumberStatus(number: String, type: Int): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.changePlan(number, type))
    }

    fun checkNumber(number: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.unSubNumber(number))
    }

    fun getSubscribe(areaCode: String, type: String, code: String, random: Int): Observable<CanSubscribeNumVO> {
        return execute<CanSubscribeNumVO>(retrofitClient.apiService.getNumberListByAreaCode(areaCode, type, code, random))
    }

    fun subscribeNumber(number: String, telCode: String, planId: String, code: String, type: String, areaName: String, mode: Int, freeTrial: Int): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.subNumber(number, telCode, planId, code, type, areaName, mode, freeTrial))
    }

    fun getPlanList(code: String, type: String): Observable<PlanListVO> {
        return execute<PlanListVO>(retrofitClient.apiService.getPlanList(code, type))
    }

    fun getBalance(): Observable<String> {
        // Posts the free trial info, updates the saved balance only when it has changed, and emits
        // the balance as BigDecimal text.
        return execute<BalanceVO>(retrofitClient.apiService.getBalance()).map {
            EventBus.getDefault().post(FreeTrialEvent(it.freeTrialInfo))
            updateBalance(it.balance.toString(), dao.currentUser)
            BigDecimal(it.balance.toString()).toString()
        }
    }

    fun bindIds(ids: String, phone: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.addAccountToNumber(ids, phone))
    }

    fun removeByIds(ids: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.deleteTeamMember(ids))
    }

    fun verifyAccount(accountId: String, phone: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.deleteNumberMember(accountId, phone))
    }

    fun verifySku(sku: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.ifAllowPurchase(sku))
    }

    fun sendSms(from: String, to: String, text: String, type: String, smsId: String): Observable<SmsIdVO> {
        // The check runs on the raw response before execute. Retcode 300027 therefore becomes
        // SmsLimitException carrying the sender number, instead of the generic ApiException that
        // execute throws for other nonzero codes.
        return execute<SmsIdVO>(retrofitClient.apiService.sendSmsText(from, to, text, type, smsId).map {
            if (it.retcode == 300027) {
                throw SmsLimitException(ResourceUtils.loadString(R.string.error_sms_limit), from, it.retcode)
            }
            it
        })
    }

    fun sendMms(from: String, to: String, type: String, smsId: String, images: List<ImageMediaVO>): Observable<SmsIdVO> {
        // parts collects one multipart entry per image. list tracks only the compressed temporary
        // files, which are moved after sending.
        val parts = ArrayList<MultipartBody.Part>()
        val list = mutableListOf<File>()

        images.forEach {
            // The rotation stays 0 when the EXIF tag is missing, undefined, has some other value,
            // or when reading fails with IOException.
            var degree = 0
            try {
                val exifInterface = ExifInterface(it.path)// 读取图片中相机方向信息
                val ori = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
                )
                when (ori) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                }
            } catch (e: IOException) {
                Logger.d(e)
            }
            // Images over 300 * 1024 = 307200 bytes are compressed with the EXIF rotation applied
            // and sent as image/jpeg. Smaller images are sent from their original path with their
            // own mimeType, and their rotation is not applied.
            val (file, requestBody) = if (it.getSize() > 300 * 1024) {
                val file = ImageCompressUtils.compressImageToFile(it, degree)
                list.add(file)
                Pair(file, RequestBody.create(MediaType.parse("image/jpeg"), file))
            } else {
                val file = File(it.path)
                Pair(file, RequestBody.create(MediaType.parse(it.mimeType), file))
            }
            val part =
                MultipartBody.Part.createFormData("medias", file.name, requestBody) //创建MultipartBody.Part
            parts.add(part)
        }
        return execute<SmsIdVO>(retrofitClient.apiService.sendSmsWithAttachments(parts, from, to, type, smsId).map {
            // 300028 is handled the same way sendSms handles 300027, but with the MMS limit
            // message.
            if (it.retcode == 300028) {
                throw SmsLimitException(ResourceUtils.loadString(R.string.error_mms_limit), from, it.retcode)
            }
            it
        }).map {
            // This runs only after a successful send. Any exception here is caught and logged, so
            // the SmsIdVO is still emitted even if moving files fails.
            try {
                val folderPath = ImageCompressUtils.getCacheDir().path + File.separator + "image"
                val imageFolder = File(folderPath)

                if (!imageFolder.exists()) {
                    imageFolder.mkdir()
                }
                // Only compressed files are moved into cacheDir/image, under the name returned by
                // HashUtils.getFileName. The original images are left untouched. If there are
                // several compressed files, media keeps the destPath of the last one.
                list.forEach { oldFile ->
                    if (oldFile.exists()) {
                        val destPath =
                            folderPath + File.separator + oldFile.path.split(File.separator).last()
                        val newFile = File(
                            imageFolder,
                            HashUtils.getFileName(destPath, destPath.hashCode().toString())
                        )
                        // Files.move is used from Android O (API 26) upward, where java.nio.file
                        // exists. Older versions fall back to File.renameTo.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                            Files.move(oldFile.toPath(),newFile.toPath(), StandardCopyOption.ATOMIC_MOVE)
                        } else {
                            oldFile.renameTo(newFile)
                        }
                        it.media = destPath
                        try {
                            oldFile.delete()//删除源文件
                        } catch (e: SecurityException) {
                            Logger.d(e)
                        }
                    }

                }
            } catch (e: Exception) {
                Logger.d(e)
            }
            it
        }
    }

    //语音转文字
    fun speechToText(url: String, language: String): Observable<SpeechToTextVO> {
        // onErrorReturn sits on the raw request. A failed call is stored as an empty transcript
        // for the url and turned into a bean with retcode 70001 and the error message.
        return execute<SpeechToTextVO>(
            retrofitClient.apiService.speechToText(url, language).onErrorReturn {
                        TextrApplication.app.messageDaoManager.appendSpeech(url, "")
                        BaseObjectBean(
                            SpeechToTextVO(),
                            70001,
                            it.message ?: ""
                        )
            }
                .map {
                        // Retcode 0 stores the text for the url. Retcode 70001 replaces the text
                        // with "#Error-Notice#" plus the message and resets retcode to 0, so
                        // execute passes it through instead of throwing. Any other nonzero code
                        // still becomes ApiException.
                        if(it.retcode == 0) {
                            TextrApplication.app.messageDaoManager.appendSpeech(
                                url,
                                it.result.text
                            )
                        } else if(it.retcode == 70001) {
                            it.result.text = "#Error-Notice#" + it.retmsg
                            it.retcode = 0
                        }
                        it
                    }).map {
                        // The url is attached after execute, so every successful emission, error
                        // notices included, carries the url it belongs to.
                        it.url = url
                        it
                    }
    }

    fun getNumberDetail(phone: String): Observable<NumberDetailVO> {
        return execute<NumberDetailVO>(retrofitClient.apiService.getNumberDetail(phone))
            .map {
                // When freeTrial is 0, limit is set to 100. Other freeTrial values keep the limit
                // from the server.
                if (it.number.freeTrial == 0) {
                    it.limit = 100
                }
                it
            }
    }

    fun reportCall(destNum: String, callNum: String, callId: String): Observable<Void> {
        return execute<Void>(retrofitClient.apiService.cancelCalling(destNum, callNum, callId))
    }

    fun verifyFrom(from: String, code: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.cancelLimitSmsTip(from, code))
    }

    fun sendContent(content: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.addCrashReport(content))
    }

    fun inviteByEmails(emails: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.addTeamMemberBatch(emails))
    }

    fun getVerificationById(sourceType: Int): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.setShareContact(sourceType))
    }

    fun getShareContacts(): Observable<ShareContactVO> {
        return execute<ShareContactVO>(retrofitClient.apiService.getShareContact())
    }

    fun deleteAddressBooks(addressBooks: String, telCode: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.uploadAddressBook(addressBooks, telCode))
    }

    fun changePassword(password: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.setPassword(password))
    }

    fun updatePassword(oldPW: String, newPW: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.updatePassword(oldPW, newPW))
    }

    fun getAreaCodeTree(countryCode: String): Observable<AreaCodeTreeVO> {
        return execute<AreaCodeTreeVO>(retrofitClient.apiService.getAreaCode(countryCode))
    }

    fun syncTeam(): Observable<Boolean> {
        // The old teamId is used to delete room messages before it is replaced by the returned
        // team's _id. Swapping these steps would delete the new team's messages instead.
        return execute<TeamData>(retrofitClient.apiService.leaveTeam()).map {
            val user = dao.currentUser
            TextrApplication.app.messageDaoManager.deleteRoomMessages(user.teamId)
            user.teamId = it.team._id
            dao.saveUser(user)
            ApiClient.resetClient()
            EventBus.getDefault().post(TeamChangeEvent())
            true
        }
    }


    fun updateContactInfo(id: String, name: String, company: String, email: String, numberList: String, oldNumberList: MutableList<NumberVO>, tags: MutableList<TagVO>, notes: String, role: String): Observable<IdVO> {
        // Joins the tag ids with commas, for example ids a, b, c give "a,b,c", and an empty tag
        // list gives "". This string is what createOrUpdateContact receives.
        return Observable.create<String> { t ->
            val stringBuffer = StringBuffer()
            for (i in tags.indices) {
                if (i != 0) {
                    stringBuffer.append(",")
                }
                stringBuffer.append(tags[i]._id)
            }
            t.onNext(stringBuffer.toString())
        }.flatMap<IdVO> { s ->
            execute<IdVO>(retrofitClient.apiService.createOrUpdateContact(id,
                name,
                company,
                email,
                numberList,
                s,
                notes,
                role)).map {
                // numberList is the JSON sent to the server. It is parsed back into NumberVO
                // objects so the three local stores can swap the old numbers for the new ones
                // under the returned contact id.
                val numListVO = Gson().fromJson<MutableList<NumberVO>>(numberList,
                    object : TypeToken<MutableList<NumberVO>>() {}.type)
                TextrApplication.app.messageDaoManager.updateContactMessages(it.id,
                    name,
                    numListVO,
                    oldNumberList,
                    tags)
                TextrApplication.app.recentManager.updateContact(it.id,
                    name,
                    numListVO,
                    oldNumberList,
                    tags)
                TextrApplication.app.recordDaoManager.updateContact(it.id,
                    name,
                    numListVO,
                    oldNumberList,
                    tags)
                it
            }

        }
    }

    fun getFirebaseConfig(): Observable<HandShakingVO> {
        // A nonzero retcode is emitted as a RequestFailedException value, not thrown. It is thrown
        // in the flatMap that follows. loggedOut is updated before either branch continues.
        return execute<HandShakingVO>(retrofitClient.apiService.getHandShakingConfig("apk").map {
            if (it.retcode != 0) {
                loggedOut = true
                RequestFailedException()
            } else {
                loggedOut = false
                it
            }
        }.flatMap {
            if (it is RequestFailedException) {
                throw it
            } else {
                Observable.just(it as BaseObjectBean<HandShakingVO>)
            }
        }.doOnNext {
            // The SIP settings are applied inside the retried chain, once for each successful
            // handshake reply.
            applySipConfig(it.result)
        }.retryWhen(RetryWithDelay(3, 3000))
        ).doAfterNext {
            // This runs after the subscriber has already received the HandShakingVO. A
            // NoticeException thrown here reaches that subscriber as a later error.
            val oldauth = manager.getHandShaking()
            // A notice is due when its msgId is newer than the saved one, or equal to it and a
            // random draw falls below repeatRate. For example, with saved and new msgId both 5 and
            // repeatRate 0.3, the notice is shown about 30% of the time.
            if ((it.newMsg.msgId > oldauth.newMsg.msgId) || (it.newMsg.msgId == oldauth.newMsg.msgId && Math.random() < it.newMsg.repeatRate)) {
                // The notice is held back only for an Owner with silent mode switched on and a
                // message type other than -1. In every other case the config is saved and the
                // notice thrown.
                if (it.role != "Owner" || !UserSettingsPrefs.isSilentModeSwitch() || it.newMsg.type == -1) {
                    manager.saveHandShaking(it)
                    throw NoticeException(it.newMsg.title, it.newMsg.content, it.newMsg.link, it.newMsg.linkType, it.newMsg.type, it.newMsg.picUrl, it.newMsg.buttonText)
                }
                // A held-back notice is saved with msgId lowered by one. For example, a new id of
                // 6 is stored as 5, so the next handshake sending 6 counts as newer again.
                it.newMsg.msgId--
            }
            manager.saveHandShaking(it)
        }
    }

    fun checkStatus(): Observable<VerificationVO> {
        // The retcode check follows the same pattern as getFirebaseConfig. Here retryWhen wraps
        // the result of execute, so its errors reach RetryWithDelay(3, 3000) too. That includes
        // ConnectionException from the network check and ApiException.
        return execute<VerificationVO>(retrofitClient.apiService.updateBaseInfo().map {
            if (it.retcode != 0) {
                RequestFailedException()
            } else {
                it
            }
        }.flatMap {
            if (it is RequestFailedException) {
                throw it
            } else {
                Observable.just(it as BaseObjectBean<VerificationVO>)
            }
        }
        ).retryWhen(RetryWithDelay(3, 3000))
    }

    fun verifyTokens(firebaseToken: String, umToken: String, gtToken: String): Observable<VerificationVO> {
        // The check and retry are the same as in checkStatus, applied to the token update.
        return execute<VerificationVO>(retrofitClient.apiService.updateToken(firebaseToken, umToken, gtToken).map {
            if (it.retcode != 0) {
                RequestFailedException()
            } else {
                it
            }
        }.flatMap {
            if (it is RequestFailedException) {
                throw it
            } else {
                Observable.just(it as BaseObjectBean<VerificationVO>)
            }
        }
        ).retryWhen(RetryWithDelay(3, 3000))
    }

    fun verifyCaptcha(captchaId: String, inputCaptcha: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.confirmCaptcha(captchaId, inputCaptcha))
    }

    fun getFreeTrialTip(): Observable<FreeTrailTipVO> {
        return execute<FreeTrailTipVO>(retrofitClient.apiService.getFreeTrialTips())
    }

    fun getCountryList(): Observable<MutableList<CountryInfo>> {
        return execute<CountryListVO>(retrofitClient.apiService.getFreeTrialCountryList()).map {
            // Each country is built with the upper-cased country code as shortName and its name
            // looked up by that code in CountryUtils.
            val countryList = mutableListOf<CountryInfo>()
            it.countryList.forEach { countryVO ->
                countryList.add(CountryInfo().apply {
                    telCode = countryVO.telCode
                    shortName = countryVO.countryCode.uppercase()
                    name = CountryUtils.findCountryByShortName(shortName).name
                })
            }
            countryList
        }
    }

    fun sendPhoneCode(verificationPhone: String, teleCode: Int): Observable<VerificationCodeVO> {
        return execute<VerificationCodeVO>(retrofitClient.apiService.getFreeTrialVerificationCode(verificationPhone, 4, teleCode))
    }

    fun rechargeWithGoogle(sku: String, orderId: String, originalJson: String, signature: String, rechargeCallpin: String): Observable<GoogleRechargeVO> {
        return execute<GoogleRechargeVO>(retrofitClient.apiService.validatePurchase(sku, orderId, originalJson, signature, rechargeCallpin))
            .map {
                // The balance is saved from the raw aftercredit before both credit fields are
                // formatted to five decimals. The saved value is therefore not the rounded one.
                updateBalance(it.aftercredit, dao.currentUser)
                it.aftercredit = FormatUtils.formatFiveDecimalsFromString(it.aftercredit)
                it.beforecredit = FormatUtils.formatFiveDecimalsFromString(it.beforecredit)
                it
            }
    }

    private fun applySipConfig(vo: HandShakingVO) {
        val account = sipSessionManager.currentSession
        // Example: with sipserver2 "a.b:5060", acc_id becomes "sip:" plus the encoded account plus
        // "@a.b", while reg_uri and the proxy keep the whole "a.b:5060".
        val domains = vo.sipserver2.split(":")
        if (domains.isNotEmpty()) {
            account.acc_id = "sip:" + SipUriEncoder.encode(vo.sipaccount2) + "@" + domains[0].trim()
        }
        account.reg_uri = "sip:" + vo.sipserver2
        account.username = vo.sipaccount2.trim()
        account.data = vo.sippasswd2
        account.realm = "*"
        account.scheme = "Digest"
        account.datatype = 0
        // "TCP" maps to 2 and "UDP" to 1. Any other value, null-free text included, maps to 0.
        account.transport = when (vo.sipTransport2) {
            "TCP" -> {
                2
            }
            "UDP" -> {
                1
            }
            else -> {
                0
            }
        }
        account.wizard = "BASIC"
        account.proxies = arrayOf("sip:${vo.sipserver2}")
        // The id is taken from the reply only while the session id is -1. The instance id is
        // generated only when rfc5626 is on and no id exists yet, so later handshakes keep the
        // first values.
        if (account.id != null && account.id == -1L) {
            account.id = vo.id.toLong() // 只初始化一次
            if (account.use_rfc5626 && FormatUtils.isEmpty(account.rfc5626_instance_id)) {
                val uid = UUID.randomUUID().toString()
                account.rfc5626_instance_id = "<urn:uuid:$uid>"
            }
        }
        sipSessionManager.saveSession(account)
    }

    private fun saveUser(user: UserVO) {
        // Copies only email, teamId, callPin, state, phone and telCode onto the saved user,
        // leaving its other fields, such as balance, unchanged. It then resets the client.
        val user1 = dao.currentUser
        user1.email = user.email
        user1.teamId = user.teamId
        user1.callPin = user.callpin
        user1.state = user.status
        user1.phone = user.phone
        user1.telCode = user.telCode
        dao.saveUser(user1)
        ApiClient.resetClient()
    }

    private fun updateBalance(balance: String, newUser: CallAccount) {
        val new_balance = balance
        // The comparison is plain string equality. For example, "1.5" against a saved "1.50"
        // counts as a change, so the user is saved and BalanceChangeEvent is posted. Equal text
        // skips both.
        val old_balance = newUser.balance
        if (old_balance != new_balance) {
            newUser.balance = BigDecimal(balance).toString()
            dao.saveUser(newUser)
            EventBus.getDefault().post(BalanceChangeEvent(false))
        }
    }

    fun getTeamMembers(phone: String): Observable<NumberTeamMemberListVO> {
        return execute<NumberTeamMemberListVO>(retrofitClient.apiService.getNumberTeamMemberList(phone))
    }

    fun getSubScriptions(date: String, nextPage: String): Observable<SubscriptionListVO> {
        return execute<SubscriptionListVO>(retrofitClient.apiService.getSubscriptionList(date, 20, nextPage))
    }

    fun getPaymentMethods(): Observable<PaymentMethodsVO> {
        return execute<PaymentMethodsVO>(retrofitClient.apiService.getPaymentMethods("apk"))
    }

    // 获取短信模板列表
    fun getSmsTemplates(): Observable<SMSTemplateListVO> {
        return execute<SMSTemplateListVO>(retrofitClient.apiService.getSmsTemplateList())
    }

    // 创建或更新短信模板
    fun createTemplate(id: String, title: String, text: String): Observable<TemplateIdVO> {
        return execute<TemplateIdVO>(retrofitClient.apiService.createOrUpdateSmsTemplate(id, title, text))
    }

    // 删除短信模板
    fun deleteByIds(ids: String): Observable<VerificationVO> {
        return execute<VerificationVO>(retrofitClient.apiService.deleteSmsTemplate(ids))
    }

    // 联系人标签管理相关接口
    fun getTagList(): Observable<TagListVO> {
        return execute<TagListVO>(retrofitClient.apiService.getTagList()).map {
            // A short "#000" color is widened to "#000000" before the tags are cached and emitted.
            for(it1 in it.list) {
                if(it1.color == "#000") {
                    it1.color = "#000000"
                }
            }
            TextrApplication.app.cacheDaoManager.saveTags(it.list)
            it
        }
    }

    fun createTag(name: String, color: String, id: String): Observable<TagIdVO> {
        return execute<TagIdVO>(retrofitClient.apiService.createOrUpdateTag(name, color, id))
    }

    fun getContact(contactId: String): Observable<ContactItem> {
        // The local contact is updated from the raw response, before execute checks its retcode.
        return execute(retrofitClient.apiService.getContactById(contactId).map {
            ContactUtils2.updateLocalContact(it.result)
            it
        })
    }

    fun getChangePlanCost(number: String, type: Int): Observable<ChangePlanCostVO> {
        return execute<ChangePlanCostVO>(retrofitClient.apiService.getChangePlanCost(number,type))
    }

    fun sendEmailCode(email: String, teleCode: Int): Observable<VerificationCodeVO> {
        return execute<VerificationCodeVO>(retrofitClient.apiService.requestToVerifyEmail(email, 4, teleCode))
    }

    // 定义泛型Selector类
    private class Selector<T>(
        private val observable: Observable<out T>
    ) : Function<Boolean, Observable<out T>> {
        /**
         * Returns the wrapped observable for either value of the flag.
         */
        fun select(isLogout: Boolean): Observable<out T> {
            return if (isLogout)
                observable
            else observable
        }
        @Throws(Exception::class)
        override fun apply(isLogout: Boolean): Observable<out T> {
            return select(isLogout)
        }
    }

    private fun <T> execute(observable: Observable<out BaseObjectBean<T>>): Observable<T> {
        // The network check runs at subscription time. When no network is reported, the callback
        // throws ConnectionException, which RxJava delivers to the subscriber as an error.
        return Observable.just(loggedOut)
            .flatMap (Selector(observable))
            .doOnSubscribe {
                    if (!NetworkStateHelper.isNetworkAvailable()) {
                        Logger.log("没有找到可用网络")
                        throw ConnectionException()
                    }
            }
            .map { result: BaseObjectBean<T> ->
                val retcode = result.retcode
                val msg = result.retmsg
                val data = result.result
                // For 300033 and 300039, the exception type depends on the payload class, and the
                // payload travels inside the exception. For example, 300039 with an SmsIdVO
                // becomes SmsLinkException. Any other payload falls back to ApiException.
                if(retcode == 300033) {
                    if(data is TaskIdVO) {
                        throw TaskCreateException(msg, retcode, data)
                    } else if(data is UpdateTaskVO) {
                        throw TaskUpdateException(msg, retcode, data)
                    } else {
                        throw ApiException(msg, retcode)
                    }
                } else if(retcode == 300039) {
                    if(data is SmsIdVO) {
                        throw SmsLinkException(msg, retcode, data)
                    } else if(data is TaskIdVO) {
                        throw TaskLinkException(msg, retcode, data)
                    } else if(data is UpdateTaskVO) {
                        throw TaskUpdateException(msg, retcode, data)
                    } else {
                        throw ApiException(msg, retcode)
                    }
                }
                // Any other nonzero code becomes ApiException with the server message. Only
                // retcode 0 lets the result through.
                if (retcode != 0) {
                    throw ApiException(msg, retcode)
                }
                result.result
            }
            .flatMap {
                Observable.just(it)
            }
    }

    fun uploadContacts(list: MutableList<ContactItem>): Observable<VerificationVO> {
        LogUtils.w(list)
        return Observable.create<String> { t ->
            val stringBuffer = StringBuffer()
            for (i in list.indices) {
                if (i != 0) {
                    stringBuffer.append(",")
                }
                val contactItem: ContactItem = list[i]
                stringBuffer.append(contactItem._id)
            }
            t.onNext(stringBuffer.toString())
        }.flatMap {
            execute<VerificationVO>(retrofitClient.apiService.deleteContact(it))
        }.map {
            // After the server deletes the contacts, the stored chat date is cleared so the next
            // getChatListLatest passes an empty date. The three local stores then drop the
            // contacts' names or entries.
            UserSettingsPrefs.setChatListByDate("")
            TextrApplication.app.messageDaoManager.clearContactNames(list as MutableList<ContactItem>)
            TextrApplication.app.recentManager.clearContactRecents(list as List<ContactItem>)
            TextrApplication.app.recordDaoManager.clearContactRecords(list as MutableList<ContactItem>)
            it
        }.doOnNext {
            // ContactReloadEvent is posted only after the local stores have been cleared, so
            // listeners reload from updated data.
            EventBus.getDefault().post(ContactReloadEvent())
        }
    }
}
