/*
 * Typed getters for this layout's four code cells, text input, notice and labels. Each read
 * repeats findViewById, and the layout must be set first.
 */
package kotlinx.android.synthetic.main.activity_verification

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.MyTextView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_verification.xml, used by ValidateActivity.
// Each reads the view from the activity by its id.

val Activity.code1: MyTextView get() = findViewById(R.id.code1)
val Activity.code2: MyTextView get() = findViewById(R.id.code2)
val Activity.code3: MyTextView get() = findViewById(R.id.code3)
val Activity.code4: MyTextView get() = findViewById(R.id.code4)
/**
 * Has the same name and id as editText in the activity_validate_captcha package; the imported
 * package decides which getter a caller uses.
 */
val Activity.editText: EditText get() = findViewById(R.id.editText)
val Activity.errorNotice: TextView get() = findViewById(R.id.errorNotice)
val Activity.reSent: TextView get() = findViewById(R.id.reSent)
val Activity.tagTV: TextView get() = findViewById(R.id.tagTV)
val Activity.titleTV: TextView get() = findViewById(R.id.titleTV)
