/*
 * Runs the screen for an active call. It reads a rate object and a source number and code from the
 * launch bundle, builds an InCallPresenter from them, and in initData asks the presenter to start
 * the call and load the caller id. The end, speaker, mute, hold and record buttons call the
 * presenter, and presenter callbacks such as showProgressText, showCount, showZip and showFileName
 * write back into the views. Keypad presses go to the presenter and are also kept in dialedNumber,
 * which KeypadAnimatorListener reads, together with firstLine, when the keypad opens or closes.
 * Leaving the screen without pressing end starts the presenter's call service, and resuming stops
 * it again.
 */
package com.bribeza.ui.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.KeyEvent
import android.view.View
import com.bribeza.R
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.QRatesVO
import app.account.SipAccount as SipCallSession
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.InCallPresenter
import com.bribeza.utils.AudioSensorBinder
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.WrapContentGridLayoutManager
import adapter.KeyPadAdapter
import kotlinx.android.synthetic.main.activity_in_call.*
import app.log.Logger
import app.view.ZipView

class InCallActivity : BaseMvpActivity<InCallPresenter>(), ZipView
{

    // Set only in onBundleReceived. initData, showTitle and the record button all read it, so any
    // of them reached before the bundle arrives throws from the lateinit access.
    private lateinit var mQRatesVO: QRatesVO
    // Digits and signs typed during the call, appended in press order and never trimmed.
    // KeypadAnimatorListener shows it in tellNumber when the keypad opens, but only if it is
    // non-empty.
    var dialedNumber: String = String()

    // Text before the first newline of the latest progress text, or all of it when there is no
    // newline. KeypadAnimatorListener puts it back into tellNumber after the keypad closes, and
    // only showProgressText can change it.
    var firstLine = SpannableString("")
        private set

    // Progress text with every newline turned into a space, so "Office\n123" becomes "Office 123".
    // It is passed to the call service when the screen pauses.
    private var displayNumber: String = String()
    private lateinit var mResult: String

    // Set only by the end button, so that the pause which follows finishing the call does not
    // start the background call service.
    private var endingCall = false

    override fun getLayoutId(): Int = R.layout.activity_in_call

    fun isFullscreen() = true

    override fun requiresBundle(): Boolean = true

    // The keys must match the ones written in launch. A missing number or code becomes an empty
    // string rather than null.
    override fun createPresenter(): InCallPresenter  = InCallPresenter(
        this, requiredBundle.getString("-source_number_key-", ""),   //   源电话号码
        requiredBundle.getString("-source_tel_code_key-", "")               //   源电话国际区号
    ).apply { attachView(this@InCallActivity) }


    override fun initListeners()
    {
        super.initListeners()
        end.setOnClickListener {
            // The flag is set before finishCall so that onPause, if it runs while the call is
            // being torn down, sees it.
            endingCall = true
            getPresenter()?.finishCall()
        }

        keypad.setOnClickListener {
            animateKeypad(true)
        }

        speaker.setOnClickListener {
            // A null presenter counts as false, so the icon falls back to the off state. Mute and
            // hold below follow the same pattern.
            val resulted = getPresenter()?.toggleSpeaker() ?: false
            if (resulted) {
                speakerImage.setImageDrawable(ResourceUtils.loadDrawable(R.mipmap.icon_speaker_r))
            }
            else {
                speakerImage.setImageDrawable(ResourceUtils.loadDrawable(R.mipmap.icon_speaker))
            }

        }

        mute.setOnClickListener {
            val resulted = getPresenter()?.toggleMute() ?: false
            if (resulted) {
                muteImage.setImageDrawable(ResourceUtils.loadDrawable(R.mipmap.icon_mute_r))
            }
            else {
                muteImage.setImageDrawable(ResourceUtils.loadDrawable(R.mipmap.icon_mute))
            }
        }

        holder.setOnClickListener {
            val resulted = getPresenter()?.toggleHold() ?: false
            if (resulted) {
                holderImage.setImageDrawable(ResourceUtils.loadDrawable(R.mipmap.icon_hold_on_r))
            }
            else {
                holderImage.setImageDrawable(ResourceUtils.loadDrawable(R.mipmap.icon_hold))
            }
        }

        hide_keyPad.setOnClickListener {
            animateKeypad(false)
        }

        recording.setOnClickListener {
            // The recorder image starts disabled in initViews and is only enabled once
            // showFileName runs.
            getPresenter()?.recordCall(mQRatesVO)
        }

    }

    override fun initViews()
    {
        super.initViews()
        lifecycle.addObserver(AudioSensorBinder())
        recorder.isEnabled = false
        // Three columns give the usual phone keypad grid.
        keypad_layout.layoutManager = WrapContentGridLayoutManager(this, 3)
        keypad_layout.setHasFixedSize(true)
        val keyPadAdapter = KeyPadAdapter(this, object : KeyPadAdapter.KeyPadListener
        {
            override fun onKeyClick(i: Int) {
                getPresenter()?.clickNumber(i)

                // Each press appends to the whole typed string and shows it, hiding the second
                // caller line. For example, pressing 1 and then "#" shows "1#".
                dialedNumber = StringBuffer(dialedNumber)
                    .append(i)
                    .toString()

                tellNumber.setText(dialedNumber)
                tellNumber2.visibility = View.GONE
            }

            override fun onTextInput(sign: String)
            {
                getPresenter()?.clickSign(sign)

                dialedNumber = StringBuffer(dialedNumber)
                    .append(sign)
                    .toString()

                tellNumber.setText(dialedNumber)
                tellNumber2.visibility = View.GONE
            }

            // Clear and backspace are no-ops, so dialedNumber only grows during the call.
            override fun onClear() = Unit
            override fun onBackspace() = Unit

        }, false)
            .also { keypad_layout.adapter = it }

        // Recording controls are shown only when the cached handshake allows recording.
        if (TextrApplication.getApp().cacheDaoManager.getHandShaking().canRecord)
            recorderHolder.visibility = View.VISIBLE
        else
            recorderHolder.visibility = View.GONE

        keyPadAdapter.notifyDataSetChanged()
    }


    override fun showTitle(result: String)
    {
        // An empty caller id hides the whole holder. Otherwise the id is shown with the tag from
        // mQRatesVO, which must already be set.
        if (FormatUtils.isEmpty(result))
            callIdHolder.visibility = View.GONE
        else {
            callIdHolder.visibility = View.VISIBLE
            callId.text = result
            callIdTag.text = mQRatesVO.srcTag

        }
    }

    override fun initData()
    {
        getPresenter()?.startCall(mQRatesVO)
        getPresenter()?.loadCallerId()
    }

    override fun onBundleReceived(bundle: Bundle)
    {
        mQRatesVO = bundle.getParcelable("-qRats_key-")
                  ?:throw  IllegalStateException("qRatesVO 不能为空！！！")
    }

    override fun showProgressText(result: String, callStateColor: Int)
    {
        mResult = result
        // The text is split at its first newline. For "Office\n123", firstLine is "Office",
        // displayNumber is "Office 123", the avatar shows "O", tellNumber shows "Office" and
        // tellNumber2 shows "\n123", because that substring keeps the newline.
        displayNumber = if (mResult.contains("\n"))
        {
            val start = result.indexOf("\n")
            firstLine = SpannableString(result.substring(0, start))
            mResult.replace("\n", " ")
        }
        else {
            firstLine = SpannableString(result)
            mResult
        }
        if (result.contains("\n"))
        {
            avatar.text = result[0].toString().uppercase()
            val start = result.indexOf("\n")

            tellNumber.text = result.substring(0, start)
            tellNumber2.text = (result.substring(start))
        }
        else
        {
            // Without a newline the avatar shows "#" and tellNumber2 keeps whatever it held
            // before.
            avatar.text = "#"
            tellNumber.text = result
        }
        avatar.color = callStateColor


    }

    override fun showFileName(time: String)
    {
        state.text = time
        // The recorder becomes usable only after this callback arrives.
        recorder.isEnabled = true

    }

    override fun showCount(callState: Int)
    {
        // States 1 to 4 share the connecting label. State 5 only makes the recorder holder opaque
        // and leaves the text alone, and values outside 0 to 6 change nothing.
        when (callState)
        {
            0 -> state.text = ResourceUtils.loadString(R.string.call_state_dialing) + "..."
            1 -> state.text = ResourceUtils.loadString(R.string.call_state_connecting) + "..."
            2 -> state.text = ResourceUtils.loadString(R.string.call_state_connecting) + "..."
            3 -> state.text = ResourceUtils.loadString(R.string.call_state_connecting) + "..."
            4 -> state.text = ResourceUtils.loadString(R.string.call_state_connecting) + "..."
            5 -> recorderHolder.alpha = 1f
            6 -> state.text = ResourceUtils.loadString(R.string.call_state_connected)

        }
    }

    override fun setLoadingState(isLoading: Boolean)
    {
        if (isLoading)
        {
            recorder.setImageResource(R.mipmap.icon_record_r)
            recording.setText(R.string.in_call_recording)
        }
        else
        {
            recorder.setImageResource(R.mipmap.icon_record)
            recording.setText(R.string.in_call_record)
        }
    }

    override fun showZip(result: ZipVO)
    {
        rate.text = result.tag1
        time.text = result.tag2
    }

    override fun finishView() {
        // Going through onBackPressed makes the presenter's goBack run before the activity
        // finishes.
        onBackPressed()
    }


    override fun onBackPressed()
    {
        getPresenter()?.goBack()
        super.onBackPressed()

    }

    override fun onDestroy()
    {
        // Stops the service so it does not outlive the screen. onResume does the same step.
        getPresenter()?.stopCallService()
        super.onDestroy()
    }

    // the back key is swallowed while the call screen is shown
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = when (keyCode)
    {
        // Returning true without calling super keeps the default back handling from running for
        // this key.
        KeyEvent.KEYCODE_BACK -> true
        else -> super.onKeyDown(keyCode, event)
    }

    override fun onPause()
    {
        super.onPause()
        // A pause while the call is still live hands the call to the service, labelled with
        // displayNumber. The service therefore runs only while the screen is in the background.
        if (endingCall.not())
        {
            getPresenter()?.startCallService(displayNumber)

        }
        avatar.pause()
    }

    override fun onResume()
    {
        // The service is stopped before super.onResume, so it is gone by the time the screen is
        // visible again.
        getPresenter()?.stopCallService()
        super.onResume()
        avatar.resume()

    }


    override fun onErrorReceived(throwable: Throwable, state: Int, message: String)
    {
        Logger.d(throwable)
    }

    private fun animateKeypad(up: Boolean)
    {
        // The avatar is resized at once, to 65 percent of in_call_avatar_size when opening (100 px
        // becomes 65) and back to full size when closing. A 300 ms animation then cross-fades the
        // menu and the keypad.
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        val width = ResourceUtils.getPixelSize(R.dimen.in_call_avatar_size)
        with(avatar.layoutParams)
        {
            if (up)
            {
                val px = (width * 0.65f).toInt()
                this.width = px
                this.height = px
            }
            else
            {
                this.width = width
                this.height = width
            }
            avatar.layoutParams = this
        }

        infoHolder.postInvalidate()
        valueAnimator.addUpdateListener { animator ->
            val animationValue = animator.animatedValue as Float
            // value is the keypad's share of the screen: it rises from 0 to 1 when opening and
            // falls from 1 to 0 when closing, and the menu's alpha is always its complement.
            val value = if (up) animationValue else 1f - animationValue
            menu.alpha = 1f - value
            hide_keyPad.alpha = value
            keypad_layout.alpha = value
            hide_keyPad.scaleX = value
            hide_keyPad.scaleY = value

            // The keypad scales only while opening and the menu scales only while closing. Each
            // simply fades in the other direction.
            if (up)
            {
                keypad_layout.scaleX = value
                keypad_layout.scaleY = value
            }
            else
            {
                menu.scaleX = 1f - value
                menu.scaleY = 1f - value
            }
        }
        valueAnimator.duration = 300L

        // The listener shows the keypad views at the start of opening and hides them at the end of
        // closing.
        KeypadAnimatorListener(up, this).apply { valueAnimator.addListener(this) }
        valueAnimator.start()
    }

    companion object {
        fun launch(qRates: QRatesVO, telCode: String, number: String)
        {
            // This is an implicit intent for that action, limited to this app's package. NEW_TASK
            // is needed because the activity is started from the application context, and
            // SINGLE_TOP reuses an instance that is already on top.
            Intent("com.bribeza.ui.activity.InCall").apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
                .setPackage(TextrApplication.getApp().packageName)
                .apply {
                    // The extras class loader is set so that the parcelable extras can be read
                    // back with that loader.
                    setExtrasClassLoader(SipCallSession::class.java.classLoader)
                }
                .putExtras(Bundle().apply {
                    putParcelable("-qRats_key-", qRates)
                    putString("-source_number_key-", number)
                    putString("-source_tel_code_key-", telCode)
                })
                .also {
                    TextrApplication.getApp().run { startActivity(it) }
                }
        }
    }
}
