/*
 * Shows a short tip as a focusable PopupWindow placed just above an anchor view. showTip inflates
 * the tip layout with its text width fixed to half the screen, measures it to learn its size
 * before display, and positions it centered over the anchor.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bribeza.R

class TipPopupWindow(
	contentView: View,
    width: Int,
    height: Int
) : PopupWindow(contentView, width, height, true) {
	companion object factory {
		fun showTip(view: View, activity: Activity, tip: String) {
			val customView =
				LayoutInflater.from(activity).inflate(R.layout.popup_tip, null)
			val tipTxt = customView.findViewById<TextView>(R.id.tip)
			val layoutParams = tipTxt.layoutParams
            // Sets the tip text width to half of ScreenUtils.getScreenWidth().
            layoutParams.width = ScreenUtils.getScreenWidth() * 1 / 2
			tipTxt.layoutParams = layoutParams
			val popupWindow = TipPopupWindow(
				customView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT
			)
            popupWindow.isTouchable = true
            // The interceptor always returns false, so touches go on to the popup's normal
            // handling.
            popupWindow.setTouchInterceptor { v, event ->
                onTouchIntercept(v, event)
            }
            // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth and measuredHeight give the
            // content's natural size before the popup has been laid out.
            customView.measure(0, 0)
			val locations = IntArray(2)
                val popViewWidth = customView.measuredWidth
			val popViewHeight = customView.measuredHeight
			// Example: an anchor at screen x 100 with width 200 and a 300-wide popup gives x = 100
			// + 100 - 150 = 50; y is the anchor's top minus the popup height minus 10 pixels.
			view.getLocationOnScreen(locations)
			LogUtils.w(locations)
			LogUtils.d(popViewWidth, popViewHeight)
			// Centered horizontally above the anchor view
			popupWindow.showAtLocation(
				view,
				Gravity.NO_GRAVITY,
				locations[0] + view.width / 2 - popViewWidth / 2,
				locations[1] - popViewHeight - 10
			)
		}

        private fun onTouchIntercept(v: View, event: MotionEvent): Boolean {
            return false
        }
	}
}
