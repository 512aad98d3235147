/*
 * Typed getters for the tab bar and pager of this layout. Each access searches the view tree
 * again, so the layout must be set first.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.bribeza.R
import com.google.android.material.tabs.TabLayout

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_main.xml, used by MainActivity.
// Each reads the view from the activity by its id.

val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
