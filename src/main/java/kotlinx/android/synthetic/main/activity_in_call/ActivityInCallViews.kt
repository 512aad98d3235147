/*
 * Each getter runs findViewById on every read and casts the result to its declared type; nothing
 * is cached, so a read after the activity's content changes finds the new view.
 */
package kotlinx.android.synthetic.main.activity_in_call

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.BreatheView
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_in_call.xml, used by InCallActivity and KeypadAnimatorListener.
// Each reads the view from the activity by its id.

val Activity.avatar: BreatheView get() = findViewById(R.id.avatar)
/**
 * callId and callIdTag are both TextView here, whereas the dialer package types callIdTag as
 * MyTextView.
 */
val Activity.callId: TextView get() = findViewById(R.id.callId)
val Activity.callIdHolder: LinearLayout get() = findViewById(R.id.callIdHolder)
val Activity.callIdTag: TextView get() = findViewById(R.id.callIdTag)
/**
 * end, mute, speaker, holder, rate and recording are MyTextView, so the cast fails if the layout
 * holds a plain TextView under these ids.
 */
val Activity.end: MyTextView get() = findViewById(R.id.end)
val Activity.hide_keyPad: MyTextView get() = findViewById(R.id.hide_keyPad)
val Activity.holder: MyTextView get() = findViewById(R.id.holder)
val Activity.holderImage: ImageView get() = findViewById(R.id.holderImage)
val Activity.infoHolder: LinearLayout get() = findViewById(R.id.infoHolder)
/**
 * keypad here is a MyTextView, while keypad_layout is the MyRecyclerView; the dialer layout's
 * package uses keypad for a MyRecyclerView.
 */
val Activity.keypad: MyTextView get() = findViewById(R.id.keypad)
val Activity.keypad_layout: MyRecyclerView get() = findViewById(R.id.keypad_layout)
val Activity.menu: LinearLayout get() = findViewById(R.id.menu)
val Activity.mute: MyTextView get() = findViewById(R.id.mute)
val Activity.muteImage: ImageView get() = findViewById(R.id.muteImage)
val Activity.rate: MyTextView get() = findViewById(R.id.rate)
val Activity.recorder: ImageView get() = findViewById(R.id.recorder)
val Activity.recorderHolder: LinearLayout get() = findViewById(R.id.recorderHolder)
val Activity.recording: MyTextView get() = findViewById(R.id.recording)
val Activity.speaker: MyTextView get() = findViewById(R.id.speaker)
val Activity.speakerImage: ImageView get() = findViewById(R.id.speakerImage)
val Activity.state: TextView get() = findViewById(R.id.state)
val Activity.tellNumber: TextView get() = findViewById(R.id.tellNumber)
val Activity.tellNumber2: TextView get() = findViewById(R.id.tellNumber2)
val Activity.time: TextView get() = findViewById(R.id.time)
