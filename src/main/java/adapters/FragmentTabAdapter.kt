@file:Suppress("DEPRECATION")

package adapters

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A pager adapter for the main tabs. Fragments get setUserVisibleHint as pages change (the
 * fragments rely on it), and the listener is told once, after the first update of the pages.
 */
abstract class FragmentTabAdapter(fm: FragmentManager, private val onUpdateFinishedListener: TabCallback?) :
        FragmentPagerAdapter(fm) {
    private var updated = false

    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        if (!updated) {
            updated = true
            onUpdateFinishedListener?.onUpdateFinished()
        }
    }
}
