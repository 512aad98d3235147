/*
 * Typed getters for this layout's add control, list and refresh layout; no view is kept between
 * reads.
 */
package kotlinx.android.synthetic.main.activity_team_member

import android.app.Activity
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_team_member.xml, used by TeamMemberActivity.
// Each reads the view from the activity by its id.

val Activity.addNumber: TextView get() = findViewById(R.id.addNumber)
/**
 * Uses the same id as recyclerView in other layouts; the lookup returns the first match in the
 * activity's current content.
 */
val Activity.recyclerView: MyRecyclerView get() = findViewById(R.id.recyclerView)
val Activity.refreshLayout: MySwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
