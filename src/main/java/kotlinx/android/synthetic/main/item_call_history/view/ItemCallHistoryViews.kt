/*
 * Because the receiver is a View, each search covers only that view and its children, so sibling
 * rows with the same ids are never matched. Nothing is cached, and every read during a bind
 * repeats the search.
 */
package kotlinx.android.synthetic.main.item_call_history.view

import android.view.View
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout item_call_history.xml, used by CallHistoryViewHolder.
// Each reads the view from an inflated row by its id.

val View.callTag: MyTextView get() = findViewById(R.id.callTag)
val View.content: TextView get() = findViewById(R.id.content)
val View.content2: TextView get() = findViewById(R.id.content2)
/**
 * Typed as the app's OperationHolder class; the view with this id must be one.
 */
val View.holder: OperationHolder get() = findViewById(R.id.holder)
val View.name: TextView get() = findViewById(R.id.name)
val View.number: TextView get() = findViewById(R.id.number)
val View.price: TextView get() = findViewById(R.id.price)
val View.time: TextView get() = findViewById(R.id.time)
