/*
 * Each property calls findViewById on the activity every time it is read, and nothing is cached,
 * so reading one in a loop repeats the tree search. The result is cast to the declared type at the
 * call site, so a view of another class throws ClassCastException, and an id that is not in the
 * activity's layout fails with an exception instead of giving null.
 */
package kotlinx.android.synthetic.main.activity_campaign_details

import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.MyTextView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_campaign_details.xml, used by CowsOnDiscountActivity.
// Each reads the view from the activity by its id.

val Activity.delivered_count: TextView get() = findViewById(R.id.delivered_count)
val Activity.failed_count: TextView get() = findViewById(R.id.failed_count)
val Activity.from: TextView get() = findViewById(R.id.from)
val Activity.ll_total_cost: LinearLayout get() = findViewById(R.id.ll_total_cost)
val Activity.message: TextView get() = findViewById(R.id.message)
/**
 * mv_status, see_details and state_mtv are MyTextView, so they expose the SuperTextView styling
 * that a plain TextView lacks.
 */
val Activity.mv_status: MyTextView get() = findViewById(R.id.mv_status)
val Activity.rl_delivered: RelativeLayout get() = findViewById(R.id.rl_delivered)
val Activity.rl_failed: RelativeLayout get() = findViewById(R.id.rl_failed)
val Activity.rl_sent: RelativeLayout get() = findViewById(R.id.rl_sent)
val Activity.rl_waiting: RelativeLayout get() = findViewById(R.id.rl_waiting)
val Activity.see_details: MyTextView get() = findViewById(R.id.see_details)
val Activity.sent_count: TextView get() = findViewById(R.id.sent_count)
val Activity.state_mtv: MyTextView get() = findViewById(R.id.state_mtv)
val Activity.success_rate: TextView get() = findViewById(R.id.success_rate)
val Activity.team_member: TextView get() = findViewById(R.id.team_member)
val Activity.title_text: TextView get() = findViewById(R.id.title_text)
val Activity.to: TextView get() = findViewById(R.id.to)
val Activity.total: TextView get() = findViewById(R.id.total)
val Activity.total_cost: TextView get() = findViewById(R.id.total_cost)
val Activity.waiting_count: TextView get() = findViewById(R.id.waiting_count)
