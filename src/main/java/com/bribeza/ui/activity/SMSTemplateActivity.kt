/*
 * Shows SMS templates loaded by SmsTemplatePresenter, which reloads them on every onResume and
 * after each delete. Results come back through showTemplates, which refills the shared templates
 * list, notifies the adapter and switches between the list and the empty view. Each row's dot icon
 * opens a popup offering edit (SmsTemplateEditPopup, which triggers a reload) and, for owners,
 * delete (a confirmation dialog, then deleteSmsTemplate and onDeleted). The "more" button opens
 * the same popup layout, relabeled as a single delete entry that opens SMSTemplateDeleteActivity.
 * layoutManager is stored so row popups can check which rows are visible.
 */
package com.bribeza.ui.activity

import adapters.Callback
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import recycler.BaseRecyclerAdapter
import viewholder.ViewHolder
import app.preview.AlertDialogBuilder
import app.view.SMSTemplateView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.SMSTemplateVO
import com.bribeza.bean.TemplateIdVO
import com.bribeza.mvpframework.presenter.SmsTemplatePresenter
import com.bribeza.utils.ColorDividerItemDecoration
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.TagUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.SmsTemplateEditPopup
import dialogs.CustomPopupWindow

class SMSTemplateActivity : BaseMvpActivity<SmsTemplatePresenter>(), SMSTemplateView {

    /**
     * The presenter receives this activity both as constructor argument and as attached view
     * before being returned.
     */
    override fun createPresenter(): SmsTemplatePresenter {
        val presenter = SmsTemplatePresenter(this)
        presenter.attachView(this)
        return presenter
    }
    /**
     * This list is refilled in place by showTemplates, after which the adapter is notified.
     */
    private val templates = ArrayList<SMSTemplateVO>()
    /**
     * Null until bindBackButton builds it, so showTemplates notifies it with a safe call.
     */
    private var adapter: BaseRecyclerAdapter<SMSTemplateVO>? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_sms_template
    }

    companion object {
        /**
         * Starts without expecting a result; the list refreshes through onResume when the user
         * comes back.
         */
        fun start(baseActivity: BaseActivity) {
            val intent = Intent(baseActivity, SMSTemplateActivity::class.java)
            baseActivity.startActivity(intent)
        }
    }

    override fun bindBackButton() {
        super.bindBackButton()

        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Kept in the public layoutManager property because the row popup reads the first and last
        // visible positions from it.
        layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The adapter is given the templates list itself, so the in-place refill in showTemplates
        // shows up after notifyDataSetChanged.
        adapter = object : BaseRecyclerAdapter<SMSTemplateVO>(
            this,
            R.layout.layout_cus_holder_sms_template,
            templates
        ) {
            // position is captured when the row is bound, and the popup later compares it with the
            // visible range.
            override fun convert(holder: ViewHolder, t: SMSTemplateVO, position: Int) {
                val vo = t
                holder.itemView.findViewById<TextView>(R.id.title).text = vo.title
                holder.itemView.findViewById<TextView>(R.id.content).text = vo.text
                holder.itemView.findViewById<ImageView>(R.id.img)
                    .setImageDrawable(ResourceUtils.loadDrawable(R.drawable.ic_more_dot))
                holder.itemView.setOnClickListener { view ->
                    onItemClick(view)
                }
                holder.itemView.findViewById<ImageView>(R.id.img).setOnClickListener { view ->
                    showItemPopup(this@SMSTemplateActivity, position, holder, vo, view)
                }
            }

            private fun showItemPopup(
                activity: SMSTemplateActivity,
                position: Int,
                holder: ViewHolder,
                vo: SMSTemplateVO,
                view: View
            ) {
                val view1 =
                    LayoutInflater.from(activity).inflate(R.layout.layout_cus_popup_default, null)
                val popupWindow = buildPopup(activity, view1)
                // Relies on bindBackButton having assigned layoutManager before any row can be
                // bound.
                val firstPosition = activity.layoutManager!!.findFirstVisibleItemPosition()
                val lastPosition = activity.layoutManager!!.findLastVisibleItemPosition()
                LogUtils.d(firstPosition)
                // Items near the bottom of the visible list open the popup above the icon
                if ((firstPosition == position || lastPosition == position) && position > 4) {
                    // Example: with rows 5 to 9 visible, tapping row 5 or row 9 opens the menu 300
                    // px higher. Row 7 opens it right below the icon, as does row 3 when it is the
                    // last visible row.
                    popupWindow.showAsDropDown(holder.itemView.findViewById<ImageView>(R.id.img), 0, -300)
                } else {
                    popupWindow.showAsDropDown(holder.itemView.findViewById<ImageView>(R.id.img), 0, 0)
                }
                // The layout is shared with onMoreClick, which repurposes the edit entry, so the
                // label is set explicitly here.
                view1.findViewById<MyTextView>(R.id.edit).text =
                    ResourceUtils.loadString(R.string.title_edit)
                view1.findViewById<MyTextView>(R.id.edit).setOnClickListener { view ->
                    onEditClick(popupWindow, activity, vo, view)
                }
                view1.findViewById<MyTextView>(R.id.delete).setOnClickListener { view ->
                    onDeleteClick(popupWindow, activity, vo, view)
                }
                // Edit is always offered, but delete is hidden unless TagUtils.isOwner() is true.
                view1.findViewById<MyTextView>(R.id.delete).visibility =
                    if (!TagUtils.isOwner()) View.GONE else View.VISIBLE
            }

            private fun onItemClick(view: View) {

            }

            private fun onEditClick(
                popupWindow: PopupWindow,
                activity: SMSTemplateActivity,
                vo: SMSTemplateVO,
                view: View
            ) {
                popupWindow.dismiss()
                // When the edit popup calls back with a TemplateIdVO, the list is reloaded from
                // the presenter rather than patched locally.
                CustomPopupWindow.show(SmsTemplateEditPopup(activity, vo, object : Callback<TemplateIdVO> {
                    override fun call(t: TemplateIdVO) {
                        LogUtils.w(t)
                        activity.presenter?.loadSmsTemplates()
                    }
                }))
            }

            private fun onDeleteClick(
                popupWindow: PopupWindow,
                activity: SMSTemplateActivity,
                vo: SMSTemplateVO,
                view: View
            ) {
                popupWindow.dismiss()
                // Deletion needs a second confirmation; cancel just closes the dialog and leaves
                // the template in place.
                AlertDialogBuilder(activity)
                    .setLayout(R.layout.layout_cus_default_alert)
                    .setTitle(ResourceUtils.loadString(R.string.delete_template_))
                    .setMessageRes(R.string.message_are_you_sure_you_d_like_to_delete_this_template)
                    .setPositiveButtonRes(R.string.common_delete) { di, which ->
                        onDeleteConfirmed(activity, vo, di, which)
                    }
                    .setNegativeButtonRes(R.string.common_cancel)
                    .show().show()
            }

            private fun onDeleteConfirmed(
                activity: SMSTemplateActivity,
                vo: SMSTemplateVO,
                di: DialogInterface,
                which: Int
            ) {
                di.dismiss()
                // Removes the template by its _id. The presenter then calls onDeleted, which
                // reloads the list.
                activity.presenter?.deleteSmsTemplate(vo._id)
            }

        }
        findViewById<MyRecyclerView>(R.id.recyclerView).addItemDecoration(
            ColorDividerItemDecoration(
                this,
                0,
                2,
                ResourceUtils.loadColor(R.color.dlg_separator_line)
            )
        )
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
        // The handler runs only when the button is visible, which showTemplates allows only for
        // owners with a non-empty list.
        findViewById<OperationHolder>(R.id.more).setOnClickListener { view ->
            onMoreClick(this, view)
        }
    }

    override fun initViews() {
        super.initViews()
        // statusBar may be null, and the title is set only when it exists.
        if (null != statusBar) statusBar!!.setText(ResourceUtils.loadString(R.string.email_templates))
        // Shown by default; showTemplates hides it again when the list is empty or editing is
        // not allowed.
        findViewById<OperationHolder>(R.id.more).visibility = View.VISIBLE
    }

    private fun onMoreClick(
        activity: SMSTemplateActivity,
        view: View
    ) {
        // Does nothing when no templates are loaded, so no popup appears.
        if (activity.templates.isEmpty()) {
            return
        }
        val view1 =
            LayoutInflater.from(activity).inflate(R.layout.layout_cus_popup_default, null)
        // The delete entry is hidden and the edit entry is reused as the delete action, which is
        // why the view named delete is looked up by R.id.edit.
        view1.findViewById<MyTextView>(R.id.delete).visibility = View.GONE
        val popupWindow = activity.buildPopup(activity, view1)
        popupWindow.showAsDropDown(activity.findViewById<OperationHolder>(R.id.more), 0, 0)
        val delete = view1.findViewById<MyTextView>(R.id.edit)
        delete.setDrawable(ResourceUtils.loadDrawable(R.drawable.ic_delete))
        delete.text = ResourceUtils.loadString(R.string.menu_delete)
        delete.setOnClickListener { view ->
            onDeleteTemplateClick(popupWindow, activity, view)
        }
    }

    private fun onDeleteTemplateClick(
        popupWindow: PopupWindow,
        activity: SMSTemplateActivity,
        view: View
    ) {
        popupWindow.dismiss()
        // Deleting from here goes to a separate screen; the list reloads in onResume when the user
        // returns.
        SMSTemplateDeleteActivity.start(activity)
    }

    /**
     * Shared by the row menus and the "more" menu. Focusable and outside-touchable are set so the
     * popup takes touches while taps outside it reach the window.
     */
    private fun buildPopup(context: Context, view: View): PopupWindow {
        return PopupWindow(context).apply {
            contentView = view
            setBackgroundDrawable(null)
            isFocusable = true
            isTouchable = true
            isOutsideTouchable = true
        }
    }

    /**
     * Written only inside this class; the adapter's popup code reads it.
     */
    var layoutManager: WrapContentLinearLayoutManager? = null
        private set

    /**
     * Empty results show the emptyData view and hide both the list and the "more" button.
     * Otherwise "more" is shown only when TagUtils.isOwner() is true.
     */
    override fun showTemplates(list: List<SMSTemplateVO>) {
        // The list is cleared and refilled in place because the adapter holds this exact list
        // reference; assigning a new list would leave the adapter showing stale rows.
        templates.clear()
        templates.addAll(list)
        adapter?.notifyDataSetChanged()
        if (list.isEmpty()) {
            findViewById<MyRecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.emptyData).visibility = View.VISIBLE
            findViewById<OperationHolder>(R.id.more).visibility = View.GONE
        } else {
            // Non-owners never get the "more" button, matching the row popup, which also hides
            // delete from them.
            if (TagUtils.isOwner()) {
                findViewById<OperationHolder>(R.id.more).visibility = View.VISIBLE
            } else findViewById<OperationHolder>(R.id.more).visibility = View.GONE
            findViewById<MyRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.emptyData).visibility = View.GONE
        }
    }

    /**
     * Reloads after a delete, which goes back through showTemplates and may switch to the empty
     * view.
     */
    override fun onDeleted() {
        presenter?.loadSmsTemplates()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume covers the first display as well as returns from
        // SMSTemplateDeleteActivity.
        presenter?.loadSmsTemplates()
    }

}
