/*
 * Builds a popup where the user types one or more email addresses and sends them as one batch
 * invitation. Each address has its own row, and every row is a child of ll_emailList. The per-row
 * focus check and the send handler both walk that list. On send, the rows are checked in order,
 * and the first invalid row stops the whole send. Otherwise the addresses are joined with commas
 * and passed to inviteByEmails through subscribeCompat. A success dialog then notifies the
 * listener and closes the popup.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import adapters.ViewClickListener
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyNestedScrollView
import com.bribeza.widget.MyTextView
import app.preview.AlertDialogBuilder
import dialogs.PopupBuilder

/**
 * The listener is told about the send button only after the request succeeds and the user taps OK
 * in the confirmation dialog.
 */
class AddTeamMemberPopup(
    activity: BaseActivity,
    private val listener: ViewClickListener
) : PopupBuilder(activity) {

    /**
     * Each row is checked with RegexUtils.isEmail on its trimmed text when the field loses focus. The row's
     * error text is shown only while the check fails.
     */
    private fun addEmailField() {
        // With a null root, the row's own layout_ attributes are not applied, so addView below
        // gives it the list's default layout params.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.item_email_layout, null)
        val etEmail = rootView.findViewById<EditText>(R.id.etEmail)
        etEmail.setOnFocusChangeListener { v, hasFocus ->
            LogUtils.d(hasFocus)
            if (!hasFocus) {
                // The error view is looked up inside this row's rootView, so each row shows and
                // hides only its own error.
                val tvError = rootView.findViewById<SuperTextView>(R.id.tvError)
                if (RegexUtils.isEmail(etEmail.text.toString().trim())) {
                    tvError.visibility = View.GONE
                } else {
                    tvError.visibility = View.VISIBLE
                }
            }
        }
        // Only this row is removed; the other rows and their listeners stay as they are.
        rootView.findViewById<MyTextView>(R.id.ivDelete).setOnClickListener {
            contentView.findViewById<LinearLayout>(R.id.ll_emailList).removeView(rootView)
        }
        contentView.findViewById<LinearLayout>(R.id.ll_emailList).addView(rootView)
    }

    override fun setupContent() {
        addEmailField()
        // Index 0 is the first row, and its delete control is made INVISIBLE, which keeps its
        // space but takes no touches. That first row can never be deleted, so the list always
        // holds at least one row for the send handler.
        val firstLl = contentView.findViewById<LinearLayout>(R.id.ll_emailList).getChildAt(0)
        (firstLl as LinearLayout).findViewById<MyTextView>(R.id.ivDelete).visibility = View.INVISIBLE
        contentView.findViewById<MyTextView>(R.id.mv_add_user).setOnClickListener {
            addEmailField()
            // The post defers the scroll until after layout, so fullScroll can see the new row's
            // height and the last child is that new row.
            contentView.findViewById<MyNestedScrollView>(R.id.nestedScrollView).post {
                contentView.findViewById<MyNestedScrollView>(R.id.nestedScrollView).fullScroll(
                    View.FOCUS_DOWN
                )
                contentView.findViewById<LinearLayout>(R.id.ll_emailList).getChildAt(contentView.findViewById<LinearLayout>(
                    R.id.ll_emailList).childCount - 1)
                    .apply {
                        val etEmail =
                            (this as LinearLayout).findViewById<EditText>(R.id.etEmail)
                        // Moving focus to the new row takes it away from the previous one, which
                        // runs that row's email check.
                        etEmail.isFocusable = true
                        etEmail.isFocusableInTouchMode = true
                        etEmail.requestFocus()
                        etEmail.requestFocusFromTouch()
                    }
            }
        }
        contentView.findViewById<MyTextView>(R.id.cancel).setOnClickListener {
            popupWindow?.dismiss()
        }
        contentView.findViewById<MyTextView>(R.id.mv_invitation).setOnClickListener {
            // The progress dialog is shown before validation, so every exit below, whether
            // invalid, failed or successful, dismisses it.
            LoadingProgressDialog.show2(activity)
            val sb = StringBuffer()
            for (i in 0 until contentView.findViewById<LinearLayout>(R.id.ll_emailList).childCount) {
                LogUtils.d(i)
                (contentView.findViewById<LinearLayout>(R.id.ll_emailList).getChildAt(i) as LinearLayout).apply {
                    val etEmail = this.findViewById<EditText>(R.id.etEmail)
                    val tvError = this.findViewById<SuperTextView>(R.id.tvError)
                    if (RegexUtils.isEmail(etEmail.text.toString().trim())) {
                        tvError.visibility = View.GONE
                        sb.append(etEmail.text.toString())
                        sb.append(",")
                    } else {
                        tvError.visibility = View.VISIBLE
                        LoadingProgressDialog.dismiss(activity)
                        etEmail.isFocusable = true
                        etEmail.requestFocus()
                        // The scroll waits 100 ms so the focus change above can settle first.
                        contentView.findViewById<MyNestedScrollView>(R.id.nestedScrollView).postDelayed(
                            {
                                contentView.findViewById<MyNestedScrollView>(R.id.nestedScrollView).scrollTo(
                                0,
                                tvError.scrollY + tvError.height
                            )
                            },
                            100
                        )
                        // Returning here leaves the whole click handler, so later rows are not
                        // checked and no request is sent.
                        return@setOnClickListener
                    }
                }
            }
            // Drop the trailing comma
            val substring = sb.substring(0, sb.length - 1)
            LogUtils.w(substring)
            // The call is keyed "addTeamMemberBatch". The success lambda shows the confirmation
            // and the error lambda hands the failure to the activity.
            activity.subscribeCompat(
                "addTeamMemberBatch", TextrApplication.getInstance().domain.inviteByEmails(
                    substring
                ),
                {
                    LoadingProgressDialog.dismiss(activity)
                    // The OK button passes the send button view to the listener, then closes both
                    // the dialog and this popup.
                    val dialog = AlertDialogBuilder(activity)
                        .setTitle("${ResourceUtils.loadString(R.string.invitation_sent)}!")
                        .setMessage(ResourceUtils.loadString(R.string.airfield_sent_str))
                        .setIcon(R.mipmap.icon_dialog_success)
                        .setPositiveButtonRes(R.string.ok) { dialog, which ->
                            listener.onClick(contentView.findViewById<MyTextView>(R.id.mv_invitation))
                            dialog.dismiss()
                            popupWindow?.dismiss()
                        }
                        .show()
                    dialog.show()
                },
                {
                    // On failure the popup stays open with the typed rows intact, so the user can
                    // retry.
                    activity.handleRequestError(it)
                    LoadingProgressDialog.dismiss(activity)
                },
                true,
                11110
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_team_member_layout
    }

    fun isFocusable(): Boolean {
        return true
    }

}
