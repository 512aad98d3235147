/*
 * confirm, countryCode and editText share names with getters in other layout packages; here they
 * are TextView, TextView and EditText, and the import picks the set.
 */
package kotlinx.android.synthetic.main.activity_free_trail_select_phone

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.bribeza.R

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_free_trail_select_phone.xml, used by FreeTrailSelectPhoneActivity.
// Each reads the view from the activity by its id.

val Activity.confirm: TextView get() = findViewById(R.id.confirm)
val Activity.countryCode: TextView get() = findViewById(R.id.countryCode)
val Activity.editText: EditText get() = findViewById(R.id.editText)
