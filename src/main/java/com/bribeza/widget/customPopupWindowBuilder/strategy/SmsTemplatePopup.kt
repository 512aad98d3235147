/*
 * A full-height popup that lists SMS templates loaded from the server. It has a search box that
 * filters and highlights, an edit button on each row and an add button. loadTemplates fills
 * allTemplates, which is the search source, and filteredTemplates, which is the very list the
 * adapter displays. The search watcher therefore rebuilds filteredTemplates in place, then
 * setKeyword redraws the list. Picking a row dismisses the popup and passes that template to the
 * listener. Saving through SmsTemplateEditPopup, for a new or an edited template, triggers a full
 * reload. Adding a template first checks that the account owns phone numbers and shows an alert if
 * it has none.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import app.preview.AlertDialogBuilder
import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import adapters.Callback
import adapters.SimpleTextWatcher
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SMSTemplateVO
import com.bribeza.bean.TemplateIdVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.ChooseNumberActivity
import com.bribeza.utils.ColorDividerItemDecoration
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.TagUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.WrapContentLinearLayoutManager
import dialogs.CustomPopupWindow
import dialogs.PopupBuilder
import app.log.Logger
import recycler.BaseRecyclerAdapter
import viewholder.ViewHolder
import java.util.regex.Pattern

class SmsTemplatePopup(activity: BaseActivity, val listener: Callback<SMSTemplateVO>) : PopupBuilder(activity) {
    /**
     * Created in setupContent and null before that, which is why the watcher and loadTemplates
     * reach it only through safe calls.
     */
    var adapter: SmsTemplateAdapter? = null
        private set
    /**
     * This is the adapter's backing list, so it is only ever cleared and refilled, never
     * reassigned. A new list object would not be seen by the adapter.
     */
    private val filteredTemplates = mutableListOf<SMSTemplateVO>()
    /**
     * The unfiltered result of the last non-empty load. Every search filters from this list, not
     * from the previous filtered result.
     */
    private val allTemplates = mutableListOf<SMSTemplateVO>()

    override fun getLayoutId(): Int = R.layout.custom_popup_sms_template

    override fun shouldInterceptTouch(): Boolean = false

    override fun usesFullHeight(): Boolean = true

    override fun hasCloseButton(): Boolean = true

    override fun setupContent() {
        contentView.findViewById<EditText>(R.id.search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Filtering uses plain String.contains, which is case-sensitive. An empty keyword
                // matches every template, because "" is contained in any string.
                filteredTemplates.clear()
                val keyword = s.toString().trim()
                allTemplates.forEach { item ->
                    if (item.title.contains(keyword) || item.text.contains(keyword)) {
                        filteredTemplates.add(item)
                    }
                }
                // setKeyword calls notifyDataSetChanged, which also redraws the rebuilt
                // filteredTemplates.
                adapter?.setKeyword(keyword)
                // Every item in filteredTemplates already passed the same test, so this loop just
                // checks whether the list is non-empty. The return leaves afterTextChanged at the
                // first item, after switching the list back on.
                if (!TextUtils.isEmpty(keyword)) {
                    contentView.findViewById<MyRecyclerView>(R.id.recyclerView).visibility = View.GONE
                    contentView.findViewById<LinearLayout>(R.id.emptyData).visibility = View.VISIBLE
                    filteredTemplates.forEach { item ->
                        if (item.title.contains(keyword) || item.text.contains(keyword)) {
                            contentView.findViewById<MyRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            contentView.findViewById<LinearLayout>(R.id.emptyData).visibility = View.GONE
                            return
                        }
                    }
                } else {
                    // With an empty keyword, every loaded template is in the list, so an empty
                    // list here means nothing is loaded.
                    if (filteredTemplates.isEmpty()) {
                        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).visibility = View.GONE
                        contentView.findViewById<LinearLayout>(R.id.emptyData).visibility = View.VISIBLE
                    } else {
                        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        contentView.findViewById<LinearLayout>(R.id.emptyData).visibility = View.GONE
                    }
                }
            }
        })

        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager = WrapContentLinearLayoutManager(activity)
            // The first callback fires after a row's edit popup reports a saved template. It
            // refetches the whole list from the server.
            this@SmsTemplatePopup.adapter = SmsTemplateAdapter(object : Callback<TemplateIdVO> {
                override fun call(vo: TemplateIdVO) {
                    loadTemplates()
                }
            }, object : Callback<SMSTemplateVO> {
                // The popup is dismissed before the listener gets the chosen template.
                override fun call(vo: SMSTemplateVO) {
                    popupWindow?.dismiss()
                    listener.call(vo)
                }
            }, activity, R.layout.card_sms_template, filteredTemplates)
            addItemDecoration(ColorDividerItemDecoration(activity, 0, 2, ResourceUtils.loadColor(R.color.white01)))
            adapter = this@SmsTemplatePopup.adapter
        }
        contentView.findViewById<SuperTextView>(R.id.addNewTemplate).setOnClickListener {
            // The loading dialog is dismissed in both onNext and onError, so it never stays on
            // screen after the phone-number request ends.
            LoadingProgressDialog.show2(activity)
            activity.subscribeCompat("getNumberListByAccount", TextrApplication.instance.domain.getAccountPhones(), onNext = {
                LoadingProgressDialog.dismiss(activity)
                LogUtils.w(it)
                if (it.numberList.isEmpty()) {
                    // Owners and team workers see different message texts in this alert.
                    AlertDialogBuilder(activity).setTitle(ResourceUtils.loadString(R.string.inlineAlert_title_noNumberInDB)).setMessage(ResourceUtils.loadString(if (TagUtils.isOwner()) R.string.inlineAlert_message_noNumberInDB_owner else R.string.inlineAlert_message_noNumberInDB_teamwoker)).setIcon(R.mipmap.dialog).setPositiveButtonRes(R.string.inlineAlert_message_button_ok) { dialog, _ ->
                        if (TagUtils.isOwner()) {
                            // Only an owner account triggers startByAction(false) when the alert
                            // is acknowledged.
                            ChooseNumberActivity.startByAction(false)
                        }
                        dialog.dismiss()
                    }.show().show()
                } else {
                    // Passing null as the template opens the edit popup for a new template. When
                    // it is saved, the list is reloaded.
                    CustomPopupWindow.show(SmsTemplateEditPopup(activity, null, object : Callback<TemplateIdVO> {
                        override fun call(vo: TemplateIdVO) {
                            LogUtils.w(vo)
                            loadTemplates()
                        }
                    }))
                }
            }, onError = {
                LoadingProgressDialog.dismiss(activity)
                activity.handleRequestError(it)
            }, spec = true)
        }
        // 加载数据
        loadTemplates()
    }

    /**
     * Each call shows the loading dialog and refetches. A non-empty result replaces both lists and
     * shows every template, whatever text is in the search box; only the highlight keyword stays.
     * An empty result only swaps the list for the empty view and leaves the old items in the
     * adapter.
     */
    fun loadTemplates() {
        LoadingProgressDialog.show2(activity)
        activity.subscribeCompat("getSmsTemplateList", TextrApplication.instance.domain.getSmsTemplates(), onNext = {
            LogUtils.w(it)
            LoadingProgressDialog.dismiss(activity)
            if (it.list.isEmpty()) {
                contentView.findViewById<MyRecyclerView>(R.id.recyclerView).visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.emptyData).visibility = View.VISIBLE
            } else {
                contentView.findViewById<MyRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                contentView.findViewById<LinearLayout>(R.id.emptyData).visibility = View.GONE
                filteredTemplates.clear()
                filteredTemplates.addAll(it.list)
                allTemplates.clear()
                allTemplates.addAll(it.list)
                adapter?.notifyDataSetChanged()
            }
        }, onError = {
            Logger.d(it)
            LoadingProgressDialog.dismiss(activity)
            activity.handleRequestError(it)
        }, spec = true)
    }

    /**
     * Binds each template's title and text with the current keyword highlighted. The row's image
     * opens the edit popup, and a tap on the row selects the template.
     */
    class SmsTemplateAdapter(
        private val editCallback: Callback<TemplateIdVO>,
        private val selectCallback: Callback<SMSTemplateVO>,
        context: Context,
        layoutId: Int,
        smsTemplateList: MutableList<SMSTemplateVO>
    ) : BaseRecyclerAdapter<SMSTemplateVO>(context, layoutId, smsTemplateList) {
        /**
         * Because contains("") is true, with this starting value every row still goes through
         * highlightMatches.
         */
        private var keyword: String = ""

        fun setKeyword(query: String) {
            keyword = query
            notifyDataSetChanged()
        }

        override fun convert(holder: ViewHolder, bean: SMSTemplateVO, position: Int) {
            val newTitle = bean.title
            // This check is case-sensitive, while highlightMatches matches ignoring case. A title
            // that matches only in a different case is therefore shown plain.
            if (newTitle.contains(keyword)) {
                holder.itemView.findViewById<TextView>(R.id.title).setText(
                    highlightMatches(newTitle, keyword, false)
                )
            } else {
                holder.itemView.findViewById<TextView>(R.id.title).text = newTitle
            }
            val newText = bean.text
            if (newText.contains(keyword)) {
                holder.itemView.findViewById<TextView>(R.id.content).setText(
                    highlightMatches(newText, keyword, false)
                )
            } else {
                holder.itemView.findViewById<TextView>(R.id.content).text = newText
            }
            holder.itemView.findViewById<ImageView>(R.id.img).setOnClickListener {
                // The cast needs the adapter to be built with a BaseActivity context.
                // SmsTemplatePopup passes its activity.
                val activity = context as BaseActivity
                // 弹出编辑界面
                CustomPopupWindow.show(SmsTemplateEditPopup(activity, bean, object : Callback<TemplateIdVO> {
                    override fun call(vo: TemplateIdVO) {
                        LogUtils.w(vo)
                        editCallback.call(vo)
                    }
                }))
            }
            holder.itemView.setOnClickListener {
                selectCallback.call(bean)
            }
        }

        /**
         * With hideExtra, each character of matchStr becomes its own pattern. Otherwise the whole
         * string is a single pattern, and every call in this file passes false. Only *, ( and )
         * are escaped, so "(1)" becomes "\(1\)", while a keyword like "a.b" is still read as a
         * regex. Any exception, such as a pattern that fails to compile, is logged, and the
         * builder is returned with whatever spans were already set.
         */
        private fun highlightMatches(resource: String, matchStr: String, hideExtra: Boolean = false): SpannableStringBuilder {
            val spannable = SpannableStringBuilder(resource)
            try {
                var lines: MutableList<String> = ArrayList()
                if (hideExtra) {
                    for (i in matchStr.indices) {
                        val str = matchStr.substring(i, (i + 1))
                        lines.add(str)
                    }
                } else {
                    lines = mutableListOf(matchStr)
                }
                for (i in lines.indices) {
                    var lineStr = ""
                    // 转义 * ( ) 以便用作正则
                    if (lines[i].contains("*") || lines[i].contains("(") || lines[i].contains(")")) {
                        val textchars: CharArray = lines[i].toCharArray()
                        for (j in textchars.indices) {
                            if (textchars[j] != '*' && textchars[j] != '(' && textchars[j] != ')') {
                                lineStr += textchars[j]
                            } else {
                                lineStr = lineStr + "\\" + textchars[j]
                            }
                        }
                        lines[i] = lineStr
                    }
                    // (?i) makes the match ignore case, so "hi" highlights "Hi" and "HI".
                    val pattern = Pattern.compile("""(?i)${lines[i]}""")
                    //resource为要搜索的字符串
                    val matcher = pattern.matcher(resource)
                    // Each match gets both a text color and a background color over the same
                    // range.
                    while (matcher.find()) {
                        spannable.setSpan(ForegroundColorSpan(ResourceUtils.loadColor(R.color.main01)),
                            matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        spannable.setSpan(BackgroundColorSpan(ResourceUtils.loadColor(R.color.main01A)),
                            matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            } catch (e: Exception) {
                LogUtils.i("stringToHighLight-Error-------->$e")
            }
            return spannable
        }
    }
}
