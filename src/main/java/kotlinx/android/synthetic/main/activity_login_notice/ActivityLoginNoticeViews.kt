/*
 * Typed getters for this layout's two text views; each read repeats the findViewById search and
 * keeps nothing.
 */
package kotlinx.android.synthetic.main.activity_login_notice

import android.app.Activity
import android.widget.TextView
import com.bribeza.R

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_login_notice.xml, used by LoginNoticeActivity.
// Each reads the view from the activity by its id.

val Activity.login: TextView get() = findViewById(R.id.login)
val Activity.singUp: TextView get() = findViewById(R.id.singUp)
