/*
 * Nothing is cached: every read repeats the findViewById search against the activity's current
 * layout.
 */
package kotlinx.android.synthetic.main.activity_dialer

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.PhoneEditText

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_dialer.xml, used by DialerActivity.
// Each reads the view from the activity by its id.

val Activity.balance: TextView get() = findViewById(R.id.balance)
val Activity.callId: TextView get() = findViewById(R.id.callId)
val Activity.callIdTag: MyTextView get() = findViewById(R.id.callIdTag)
val Activity.contactList: MyRecyclerView get() = findViewById(R.id.contactList)
val Activity.countryCode: TextView get() = findViewById(R.id.countryCode)
val Activity.dialerKey: MyTextView get() = findViewById(R.id.dialerKey)
/**
 * editText is the app's PhoneEditText here, while the free-trial layout's package declares
 * editText as a plain EditText.
 */
val Activity.editText: PhoneEditText get() = findViewById(R.id.editText)
/**
 * keypad here is a MyRecyclerView; in the in-call layout package the same name is a MyTextView.
 */
val Activity.keypad: MyRecyclerView get() = findViewById(R.id.keypad)
val Activity.keypadHolder: LinearLayout get() = findViewById(R.id.keypadHolder)
