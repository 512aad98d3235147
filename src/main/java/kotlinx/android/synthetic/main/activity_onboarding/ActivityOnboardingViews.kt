/*
 * Typed getters for this layout's pager, its index row and its next and skip text views; every
 * read repeats findViewById.
 */
package kotlinx.android.synthetic.main.activity_onboarding

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bribeza.R

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_onboarding.xml, used by OnBoardingActivity.
// Each reads the view from the activity by its id.

val Activity.ll_index: LinearLayout get() = findViewById(R.id.ll_index)
val Activity.next: TextView get() = findViewById(R.id.next)
val Activity.skip: TextView get() = findViewById(R.id.skip)
/**
 * Has the same name and id as the viewPager getter in the activity_main package; the import
 * decides which one a caller gets.
 */
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
