/*
 * Wraps a pjsua2 call and forwards the stack's state and media callbacks to the OnCallChanged
 * listener given at construction. onCallState turns the invite state into an int code, stores it
 * in callState, then notifies the listener. onCallMediaState passes each audio media of the call
 * to the listener, while getCallMediaState lets callers poll the audio status. Exceptions from
 * reading call info are caught, not propagated.
 */
package com.bribeza.bean

import app.log.Logger
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AudioMedia
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.OnCallMediaStateParam
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.pjmedia_type
import org.pjsip.pjsua2.pjsip_inv_state
import org.pjsip.pjsua2.pjsua_call_media_status

class CallVO(private val mListener: OnCallChanged, acc: Account, callId: Int) : Call(acc, callId) {

    /**
     * Holds the last code sent to onCallStateChanged. It stays -1 until the first state callback,
     * and only this class can change it.
     */
    var callState = -1; private set

    /**
     * Returns the status of the first audio media entry. It falls back to PJSUA_CALL_MEDIA_NONE
     * when the call info can't be read or the call has no audio media.
     */
    fun getCallMediaState(): pjsua_call_media_status{
        var state = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE
        val ci = try {
            info
        }catch (e: Exception){
            return state
        }
        val cmiv = ci.media
        for (i in 0 until cmiv.size().toInt()){
            val cmi = cmiv[i]
            if (cmi.type == pjmedia_type.PJMEDIA_TYPE_AUDIO){
                state = cmi.status
                break
            }
        }

        return state
    }

    override fun onCallMediaState(prm: OnCallMediaStateParam) {

        val ci = try {
            info
        }catch (e: Exception){
            return
        }
        val cmiv = ci.media
        // Unlike getCallMediaState, this loop does not stop at the first audio entry. The listener
        // gets one call per audio media, and i is the media index passed to getAudioMedia.
        for (i in 0 until cmiv.size().toInt()){
            val cmi = cmiv[i]
            if (cmi.type == pjmedia_type.PJMEDIA_TYPE_AUDIO){
                // A failure for one media is printed and the loop continues with the next entry.
                try {
                    mListener.onCallMediaStateChanged(getAudioMedia(i))
                }catch (e: Exception){
                    System.out.println("Sip PjSua2 Failed connecting media ports" + e.message)
                }
            }
        }
    }

    override fun onCallState(prm: OnCallStateParam) {
        try {
            val ci = info
            // maps the invite state to an int code, -1 when the state is unknown
            val state = if (ci.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED){
                6
            }else if (ci.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED){
                5
            }else if (ci.state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING){
                4
            }else if (ci.state == pjsip_inv_state.PJSIP_INV_STATE_EARLY){
                3
            }else if (ci.state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING){
                2
            }else if (ci.state == pjsip_inv_state.PJSIP_INV_STATE_CALLING){
               1
            }else if (ci.state == pjsip_inv_state.PJSIP_INV_STATE_NULL){
                0
            }else {
                -1
            }
            // Set before the listener runs, so callState already holds the new code inside
            // onCallStateChanged, e.g. 5 for a confirmed call.
            callState = state
            mListener.onCallStateChanged(state)
        }catch (e: Exception){
            // If reading info fails, neither callState nor the listener is updated.
            Logger.d(e)
        }
    }

    interface OnCallChanged {
        fun onCallStateChanged(state: Int)

        fun onCallMediaStateChanged(audioMedia: AudioMedia)
    }
}
