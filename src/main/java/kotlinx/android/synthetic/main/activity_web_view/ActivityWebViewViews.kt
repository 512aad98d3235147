package kotlinx.android.synthetic.main.activity_web_view

import android.app.Activity
import android.webkit.WebView
import com.bribeza.R

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_web_view.xml, used by WebViewActivity.
// Each reads the view from the activity by its id.

val Activity.info: WebView get() = findViewById(R.id.info)
