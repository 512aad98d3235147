/*
 * Hosts a child contact-list fragment and a corner menu for importing contacts, toggling contact
 * sharing and deleting contacts. The fragment registers with EventBus in onInit and unregisters in
 * onDestroy; while it is registered, a contact list event opens the import selection screen and a
 * hand-shaking event shows or hides the add button. Each time the fragment is shown it loads the
 * share setting into shareContactMode, and the toggle item flips that value between 0 and 1 after
 * the server call succeeds. Adding a contact goes through LoginGuard and an edit popup, which
 * refreshes the list when it returns a non-empty result.
 */
package com.bribeza.ui.fragment

import android.view.View
import app.base.BaseFragment
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListInfo
import com.bribeza.bean.HandShakingVO
import com.bribeza.bean.ShareContactVO
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.SelectContactActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.LoginGuard
import com.bribeza.utils.TagUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.OperationHolder
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactEditPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactInfoPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.EnableContactsAltPopup
import app.preview.CornerMenuDialog
import app.preview.MenuItem
import kotlinx.android.synthetic.main.fragment_contact_list.*
import adapters.Callback3
import adapters.ViewClickListener
import app.log.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.PermissionPrompter
import dialogs.CustomPopupWindow
import app.message.UserSettingsPrefs

class ContactListFragment : BaseFragment() {

    // 0 或 1，由分享菜单项切换
    private var shareContactMode = 0

    override fun getLayoutId() = R.layout.fragment_contact_list

    /**
     * The child fragment that initView places into select_contact_list; the edit popup also tells
     * it to refresh.
     */
    private val contactAdapter = ContactListFragment2()

    override fun onInit() {
        super.onInit()
        EventBus.getDefault().register(this)
    }

    override fun onShown() {
        super.onShown()
        // Runs on every show, so the share mode follows the server each time the fragment
        // reappears; a failure is only logged and keeps the previous mode.
        getBaseActivity().subscribeDefault("getShareContact",
                TextrApplication.getInstance().domain.getShareContacts(),
                { data: ShareContactVO ->
                    applyShareContact(data)
                },
                { throwable: Throwable ->
                    logError(throwable)
                })
    }

    private fun applyShareContact(data: ShareContactVO) {
        shareContactMode = data.shareContact
    }

    override fun initData() {
        more.setOnClickListener { v -> onMoreClicked(v) }
        add_contact.setOnClickListener { v -> onAddContactClicked(v) }
    }

    private fun onMoreClicked(view: View) {
        val account = TextrApplication.getInstance().cacheDaoManager.handShaking
        // The menu opens only if import is enabled or TagUtils reports an owner; otherwise the
        // click does nothing.
        if (!account.enableImportContacts && !TagUtils.isOwner()) {
            return
        }
        val viewLocation = intArrayOf(0, 0)
        // The clicked view must be an OperationHolder, otherwise this cast throws. The touch
        // coordinates come from it.
        val host = view as OperationHolder
        host.getLocationInWindow(viewLocation)
        // The location array holds the view's left, top, right and bottom in window coordinates,
        // then the touch point; for example, a 40x40 view at (10, 200) gives 10, 200, 50, 240.
        val dialog = CornerMenuDialog(getBaseActivity())
                .setLocation(intArrayOf(viewLocation[0], viewLocation[1],
                        viewLocation[0] + host.measuredWidth, viewLocation[1] + host.measuredHeight, host.touchX, host.touchY))

        if (account.enableImportContacts) {
            dialog.addItem(MenuItem(R.string.import_contacts, object : ViewClickListener {
                override fun onClick(v: View?) {
                    // If the user already agreed, the permission is requested directly; otherwise
                    // the popup asks first and requests only when its callback receives true.
                    if (UserSettingsPrefs.isUserAgreeGetContact()) {
                        PermissionPrompter.instance.requestContactsPermission(getBaseActivity())
                    } else {
                        CustomPopupWindow.show(EnableContactsAltPopup(getBaseActivity(), object : Callback3<Boolean> {
                            override fun onCallback(flag: Boolean): Int {
                                if (flag) {
                                    PermissionPrompter.instance.requestContactsPermission(getBaseActivity())
                                }
                                return 0
                            }
                        }))
                    }
                }
            }, R.color.color_393A3D))
        }
        // The share toggle and delete items appear only when the cached role equals "Owner"; the
        // toggle's icon reflects shareContactMode at the moment the menu is built.
        if (account.role == "Owner") {
            dialog.addItem(MenuItem(R.string.menu_toggle_shared_contacts,
                    object : ViewClickListener {
                        override fun onClick(v: View?) {
                            LoadingProgressDialog.show2(getBaseActivity())
                            // Sends the opposite mode: (0+1)%2 = 1 and (1+1)%2 = 0. The local mode
                            // changes only on success, so a failed call keeps the old value.
                            getBaseActivity().subscribeDefault("setShareContact",
                                    TextrApplication.getInstance().domain.getVerificationById((shareContactMode + 1) % 2),
                                    { _: VerificationVO ->
                                        shareContactMode = (shareContactMode + 1) % 2
                                        LoadingProgressDialog.dismiss(getBaseActivity())
                                    },
                                    { throwable: Throwable ->
                                        LoadingProgressDialog.dismiss(getBaseActivity())
                                        getBaseActivity().handleRequestError(throwable)
                                    })
                        }
                    }, if (shareContactMode == 1) R.mipmap.icon_share1 else R.mipmap.icon_share0))
                    .addItem(MenuItem(R.string.delete_comtact, object : ViewClickListener {
                        override fun onClick(v: View?) {
                            SelectContactActivity.start(getBaseActivity(), SelectContactActivity.Type.Delete)
                        }
                    }, R.color.color_EB363D))
        }
        dialog.show().show()

    }

    private fun onAddContactClicked(view: View) {
        // The popup opener is passed to LoginGuard.runIfLoggedIn rather than called directly.
        LoginGuard.runIfLoggedIn(getBaseActivity(), this::showAddOrUpdateContactPopupWindow)
    }

    private fun logError(throwable: Throwable) {
        Logger.exception(throwable)
    }

    private fun showAddOrUpdateContactPopupWindow() {
        CustomPopupWindow.show(ContactEditPopup(getBaseActivity(), object : ContactEditPopup.LabelSelectListener {
            override fun onLabelSelected(result: String) {
                // An empty result from the edit popup leaves the list as it is.
                if (!FormatUtils.isEmpty(result)) {
                    contactAdapter.refreshList()
                }
            }
        }, null))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every posted ContactListInfo dismisses the loading dialog; the select screen opens only when
     * contactList is non-null and that screen is not already on top, so repeated events don't
     * stack it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyReLoadContactEvent(event: ContactListInfo) {
        LogUtils.w(event.contactList)
        LoadingProgressDialog.dismiss(getBaseActivity())
        event.contactList?.apply {
            if (DeviceUtils.isTopActivity(SelectContactActivity::class.java.simpleName)) {
                return
            }
            SelectContactActivity.startWithContacts(getBaseActivity(), SelectContactActivity.Type.Import, event)
        }
    }

    override fun onDestroy() {
        // Pairs with the register call in onInit; EventBus throws if the same subscriber is
        // registered twice without an unregister between.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreHandShakingConfig(vo: HandShakingVO) {
        LogUtils.w(vo)
        // The enableAddContacts value in each HandShakingVO event decides whether the add button
        // is visible.
        add_contact.visibility = if (vo.enableAddContacts) View.VISIBLE else View.GONE
    }

    override fun initView() {
        super.initView()
        // Tapping a number opens a ContactInfoPopup for that contact, and getSelectedCount always
        // reports 1.
        contactAdapter.setDataSource(object : ContactListFragment2.ContactDataSource {
            override fun onNumberSelect(data: ContactItem, index: Int): Int {
                val popup = ContactInfoPopup(getBaseActivity(), data, true)
                CustomPopupWindow.show(popup)
                return 0
            }

            override fun getSelectedCount(): Int {
                return 1
            }
        })
        // replace removes whatever fragment already sits in select_contact_list, using the
        // activity's fragment manager.
        getBaseActivity().supportFragmentManager.beginTransaction().replace(R.id.select_contact_list, contactAdapter).commit()
    }


}
