/*
 * A CoordinatorLayout behavior that slides its child down out of view while nested content scrolls
 * with positive dy, and slides it back when dy is negative. It does this by animating translationY
 * over 200 ms. Each animator is created on first use and reused, so its end points stay fixed at
 * the child's height at that moment. Only vertical nested scrolls are accepted.
 */
package com.bribeza.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

class RechargeBottomViewBehavior(context: Context, attrs: AttributeSet?) :
  CoordinatorLayout.Behavior<View>(context, attrs) {

  private var hideAnimator: ObjectAnimator? = null
  private var showAnimator: ObjectAnimator? = null

  override fun onStartNestedScroll(
    coordinatorLayout: CoordinatorLayout,
    child: View,
    directTargetChild: View,
    target: View,
    axes: Int
  ): Boolean {
    return axes == ViewCompat.SCROLL_AXIS_VERTICAL
  }

  override fun onNestedPreScroll(
    coordinatorLayout: CoordinatorLayout,
    child: View,
    target: View,
    dx: Int,
    dy: Int,
    consumed: IntArray
  ) {
    if (dy > 0) {
      if (hideAnimator == null) {
        hideAnimator = ObjectAnimator.ofFloat(child, "translationY", 0.0F, child.height.toFloat())
        hideAnimator?.duration = 200L
      }
      val hideAnimator = hideAnimator
      // An animation starts only if it is not already running and the child is fully shown. With a
      // height of 120, hiding needs translationY <= 0, and showing needs translationY >= 120.
      // consumed is left untouched, so the target still receives the whole scroll.
      if ((hideAnimator == null || !hideAnimator.isRunning) && child.translationY <= 0) {
        hideAnimator?.start()
      }
    } else if (dy < 0) {
      if (showAnimator == null) {
        showAnimator = ObjectAnimator.ofFloat(child, "translationY", child.height.toFloat(), 0.0F)
        showAnimator?.duration = 200L
      }
      val showAnimator = showAnimator
      if ((showAnimator == null || !showAnimator.isRunning) && child.translationY >= child.height) {
        showAnimator?.start()
      }
    }
  }
}
