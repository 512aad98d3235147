/*
 * Shows a year-only picker popup. setupContent fills a wheel with each year from startYear to
 * endYear, preselects selectedYear, hides the month wheel and wires up the buttons. Scrolling the
 * wheel rewrites selectedYear. Done hands the current value to the Callback and dismisses the
 * popup, while the left button dismisses without reporting anything. If the wheel is never
 * scrolled, Done reports the year that was passed in.
 */
package adapters

import android.view.View
import android.widget.TextView
import adapter.ListItems
import com.blankj.utilcode.util.LogUtils
import com.contrarywind.view.WheelView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils
import dialogs.PopupBuilder

class YearPickerPopup(
    activity: BaseActivity,
    private val listener: Callback<Int>,
    private var selectedYear: Int,
    private var startYear : Int,
    private var endYear : Int
) : PopupBuilder(activity) {

    override fun setupContent() {
        val amountList = mutableListOf<String>()
        // The range is inclusive, so 2000 to 2003 gives 4 entries. An endYear below startYear
        // gives no entries.
        repeat(endYear - startYear + 1) { i ->
            amountList.add((startYear + i).toString())
        }
        LogUtils.w(amountList)
        contentView.findViewById<TextView>(R.id.centerTitle).visibility = View.VISIBLE
        contentView.findViewById<TextView>(R.id.centerTitle).text = ResourceUtils.loadString(R.string.choose_year_title)
        contentView.findViewById<WheelView>(R.id.yearPicker).adapter = ListItems(amountList)
        contentView.findViewById<WheelView>(R.id.yearPicker).setCyclic(false)
        // A selectedYear outside the range matches no entry and leaves the wheel on its default
        // item.
        amountList.forEachIndexed { index, s ->
            if(s == selectedYear.toString()){
                contentView.findViewById<WheelView>(R.id.yearPicker).currentItem = index
            }
        }
        contentView.findViewById<WheelView>(R.id.monthPicker).visibility = View.GONE
        contentView.findViewById<WheelView>(R.id.yearPicker).setOnItemSelectedListener { index ->
            onYearSelected(amountList, index)
        }
        contentView.findViewById<TextView>(R.id.done).setOnClickListener(this::onDoneClicked)

        contentView.findViewById<TextView>(R.id.leftButton).text = ResourceUtils.loadString(R.string.cancel)
        contentView.findViewById<TextView>(R.id.leftButton).setOnClickListener(this::onCancelClicked)
    }

    override fun getLayoutId(): Int {
        return R.layout.popup_window_data_picker
    }

    override fun shouldInterceptTouch(): Boolean {
        return false
    }

    private fun onYearSelected(dateType: MutableList<String>, index: Int) {
        val selected = dateType[index]
        // Only the first space-separated token is parsed. The entries built here are plain year
        // strings, so that token is the whole entry.
        val parts = selected.split(" ")
        selectedYear = Integer.parseInt(parts[0])
    }


    private fun onDoneClicked(view: View) {
        LogUtils.d(selectedYear)
        listener.call(selectedYear)
        popupWindow?.dismiss()

    }

    private fun onCancelClicked(view: View) {
        popupWindow?.dismiss()
    }

}
