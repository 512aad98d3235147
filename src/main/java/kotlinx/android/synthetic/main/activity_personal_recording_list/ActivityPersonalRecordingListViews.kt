/*
 * Typed getters for the views of this layout. Each read runs findViewById again on the activity,
 * so a getter read in a loop or a frequent callback repeats the tree search every time. The layout
 * must be the content view before any getter is read.
 */
package kotlinx.android.synthetic.main.activity_personal_recording_list

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.bribeza.R
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.TagView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout activity_personal_recording_list.xml, used by PersonalRecordingListActivity.
// Each reads the view from the activity by its id.

val Activity.addContact: MyTextView get() = findViewById(R.id.addContact)
val Activity.endTime: TextView get() = findViewById(R.id.endTime)
val Activity.fromMan: TextView get() = findViewById(R.id.fromMan)
val Activity.fromManTag: TextView get() = findViewById(R.id.fromManTag)
val Activity.fromManTagBg: MyTextView get() = findViewById(R.id.fromManTagBg)
val Activity.moreTag: TextView get() = findViewById(R.id.moreTag)
val Activity.play: MyTextView get() = findViewById(R.id.play)
/**
 * A SeekBar, so the caller works with its progress and max values, while progressTime and endTime
 * beside it are plain TextViews.
 */
val Activity.progress: SeekBar get() = findViewById(R.id.progress)
val Activity.progressTime: TextView get() = findViewById(R.id.progressTime)
val Activity.recyclerView: MyRecyclerView get() = findViewById(R.id.recyclerView)
val Activity.rl_fromManTag: RelativeLayout get() = findViewById(R.id.rl_fromManTag)
/**
 * tag1 and tag2 use the app's TagView class, so the views with these ids must be of that class.
 */
val Activity.tag1: TagView get() = findViewById(R.id.tag1)
val Activity.tag2: TagView get() = findViewById(R.id.tag2)
