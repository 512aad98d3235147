/*
 * Shows a year-month picker with two wheels, starting from a date string split on '-'. The year
 * wheel runs from 2000 to the current year. When the current year is selected, the month wheel
 * lists only months up to the current month. Done turns the month wheel's index into a two-digit
 * month, reports "year-month" to listener and dismisses.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.widget.TextView
import adapter.ListItems
import com.blankj.utilcode.util.LogUtils
import com.contrarywind.view.WheelView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.FormatUtils as StringUtils
import dialogs.PopupBuilder

class DatePickerPopupWindow(
    activity: BaseActivity,
    private val listener: DateSelectListener,
    date: String
) : PopupBuilder(activity) {
    /**
     * setupContent reads dateParts[0] and dateParts[1], so date must contain at least one '-'.
     */
    private val dateParts = date.split("-")
    private var selectedYear: String = ""
    private var selectedMonth: String = ""

    override fun getLayoutId(): Int {
        return R.layout.popup_window_data_picker
    }

    override fun shouldInterceptTouch(): Boolean {
        return false
    }

    /**
     * Turns a 0-based wheel index into a two-digit month: index 2 gives "03" and index 10 gives
     * "11".
     */
    private fun selectMonth(current: Int) {
        val selectedMonthNum = (current + 1).run {
            if(this<10)
                "0$this"
            else
                this.toString()
        }
        this@DatePickerPopupWindow.selectedMonth = selectedMonthNum
        LogUtils.d(selectedMonthNum)


    }

    override fun setupContent() {
        this@DatePickerPopupWindow.selectedYear = dateParts[0]
        this@DatePickerPopupWindow.selectedMonth = dateParts[1]

        val startYear = 2000
        // Both bounds come from currentYearMonth split on '-'; index 0 is the year and index 1 is
        // the month.
        val endYear = StringUtils.currentYearMonth().split("-")[0].toInt()
        val maxMonth = StringUtils.currentYearMonth().split("-")[1].toInt()

        // 创建年份列表
        val yearList = mutableListOf<String>()
        for (year in startYear..endYear) {
            yearList.add(year.toString())
        }
        LogUtils.w(yearList)
        // 设置年份选择器
        contentView.findViewById<WheelView>(R.id.yearPicker).adapter =ListItems(yearList)
        contentView.findViewById<WheelView>(R.id.yearPicker).setCyclic(false)
        //如果存在选中的年份，则设置为当前项
        for (i in yearList.indices) {
            if (yearList[i] == selectedYear) {
                contentView.findViewById<WheelView>(R.id.yearPicker).currentItem =i

            }
        }


        // Both lists come from the same array; only monthList is trimmed, to the months of the
        // current year.
        val shortMonth = activity.resources.getStringArray(R.array.month_list)
        val srcMonthList = shortMonth.toMutableList()
        val longMonth = activity.resources.getStringArray(R.array.month_list)
        val monthList = longMonth.toMutableList()
        if (maxMonth < 12) {
            // Removing from index 11 down to maxMonth keeps the first maxMonth entries; with
            // maxMonth 5 it removes indices 11 to 5 and leaves January to May. Going downward
            // keeps the lower indices valid while removing.
            for (i in 11 downTo maxMonth) {
                monthList.removeAt(i)
            }
        }
        LogUtils.w(monthList)
        // 设置月份选择器
        if (selectedYear == endYear.toString()) {
            contentView.findViewById<WheelView>(R.id.monthPicker).adapter =ListItems(monthList)
        } else {
            contentView.findViewById<WheelView>(R.id.monthPicker).adapter =ListItems(srcMonthList)
        }
        contentView.findViewById<WheelView>(R.id.monthPicker).setCyclic(false)
        // The last index is the current year, so only that year gets the trimmed month list.
        contentView.findViewById<WheelView>(R.id.yearPicker).setOnItemSelectedListener { index ->
            if (index == yearList.size - 1) {
                contentView.findViewById<WheelView>(R.id.monthPicker).adapter =ListItems(monthList)


            } else {
                contentView.findViewById<WheelView>(R.id.monthPicker).adapter =ListItems(srcMonthList)

            }
            this@DatePickerPopupWindow.selectedYear = yearList[index]
        }
        // Converts the stored month to a 0-based wheel index, so "07" becomes 6.
        contentView.findViewById<WheelView>(R.id.monthPicker).currentItem = selectedMonth.toInt()-1

        contentView.findViewById<TextView>(R.id.done).setOnClickListener {
            // The month comes from the wheel's position at tap time, not from the month stored
            // during setup.
            val current = contentView.findViewById<WheelView>(R.id.monthPicker).currentItem
            selectMonth(current)
            LogUtils.d("$selectedYear-$selectedMonth")
            listener.onDateSelected("$selectedYear-$selectedMonth")
            popupWindow?.dismiss()

        }

    }

    interface DateSelectListener {
        fun onDateSelected(date: String)
    }
}
