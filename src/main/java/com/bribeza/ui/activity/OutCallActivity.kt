/*
 * Shows one outgoing call screen and hands the call work to OutCallPresenter, which gets every
 * value from the launch bundle; the activity only renders state and forwards clicks. The companion
 * startCall decides how a new call reaches the user: a broadcast to a call screen already on top,
 * a notification, or a direct activity start. After the first resume, a delayed frame callback
 * starts the call system and fetches rates. showAnswerRates can then tap start automatically, and
 * the end of the start animation places the call. Opening the keypad shrinks the avatar and
 * cross-fades the menu with the keypad, with KeypadAnimationListener handling visibility.
 */
package com.bribeza.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bribeza.R
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.OutCallPresenter
import com.bribeza.utils.AudioSensorBinder
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.NotificationHelper
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.BreatheView
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentGridLayoutManager

import app.log.Logger

import adapter.KeyPadAdapter

import adapters.EmptyAnimatorListener

import app.view.CallView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class OutCallActivity : BaseMvpActivity<OutCallPresenter>(), CallView {


    /**
     * Number text set by showCallerAvatar; KeypadAnimationListener writes it back to the number
     * line when the keypad closes.
     */
    private var spannableNumber: SpannableString? = null

    /**
     * Caller description built when state 5 arrives and passed to the foreground notice on pause;
     * it stays empty until then.
     */
    private var callInfo = ""
    /**
     * Keys typed on the keypad, appended in press order. KeypadAnimationListener shows it in place
     * of the number when the keypad opens.
     */
    var currentNumber: String = ""

    /**
     * An empty key always finishes. A non-empty key finishes only when it equals the presenter's
     * call id. With no presenter, a non-empty key never finishes.
     */
    override fun finishWithMessage(key: String) {
        if (!FormatUtils.isEmpty(key) && presenter?.getCallId() != key)
            return
        Logger.d("AppInCall goBack !!!")
        finish()
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<MyTextView>(R.id.start).setOnClickListener { onStartClick() }
        findViewById<MyTextView>(R.id.end).setOnClickListener { onEndClick() }
        findViewById<MyTextView>(R.id.speaker).setOnClickListener { onSpeakerClick() }
        findViewById<MyTextView>(R.id.mute).setOnClickListener { onMuteClick() }
        findViewById<MyTextView>(R.id.keypad).setOnClickListener { onKeypadClick() }
        findViewById<MyTextView>(R.id.hide_keyPad).setOnClickListener { onHideKeypadClick() }
        findViewById<ImageView>(R.id.recorder).setOnClickListener { onRecorderClick() }
    }

    override fun createPresenter(): OutCallPresenter {
        // Each value is read with a default, so a missing key gives an empty string, false, or
        // call type "W", never null. The keys match those written by startCall, plus the
        // immediate-answer flag that only the broadcast path adds.
        return OutCallPresenter(
            this,
            bundle.getString("-CALL_ID-", ""),
            bundle.getString("-CALL_NUM-", ""),
            bundle.getString("-CALLER_NAME-", ""),
            bundle.getString("-NUMBER_NAME-", ""),
            bundle.getString("-CALL_TEL_CODE-", ""),
            bundle.getString("-COUNTRY_CODE-", ""),
            bundle.getString("-DEST_NUM-", ""),
            bundle.getString("-DEST_TEL_NUM-", ""),
            bundle.getString("-DEST_COUNTRY_CODE-", ""),
            bundle.getBoolean("-IS_FREE_LINE-", false),
            bundle.getBoolean("_SHOULD_ANSWER_IMMEDIATELY_", false),
            bundle.getString("-WHICH_CALL_TYPE-", "W"),
            bundle.getString("-TAG_COLOR-", ""),
            bundle.getString("-TAG_NAME-", ""),
            bundle.getString("-CONTACT_ID-", "")
        ).apply { attachView(this@OutCallActivity) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_out_call
    }

    override fun requiresBundle(): Boolean = true

    /**
     * requiresBundle returns true, and createPresenter reads every call parameter through this
     * property.
     */
    private val bundle: Bundle get() = requiredBundle

    fun isFullScreen(): Boolean {
        return true
    }

    override fun initViews() {
        super.initViews()
        lifecycle.addObserver(AudioSensorBinder())
        //默认不开启录音功能
        findViewById<ImageView>(R.id.recorder).isEnabled = false
        // Reads values from the presenter, so it must already exist here. Example: dest code 44
        // and number 7700 give "<to>: (+44) 7700".
        findViewById<TextView>(R.id.callId).text = "${ResourceUtils.loadString(R.string.to)}: (+${presenter?.getDestTelCode()}) ${presenter?.getDestNum()}"
        findViewById<TextView>(R.id.state).text = ResourceUtils.loadString(R.string.initiating)
        // Three columns lay the keys out as a phone keypad grid.
        findViewById<MyRecyclerView>(R.id.keypad_layout).layoutManager = WrapContentGridLayoutManager(this, 3)
        findViewById<MyRecyclerView>(R.id.keypad_layout).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.keypad_layout).adapter = KeyPadAdapter(
            this,
            object : KeyPadAdapter.KeyPadListener {

                // Each digit goes to the presenter and is appended to currentNumber. For example,
                // pressing 1 then 2 shows "12" and hides the second line so the typed digits
                // replace it.
                override fun onKeyClick(n: Int) {
                    presenter?.clickNumber(n)
                    currentNumber = StringBuffer(currentNumber).append(n).toString()
                    findViewById<TextView>(R.id.tellNumber).text = currentNumber
                    findViewById<TextView>(R.id.tellNumber2).visibility = View.GONE
                }

                override fun onBackspace() {
                }

                override fun onClear() {
                }

                // Signs follow the same path as digits, so currentNumber holds both in press
                // order.
                override fun onTextInput(sign: String) {
                    presenter?.clickSign(sign)
                    currentNumber = StringBuffer(currentNumber).append(sign).toString()
                    findViewById<TextView>(R.id.tellNumber).text = currentNumber
                    findViewById<TextView>(R.id.tellNumber2).visibility = View.GONE
                }
            },
            false
        )
        // The recorder area is shown only when the cached handshake allows recording; otherwise it
        // keeps its layout visibility.
        if (TextrApplication.getInstance().cacheDaoManager.getHandShaking().canRecord)
            findViewById<RelativeLayout>(R.id.recorderHolder).visibility = View.VISIBLE
    }

    /**
     * Every finish, including one from finishWithMessage, first asks the presenter to finish the
     * call.
     */
    override fun finish() {
        presenter?.finishCall()
        super.finish()
    }

    override fun showCallerAvatar(result: String, avatarColor: Int) {
        // Rates are fetched only while the rate label is still empty, so later avatar updates
        // don't fetch them again.
        if (TextUtils.isEmpty(findViewById<MyTextView>(R.id.rate).text)) {
            presenter?.fetchAnswerRates()
        }
        // A result with a line break is split at the first break. For "ab\n12", the avatar shows
        // "A", the number line "ab" and the second line "\n12", because substring keeps the break.
        // Without a break the avatar shows "#".
        if (result.contains("\n")) {
            findViewById<BreatheView>(R.id.avatar).text = result[0].toString().uppercase()
            val index = result.indexOf("\n")
            spannableNumber = SpannableString(result.substring(0, index))
            findViewById<TextView>(R.id.tellNumber).text = result.substring(0, index)
            findViewById<TextView>(R.id.tellNumber2).text = result.substring(index, result.length)
        } else {
            spannableNumber = SpannableString(result)
            findViewById<BreatheView>(R.id.avatar).text = "#"
            findViewById<TextView>(R.id.tellNumber).text = result
        }
        findViewById<BreatheView>(R.id.avatar).color = avatarColor
    }

    override fun updateDuration(time: String) {
        findViewById<TextView>(R.id.state).text = time
        // Enabling the recorder here is also the flag onPause checks before posting the foreground
        // notice.
        findViewById<ImageView>(R.id.recorder).isEnabled = true
    }

    override fun onCallState(state: Int) {
        // States 0 to 4 all show ringing, 5 fades in the in-call menu and 6 shows hung up; any
        // other value leaves the screen unchanged.
        when (state) {
            0, 1, 2, 3, 4 -> {
                findViewById<TextView>(R.id.state).text = "${ResourceUtils.loadString(R.string.ringing)}..."
            }
            5 -> {
                // Example: name "X", code 1 and number 555 give "X (+1) 555".
                callInfo = "${presenter?.getCallerName()}" +
                        " (+${presenter?.getCallTelCode()}) ${presenter?.getCallNum()}"
                findViewById<RelativeLayout>(R.id.recorderHolder).alpha = 1f
                // Fades menu and menuPan from 0 to 1 over 400 ms; mute and speaker become enabled
                // only when the fade ends.
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 400
                    addListener(object : EmptyAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            findViewById<MyTextView>(R.id.mute).isEnabled = true
                            findViewById<MyTextView>(R.id.speaker).isEnabled = true
                        }

                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            findViewById<LinearLayout>(R.id.menuPan).visibility = View.VISIBLE
                        }
                    })
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        findViewById<LinearLayout>(R.id.menu).alpha = value
                        findViewById<LinearLayout>(R.id.menuPan).alpha = value
                    }
                    start()
                }
                // Runs right after the fade starts, without waiting for it to end.
                presenter?.confirmCancel()
            }
            6 -> {
                findViewById<TextView>(R.id.state).text = ResourceUtils.loadString(R.string.hung_up)
            }
        }
    }

    override fun setRecordingState(recording: Boolean) {
        if (recording) {
            findViewById<ImageView>(R.id.recorder).setImageResource(R.drawable.ic_proper_pause)
            findViewById<MyTextView>(R.id.recording).setText(R.string.recording)
        } else {
            findViewById<ImageView>(R.id.recorder).setImageResource(R.drawable.ic_mic)
            findViewById<MyTextView>(R.id.recording).setText(R.string.enable_record)
        }
    }

    override fun showAnswerRates(result: ZipVO) {
        findViewById<MyTextView>(R.id.rate).text = result.tag1
        findViewById<TextView>(R.id.time).text = result.tag2
        // For personal calls, a start tap is simulated once rates arrive, which runs the same
        // animation and delayed placeCall as a manual tap.
        if (presenter?.isPersonalCall() == true) {
            findViewById<MyTextView>(R.id.start).performClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter?.registerCallReceiver()
    }

    override fun onDestroy() {
        // Stops the service before teardown, because onPause may have started it.
        presenter?.stopForegroundService()
        super.onDestroy()
    }

    // The back key is swallowed on this screen
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // The notice is posted only after updateDuration has enabled the recorder; the avatar
        // animation is paused in either case.
        if (findViewById<ImageView>(R.id.recorder).isEnabled) {
            presenter?.startForegroundNotice(callInfo)
        }
        findViewById<BreatheView>(R.id.avatar).pause()
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the screen stops any notice service started by onPause.
        presenter?.stopForegroundService()
        // Only the first resume clears the flag and schedules onFirstShow with a 150 ms frame
        // delay, so the call system starts once per instance.
        if (firstResume) {
            firstResume = false
            Choreographer.getInstance().postFrameCallbackDelayed(this@OutCallActivity::onFirstShow, 150)
        }
        findViewById<BreatheView>(R.id.avatar).resume()
    }

    override fun onErrorReceived(throwable: Throwable, code: Int, message: String) {
        Logger.e(throwable)
    }

    private var firstResume = true

    private fun onStartClick() {
        // Shrinks the start button and divider from scale 1 to 0 over 400 ms. Start and end are
        // disabled while it runs and enabled again at the end.
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 400
            addUpdateListener {
                val value = it.animatedValue as Float
                findViewById<MyTextView>(R.id.start).scaleX = value
                findViewById<MyTextView>(R.id.start).scaleY = value
                findViewById<View>(R.id.divide).scaleX = value
                findViewById<View>(R.id.divide).scaleY = value
            }
            addListener(object : EmptyAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    findViewById<MyTextView>(R.id.start).isEnabled = true
                    findViewById<MyTextView>(R.id.end).isEnabled = true
                    findViewById<TextView>(R.id.endTitle).text = ResourceUtils.loadString(R.string.hung_up)
                    findViewById<TextView>(R.id.endTitle).visibility = View.GONE
                    findViewById<View>(R.id.divide).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_start).visibility = View.GONE

                    // placeCall runs 2000 ms later for a personal call and 10 ms later otherwise.
                    Choreographer.getInstance().postFrameCallbackDelayed({
                        presenter?.placeCall()
                    }, if (presenter?.isPersonalCall() == true) 2000 else 10)
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    findViewById<MyTextView>(R.id.start).isEnabled = false
                    findViewById<MyTextView>(R.id.end).isEnabled = false
                }
            })
        }.start()
    }

    private fun onEndClick() {
        presenter?.hangUp()
    }

    private fun onSpeakerClick() {
        // A missing presenter counts as false, so the icon falls back to the second image.
        val speakerEnabled = presenter?.toggleSpeaker() ?: false
        if (speakerEnabled) {
            findViewById<ImageView>(R.id.speakerImage).setImageDrawable(ResourceUtils.loadDrawable(R.drawable.ic_speaker_off))
        } else {
            findViewById<ImageView>(R.id.speakerImage).setImageDrawable(ResourceUtils.loadDrawable(R.drawable.ic_speaker))
        }
    }

    private fun onMuteClick() {
        val muteEnabled = presenter?.toggleMute() ?: false
        if (muteEnabled) {
            findViewById<ImageView>(R.id.muteImage).setImageDrawable(ResourceUtils.loadDrawable(R.drawable.ic_mute_on))
        } else {
            findViewById<ImageView>(R.id.muteImage).setImageDrawable(ResourceUtils.loadDrawable(R.drawable.ic_mute_off))
        }
    }

    private fun onKeypadClick() {
        toggleKeypad(true)
    }

    private fun onHideKeypadClick() {
        toggleKeypad(false)
    }

    private fun onRecorderClick() {
        presenter?.observeRecordState()
    }

    /**
     * The frame time is ignored; the callback only starts the call system and fetches rates.
     */
    private fun onFirstShow(frameTimeNanos: Long) {
        presenter?.initCallSystem()
        presenter?.fetchAnswerRates()
    }

    private fun updateKeypadAnimation(show: Boolean, animator: ValueAnimator) {

        // Maps progress so that value runs 0→1 when showing and 1→0 when hiding. At 25% progress,
        // showing gives 0.25 and hiding gives 0.75. The menu always gets 1 - value, so it
        // cross-fades with the keypad.
        val value = if (show) animator.animatedValue as Float else 1 - animator.animatedValue as Float
        findViewById<LinearLayout>(R.id.menu).alpha = 1 - value
        findViewById<MyRecyclerView>(R.id.keypad_layout).alpha = value
        findViewById<MyTextView>(R.id.hide_keyPad).alpha = value
        findViewById<MyTextView>(R.id.hide_keyPad).scaleX = value
        findViewById<MyTextView>(R.id.hide_keyPad).scaleY = value
        // Only the side that appears is scaled: the keypad grows when showing, and the menu grows
        // back from 0 when hiding.
        if (show) {
            findViewById<MyRecyclerView>(R.id.keypad_layout).scaleX = value
            findViewById<MyRecyclerView>(R.id.keypad_layout).scaleY = value
        } else {
            findViewById<LinearLayout>(R.id.menu).scaleX = 1 - value
            findViewById<LinearLayout>(R.id.menu).scaleY = 1 - value
        }
    }

    private fun toggleKeypad(show: Boolean) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        // The avatar resizes at once rather than animating: 65% of this size while the keypad
        // shows, full size otherwise. For example, 300 px becomes 195 px.
        val size = ResourceUtils.getPixelSize(R.dimen.dp_123)
        val layoutParams = findViewById<BreatheView>(R.id.avatar).layoutParams
        if (show) {
            layoutParams.width = (0.65f * size).toInt()
            layoutParams.height = (0.65f * size).toInt()
        } else {
            layoutParams.width = size
            layoutParams.height = size
        }
        findViewById<BreatheView>(R.id.avatar).layoutParams = layoutParams
        findViewById<LinearLayout>(R.id.infoHolder).postInvalidate()
        animator.addUpdateListener {
            updateKeypadAnimation(show, animator)
        }
        animator.duration = 200
        // The listener handles visibility at start and end, while the update listener handles
        // alpha and scale.
        animator.addListener(KeypadAnimationListener(show, this))
        animator.start()
    }

    companion object {

        /**
         * Returns false only when a call screen is already on top. In that case the bundle goes
         * out as a local broadcast with the immediate-answer flag and no activity starts.
         * Otherwise it returns true after either a notification or a direct start.
         */
        fun startCall(
            callId: String,
            destNum: String,
            destTelCode: String,
            callNum: String,
            callerName: String,
            numberName: String,
            telCode: String,
            countryCode: String,
            destCountryCode: String,
            callType: String,
            tagColor: String,
            tagName: String,
            isFreeLine: Boolean,
            contactId: String
        ): Boolean {
            val bundle = Bundle().apply {
                putString("-CALL_ID-", callId)
                putString("-DEST_NUM-", destNum)
                putString("-DEST_TEL_NUM-", destTelCode)
                putString("-CALL_NUM-", callNum)
                putString("-CALLER_NAME-", callerName)
                putString("-NUMBER_NAME-", numberName)
                putString("-CALL_TEL_CODE-", telCode)
                putString("-COUNTRY_CODE-", countryCode)
                putString("-DEST_COUNTRY_CODE-", destCountryCode)
                putString("-WHICH_CALL_TYPE-", callType)
                putString("-TAG_COLOR-", tagColor)
                putString("-TAG_NAME-", tagName)
                putBoolean("-IS_FREE_LINE-", isFreeLine)
                putString("-CONTACT_ID-", contactId)
            }
            if (DeviceUtils.isTopActivity(InCallActivity::class.java.simpleName) ||
                DeviceUtils.isTopActivity(OutCallActivity::class.java.simpleName)
            ) {
                Logger.d("前台正在通话中")
                val intent = Intent("com.bribeza.service.CALL_NEW_CALL_IS_COMING")
                bundle.putBoolean("_SHOULD_ANSWER_IMMEDIATELY_", true)
                intent.putExtras(bundle)
                LocalBroadcastManager.getInstance(TextrApplication.getInstance()).sendBroadcast(intent)
                return false
            } else if (DeviceUtils.isAppInForeground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger.d("在后台运行")
                DeviceUtils.wakeScreenForCall(callNum, callerName, telCode, destTelCode, destNum)
                val intent = Intent("com.bribeza.ui.activity.OutCall").apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    setPackage(TextrApplication.getInstance().packageName)
                    putExtras(bundle)
                }
                NotificationHelper.showCallNotification(TextrApplication.getInstance(), intent, telCode, callNum, callerName, destTelCode, destNum)
            } else {
                Logger.d("不在通话中")
                DeviceUtils.wakeScreenForCall(callNum, callerName, telCode, destTelCode, destNum)
                startOutCall(bundle)
            }
            return true
        }

        /**
         * A null bundle does nothing. The start uses the application context, which needs
         * FLAG_ACTIVITY_NEW_TASK, and SINGLE_TOP reuses an instance already on top.
         */
        fun startOutCall(bundle: Bundle?) {
            bundle?.run {
                val intent = Intent("com.bribeza.ui.activity.OutCall").apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    setPackage(TextrApplication.getInstance().packageName)
                    putExtras(bundle)
                }
                TextrApplication.getInstance().startActivity(intent)
            }
        }
    }

    /**
     * Null until showCallerAvatar has run.
     */
    fun getNumberSpan(): SpannableString? {
        return spannableNumber
    }
}
