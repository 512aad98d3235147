/*
 * Holds assorted view helpers: shrinking a TextView's text to a line count, choosing a layout by
 * manufacturer, reading screen and status-bar size, showing an anchored copy menu and flagging an
 * empty EditText. Text shrinking re-posts itself to the Choreographer every 10 ms, and each pass
 * cuts 0.5 px while the view has too many lines. System services come from TextrApplication.app.
 */
package com.bribeza.utils

import app.log.Logger
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import android.view.Choreographer
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import adapters.SimpleTextWatcher
import adapters.ViewClickListener
import app.preview.AnchorMenuDialog
import app.preview.MenuItem
import com.bribeza.R
import com.bribeza.init.TextrApplication
import com.bribeza.widget.OperationHolder

class ViewUtils {
	companion object {
		/**
		 * 计算字体尺寸
		 */
		fun fitTextSize(textView: TextView) {
			fitTextToLines(textView, 1)
		}

		fun fitTextToLines(textView: TextView, lines: Int) {
			shrinkTextToFit(textView, lines, 0)
		}

		/**
		 * counter grows only on retries while the view is unmeasured, and shrink passes reuse it,
		 * so shrinking repeats until the text fits. For example, 16 px text on three lines with
		 * limit 1 goes 15.5, 15.0 and so on.
		 */
		private fun shrinkTextToFit(view: TextView, lineLimit: Int, counter: Int) {
			//布局前可能取不到宽度和行数，因此通过Choreographer延迟重试
			if (counter > 20) {
				return
			}
			if (view.measuredWidth == 0 || view.lineCount == 0) {
				Choreographer.getInstance().postFrameCallbackDelayed(Choreographer.FrameCallback { frameTime ->
					shrinkTextToFit(view, lineLimit, counter + 1)
				}, 10)
			}
			if (view.lineCount > lineLimit) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize - 0.5f)
				Choreographer.getInstance().postFrameCallbackDelayed(Choreographer.FrameCallback { frameTime ->
					shrinkTextToFit(view, lineLimit, counter)
				}, 10)
			}
		}

		fun getLayoutForFlavor(): Int {
			// When the device manufacturer is "Google", the privacy policy layout is used. Any other value
			// uses the internal WebView layout.
			return if ("Google" == com.blankj.utilcode.util.DeviceUtils.getManufacturer()) {
				R.layout.activity_privacy_policy
			} else
				R.layout.activity_internal_webview
		}

		fun getScreenSize(): IntArray {
			val wm = TextrApplication.app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
			val display = wm.defaultDisplay
			val point = Point()
			// getRealSize counts the system bars, while getSize can leave some out. The result is
			// {width, height} in pixels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				display.getRealSize(point)
			} else {
				display.getSize(point)
			}
			val height = point.y
			val width = point.x
			return intArrayOf(width, height)
		}

		fun getStatusBarHeight(): Int {
			var result = 0
			// An id of 0 means the platform dimen was not found, so 0 is returned without trying
			// reflection.
			val resourceId = ResourceUtils.getResources().getIdentifier("status_bar_height", "dimen", "android")
			if (resourceId > 0) {
				result = ResourceUtils.getPixelSize(resourceId)
				if (result == 0) {
					result = getStatusBarHeightReflect()
				}
			}
			return result
		}

		@SuppressLint("PrivateApi")
		fun getStatusBarHeightReflect(): Int {
			// Reads the resource id from the internal R.dimen class and converts it to pixels. An
			// Exception is logged and gives 0, and the outer catch gives 0 for other Throwables.
			try {
				return try {
					val c = Class.forName("com.android.internal.R\$dimen")
					val obj = c.newInstance()
					val field = c.getField("status_bar_height")
					val x = field[obj].toString().toInt()
					ResourceUtils.getPixelSize(x)
				} catch (e: Exception) {
					Logger.d(e)
					0
				}
			} catch (ignore: Throwable) {
			}
			return 0
		}

		fun measureTextBounds(s: String, paint: Paint, rect: Rect) {
			paint.getTextBounds(s, 0, s.length, rect)
		}

		fun showCopyMenu(
			text: String,
			v: View

		): Boolean {
			// Returns false only for a view that is not an OperationHolder. For one that is, it
			// returns true even when the text is empty and no menu appears.
			if (v is OperationHolder) {
				//复制
				if (!FormatUtils.isEmpty(text)) {
					val screenLocation = intArrayOf(0, 0)
					v.getLocationInWindow(screenLocation)
					// The anchor is the view's window rectangle as left, top, right, bottom,
					// followed by the holder's recorded touch point.
					val menu =
						AnchorMenuDialog(v.context).setLocation(
							intArrayOf(
								screenLocation[0],
								screenLocation[1],
								screenLocation[0] + v.measuredWidth,
								screenLocation[1] + v.measuredHeight,
								v.touchX,
								v.touchY
							)
						)
					menu.addItem(MenuItem(R.string.copy, object : ViewClickListener {
						override fun onClick(view: View) {
							val clipboardManager = (TextrApplication.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
							val clipData = ClipData.newPlainText("text", text)
							clipboardManager.setPrimaryClip(clipData)
						}
					}))
					menu.show().show()
				}
			} else {
				return false
			}
			return true
		}

		/**
		 * Always returns the raw text. For empty input it also marks the field, takes focus and
		 * adds a watcher that restores the normal look.
		 */
		fun validateInput(editText: EditText): String {
			val input = editText.text.toString()
			if (FormatUtils.isEmpty(input)) {
				editText.setBackgroundResource(R.drawable.shape_edittext_error_light)
				editText.setHintTextColor(ResourceUtils.loadColor(R.color.night_habit))
				editText.requestFocus()
				editText.addTextChangedListener(object : SimpleTextWatcher() {
					override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
						super.beforeTextChanged(s, start, count, after)
						// s is the text before the edit, so this fires when the first character
						// goes into an empty field, e.g. typing "a" gives start 0.
						if (start == 0 && FormatUtils.isEmpty(s.toString())) {
							editText.setBackgroundResource(R.drawable.shape_edittext_light)
							editText.setHintTextColor(ResourceUtils.loadColor(R.color.simple_shade_dark))
						}

					}

				})
			}
			return input
		}


	}
}
