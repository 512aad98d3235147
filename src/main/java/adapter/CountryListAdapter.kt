/*
 * Backs a country picker list whose rows are grouped into letter sections by each country's
 * sortKey. The caller sets the data with setCountries, and every bind hands the holder the
 * currently saved country so that row can show as selected. When a select listener has been set,
 * it is told about the saved country as that row binds, and again on each click. Without a
 * listener, a click simply closes the screen. The section helpers let a letter index or header
 * decoration map letters to positions and find where each section begins and ends.
 */
package adapter

import android.view.ViewGroup
import app.base.BaseAdapter
import app.message.UserSettingsPrefs
import com.bribeza.base.BaseActivity
import com.bribeza.bean.CountryInfo
import com.bribeza.ui.viewHolder.CountryViewHolder
import java.util.Locale

class CountryListAdapter(activity: BaseActivity, private val selectable: Boolean) :
    BaseAdapter<CountryViewHolder>(activity) {

    private var countries: List<CountryInfo> = mutableListOf()
    private var selectListener: CountryViewHolder.CountrySelectListener? = null
    /**
     * Read from the preferences once, when the adapter is built; it is only re-read after a click
     * while a select listener is set.
     */
    private var selectedCountry = UserSettingsPrefs.getInstance().MY_SELECT_COUNTRY

    fun setCountries(data: List<CountryInfo>) {
        countries = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val item = countries[position]
        holder.bind(item, selectedCountry, object : CountryViewHolder.CountrySelectListener {
            // With no listener, a click just goes back. Otherwise the saved selection is read
            // again so the highlight follows whatever is now stored, the listener is told with
            // fromClick true, and every row is rebound to move the highlight.
            override fun onCountrySelected(info: CountryInfo, fromClick: Boolean) {
                if (selectListener == null) {
                    activity.onBackPressed()
                } else {
                    selectedCountry = UserSettingsPrefs.getInstance().MY_SELECT_COUNTRY
                    selectListener?.onCountrySelected(info, true)
                    notifyDataSetChanged()
                }
            }

        }, selectable)
        // Binding the row whose shortName matches the saved country reports it with fromClick
        // false, so the listener learns the initial choice without a click; this happens again
        // each time that row is rebound.
        if (selectListener != null) {
            if (item.shortName == selectedCountry) {
                selectListener?.onCountrySelected(item, false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder.create(activity)
    }

    fun setSelectListener(l: CountryViewHolder.CountrySelectListener) {
        this.selectListener = l
    }

    override fun getItemCount(): Int {
        return countries.size
    }

    /**
     * Linear scan for the first row whose sortKey equals the letter uppercased in the default
     * locale; for example "b" returns the index of the first "B" row, and a letter with no rows
     * gives -1.
     */
    fun getPositionForLetter(letter: String): Int {
        for (i in countries.indices) {
            val sortKey = countries[i].sortKey
            if (sortKey == letter.uppercase(Locale.getDefault())) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns a key only at the first row of each run; with keys A, A, B, positions 0, 1 and 2
     * give "A", null and "B". An empty list gives null.
     */
    fun getSectionHeader(position: Int): String? {
        if (countries.isNotEmpty()) {
            if (position == 0) {
                return countries[0].sortKey
            } else {
                if (countries[position].sortKey != countries[position - 1].sortKey) {
                    return countries[position].sortKey
                }
            }
        }
        return null
    }

    fun getSectionKey(position: Int): String {
        return countries[position].sortKey
    }

    /**
     * Always false for the first row, the last row and an empty list; otherwise true when the next
     * row shares this row's sortKey.
     */
    fun isSameSectionAsNext(position: Int): Boolean {
        return if (countries.isNotEmpty() && position != countries.size - 1 && position != 0) {
            countries[position].sortKey == countries[position + 1].sortKey
        } else {
            false
        }

    }
}
