/*
 * Typed getters for this layout's delete and select-all controls and its list. Each read repeats
 * findViewById on the activity, whose content view must be this layout.
 */
package kotlinx.android.synthetic.main.view_sms_template_delete

import android.app.Activity
import com.bribeza.R
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout view_sms_template_delete.xml, used by SMSTemplateDeleteActivity.
// Each reads the view from the activity by its id.

val Activity.delete: MyTextView get() = findViewById(R.id.delete)
val Activity.recyclerView: MyRecyclerView get() = findViewById(R.id.recyclerView)
val Activity.selectAll: MyTextView get() = findViewById(R.id.selectAll)
