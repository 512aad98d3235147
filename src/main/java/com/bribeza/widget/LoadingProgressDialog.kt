/*
 * Shows a full-screen dialog fragment containing an animated loading indicator, managed through
 * static helpers on its companion. showCancelable replaces any dialog with the same tag and
 * commits while allowing state loss. dismiss looks the dialog up by that tag. Both helpers call
 * executePendingTransactions right away, so a dismiss made just after a show finds the added
 * fragment. Both do nothing when DeviceUtils reports the activity as not alive.
 */
package com.bribeza.widget

import app.log.Logger
import indicators.LoadingIndicator
import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bribeza.R
import com.bribeza.utils.DeviceUtils
import com.wang.avi.AVLoadingIndicatorView

class LoadingProgressDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the title area and applies DialogStyle before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_progress, container)
        // The indicator drawing is set before show() so the animation starts with the right shape.
        view.findViewById<AVLoadingIndicatorView>(R.id.load).indicator = LoadingIndicator()
        view.findViewById<AVLoadingIndicatorView>(R.id.load).show()
        return view

    }

    override fun onResume() {
        super.onResume()
        // Window attributes are set in onResume, when the dialog's window exists. MATCH_PARENT in
        // both directions with no decor padding makes the dialog fill the screen.
        val window = dialog.window
        window?.setBackgroundDrawableResource(R.color.loading_dialog_window_bg)
        val attributes = window?.attributes
        attributes?.gravity = Gravity.BOTTOM
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT

        window?.decorView?.setPadding(0, 0, 0, 0)
        // Assigning the changed attributes back is what applies them to the window.
        window?.attributes = attributes
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val progressTag = "progress_dialog"
        private val cancelableKey = "cancelable"

        private fun newInstance(cancelable: Boolean): LoadingProgressDialog {
            val arguments = Bundle()
            arguments.putBoolean(cancelableKey, cancelable)
            val fragment = LoadingProgressDialog()
            fragment.arguments = arguments
            // isCancelable controls whether back or an outside tap can close the dialog.
            fragment.isCancelable = cancelable
            return fragment
        }

        val tag
            get() = progressTag

        @Synchronized
        fun show2(activity: Activity) {
            showCancelable(activity, true)
        }

        @Synchronized
        fun showCancelable(activity: Activity, cancelable: Boolean) {
            if(DeviceUtils.isActivityAlive(activity)) {
                val fm = activity.fragmentManager

                val ft = fm.beginTransaction()

                // Removes any fragment with the same tag in the same transaction, so a repeated
                // call replaces the dialog instead of stacking a second one.
                if(fm.findFragmentByTag(tag) != null) {
                    val prev = fm.findFragmentByTag(tag) as LoadingProgressDialog?
                    if(prev != null) ft.remove(prev)
                }

                // commitAllowingStateLoss still commits after the activity has saved its state,
                // accepting that this change may be lost on restore.
                ft.add(newInstance(cancelable), tag).commitAllowingStateLoss()

                try {
                    // Runs the commit now instead of later. Any exception is logged and not
                    // rethrown.
                    fm.executePendingTransactions()
                } catch(e: Exception) {
                    Logger.logError(e)
                }

            }
        }

        @Synchronized
        fun dismiss(activity: Activity) {
            if(DeviceUtils.isActivityAlive(activity)) {
                val fm = activity.fragmentManager

                // Dismisses only when a fragment with this tag exists, using the
                // state-loss-tolerant dismiss.
                if (fm.findFragmentByTag(tag) != null) {
                    val dialog = fm.findFragmentByTag(tag) as LoadingProgressDialog
                    dialog.dismissAllowingStateLoss()
                }

                // Flushes the dismiss immediately. Null-pointer and other runtime exceptions are
                // logged and swallowed.
                try {
                    fm.executePendingTransactions()
                } catch(e: NullPointerException) {
                    Logger.logError(e)
                } catch(e: RuntimeException) {
                    Logger.logError(e)
                }

            }
        }
    }
}
