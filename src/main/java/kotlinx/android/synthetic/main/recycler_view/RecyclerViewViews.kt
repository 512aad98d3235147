/*
 * Typed getters for this layout's search field, list, title and more control; every read searches
 * the activity again.
 */
package kotlinx.android.synthetic.main.recycler_view

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout recycler_view.xml, used by TaskListActivity.
// Each reads the view from the activity by its id.

val Activity.more: MyTextView get() = findViewById(R.id.more)
val Activity.recyclerView: MyRecyclerView get() = findViewById(R.id.recyclerView)
/**
 * Returns the EditText itself, so its text is whatever is typed at the moment the caller reads it.
 */
val Activity.search: EditText get() = findViewById(R.id.search)
val Activity.title_text: TextView get() = findViewById(R.id.title_text)
