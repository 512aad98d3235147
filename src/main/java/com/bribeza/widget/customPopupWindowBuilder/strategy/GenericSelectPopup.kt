/*
 * Hosts a selection popup whose body is filled by a pluggable ContentBuilder strategy.
 * setupContent makes the cancel view dismiss the window, then passes the stored value, activity,
 * content view, popup window and listener to the builder, which adds its rows and reports the pick
 * through the listener.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import adapters.Callback3
import android.view.View
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ZipVO
import com.bribeza.widget.MyTextView
import dialogs.CustomPopupWindow
import dialogs.PopupBuilder

class GenericSelectPopup<T>(activity: BaseActivity, value: T, selectNumberBuild: ContentBuilder<T>, listener: Callback3<ZipVO>) : PopupBuilder(activity) {
    private val value: T
    private val builder: ContentBuilder<T>
    private val listener: Callback3<ZipVO>
    protected override fun isCornerBarVisible(): Boolean {
        return false
    }

    protected override fun getLayoutId(): Int {
        return R.layout.popup_generic_select
    }

    override fun setupContent() {
        contentView.findViewById<MyTextView>(R.id.cancel).setOnClickListener { v -> if (popupWindow != null) popupWindow?.dismiss() }
        builder.build(value, activity, contentView, popupWindow, listener)
    }

    /**
     * The popup argument is nullable, so a builder must check it before dismissing.
     */
    interface ContentBuilder<T> {
        fun build(data: T, activity: BaseActivity, view: View, popup: CustomPopupWindow?, listener: Callback3<ZipVO>)
    }

    init {
        this.value = value
        this.builder = selectNumberBuild
        this.listener = listener
    }
}
