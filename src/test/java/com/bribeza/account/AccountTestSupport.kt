package com.bribeza.account

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bribeza.TestServer
import com.bribeza.init.TextrApplication
import org.robolectric.shadows.ShadowDialog

/** Accounts made through the app's own sign-up calls, and taps on dialog buttons by their text. */
object AccountTestSupport {
    val app: TextrApplication get() = TextrApplication.app

    /** Signs up with an emailed code as the sign-up screen does, sets a password, runs the handshake. */
    fun signUp(email: String, password: String) {
        val domain = app.domain
        TestServer.enterWithEmailCode(email, 2)
        domain.changePassword(password).blockingFirst()
        domain.getFirebaseConfig().blockingFirst()
    }

    /** TestServer.idleUntil (up to 5 s). */
    fun await(condition: () -> Boolean): Boolean = TestServer.idleUntil(condition)

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The visible view showing exactly this text (or, not whole, containing it) under root, or null. */
    fun findText(root: View, text: String, whole: Boolean = true): View? {
        if (root is TextView && root.visibility == View.VISIBLE
            && (if (whole) root.text.toString() == text else root.text.contains(text))) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                findText(root.getChildAt(i), text, whole)?.let { return it }
            }
        }
        return null
    }

    fun clickText(dialog: Dialog, text: String) {
        val view = findText(dialog.window!!.decorView, text) ?: throw AssertionError("no button \"$text\" in the dialog")
        view.performClick()
    }
}
