/*
 * Flags a click as rapid when it comes within 800 ms of the last slow click. A rapid click clears
 * the shared time, so the click after it never counts as rapid.
 */
package com.bribeza.utils

class ClickThrottle {
	companion object {

		private var lastClickTime: Long = 0

		//两次点击间隔小于800ms视为快速点击
		fun isRapidClick(): Boolean {
			return if (System.currentTimeMillis() - lastClickTime < 800L) {
				lastClickTime = 0
				true
			} else {
				lastClickTime = System.currentTimeMillis()
				false
			}
		}
	}
}
