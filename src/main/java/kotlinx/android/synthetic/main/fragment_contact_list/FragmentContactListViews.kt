/*
 * Typed getters that search the fragment's root view. requireView throws IllegalStateException
 * when the fragment has no view, so they work only between onCreateView and onDestroyView.
 */
package kotlinx.android.synthetic.main.fragment_contact_list

import androidx.fragment.app.Fragment
import com.bribeza.R
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout fragment_contact_list.xml, used by ContactListFragment.
// Each reads the view from the fragment's view by its id.

val Fragment.add_contact: MyTextView get() = requireView().findViewById(R.id.add_contact)
val Fragment.more: OperationHolder get() = requireView().findViewById(R.id.more)
