/*
 * Runs outgoing SIP calls on pjsua2. makeCall first has AudioRouteController apply audio state,
 * then rebuilds the Endpoint (library, transport, codec priorities) and the Account from the
 * current profile, and places a CallVO to the dialed number at the handshake's sipserver2 host.
 * CallVO state changes are rebroadcast locally as CALL_CHANGED intents, and media activation wires
 * the capture and playback devices to the call audio. Recording, hangUp, hold and DTMF all act on
 * the single currentCall, and resetResources tears down the call, the account and the audio state.
 */
package app.sip

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bribeza.bean.CallVO
import app.account.SipAccount as SipProfile
import com.bribeza.init.TextrApplication
import com.bribeza.utils.AppConfig
import com.bribeza.utils.ImageCompressUtils
import com.bribeza.utils.FormatUtils as StringUtils
import java.io.File
import app.log.Logger
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AudioMedia
import org.pjsip.pjsua2.AudioMediaRecorder
import org.pjsip.pjsua2.AuthCredInfo
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.Endpoint
import org.pjsip.pjsua2.EpConfig
import org.pjsip.pjsua2.TransportConfig
import org.pjsip.pjsua2.pj_qos_type
import org.pjsip.pjsua2.pjsip_status_code
import org.pjsip.pjsua2.pjsip_transport_type_e
import org.pjsip.pjsua2.pjsua_call_flag
import org.pjsip.pjsua2.pjsua_call_media_status

/**
 * SIP 通话管理器
 *
 * 专门处理：Endpoint 创建、Account 创建、通话操作、录音、音频控制
 */
class SipCallManager {

    /**
     * Recreated on every setupSip; any previous endpoint is deleted first.
     */
    private var endpoint: Endpoint? = null
    private var account: Account? = null
    /**
     * Set only after makeCall succeeds and cleared by resetResources; hangUp, hold, DTMF and
     * recording all read it.
     */
    private var currentCall: CallVO? = null
    private var libLoaded = false
    /**
     * Id of the last created transport; createAccount binds the account to it, so createEndpoint
     * must run first.
     */
    private var transportId = -1

    // ── 录音 ─────────────────────────────────────────────────────────

    private var callRecorder: AudioMediaRecorder? = null

    // ── 音频控制器 ────────────────────────────────────────────────────

    /**
     * 音频路由控制器
     */
    private val audioController = AudioRouteController()

    // ── 加载 native 库 ────────────────────────────────────────────────

    fun loadNativeLibrary() {
        // libLoaded makes the library load once; a failed load is only logged and leaves libLoaded
        // false, so a later call tries again.
        if (libLoaded) return
        try {
            System.loadLibrary("pjsua2")
            Logger.info("has loaded Library Sip PjSua2")
            libLoaded = true
        } catch (e: UnsatisfiedLinkError) {
            Logger.exception(e)
        }
    }

    // ── 创建 Endpoint ────────────────────────────────────────────────

    private fun createEndpoint(sipProfile: SipProfile): Boolean {
        // Deleting the old endpoint before creating a new one means each call setup restarts the
        // library.
        if (endpoint != null) {
            endpoint!!.delete()
            endpoint = null
        }
        endpoint = Endpoint()
        try {
            endpoint!!.libCreate()
        } catch (e: Exception) {
            Logger.error("Sip PjSua2 create endPoint failed! errMsg : " + e.message)
            return false
        }

        val epConfig = EpConfig()
        val transportConfig = TransportConfig()

        // Appends the library's full version string to the user agent.
        epConfig.uaConfig.userAgent = "PingMe Android " + endpoint?.libVersion()?.full

        epConfig.medConfig.hasIoqueue = true
        // Media clock and sound device both run at 16000 Hz with 20 ms frames, a 256 ms echo tail
        // and two media threads.
        epConfig.medConfig.clockRate = 16000L
        epConfig.medConfig.sndClockRate = 16000L
        epConfig.medConfig.quality = 6L
        epConfig.medConfig.ptime = 20L
        epConfig.medConfig.audioFramePtime = 20L
        epConfig.medConfig.ecOptions = 1L
        epConfig.medConfig.ecTailLen = 256L
        epConfig.medConfig.threadCnt = 2L

        try {
            endpoint?.libInit(epConfig)

            // The same fixed local port 7008 and voice QoS apply to whichever transport type is
            // created below.
            transportConfig.port = 7008L
            transportConfig.qosType = pj_qos_type.PJ_QOS_TYPE_VOICE

            // Profile transport 2 gives TCP, 0 or 1 give UDP, and any other value gives TLS.
            transportId = when (sipProfile.transport) {
                2 -> {
                    Logger.debug("Sip PjSua2 try to create transport tcp")
                    endpoint?.transportCreate(
                        pjsip_transport_type_e.PJSIP_TRANSPORT_TCP,
                        transportConfig
                    ) ?: -1
                }
                1, 0 -> {
                    Logger.debug("Sip PjSua2 try to create transport udp")
                    endpoint?.transportCreate(
                        pjsip_transport_type_e.PJSIP_TRANSPORT_UDP,
                        transportConfig
                    ) ?: -1
                }
                else -> {
                    Logger.debug("Sip PjSua2 try to create transport tls")
                    endpoint?.transportCreate(
                        pjsip_transport_type_e.PJSIP_TRANSPORT_TLS,
                        transportConfig
                    ) ?: -1
                }
            }

            Logger.debug("Sip PjSua2 transport created : $transportId")

            // 编解码优先级设置
            when (AppConfig.getCodecType()) {
                "A" -> endpoint?.codecSetPriority("speex/8000/1", 100.toShort())
                "W" -> endpoint?.codecSetPriority("speex/8000/1", 0.toShort())
            }
            // Priority 0 removes a codec from negotiation, so 32 and 16 kHz speex, iLBC and G722
            // are never offered, and PCMU (80) ranks above PCMA (50). Codec type "A" puts 8 kHz
            // speex at 100, ahead of both; "W" disables it; any other type leaves its default
            // priority.
            endpoint?.codecSetPriority("speex/32000/1", 0.toShort())
            endpoint?.codecSetPriority("speex/16000/1", 0.toShort())
            endpoint?.codecSetPriority("PCMU", 80.toShort())  // G711 µ-law
            endpoint?.codecSetPriority("PCMA", 50.toShort())  // G711 a-law
            endpoint?.codecSetPriority("iLBC", 0.toShort())
            endpoint?.codecSetPriority("G722", 0.toShort())

            // 开始 Endpoint
            endpoint?.libStart()
        } catch (e: Exception) {
            // Any failure in init, transport or codec setup returns false, and the endpoint object
            // stays in the field until the next createEndpoint deletes it.
            Logger.error("Sip PjSua2 start endPoint failed! errMsg : " + e.message)
            return false
        }

        return true
    }

    // ── 创建 Account ─────────────────────────────────────────────────

    private fun createAccount(sipProfile: SipProfile): Boolean {
        // Deleting any previous account first means the manager holds at most one account.
        if (account != null) {
            account!!.delete()
            account = null
        }

        val acfg = AccountConfig()

        acfg.sipConfig.transportId = transportId
        acfg.idUri = sipProfile.acc_id

        // Arguments follow AuthCredInfo's order: scheme, realm, user name, data type, then the
        // credential data.
        val cred = AuthCredInfo(
            sipProfile.scheme,
            sipProfile.realm,
            sipProfile.username,
            sipProfile.datatype,
            sipProfile.data
        )
        acfg.sipConfig.authCreds.add(cred)

        acfg.natConfig.iceEnabled = false

        account = Account()
        try {
            account!!.create(acfg)
        } catch (e: Exception) {
            Logger.error("Sip PjSua2 create account failed! errMsg : " + e.message)
            // Clearing account on failure makes makeCall see null and stop before dialing.
            account = null
            return false
        }

        return true
    }

    // ── 配置音频 + SIP ────────────────────────────────────────────────

    private fun setupSip(): Int {
        // Audio is applied before any SIP setup, and a nonzero status aborts. With no current
        // profile, it returns 0 and leaves endpoint and account as they were.
        val status = audioController.applyConfig()
        if (status != 0) return status

        val sipProfile = TextrApplication.getInstance().sipSessionManager.getCurrentProfile() ?: return 0
        createEndpoint(sipProfile)
        createAccount(sipProfile)

        return 0
    }

    // ── 通话操作 ──────────────────────────────────────────────────────

    fun setSpeakerOn(on: Boolean) {
        audioController.setSpeakerphone(on)
    }

    fun setMicMuted(muted: Boolean) {
        audioController.setMicMute(muted)
    }

    // ── 拨打电话 ──────────────────────────────────────────────────────

    fun makeCall(callUri: String): Int {
        // Returns the setup status if audio could not be applied, 0 if there is no account or
        // dialing throws, and 1 once the call is placed and stored.
        val status = setupSip()
        if (status != 0) return status

        if (account == null) {
            Logger.error("Sip PjSua2 call -> $callUri but mCallAccount is null")
            return 0
        }

        val textrApplication = TextrApplication.getInstance()
        // Example: callUri 1001 with sipserver2 value S gives sip:1001@S.
        val tempUri = "sip:" + callUri + "@" + textrApplication.cacheDaoManager.getHandShaking().sipserver2

        Logger.debug("Sip PjSua2 call -> $tempUri")

        val call = CallVO(object : CallVO.OnCallChanged {
            override fun onCallStateChanged(state: Int) {
                Logger.debug("Sip PjSua2 onCallStateChanged: $state")
                // State 6 also dumps call statistics; every state is forwarded through
                // sendCallState.
                if (state == 6) {
                    currentCall?.dump(true, "")
                }
                sendCallState(state)
            }

            // Each media activation boosts the outgoing level by 4.0, sends microphone capture
            // into the call and plays the call audio on the playback device.
            override fun onCallMediaStateChanged(audioMedia: AudioMedia) {
                Logger.debug("onCallMediaStateChanged state:${currentCall?.callState}")
                audioMedia.adjustTxLevel(4.0f)
                endpoint?.audDevManager()?.captureDevMedia?.startTransmit(audioMedia)
                audioMedia.startTransmit(endpoint?.audDevManager()?.playbackDevMedia)
            }
        }, account!!, -1)

        val prm = CallOpParam(true)

        try {
            call.makeCall(tempUri, prm)
            prm.delete()
            Logger.debug("Sip PjSua2 make call success")
        } catch (e: Exception) {
            Logger.error("Sip PjSua2 make call failed! errMsg : " + e.message)
            // The failed call object is deleted, and currentCall keeps its previous value.
            call.delete()
            return 0
        }

        currentCall = call
        return 1
    }

    /**
     * 发送通话状态广播
     */
    private fun sendCallState(state: Int) {
        // Sent through LocalBroadcastManager, so only receivers in this app process get the state.
        val intent = Intent()
        intent.action = "com.bribeza.service.CALL_CHANGED"
        val bundle = Bundle()
        bundle.putInt("com.bribeza.service.CALL_CHANGED_STATE", state)
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(TextrApplication.getInstance()).sendBroadcast(intent)
    }

    // ── 挂断 ─────────────────────────────────────────────────────────

    fun hangUp() {
        // Recording stops before the call is hung up with a decline status; if anything throws,
        // including a missing call, state 6 is broadcast so listeners still get it.
        Logger.debug("Sip PjSua2 try to hangUp")
        val prm = CallOpParam()
        prm.statusCode = pjsip_status_code.PJSIP_SC_DECLINE
        try {
            stopRecording()
            currentCall!!.hangup(prm)
        } catch (e: Exception) {
            Logger.exception(e)
            sendCallState(6)
        }
    }

    fun sendDtmf(signal: String) {
        Logger.debug("Sip PjSua2 sendSignal $signal")
        currentCall?.dialDtmf(signal)
    }

    /**
     * Toggles hold. If media is on local hold or absent, it re-invites with the UNHOLD flag and
     * returns false; otherwise it puts the call on hold and returns true. With no call, it returns
     * false and does nothing.
     */
    fun holdOn(): Boolean {
        Logger.debug("Sip PjSua2 try to holdOn")
        currentCall ?: return false

        val callMediaState = currentCall?.getCallMediaState()
        val prm = CallOpParam(true)

        return if (callMediaState == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD
            || callMediaState == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE
        ) {
            prm.opt.setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue().toLong())
            Logger.debug("Sip PjSua2 try to reinvite")
            currentCall?.reinvite(prm)
            false
        } else {
            Logger.debug("Sip PjSua2 try to setHold")
            currentCall?.setHold(prm)
            true
        }
    }

    /**
     * Always detaches the recorder from microphone capture, detaches it from the call audio only
     * when callState is 5, then deletes it; does nothing without a recorder.
     */
    fun stopRecording() {
        callRecorder?.let {
            endpoint?.audDevManager()?.captureDevMedia?.stopTransmit(it)
            if (currentCall?.callState == 5) {
                currentCall?.getAudioMedia(-1)?.stopTransmit(it)
            }
            it.delete()
            callRecorder = null
        }
    }

    /**
     * 开始录音
     *
     * @param fromTel     主叫号码
     * @param fromNum     主叫编号
     * @param toTel       被叫号码
     * @param toNum       被叫编号
     * @param isAnswer    随录音记录保存的通话标志
     * @param callerName  主叫姓名
     * @param tagColor    标签颜色
     * @param tagName     标签名称
     * @param myName      本机名称
     * @param contactId   联系人 ID
     * @return 录音文件路径，失败时为空字符串
     */
    fun startRecording(
        fromTel: String,
        fromNum: String,
        toTel: String,
        toNum: String,
        isAnswer: Boolean,
        callerName: String,
        tagColor: String,
        tagName: String,
        myName: String,
        contactId: String
    ): String {
        // The file name is the current time formatted by formatFileTimestamp plus .wav, in a
        // record folder under externalImageDir; if the path can't be built, it logs and returns at
        // once.
        var tempRecordFileName = ""
        try {
            val recordDir = ImageCompressUtils.externalImageDir
            val subDir = File(recordDir, "record")
            if (!subDir.exists()) {
                subDir.mkdir()
            }
            val file = File(subDir, StringUtils.formatFileTimestamp(System.currentTimeMillis()) + ".wav")
            tempRecordFileName = file.path
        } catch (e: Exception) {
            Logger.exception(e)
            return ""
        }

        try {
            Logger.debug("record name: $tempRecordFileName")
            // Microphone and call audio both feed one recorder, so both sides land in one file;
            // the database row is inserted only after the recorder is attached, and any failure
            // returns without a row.
            callRecorder = AudioMediaRecorder()
            callRecorder!!.createRecorder(tempRecordFileName)
            endpoint?.audDevManager()?.captureDevMedia?.startTransmit(callRecorder)
            currentCall?.getAudioMedia(-1)?.startTransmit(callRecorder)
            TextrApplication.getInstance().recordDaoManager.insertRecord(
                tempRecordFileName,
                fromTel,
                fromNum,
                toTel,
                toNum,
                isAnswer,
                "",
                callerName,
                tagColor,
                tagName,
                myName,
                contactId
            )
        } catch (e: Exception) {
            Logger.exception(e)
            return ""
        }

        return tempRecordFileName
    }

    // ── 重置资源 ─────────────────────────────────────────────────────

    fun resetResources() {
        // The recorder is stopped before the call is deleted because stopRecording still reads
        // currentCall. The finally block clears the audio flags and restores the saved audio even
        // if a delete throws, while endpoint is kept until the next setupSip replaces it.
        Logger.debug("Sip PjSua2 try to reset resource")
        try {
            if (callRecorder != null) {
                stopRecording()
            }

            if (currentCall != null) {
                currentCall?.delete()
            }
            currentCall = null

            if (account != null) {
                account?.delete()
            }
            account = null
        } catch (e: Exception) {
            Logger.exception(e)
        } finally {
            audioController.resetFlags()
            audioController.releaseAudio()
        }
    }
}
