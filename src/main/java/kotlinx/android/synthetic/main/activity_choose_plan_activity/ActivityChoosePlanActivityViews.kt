/*
 * Each getter looks its view up afresh on every read, so the result follows whatever layout the
 * activity holds at that moment; a view of another class than the declared one throws
 * ClassCastException.
 */
package kotlinx.android.synthetic.main.activity_choose_plan_activity

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bribeza.R
import com.bribeza.widget.MyTextView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_choose_plan_activity.xml, used by ChoosePlanActivity.
// Each reads the view from the activity by its id.

val Activity.afterTip: TextView get() = findViewById(R.id.afterTip)
/**
 * confirm is a MyTextView here but a TextView in other layout packages; only the getter from the
 * imported package applies.
 */
val Activity.confirm: MyTextView get() = findViewById(R.id.confirm)
val Activity.count: MyTextView get() = findViewById(R.id.count)
val Activity.duringTip: TextView get() = findViewById(R.id.duringTip)
val Activity.ll_index: LinearLayout get() = findViewById(R.id.ll_index)
val Activity.phoneNumber: TextView get() = findViewById(R.id.phoneNumber)
val Activity.planCount: TextView get() = findViewById(R.id.planCount)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
