/*
 * recyclerView and refreshLayout are typed as the app's subclasses, so a layout holding a plain
 * RecyclerView or SwipeRefreshLayout under these ids fails the cast when read.
 */
package kotlinx.android.synthetic.main.activity_customer_tag

import android.app.Activity
import android.widget.EditText
import com.bribeza.R
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_customer_tag.xml, used by CustomerTagActivity.
// Each reads the view from the activity by its id.

val Activity.recyclerView: MyRecyclerView get() = findViewById(R.id.recyclerView)
val Activity.refreshLayout: MySwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.search: EditText get() = findViewById(R.id.search)
