/*
 * Typed getters for this layout's MyRecyclerView and MySwipeRefreshLayout.
 */
package kotlinx.android.synthetic.main.activity_select_customer_states

import android.app.Activity
import com.bribeza.R
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_select_customer_states.xml, used by SelectGroupContactActivity.
// Each reads the view from the activity by its id.

val Activity.recyclerView: MyRecyclerView get() = findViewById(R.id.recyclerView)
/**
 * Shares its name and id with refreshLayout getters in other packages; the imported package picks
 * the one used.
 */
val Activity.refreshLayout: MySwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
