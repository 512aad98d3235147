/*
 * Helpers shared by the account tests. They create a signed-up user by calling the app's domain
 * layer directly, wait on the test server, and find views by their visible text, so a test can
 * press dialog buttons without knowing their ids. A test usually calls signUp first. It then opens
 * the Me tab with meTab, reads its rows with rows or row, and answers any dialog through
 * latestDialog and clickText. All of it goes through the one application instance that
 * TextrApplication.app returns.
 */
package com.bribeza.account

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.WebActivity
import com.bribeza.ui.fragment.TeamInfoFragment
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Accounts made through the app's own sign-up calls, the Me tab's menu rows, and taps on dialog buttons by their text. */
object AccountTestSupport {
    /**
     * Read through a getter on every use, so nothing from an earlier test's application is kept
     * here.
     */
    val app: TextrApplication get() = TextrApplication.app

    /** Signs up with an emailed code as the sign-up screen does, sets a password, runs the handshake. */
    fun signUp(email: String, password: String) {
        val domain = app.domain
        TestServer.enterWithEmailCode(email, 2)
        // Each call blocks on its first emission, so the account is fully set up before signUp
        // returns.
        domain.changePassword(password).blockingFirst()
        domain.getFirebaseConfig().blockingFirst()
    }

    /** TestServer.idleUntil (up to 5 s). */
    fun await(condition: () -> Boolean): Boolean = TestServer.idleUntil(condition)

    /**
     * Robolectric's record of the most recently shown dialog, or null if none has been shown.
     */
    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The visible view showing exactly this text (or, not whole, containing it) under root, or null. */
    fun findText(root: View, text: String, whole: Boolean = true): View? {
        // Searches depth-first with children in index order, so the first match wins. Only the
        // TextView's own visibility is checked, not its parents'.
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
        // Matches the whole text, so a button whose label only contains the text is not found and
        // this assertion fails.
        val view = findText(dialog.window!!.decorView, text) ?: throw AssertionError("no button \"$text\" in the dialog")
        view.performClick()
    }

    /** The Me tab (TeamInfoFragment) in a host activity, with its settings menu built from the server's team. */
    fun meTab(): Pair<WebActivity, RecyclerView> {
        // setup() takes the activity through create, start and resume, so the fragment is
        // committed to a live host.
        val host = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val fragment = TeamInfoFragment()
        // commitNow adds the fragment synchronously, so its view exists when requireView is called
        // next.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host to fragment.requireView().findViewById(R.id.recyclerView)
    }

    /** The titles of the menu rows, each bound as the list binds it. */
    @Suppress("UNCHECKED_CAST")
    fun rows(list: RecyclerView): Map<String, View> {
        // The cast lets the generic ViewHolder methods be called without knowing the adapter's
        // concrete holder type.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Keeps the list's row order. A repeated title replaces the earlier view but keeps its
        // first position.
        val rows = LinkedHashMap<String, View>()
        for (i in 0 until adapter.itemCount) {
            // Holders are created and bound by hand for every position instead of laying the list
            // out, so off-screen rows are reached too. Rows without an R.id.content TextView are
            // skipped.
            val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i))
            adapter.onBindViewHolder(holder, i)
            holder.itemView.findViewById<TextView>(R.id.content)?.let { rows[it.text.toString()] = it }
        }
        return rows
    }

    /**
     * Rebuilds every row on each call, so the result follows the adapter's current contents.
     */
    fun row(list: RecyclerView, title: String): View = rows(list)[title] ?: throw AssertionError("no row $title")
}
