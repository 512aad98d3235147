/*
 * Typed getters for this layout's views, looked up afresh on every read.
 */
package kotlinx.android.synthetic.main.activity_my_account

import android.app.Activity
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.ToggleImageView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_my_account.xml, used by MyAccountActivity.
// Each reads the view from the activity by its id.

val Activity.change: TextView get() = findViewById(R.id.change)
val Activity.emailAddress: TextView get() = findViewById(R.id.emailAddress)
/**
 * Keeps the layout's snake_case id as the property name; the view with this id must be a
 * ToggleImageView.
 */
val Activity.share_contact: ToggleImageView get() = findViewById(R.id.share_contact)
