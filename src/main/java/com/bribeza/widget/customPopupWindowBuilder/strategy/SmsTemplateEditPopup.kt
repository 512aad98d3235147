/*
 * Shows a full-height popup for creating or editing an SMS template. A null template means create:
 * the title and save label use the new-template strings and the tip shows; otherwise the fields
 * are prefilled from the template. A watcher shows the tip and shrinks the content field while it
 * is empty. Save trims both inputs, falls back to a default title, rejects empty content, then
 * calls the domain's createTemplate with a loading dialog shown until the result arrives, and
 * passes the returned TemplateIdVO to the listener before dismissing.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import adapters.Callback
import adapters.SimpleTextWatcher
import app.preview.AlertDialogBuilder
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SMSTemplateVO
import com.bribeza.bean.TemplateIdVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import dialogs.PopupBuilder
import app.log.Logger

class SmsTemplateEditPopup(activity: BaseActivity,
                           private val template: SMSTemplateVO?,
                           private val listener: Callback<TemplateIdVO>) : PopupBuilder(activity) {

    override fun getLayoutId(): Int {
        return R.layout.popup_sms_template_edit
    }

    override fun usesFullHeight(): Boolean {
        return true
    }

    override fun setupContent() {
        // The tip starts visible only in create mode, where the content field starts empty.
        if (null == template) {
            contentView.findViewById<TextView>(R.id.title).setText(ResourceUtils.loadString(R.string.sms_template_new_title))
            contentView.findViewById<SuperTextView>(R.id.save).setText(ResourceUtils.loadString(R.string.sms_template_save_new))
            contentView.findViewById<TextView>(R.id.tip).setVisibility(View.VISIBLE)
        } else {
            contentView.findViewById<TextView>(R.id.title).setText(ResourceUtils.loadString(R.string.sms_template_edit_title))
            contentView.findViewById<SuperTextView>(R.id.save).setText(ResourceUtils.loadString(R.string.sms_template_save_edit))
            contentView.findViewById<EditText>(R.id.et_templateTitle).setText(template.title)
            contentView.findViewById<EditText>(R.id.et_templateContent).setText(template.text)
            contentView.findViewById<TextView>(R.id.tip).setVisibility(View.GONE)
        }
        contentView.findViewById<TextView>(R.id.tv_title).setText(ResourceUtils.loadString(R.string.sms_template_content_label) + ":")
        // Added after the prefill above, so setting the existing text does not fire it, and the
        // initial tip visibility stands until the user types.
        contentView.findViewById<EditText>(R.id.et_templateContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                // Empty content wraps the field so the tip has room; any text hides the tip and
                // makes the field fill its parent.
                if (TextUtils.isEmpty(editable.toString())) {
                    contentView.findViewById<TextView>(R.id.tip).setVisibility(View.VISIBLE)
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                    contentView.findViewById<EditText>(R.id.et_templateContent).setLayoutParams(params)
                }else{
                    contentView.findViewById<TextView>(R.id.tip).setVisibility(View.GONE)
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

                    contentView.findViewById<EditText>(R.id.et_templateContent).setLayoutParams(params)
                }
            }
        })
        // Cancel closes at once when editing, or when a new template has no text after trimming,
        // so whitespace-only text counts as empty.
        contentView.findViewById<SuperTextView>(R.id.cancel).setOnClickListener { view: View? ->
            val content = contentView.findViewById<EditText>(R.id.et_templateContent).text.toString().trim()
            if (template != null) {
                if (popupWindow != null) {
                    popupWindow?.dismiss()
                }
            } else {
                if (TextUtils.isEmpty(content)) {
                    if (popupWindow != null) {
                        popupWindow?.dismiss()
                    }
                } else {
                    // A new template with text asks before it is discarded
                    AlertDialogBuilder(activity)
                            .setTitle(ResourceUtils.loadString(R.string.sms_template_discard_title))
                            .setMessage(ResourceUtils.loadString(R.string.sms_template_discard_message))
                            .setIcon(R.mipmap.icon_dialog_failure)
                            .setPositiveButtonRes(R.string.button_discard) { dialogInterface, i ->
                                if (popupWindow != null) {
                                    // Confirming discard closes both the popup and the alert; the
                                    // negative button leaves the popup open with its text.
                                    popupWindow?.dismiss()
                                }
                                dialogInterface.dismiss()
                            }
                            .setNegativeButtonRes(R.string.cancel)
                            .show().show()

                }
            }
        }
        contentView.findViewById<SuperTextView>(R.id.save).setOnClickListener { view: View? ->
            val title = contentView.findViewById<EditText>(R.id.et_templateTitle).text.toString().trim()
            val content = contentView.findViewById<EditText>(R.id.et_templateContent).text.toString().trim()

            // Only the title has a fallback: an empty title after trimming becomes the default
            // title string, while empty content stops the save below.
            val finalTitle = if (TextUtils.isEmpty(title)) {
                ResourceUtils.loadString(R.string.sms_template_default_title)
            } else {
                title
            }

            // An empty id creates a new template instead of updating one
            val templateId = template?._id ?: ""
            // Checked before the loading dialog is shown, so an empty body only shows a toast and
            // leaves the popup open.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShort(R.string.sms_template_content_empty)
                return@setOnClickListener
            }
            LoadingProgressDialog.show2(activity)
            // On success the loading dialog closes, the listener gets the returned id and the
            // popup dismisses; on failure the dialog closes, the activity handles the error and
            // the popup stays open with the entered text.
            activity.subscribeCompat("createOrUpdateSmsTemplate", TextrApplication.instance().domain.createTemplate(templateId, finalTitle, content), { vo: TemplateIdVO ->
                LogUtils.w(vo)
                LoadingProgressDialog.dismiss(activity)
                listener.call(vo)
                if (popupWindow != null) {
                    popupWindow?.dismiss()
                }
            }, { throwable: Throwable ->
                Logger.d(throwable)
                LoadingProgressDialog.dismiss(activity)
                activity.handleRequestError(throwable)
            }, true)
        }
    }

    override fun hasCloseButton(): Boolean {
        return true
    }


}
