/*
 * confirm here is a TextView; other layout packages declare confirm with other types, and the
 * import decides which getter and cast apply.
 */
package kotlinx.android.synthetic.main.activity_choose_contact

import android.app.Activity
import android.widget.TextView
import com.bribeza.R

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_choose_contact.xml, used by SelectContactActivity.
// Each reads the view from the activity by its id.

val Activity.confirm: TextView get() = findViewById(R.id.confirm)
val Activity.selectAll: TextView get() = findViewById(R.id.selectAll)
