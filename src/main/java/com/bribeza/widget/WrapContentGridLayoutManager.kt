/*
 * A GridLayoutManager that catches any Exception thrown while laying out children and prints its
 * stack trace instead of letting it propagate.
 */
package com.bribeza.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentGridLayoutManager : GridLayoutManager {
  constructor(context: Context, spanCount: Int) : super(context, spanCount)

  override fun onLayoutChildren(recycler: RecyclerView.Recycler?,
    state: RecyclerView.State) {
    try {
      super.onLayoutChildren(recycler, state)
    } catch (ignore: Exception) {
      ignore.printStackTrace()
    }
  }
}
