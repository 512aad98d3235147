/*
 * Typed getters for this layout's image and two text views; each read is a fresh lookup.
 */
package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.bribeza.R

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_web.xml, used by WebActivity and WebLandlineActivity.
// Each reads the view from the activity by its id.

val Activity.image: ImageView get() = findViewById(R.id.image)
/**
 * The id matches title_text in other layouts, but the result always comes from the activity the
 * getter is called on.
 */
val Activity.title_text: TextView get() = findViewById(R.id.title_text)
val Activity.tv1: TextView get() = findViewById(R.id.tv1)
