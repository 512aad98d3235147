/*
 * Shows the user's SMS templates as a list with toggles, lets them pick some and deletes the
 * picked ones after a confirmation dialog. The presenter loads templates into showTemplates, which
 * refills the shared templates list that the adapter draws from. Each template's isCheck flag is
 * the one selection state, and the row toggle, row tap, select-all button and delete handler all
 * read or write it. updateDeleteState rebuilds the delete button and the select-all label from
 * those flags. Delete sends the comma-joined ids to the presenter, and onDeleted closes the
 * screen.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.Callback
import app.preview.AlertDialogBuilder
import app.view.SMSTemplateView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.SMSTemplateVO
import com.bribeza.mvpframework.presenter.SmsTemplatePresenter
import com.bribeza.utils.ColorDividerItemDecoration
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.ToggleImageView
import com.bribeza.widget.WrapContentLinearLayoutManager
import recycler.BaseRecyclerAdapter
import viewholder.ViewHolder
import kotlinx.android.synthetic.main.view_sms_template_delete.*

/**
 * 删除短信模板
 */
class SMSTemplateDeleteActivity : BaseMvpActivity<SmsTemplatePresenter>(), SMSTemplateView {

    // Created in initViews. Every later use goes through ?., so a call before then does nothing.
    private var adapter: BaseRecyclerAdapter<SMSTemplateVO>? = null
    // Refilled in place by showTemplates. The isCheck of each item is the selection state for the
    // whole screen.
    private val templates = ArrayList<SMSTemplateVO>()

    override fun initViews() {
        super.initViews()

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(this)

        adapter = object : BaseRecyclerAdapter<SMSTemplateVO>(
                this, R.layout.view_sms_template
                , templates) {
            // Rows are recycled, so each bind sets the toggle again from vo.isCheck. It also sets
            // the listeners again, so they act on the item now shown and not an earlier one.
            override fun convert(holder: ViewHolder, vo: SMSTemplateVO, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.title).text = vo.title
                holder.itemView.findViewById<TextView>(R.id.content).text = vo.text

                if (vo.isCheck) {
                    holder.itemView.findViewById<ToggleImageView>(R.id.toggleView).turnOn()
                } else {
                    holder.itemView.findViewById<ToggleImageView>(R.id.toggleView).turnOff()
                }
                // The toggle reports its new state, which is written back to the item before the
                // buttons are refreshed.
                holder.itemView.findViewById<ToggleImageView>(R.id.toggleView).setOnClickCallback(object : Callback<Boolean> {
                    override fun call(t: Boolean) {
                        vo.isCheck = t
                        updateDeleteState()
                    }
                })

                // A tap on the row reads the toggle's currentState and sets both the toggle and
                // isCheck from it, so the toggle and the flag stay in step.
                holder.itemView.setOnClickListener { v: View? ->
                    if (holder.itemView.findViewById<ToggleImageView>(R.id.toggleView).currentState == 1) {
                        holder.itemView.findViewById<ToggleImageView>(R.id.toggleView).turnOn()
                        vo.isCheck = true
                    } else {
                        holder.itemView.findViewById<ToggleImageView>(R.id.toggleView).turnOff()
                        vo.isCheck = false
                    }
                    updateDeleteState()
                }
            }
        }
        recyclerView.addItemDecoration(ColorDividerItemDecoration(this, LinearLayoutManager.HORIZONTAL
                , 2, ResourceUtils.loadColor(R.color.item_divider)))
        recyclerView.adapter = adapter

        // Deletes the checked templates. With nothing checked it returns at once, since the button
        // is only enabled while something is checked.
        delete.setOnClickListener { v ->
            //删除
            val checkIds = ArrayList<SMSTemplateVO>()
            for (temp in templates) {
                if (temp.isCheck) {
                    checkIds.add(temp)
                }
            }

            if (checkIds.isEmpty()) {
                return@setOnClickListener
            }

            val ids = StringBuilder()

            // Joins ids with commas and no trailing separator, so checked ids 3 and 7 give "3,7".
            checkIds.forEachIndexed { index, smsTemplateVO ->
                if (index != 0) {
                    ids.append(",")
                }
                ids.append(smsTemplateVO._id)
            }

            val idArray = ids.toString()
            if (TextUtils.isEmpty(idArray)) {
                return@setOnClickListener
            }

            // Splitting the joined string again gives the count for the dialog. "3,7" yields 2 and
            // the delete_tips message formatted with 2, while a single id uses the fixed
            // delete_tip text.
            val idsString = idArray.split(",")
            if (idsString.size == 1) {
                AlertDialogBuilder(this)
                        .setIcon(R.mipmap.icon_dialog_failure)
                        .setTitle(ResourceUtils.loadString(R.string.menu_delete))
                        .setMessageRes(R.string.delete_tip)
                        .setPositiveButtonRes(R.string.confirm) { dialog, which ->
                            dialog.dismiss()
                            // The whole comma list goes to one presenter call. When it reports
                            // success, onDeleted closes this screen.
                            presenter?.deleteSmsTemplate(idArray)
                        }
                        .setNegativeButtonRes(R.string.cancel)
                        .show().show()
            } else {
                AlertDialogBuilder(this)
                        .setIcon(R.mipmap.icon_dialog_failure)
                        .setTitle(ResourceUtils.loadString(R.string.menu_delete))
                        .setMessage(String.format(ResourceUtils.loadString(R.string.delete_tips), idsString.size))
                        .setPositiveButtonRes(R.string.confirm) { dialog, which ->
                            dialog.dismiss()
                            presenter?.deleteSmsTemplate(idArray)
                        }
                        .setNegativeButtonRes(R.string.cancel)
                        .show().show()
            }
        }

        // Which way this works is decided by the button's current text. It then sets every flag
        // and the delete button directly instead of calling updateDeleteState.
        selectAll.setOnClickListener { v: View? ->
            if (selectAll.text == ResourceUtils.loadString(R.string.title_select_all)) {
                //当前没有全选中
                //全选
                selectAll.text = ResourceUtils.loadString(R.string.title_unselect_all)

                for (template in templates) {
                    template.isCheck = true
                }

                delete.setSolid(ResourceUtils.loadColor(R.color.reddish_pink))
                delete.isEnabled = true
            } else {
                //取消全选中
                selectAll.text = ResourceUtils.loadString(R.string.title_select_all)
                for (template in templates) {
                    template.isCheck = false
                }

                delete.setSolid(ResourceUtils.loadColor(R.color.text_disabled))
                delete.isEnabled = false
            }
            // Rebinds every row so each toggle shows the new flags.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun bindBackButton() {
        super.bindBackButton()
        statusBar?.text = ResourceUtils.loadString(R.string.delete_pre_def_tmp)
    }

    // Starts from disabled and enables the button as soon as one checked item turns up.
    // isSelectAll stays true only if every item is checked. An empty list therefore leaves the
    // button disabled but the label set to unselect-all.
    private fun updateDeleteState() {
        delete.setSolid(ResourceUtils.loadColor(R.color.text_disabled))
        delete.isEnabled = false
        var isSelectAll = true
        for (temp in templates) {
            isSelectAll = temp.isCheck && isSelectAll
            if (temp.isCheck) {
                delete.setSolid(ResourceUtils.loadColor(R.color.reddish_pink))
                delete.isEnabled = true
            }
        }
        if (isSelectAll) {
            selectAll.text = ResourceUtils.loadString(R.string.title_unselect_all)
        } else {
            selectAll.text = ResourceUtils.loadString(R.string.title_select_all)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_sms_template_delete
    }

    override fun initData() {
        // Asks for the template list. The result arrives through showTemplates.
        presenter?.loadSmsTemplates()
    }

    override fun createPresenter(): SmsTemplatePresenter {
        // Attaches this activity as the view so the presenter can call showTemplates and
        // onDeleted.
        val presenter = SmsTemplatePresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun showTemplates(list: List<SMSTemplateVO>) {
        templates.clear()
        templates.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    override fun onDeleted() {
        // Closes the screen after a successful delete.
        finish()
    }

    companion object {
        /**
         * Opens this screen from any BaseActivity with no extras.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, SMSTemplateDeleteActivity::class.java))
        }
    }
}
