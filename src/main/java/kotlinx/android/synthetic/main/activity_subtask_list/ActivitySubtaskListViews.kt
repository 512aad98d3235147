/*
 * Typed getters for the two lists, the refresh layout and the title of this layout. Each read is a
 * new findViewById search, so the layout must be set first.
 */
package kotlinx.android.synthetic.main.activity_subtask_list

import android.app.Activity
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_subtask_list.xml, used by TaskDetailActivity.
// Each reads the view from the activity by its id.

val Activity.recyclerView: MyRecyclerView get() = findViewById(R.id.recyclerView)
val Activity.refreshLayout: MySwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
/**
 * A second MyRecyclerView, told apart from recyclerView only by its id.
 */
val Activity.tag_recycler_view: MyRecyclerView get() = findViewById(R.id.tag_recycler_view)
val Activity.title_text: TextView get() = findViewById(R.id.title_text)
