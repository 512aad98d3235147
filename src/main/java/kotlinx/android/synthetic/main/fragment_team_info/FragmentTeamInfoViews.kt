/*
 * Typed getters for the team name, balance views and list, each searched in the fragment's root
 * view on every read. requireView throws IllegalStateException outside the view's lifetime, so
 * calls belong after onCreateView returns and before onDestroyView.
 */
package kotlinx.android.synthetic.main.fragment_team_info

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bribeza.R
import com.bribeza.widget.MyRecyclerView

// Stands in for the view accessors the Kotlin Android Extensions plugin generated for
// layout fragment_team_info.xml, used by TeamInfoFragment.
// Each reads the view from the fragment's view by its id.

val Fragment.balance: TextView get() = requireView().findViewById(R.id.balance)
val Fragment.balanceHolder: LinearLayout get() = requireView().findViewById(R.id.balanceHolder)
/**
 * Typed as plain View, so a view of any class with this id fits; nameTag2, by contrast, must be an
 * ImageView.
 */
val Fragment.balanceSpace: View get() = requireView().findViewById(R.id.balanceSpace)
val Fragment.nameTag: TextView get() = requireView().findViewById(R.id.nameTag)
val Fragment.nameTag2: ImageView get() = requireView().findViewById(R.id.nameTag2)
val Fragment.recyclerView: MyRecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.teamName: TextView get() = requireView().findViewById(R.id.teamName)
