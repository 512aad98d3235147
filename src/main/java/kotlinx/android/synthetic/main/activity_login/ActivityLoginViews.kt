/*
 * Extension properties that give the login screen typed access to its views. Nothing is cached:
 * every read runs a fresh findViewById, so the layout must already be the activity's content view,
 * and each view's class must match the declared type.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.MyTextView
import com.bribeza.widget.ToggleImageView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_login.xml, used by LoginActivity.
// Each reads the view from the activity by its id.

val Activity.confirm: MyTextView get() = findViewById(R.id.confirm)
val Activity.edit: EditText get() = findViewById(R.id.edit)
val Activity.errorNotice: TextView get() = findViewById(R.id.errorNotice)
val Activity.getValidateCode: TextView get() = findViewById(R.id.getValidateCode)
val Activity.getValidateCodeHolder: LinearLayout get() = findViewById(R.id.getValidateCodeHolder)
/**
 * Declared as the app's ToggleImageView, so the view with this id in the layout must be that class
 * or a subclass of it.
 */
val Activity.hidePassword: ToggleImageView get() = findViewById(R.id.hidePassword)
val Activity.resetPW: TextView get() = findViewById(R.id.resetPW)
val Activity.tag: TextView get() = findViewById(R.id.tag)
val Activity.titleTV: TextView get() = findViewById(R.id.titleTV)
