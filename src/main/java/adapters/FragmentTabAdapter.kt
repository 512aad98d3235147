/*
 * Base pager adapter that holds back each page's primary-item call until the fragment transaction
 * has committed, and signals a listener once the pages first exist; subclasses still supply
 * getItem and getCount.
 */
@file:Suppress("DEPRECATION")

package adapters

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A pager adapter for the main tabs. Fragments get setUserVisibleHint as pages change (the
 * fragments rely on it), once the update has added them and made their views, and the listener is
 * told once, after the first update of the pages.
 */
abstract class FragmentTabAdapter(fm: FragmentManager, private val onUpdateFinishedListener: TabCallback?) :
        FragmentPagerAdapter(fm) {
    private var updated = false
    /**
     * Latest page reported as primary; it is kept across updates, so every finishUpdate applies it
     * again.
     */
    private var primary: Pair<Int, Any>? = null

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        primary = Pair(position, `object`)
    }

    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        // By now super.finishUpdate has committed the transaction, so the fragment handed on here
        // is already attached.
        primary?.let { super.setPrimaryItem(container, it.first, it.second) }
        if (!updated) {
            updated = true
            onUpdateFinishedListener?.onUpdateFinished()
        }
    }
}
