/*
 * Builds a country picker popup: a search bar view supplied by mFace sits above a RecyclerView of
 * countries with group headers and a letter index bar. Text changes in the search bar either
 * reload the full list or run a filtered search. Each load or search runs in an Observable passed
 * to activity.subscribeCompat, and its result replaces the adapter's data. Tapping a row only
 * records selectedCountry, and the search bar's confirm button reports that country to mListener
 * and dismisses the popup. A keyboard observer, attached 300 ms after setup, shows the index bar
 * while the keyboard is up and hides it otherwise.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import app.log.Logger
import android.text.Editable
import android.text.TextWatcher
import android.view.Choreographer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapter.CountryListAdapter
import adapters.GroupHeaderDecoration
import adapters.SimpleTextWatcher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.CountryCommon
import com.bribeza.bean.CountryInfo
import com.bribeza.init.TextrApplication
import com.bribeza.ui.viewHolder.CountryViewHolder
import com.bribeza.utils.CountryUtils as CountryNames
import com.bribeza.utils.KeyboardVisibilityObserver
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.BarIndexView
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.WrapContentLinearLayoutManager
import dialogs.PopupBuilder
import io.reactivex.Observable
import java.util.Locale

/**
 * 国家选择弹窗，支持分组头、索引导航、搜索过滤。
 */
class CountryPopupWindow(
    activity: BaseActivity,
    private val mListener: CountryViewHolder.CountrySelectListener,
    private var countries: List<CountryInfo>?,
    private val mFace: SearchBarListener
) : PopupBuilder(activity) {
    /**
     * Assigned in setupContent before the first load; the header decoration, the index bar and
     * both loaders' onNext callbacks all read it.
     */
    private lateinit var mAdapter: CountryListAdapter
    private lateinit var mLayoutManager: WrapContentLinearLayoutManager
    /**
     * The last country tapped in the list; while it is null, confirm dismisses the popup without
     * calling mListener.
     */
    private var selectedCountry: CountryInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.popup_window_country_select
    }

    override fun usesScrollView(): Boolean {
        return true
    }

    override fun usesFullHeight(): Boolean {
        return true
    }

    /**
     * Supplies the search bar view and its hooks; the default bodies make the keyboard callbacks,
     * text reading and text watching optional for implementers.
     */
    interface SearchBarListener {
        fun getContentView(): View

        fun setOnConfirmClickListener(listener: View.OnClickListener)


        fun onKeyboardShown() {}

        fun onKeyboardHidden() {}

        fun getSearchText(): String = ""

        fun addTextWatcher(watch: TextWatcher) {}

    }

    /**
     * The search bar comes from mFace rather than from popup_window_country_select.
     */
    override fun createExtraView(): View? {
        return mFace.getContentView()
    }

    override fun setupContent() {
        // Runs on every edit, so each keystroke starts a new background load or search whose
        // result replaces the adapter's list.
        mFace.addTextWatcher(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val text = s.toString()
                if (StringUtils.isEmpty(text)) {
                    loadAllCountries()
                } else {
                    searchCountries(text)
                }
            }
        })

        // Reports the stored country with isConfirm false, then dismisses whether or not a country
        // was chosen.
        mFace.setOnConfirmClickListener {
            selectedCountry?.let {
                mListener.onCountrySelected(it,false)
            }
            popupWindow?.dismiss()
        }


        mAdapter = CountryListAdapter(activity, true)
        // Stores the tapped country; when the adapter passes isConfirm true, it re-runs the load
        // or search that matches the current search text, the same branch the text watcher takes.
        mAdapter.setSelectListener(object : CountryViewHolder.CountrySelectListener {
            override  fun onCountrySelected(info: CountryInfo,isConfirm:Boolean) {
                selectedCountry = info
                if(isConfirm){
                        val text =   mFace.getSearchText()
                    if (StringUtils.isEmpty(text)) {
                        loadAllCountries()
                    } else {
                        searchCountries(text)
                    }
                }
            }
        })


        contentView.findViewById<MyRecyclerView>(R.id.countryRecyclerView).setHasFixedSize(true)
        // Section data comes straight from the adapter: sticky title from getSectionKey, group
        // header from getSectionHeader, and blocking from isSameSectionAsNext.
        val itemDecoration = GroupHeaderDecoration(object : GroupHeaderDecoration.SectionCallback {
            override  fun getStickyTitle(position: Int): String {
                return mAdapter.getSectionKey(position)
            }

            override fun getGroupTitle(position: Int): String? {
                return mAdapter.getSectionHeader(position)
            }

            override  fun isStickyBlocked(position: Int): Boolean {
                return mAdapter.isSameSectionAsNext(position)
            }


        })
        contentView.findViewById<MyRecyclerView>(R.id.countryRecyclerView)
            .addItemDecoration(itemDecoration)
        mLayoutManager = WrapContentLinearLayoutManager(activity)
        contentView.findViewById<RecyclerView>(R.id.countryRecyclerView).layoutManager = mLayoutManager
        contentView.findViewById<RecyclerView>(R.id.countryRecyclerView).adapter = mAdapter

        // Maps a letter to its first adapter position and scrolls it to the top with offset 0; -1
        // means no row for that letter, so the touch is ignored.
        contentView.findViewById<BarIndexView>(R.id.indexBarView).setOnLetterChangeListener(
            object : BarIndexView.OnLetterChangeListener{
                override fun onLetterChanged(letter: String) {
                    val position = mAdapter.getPositionForLetter(letter)
                    if (position != -1) {
                        mLayoutManager.scrollToPositionWithOffset(position, 0)
                    }
                }

            }
        )

        // Fills the list once at open, before any text is typed.
        loadAllCountries()

        // Attaches on a frame callback delayed 300 ms; keyboard shown makes the index bar VISIBLE
        // and hidden makes it GONE, and both events are also forwarded to mFace.
        Choreographer.getInstance().postFrameCallbackDelayed({
            KeyboardVisibilityObserver.attachWithListener(contentView,object : KeyboardVisibilityObserver.KeyboardListener{
                override fun onKeyboardShown() {
                    contentView.findViewById<BarIndexView>(R.id.indexBarView).visibility  = View.VISIBLE
                    mFace.onKeyboardShown()
                }

                override fun onKeyboardHidden() {
                    contentView.findViewById<BarIndexView>(R.id.indexBarView).visibility  = View.GONE
                    mFace.onKeyboardHidden()
                }

            })
        }, 300)
    }

    /**
     * Without a supplied list, the result is the cached database countries that also occur in
     * CountryNames.sortedCountries, followed by the whole sorted list. Those cached entries
     * therefore show up twice, once at the top and once in their sorted place. With a supplied
     * list, only that list is returned.
     */
    private fun loadAllCountries() {
        activity.subscribeCompat(
            "getAllCountryList",
            Observable.create<List<CountryInfo>> { emitter ->
                // 组装国家列表：优先使用传入的 countries 列表，否则使用默认列表
                val countryList: List<CountryInfo> = if (countries == null) {
                    CountryNames.sortedCountries
                } else {
                    // Gson deserialises a fresh list from the JSON, so the flag assignments below
                    // do not write to the objects in countries.
                    val gson = Gson()
                    val type = object : TypeToken<List<CountryInfo>>() {}.type
                    gson.fromJson(StringUtils.toJson(countries!!), type)
                }

                // Each entry gets its flag resource looked up by shortName before it reaches the
                // adapter.
                countryList.forEach {
                    it.nationalFlagRes = CountryCommon.getNationFlagRes(it.shortName)
                }

                if (countries == null) {
                    // 从数据库列表中筛选出同时存在于 countryList 中的记录
                    val countryListDB = TextrApplication.getInstance().cacheDaoManager.getCountryList()
                    // Membership uses CountryInfo equality against countryList; the kept entries
                    // get their flags set as well, since they are separate objects from the
                    // database.
                    val filteredDB = countryListDB.filter { it in countryList }
                        .apply{
                            forEach { it.nationalFlagRes = CountryCommon.getNationFlagRes(it.shortName) }
                        }

                    // 结果顺序：先是过滤后的 DB 列表，再是 countryList
                    val result = ArrayList<CountryInfo>().apply {
                        addAll(filteredDB)
                        addAll(countryList)
                    }
                    emitter.onNext(result)
                } else {
                    // 如果外部传入了列表，直接返回 countryList
                    emitter.onNext(countryList)
                }
            },
            onNext = { data ->
                mAdapter.setCountries(data)
            },
            onError = { error ->
                Logger.d(error)
            },
            true
        )
    }


    /**
     * Without a supplied list, it delegates to CountryNames.searchCountries with the lowercased
     * query. Otherwise it scans countries and adds a clone of each match, so flags are set on the
     * clones.
     */
    private fun searchCountries(q: String) {
        activity.subscribeCompat(
            "selectCountryList",
            Observable.create<ArrayList<CountryInfo>> { emitter ->

                // 根据查询条件构建过滤后的国家列表：有传入 countries 时按区号、名称或简称过滤，否则从默认列表搜索
                val filteredCountries = if (countries == null) {
                    // Only this branch lowercases q up front; the scan below keeps the raw q for
                    // the telCode and shortName checks.
                    val languageCode = q.lowercase(Locale.getDefault())
                    CountryNames.searchCountries(languageCode)
                } else {
                    val result = ArrayList<CountryInfo>()
                    for (i in countries!!) {
                        // A country matches on a telCode prefix, when lowercased q occurs in its
                        // lowercased name, or when q occurs in shortName.
                        if (i.telCode.startsWith(q)
                            || i.name.lowercase(Locale.getDefault()).contains(q.lowercase(Locale.getDefault()))
                            || i.shortName.contains(q)
                        ) {
                            // For example, q "44" matches a telCode starting with 44, and q "fra"
                            // matches a name containing "Fra".
                            result.add(CountryInfo.clone(i))
                        }
                    }
                    result
                }

                // 为每个国家设置对应的国旗资源
                filteredCountries.forEach {
                    it.nationalFlagRes = CountryCommon.getNationFlagRes(it.shortName)
                }

                emitter.onNext(filteredCountries)
            },
            onNext = { data ->
                mAdapter.setCountries(data)
            },
            onError = { error ->
                Logger.d(error)
            },
            true
        )
    }
}
