/*
 * Runs a caller's action only after the user has agreed to add contacts, as recorded by
 * UserSettingsPrefs. If agreement is already stored, the action runs at once; otherwise an
 * EnableContactsPopup is shown with a callback that runs the action when it receives true.
 */
package com.bribeza.utils

import adapters.Callback3
import app.account.UserProfile
import app.message.UserSettingsPrefs
import com.bribeza.base.BaseActivity
import com.bribeza.widget.customPopupWindowBuilder.strategy.EnableContactsPopup
import dialogs.CustomPopupWindow

class LoginGuard {
    companion object {
        /**
         * This is the same gate, but the callback holds the UserProfile and passes it to the
         * action later.
         */
        fun runIfLoggedInWithRecent(
            activity: BaseActivity,
            recentVO: UserProfile,
            method: (UserProfile) -> Unit
        ) {
            if (UserSettingsPrefs.isUserAgreeAddContact()) {
                method(recentVO)
            } else {
                CustomPopupWindow.show(EnableContactsPopup(activity, RecentCallback(method, recentVO)))
            }
        }

        fun runIfLoggedIn(activity: BaseActivity, method: () -> Unit) {
            if (UserSettingsPrefs.isUserAgreeAddContact()) {
                method()
            } else {
                CustomPopupWindow.show(EnableContactsPopup(activity, UnitCallback(method)))
            }
        }

        class UnitCallback(
            private val method: () -> Unit,
        ) : Callback3<Boolean> {
            /**
             * Runs the action only for true; false is ignored, and 0 is returned in either case.
             */
            override fun onCallback(data: Boolean): Int {
                if (data) {
                    method()
                }
                return 0
            }
        }
        class RecentCallback(
            private val method: (UserProfile) -> Unit,
            private val recentVO: UserProfile,
        ) : Callback3<Boolean> {
            override fun onCallback(data: Boolean): Int {
                if (data) {
                    method(recentVO)
                }
                return 0
            }
        }
    }
}
