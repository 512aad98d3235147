/*
 * Builds a popup for creating a team, with an upload area, a name tag and a team name field.
 * setupContent wires three buttons: done checks the name and hands it to the listener, cancel
 * closes the popup, and upload opens the photo picker. setPhoto then shows a chosen image file in
 * place of the name tag.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.base.BaseFragment
import com.blankj.utilcode.util.ToastUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.ui.activity.SelectPhotoActivity
import com.bribeza.utils.ResourceUtils
import dialogs.PopupBuilder
import java.io.File

class CreateTeamPopup(private val caller: BaseFragment?, activity: BaseActivity, private val onSelectTeamListener: TeamSelectPopup.TeamSelectListener) :
    PopupBuilder(activity) {
    /**
     * Hides the name tag so the image loaded from the file takes its place in the layout.
     */
    fun setPhoto(f: File) {
        contentView.findViewById<SuperTextView>(R.id.nameTag).visibility = View.GONE
        contentView.findViewById<ImageView>(R.id.image).setImageURI(Uri.fromFile(f))
    }

    override fun getLayoutId(): Int = R.layout.pw_create_team

    public override fun setupContent() {
        contentView.findViewById<LinearLayout>(R.id.ll_upload).visibility = View.VISIBLE
        contentView.findViewById<SuperTextView>(R.id.nameTag).visibility = View.VISIBLE

        //完成
        contentView.findViewById<SuperTextView>(R.id.done).setOnClickListener { view: View? ->
            val it = contentView.findViewById<EditText>(R.id.teamName).text.toString()
            // An empty name gives a toast made by putting the "name" string into the
            // enterCredentials format, and the listener is not called. Neither branch dismisses
            // the popup, so dismiss() is left to the caller.
            if (TextUtils.isEmpty(it)) {
                val s = String.format(ResourceUtils.loadString(R.string.enterCredentials),
                    ResourceUtils.loadString(R.string.name))
                ToastUtils.showShort(s)
            } else {
                onSelectTeamListener.onNameChosen(it)
            }
        }

        //取消
        contentView.findViewById<ImageView>(R.id.cancel)
            .setOnClickListener { view: View? -> popupWindow?.dismiss() }

        //上傳
        contentView.findViewById<SuperTextView>(R.id.upload_new).setOnClickListener { view: View? ->
            if (caller == null) {
                // With no fragment caller, the picker is started from the activity; otherwise it
                // is started through the fragment.
                SelectPhotoActivity.start(activity,
                    ResourceUtils.loadString(R.string.teamUpload))
            } else {
                SelectPhotoActivity.startFromFragment(caller, ResourceUtils.loadString(R.string.teamUpload))
            }
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }
}
