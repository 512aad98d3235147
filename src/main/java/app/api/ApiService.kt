/*
 * Declares, as a Retrofit interface, the backend calls the app makes for accounts, teams,
 * contacts, numbers, SMS, calls, tasks, billing and purchases. Retrofit turns each annotated
 * method into one HTTP request. The relative path in @GET or @POST is resolved against the base
 * URL of the Retrofit instance that creates the interface. @Query values go into the URL, @Field
 * values into a form-encoded body, and a @Part list into a multipart body. Every method returns an
 * RxJava Observable of BaseObjectBean wrapping a per-call payload type, and the request is only
 * sent once that Observable is subscribed.
 */
package app.api

import com.bribeza.bean.AreaCodeTreeVO
import com.bribeza.bean.BalanceVO
import com.bribeza.bean.BillListVO
import com.bribeza.bean.CallListVO
import com.bribeza.bean.CanSubscribeNumVO
import com.bribeza.bean.ChangePlanCostVO
import com.bribeza.bean.ChatListVO
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.CountryListVO
import com.bribeza.bean.DialogListVO
import com.bribeza.bean.FreeTrailTipVO
import com.bribeza.bean.GoogleRechargeVO
import com.bribeza.bean.HandShakingVO
import com.bribeza.bean.IdVO
import com.bribeza.bean.NumberDetailVO
import com.bribeza.bean.NumberTeamMemberListVO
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

import app.base.BaseObjectBean

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    //修改密码
    @FormUrlEncoded
    @POST("updatePassword")
    fun updatePassword(
        @Field("oldPassword") oldPassword: String,
        @Field("password") password: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    //获取成员名下的号码列表
    @GET("getNumberByTeam")
    fun getNumberByTeam(): Observable<BaseObjectBean<TeamNumberVO>>

    //获取上传的联系人列表
    @GET("getContactList")
    fun getContactList(
        @Query("pageSize") pageSize: Int,
        @Query("nextPage") nextPage: String?,
        @Query("tagId") tagId: String?,
        @Query("keyword") keyword: String?,
    ): Observable<BaseObjectBean<ContactListVO>>

    //给某一个允许呼出的号添加多个accountId
    @FormUrlEncoded
    @POST("addAccountToNumber")
    fun addAccountToNumber(
        @Field("ids") ids: String?,
        @Field("phone") phone: String?,
    ): Observable<BaseObjectBean<VerificationVO>>

    /**
     * The source parameter is non-null, so it always appears in the query string. Its value is
     * sent exactly as the caller passes it.
     */
    @GET("handShakingGetConfig")
    fun getHandShakingConfig(@Query("source") source: String): Observable<BaseObjectBean<HandShakingVO>>

    //免费试用-获取国家选择列表
    @GET("getFreeTrialCountryList")
    fun getFreeTrialCountryList(): Observable<BaseObjectBean<CountryListVO>>

    /**
     * All four fields are required strings. The reply carries only a TaskIdVO. getTaskById,
     * updateTask and getSubTaskList each identify a task by taskId together with createTime, so a
     * caller needs to keep both values.
     */
    @FormUrlEncoded
    @POST("createTask")
    fun createTask(
        @Field("campaignName") campaignName: String,
        @Field("from") from: String,
        @Field("to") to: String,
        @Field("text") text: String,
    ): Observable<BaseObjectBean<TaskIdVO>>

    /**
     * count and freeTrial are Ints and are sent as decimal text in the form body. Every field is
     * non-null, so each one is always present. Callers must pass a string for code, type and
     * areaName even when those values do not apply.
     */
    @FormUrlEncoded
    @POST("subNumber")
    fun subNumber(
        @Field("number") number: String,
        @Field("telCode") telCode: String,
        @Field("planId") planId: String,
        @Field("code") code: String,
        @Field("type") type: String,
        @Field("areaName") areaName: String,
        @Field("count") count: Int,
        @Field("freeTrial") freeTrial: Int,
    ): Observable<BaseObjectBean<VerificationVO>>

    /**
     * Reads the setting that setShareContact writes. It takes no parameters.
     */
    @GET("getShareContact")
    fun getShareContact(): Observable<BaseObjectBean<ShareContactVO>>

    /**
     * The months value goes into the URL as an integer. getChatListByDate fetches the same
     * ChatListVO type but filters by a since value instead.
     */
    @GET("getChatList")
    fun getChatList(@Query("months") months: Int): Observable<BaseObjectBean<ChatListVO>>

    /**
     * ids is a single string, so any list is joined by the caller. When ids or createTime is null,
     * that key is dropped from the URL.
     */
    @GET("getTaskListByIds")
    fun getTaskListByIds(
        @Query("ids") ids: String?,
        @Query("createTime") createTime: String?,
    ): Observable<BaseObjectBean<TaskListVO2>>

    @GET("getTagList")
    fun getTagList(): Observable<BaseObjectBean<TagListVO>>

    /**
     * The whole address book is carried as one form value, addressBooks, in the request body.
     * telCode is sent with it on every upload.
     */
    @FormUrlEncoded
    @POST("uploadAddressBook")
    fun uploadAddressBook(
        @Field("addressBooks") addressBooks: String,
        @Field("telCode") telCode: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    /**
     * checkRates, qRatesApp and answerRates all return QRatesVO. qRatesApp sends the same three
     * fields as this call plus tariffId, while answerRates sends only destNum and telCode.
     */
    @FormUrlEncoded
    @POST("checkRates")
    fun checkRates(
        @Field("destNum") destNum: String,
        @Field("callerNumber") callerNumber: String,
        @Field("telCode") telCode: String,
    ): Observable<BaseObjectBean<QRatesVO>>

    /**
     * Posts to the same sendSms path as sendSmsText. Here the attachments travel as multipart
     * parts, and from, to, type and smsId go in the URL query instead of the body. Because there
     * is no text parameter, this variant sends attachments without message text.
     */
    @Multipart
    @POST("sendSms")
    fun sendSmsWithAttachments(
        @Part parts: List<MultipartBody.Part>,
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("type") type: String,
        @Query("smsId") smsId: String,
    ): Observable<BaseObjectBean<SmsIdVO>>

    /**
     * Uses the same field names as validateCodeForEmail. The two calls differ only in their
     * endpoint path.
     */
    @FormUrlEncoded
    @POST("validateCode")
    fun validateCode(
        @Field("verifyId") verifyId: String,
        @Field("activationCode") activationCode: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    //更新账户基绘信息
    @GET("updateBaseInfo")
    fun updateBaseInfo(): Observable<BaseObjectBean<VerificationVO>>

    /**
     * Several ids are passed as one string. deleteContact, deleteSmsTemplate and
     * addAccountToNumber follow the same single-string ids pattern.
     */
    @FormUrlEncoded
    @POST("deleteTeamMember")
    fun deleteTeamMember(
        @Field("ids") ids: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    //邮箱登录-校验验证码
    @FormUrlEncoded
    @POST("validateCodeForEmail")
    fun validateCodeForEmail(
        @Field("verifyId") verifyId: String,
        @Field("activationCode") activationCode: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    /**
     * Sends one country code and receives an AreaCodeTreeVO.
     */
    @GET("getAreaCode")
    fun getAreaCode(@Query("countryCode") countryCode: String): Observable<BaseObjectBean<AreaCodeTreeVO>>

    /**
     * Both code and type are required query values. The same pair of names is also sent by
     * getNumberListByAreaCode.
     */
    @GET("getPlanList")
    fun getPlanList(
        @Query("code") code: String,
        @Query("type") type: String,
    ): Observable<BaseObjectBean<PlanListVO>>

    /**
     * Takes no parameters and returns the full template list. It has no paging, unlike the list
     * calls that take pageSize and nextPage.
     */
    @GET("getSmsTemplateList")
    fun getSmsTemplateList(): Observable<BaseObjectBean<SMSTemplateListVO>>

    /**
     * Paged call. ym is required, and a null nextPage is left out of the URL, which is how a
     * request without a cursor is sent. getSmsList uses the same ym, pageSize and nextPage shape.
     */
    @GET("getCallList")
    fun getCallList(
        @Query("ym") ym: String,
        @Query("pageSize") pageSize: Int,
        @Query("nextPage") nextPage: String?,
    ): Observable<BaseObjectBean<CallListVO>>

    /**
     * Takes no arguments and returns a BalanceVO.
     */
    @GET("getBalance")
    fun getBalance(): Observable<BaseObjectBean<BalanceVO>>

    //免费试用-获取提示文字
    @GET("getFreeTrialTips")
    fun getFreeTrialTips(): Observable<BaseObjectBean<FreeTrailTipVO>>

    /**
     * The Kotlin name omits the suffix, but the request goes to the getPaymentMethodsV2 path.
     */
    @GET("getPaymentMethodsV2")
    fun getPaymentMethods(@Query("source") source: String)
            : Observable<BaseObjectBean<PaymentMethodsVO>>

    //退出登录
    @GET("logout")
    fun logout(): Observable<BaseObjectBean<VerificationVO>>

    /**
     * Form-encoded variant of sendSms that carries text as a body field and has no attachment
     * parts. All five fields are non-null, so each is always sent.
     */
    @FormUrlEncoded
    @POST("sendSms")
    fun sendSmsText(
        @Field("from") from: String,
        @Field("to") to: String,
        @Field("text") text: String,
        @Field("type") type: String,
        @Field("smsId") smsId: String,
    ): Observable<BaseObjectBean<SmsIdVO>>

    //离开团队
    @GET("leaveTeam")
    fun leaveTeam(): Observable<BaseObjectBean<TeamData>>

    /**
     * The crash report is sent as a single form field named content.
     */
    @FormUrlEncoded
    @POST("addCrashReport")
    fun addCrashReport(
        @Field("content") content: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    /**
     * One call both creates and updates a template. Because id is non-null, it is always sent, so
     * a caller creating a template still has to pass some string for it.
     */
    @FormUrlEncoded
    @POST("createOrUpdateSmsTemplate")
    fun createOrUpdateSmsTemplate(
        @Field("id") id: String,
        @Field("title") title: String,
        @Field("text") text: String,
    ): Observable<BaseObjectBean<TemplateIdVO>>


    /**
     * The wire names differ from the Kotlin names: from fills destNum and to fills callNum. The
     * payload type is Void, so the reply envelope carries no typed data.
     */
    @FormUrlEncoded
    @POST("cancelCalling")
    fun cancelCalling(
        @Field("destNum") from: String,
        @Field("callNum") to: String,
        @Field("callId") callId: String,
    ): Observable<BaseObjectBean<Void>>

    /**
     * All email addresses travel in one emails field, so any joining is done by the caller.
     */
    @FormUrlEncoded
    @POST("addTeamMemberBatch")
    fun addTeamMemberBatch(
        @Field("emails") emails: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    /**
     * Fetches a single contact by id and returns it as a ContactItem.
     */
    @GET("getContactById")
    fun getContactById(
        @Query("id") id: String,
    ): Observable<BaseObjectBean<ContactItem>>

    /**
     * Both taskId and createTime are required here. In getSubTaskList, by contrast, taskId may be
     * null.
     */
    @GET("getTaskById")
    fun getTaskById(
        @Query("taskId") taskId: String,
        @Query("createTime") createTime: String,
    ): Observable<BaseObjectBean<TaskOneVO>>

    /**
     * All three tokens are non-null, so each request sends every field. The caller must supply a
     * string even for a token it does not have.
     */
    @FormUrlEncoded
    @POST("updateToken")
    fun updateToken(
        @Field("firebaseToken") firebaseToken: String,
        @Field("umToken") umToken: String,
        @Field("gtToken") gtToken: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    /**
     * Sends the same fields as checkRates plus tariffId, and returns the same QRatesVO.
     */
    @FormUrlEncoded
    @POST("qRatesApp")
    fun qRatesApp(
        @Field("destNum") destNum: String,
        @Field("callerNumber") callerNumber: String,
        @Field("telCode") telCode: String,
        @Field("tariffId") tariffId: String,
    ): Observable<BaseObjectBean<QRatesVO>>

    //获取团队列表
    @GET("getTeamList")
    fun getTeamList(): Observable<BaseObjectBean<TeamListVO>>

    //删除联系人
    @FormUrlEncoded
    @POST("deleteContact")
    fun deleteContact(
        @Field("ids") ids: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    //验证验证码
    @FormUrlEncoded
    @POST("confirmCaptcha")
    fun confirmCaptcha(
        @Field("captchaId") captchaId: String,
        @Field("inputCaptcha") inputCaptcha: String,
    ):
            Observable<BaseObjectBean<VerificationVO>>

    //允许共享联系人
    @FormUrlEncoded
    @POST("setShareContact")
    fun setShareContact(
        @Field("shareContact") shareContact: Int,
    ):
            Observable<BaseObjectBean<VerificationVO>>

    /**
     * status is sent as an integer. The task is addressed by the same taskId and createTime pair
     * that getTaskById uses.
     */
    @FormUrlEncoded
    @POST("updateTask")
    fun updateTask(
        @Field("taskId") taskId: String,
        @Field("createTime") createTime: String,
        @Field("status") status: Int,
    ):
            Observable<BaseObjectBean<UpdateTaskVO>>

    //登录
    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("email") email: String,
        @Field("password") password: String,
    ):
            Observable<BaseObjectBean<UserVO>>

    /**
     * Returns ContactListVO, the same type as getContactList, so one list model serves both team
     * members and contacts. Paging works the same way: a null nextPage is omitted.
     */
    @GET("getTeamMemberList")
    fun getTeamMemberList(
        @Query("pageSize") pageSize: Int,
        @Query("nextPage") nextPage: String?,
    ): Observable<BaseObjectBean<ContactListVO>>

    /**
     * Forwards a store purchase's productId, transactionId, receipt and signature, plus
     * rechargeCallpin, as form fields. The result comes back as a GoogleRechargeVO.
     */
    @FormUrlEncoded
    @POST("validatePurchase")
    fun validatePurchase(
        @Field("productId") productId: String,
        @Field("transactionId") transactionId: String,
        @Field("receipt") receipt: String,
        @Field("signature") signature: String,
        @Field("rechargeCallpin") rechargeCallpin: String,
    ):
            Observable<BaseObjectBean<GoogleRechargeVO>>

    //create team
    @Multipart
    @POST("createOrUpdateTeam")
    fun createOrUpdateTeamParts(
        @Part parts: List<MultipartBody.Part>,
        @Query("name") name: String,
        @Query("id") id: String,
    ): Observable<BaseObjectBean<TeamInfo>>


    /**
     * Unlike getCallList, ym is nullable here. When it is null, the month filter is dropped from
     * the URL.
     */
    @GET("getBillList")
    fun getBillList(
        @Query("ym") ym: String?,
        @Query("pageSize") pageSize: Int,
        @Query("nextPage") nextPage: String?,
    ): Observable<BaseObjectBean<BillListVO>>


    /**
     * The verification phone goes in the body, and type is sent as an integer. The reply is a full
     * UserVO rather than a VerificationVO.
     */
    @FormUrlEncoded
    @POST("setPhoneForAccount")
    fun setPhoneForAccount(
        @Field("verificationPhone") verificationPhone: String,
        @Field("type") type: Int,
    ): Observable<BaseObjectBean<UserVO>>

    //answerRates
    @FormUrlEncoded
    @POST("answerRates")
    fun answerRates(
        @Field("destNum") destNum: String,
        @Field("telCode") telCode: String,
    ): Observable<BaseObjectBean<QRatesVO>>

    //getNumberListByAccount
    @GET("getNumberListByAccount")
    fun getNumberListByAccount(): Observable<BaseObjectBean<SelectAccountPhoneVO>>

    /**
     * Creates or updates a tag through one call. id is non-null, so it is sent even for a new tag.
     */
    @FormUrlEncoded
    @POST("createOrUpdateTag")
    fun createOrUpdateTag(
        @Field("name") name: String,
        @Field("color") color: String,
        @Field("id") id: String,
    ): Observable<BaseObjectBean<TagIdVO>>


    /**
     * Takes only an email address and returns a UserVO.
     */
    @FormUrlEncoded
    @POST("createAccountByEmail")
    fun createAccountByEmail(
        @Field("email") email: String,
    ): Observable<BaseObjectBean<UserVO>>

    /**
     * tags is the only nullable field, so it is the only one that can be left out of the body.
     * numberList is a single string, so several numbers must be packed into it by the caller.
     */
    @FormUrlEncoded
    @POST("createOrUpdateContact")
    fun createOrUpdateContact(
        @Field("id") id: String,
        @Field("name") name: String,
        @Field("company") company: String,
        @Field("email") email: String,
        @Field("numberList") numberList: String,
        @Field("tags") tags: String?,
        @Field("notes") notes: String,
        @Field("role") role: String,
    ): Observable<BaseObjectBean<IdVO>>


    /**
     * A null since value removes the parameter from the URL.
     */
    @GET("getChatListByDate")
    fun getChatListByDate(
        @Query("since") since: String?,
    ): Observable<BaseObjectBean<ChatListVO>>

    /**
     * Returns a TeamData, the same type that leaveTeam returns.
     */
    @GET("getTeamById")
    fun getTeamById(
        @Query("id") id: String,
    ): Observable<BaseObjectBean<TeamData>>

    /**
     * The Kotlin parameter id is sent under the field name teamId.
     */
    @FormUrlEncoded
    @POST("changeTeam")
    fun changeTeam(@Field("teamId") id: String) : Observable<BaseObjectBean<TeamVO>>

    /**
     * A null phone drops the only query parameter, so the request then carries no filter.
     */
    @GET("getNumberTeamMemberList")
    fun getNumberTeamMemberList(
        @Query("phone") phone: String?,
    ): Observable<BaseObjectBean<NumberTeamMemberListVO>>

    //getSubscriptionList
    @GET("getSubscriptionList")
    fun getSubscriptionList(
        @Query("ym") ym: String?,
        @Query("pageSize") pageSize: Int,
        @Query("nextPage") nextPage: String?,
    ): Observable<BaseObjectBean<SubscriptionListVO>>

    /**
     * Sends the from number and a code as form fields.
     */
    @FormUrlEncoded
    @POST("cancelLimitSmsTip")
    fun cancelLimitSmsTip(
        @Field("from") from: String,
        @Field("code") code: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    //getTaskList
    @GET("getTaskList")
    fun getTaskList(
        @Query("pageSize") pageSize: Int,
        @Query("ym") ym: String,
        @Query("nextPage") nextPage: String?,
    ): Observable<BaseObjectBean<TaskListVO>>

    //createOrUpdateTeam
    @FormUrlEncoded
    @POST("createOrUpdateTeam")
    fun createOrUpdateTeamForm(
        @Field("name") name: String,
        @Field("id") id: String,
    ): Observable<BaseObjectBean<TeamInfo>>

    /**
     * accountId may be null, and then it is not sent at all. phone is always required.
     */
    @FormUrlEncoded
    @POST("deleteNumberMember")
    fun deleteNumberMember(
        @Field("accountId") accountId: String?,
        @Field("phone") phone: String,
    ): Observable<BaseObjectBean<VerificationVO>>


    //requestToVerifyEmail
    @FormUrlEncoded
    @POST("requestToVerifyEmail")
    fun requestToVerifyEmail(
        @Field("email") email: String,
        @Field("codeLength") verifyId: Int,
        @Field("type") type: Int,
    ): Observable<BaseObjectBean<VerificationCodeVO>>


    /**
     * The Kotlin names do not match the wire: from fills number and to fills count as an integer.
     * getChangePlanCost queries the price under the same number and count names.
     */
    @FormUrlEncoded
    @POST("changePlan")
    fun changePlan(
        @Field("number") from: String,
        @Field("count") to: Int,
    ): Observable<BaseObjectBean<VerificationVO>>

    /**
     * Both from and to are required query values, and the result comes back as a RateVO.
     */
    @GET("getTaskRate")
    fun getTaskRate(
        @Query("from") from: String,
        @Query("to") to: String,
    ): Observable<BaseObjectBean<RateVO>>

    /**
     * Either number may be null and is then omitted. ym and pageSize are always sent, and a null
     * nextPage is dropped, as in the other paged calls.
     */
    @GET("getDialogList")
    fun getDialogList(
        @Query("ownFullNumber") ownFullNumber: String?,
        @Query("otherFullNumber") otherFullNumber: String?,
        @Query("pageSize") pageSize: Int,
        @Query("ym") ym: String,
        @Query("nextPage") nextPage: String?,
    ): Observable<BaseObjectBean<DialogListVO>>

    //getSubTaskList
    @GET("getSubTaskList")
    fun getSubTaskList(
        @Query("status") status: String,
        @Query("taskId") taskId: String?,
        @Query("createTime") createTime: String,
        @Query("pageSize") pageSize: Int,
        @Query("nextPage") nextPage: String?,
    ): Observable<BaseObjectBean<SubTaskListVO>>

    /**
     * The server receives a url pointing at the audio, not the audio bytes, together with the
     * language.
     */
    @FormUrlEncoded
    @POST("speechToText")
    fun speechToText(
        @Field("url") url: String,
        @Field("language") language: String,
    ): Observable<BaseObjectBean<SpeechToTextVO>>

    //getFreeTrialVerificationCode
    @FormUrlEncoded
    @POST("getFreeTrialVerificationCode")
    fun getFreeTrialVerificationCode(
        @Field("verificationPhone") from: String,
        @Field("codeLength") to: Int,
        @Field("type") type: Int,
    ): Observable<BaseObjectBean<VerificationCodeVO>>

    //getNumberDetail
    @GET("getNumberDetail")
    fun getNumberDetail(
        @Query("phone") phone: String,
    ): Observable<BaseObjectBean<NumberDetailVO>>

    //获取升级费用
    @GET("getChangePlanCost")
    fun getChangePlanCost(
        @Query("number") phone: String?,
        @Query("count") counts: Int,
    ): Observable<BaseObjectBean<ChangePlanCostVO>>

    /**
     * Template ids are sent as one string, like the other delete calls.
     */
    @FormUrlEncoded
    @POST("deleteSmsTemplate")
    fun deleteSmsTemplate(
        @Field("ids") ids: String,
    ): Observable<BaseObjectBean<VerificationVO>>

    //设置密码
    @FormUrlEncoded
    @POST("setPassword")
    fun setPassword(@Field("password") password: String): Observable<BaseObjectBean<VerificationVO>>

    /**
     * Paged call with a required month value. A null nextPage is left out of the URL.
     */
    @GET("getSmsList")
    fun getSmsList(
        @Query("ym") ym: String,
        @Query("pageSize") pageSize: Int,
        @Query("nextPage") nextPage: String?,
    ): Observable<BaseObjectBean<SmsListVO>>

    //unSubNumber
    @FormUrlEncoded
    @POST("unSubNumber")
    fun unSubNumber( @Field("number") number: String): Observable<BaseObjectBean<VerificationVO>>

    //create team --- files
    @Multipart
    @POST("createOrUpdateTeam")
    fun createOrUpdateTeamFiles(
        @Part parts: List<MultipartBody.Part>,
        @Query("name") name: String,
        @Query("id") id: String,
    ): Observable<BaseObjectBean<TeamInfo>>

    /**
     * Sends a single productId query parameter. The reply is only a VerificationVO.
     */
    @GET("ifAllowPurchase")
    fun ifAllowPurchase( @Query("productId") productId: String): Observable<BaseObjectBean<VerificationVO>>

    //获取根据区号获取可以被订阅的电话号码
    @GET("getNumberListByAreaCode")
    fun getNumberListByAreaCode(
        @Query("areaCode") areaCode: String,
        @Query("type") type: String,
        @Query("code") code: String,
        @Query("freeTrial") freeTrial: Int
    ): Observable<BaseObjectBean<CanSubscribeNumVO>>

}
