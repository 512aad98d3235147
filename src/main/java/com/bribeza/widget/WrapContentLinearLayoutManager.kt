/*
 * Both constructors pass straight to LinearLayoutManager, so orientation and reverse layout behave
 * as there. Only onLayoutChildren differs: it catches Exception but not Error, so an
 * OutOfMemoryError still propagates.
 */
package com.bribeza.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentLinearLayoutManager : LinearLayoutManager {
  constructor(context: Context) : super(context)

  constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

  override fun onLayoutChildren(recycler: RecyclerView.Recycler?,
    state: RecyclerView.State) {
    // As in WrapContentGridLayoutManager: a failed layout pass (adapter changed under it) is
    // printed instead of crashing the app.
    try {
      super.onLayoutChildren(recycler, state)
    } catch (ignore: Exception) {
      ignore.printStackTrace()
    }
  }
}
