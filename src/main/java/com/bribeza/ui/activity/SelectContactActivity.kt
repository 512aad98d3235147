/*
 * Lets the user pick contacts from a ContactListFragment2 and then either delete them or import
 * them, depending on the Type passed in the start bundle. onBundleReceived reads the mode and an
 * optional preset contact list. initViews uses the mode to set up the fragment and its data
 * source, and that data source keeps selectedContacts in step with the user's taps. The confirm
 * button then sends selectedContacts through the app's domain. In Delete mode it asks for
 * confirmation first. In Import mode it first asks for a country and builds a JSON payload of the
 * selected numbers. A successful request returns to the previous screen.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import app.log.Logger
import com.blankj.utilcode.util.LogUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListInfo
import com.bribeza.bean.CountryInfo
import com.bribeza.bean.NumberVO
import com.bribeza.bean.UpLoadContactVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.fragment.ContactListFragment2
import com.bribeza.ui.viewHolder.CountryViewHolder
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.customPopupWindowBuilder.strategy.CountryPopupWindow
import com.bribeza.widget.customPopupWindowBuilder.strategy.CountrySearchHeaderStrategy
import app.preview.AlertDialogBuilder
import dialogs.CustomPopupWindow
import app.event.ContactReloadEvent
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_choose_contact.*
import org.greenrobot.eventbus.EventBus

class SelectContactActivity : BaseActivity() {

    /**
     * Holds every contact the confirm button acts on. Select-all, onNumberSelect and
     * onContactClick add to it or remove from it; it is never copied before the request reads it.
     */
    private val selectedContacts = mutableListOf<ContactItem>()

    /**
     * Built once with the activity, so the listeners set in bindBackButton and the data source set
     * in initViews all use the same fragment instance.
     */
    private val contactFragment = ContactListFragment2()

    /**
     * Assigned only in onBundleReceived. initViews and both click listeners read it, so the bundle
     * must be received before they run.
     */
    private lateinit var mType: Type
    /**
     * Stays null when the activity is opened through start(). The fragment reads it through
     * getContacts.
     */
    private var contacts: List<ContactItem>? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_choose_contact
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        // The bundle must carry SELECT_TYPE; without it this cast fails.
        mType = bundle.getSerializable(SELECT_TYPE) as Type

        // This key is only written when startWithContacts receives a non-null list.
        if (bundle.containsKey("_C_LIST_")) {
            contacts = (bundle.getParcelable<Parcelable>("_C_LIST_")!! as ContactListInfo).contactList
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes any loading dialog left open by a pending request when the activity leaves the
        // foreground.
        LoadingProgressDialog.dismiss(this)
    }

    override fun bindBackButton() {
        super.bindBackButton()
        selectAll.setOnClickListener {
            // Acts as a toggle. With anything selected, it calls selectTab(2, true) and empties
            // the selection. With nothing selected, it mirrors the list returned by selectTab(1,
            // true).
            if (selectedContacts.isNotEmpty()) {
                contactFragment.selectTab(2, true)
                selectedContacts.clear()
                selectAll.text =
                    ResourceUtils.loadString(R.string.deselectAll)
            } else {
                val all = contactFragment.selectTab(1, true)
                selectedContacts.clear()
                selectedContacts.addAll(all)
                selectAll.text =
                    ResourceUtils.loadString(R.string.allSelected)
            }
        }

        confirm.setOnClickListener {
            // Confirming with an empty selection does nothing.
            if (selectedContacts.isEmpty()) {
                return@setOnClickListener
            }
            // Delete mode asks for confirmation first. Only the positive button starts the
            // request.
            if (mType == Type.Delete) {
                AlertDialogBuilder(this).setIcon(R.mipmap.icon_dialog_failure)
                    .setTitle(ResourceUtils.loadString(R.string.dialogDeleteTitle))
                    .setMessageRes(R.string.deleteContactsMessage)
                    .setPositiveButtonRes(R.string.delete, { dialog, _ ->
                        dialog?.dismiss()
                        LoadingProgressDialog.show2(this)
                        // On success the dialog is closed and the screen is left. On failure the
                        // error goes to handleRequestError and the screen stays open.
                        subscribeDefault("DeleteContacts",
                            TextrApplication.app.domain
                                .uploadContacts(selectedContacts), { _ ->
                                LoadingProgressDialog.dismiss(this)
                                onBackPressed()
                            }, { err ->
                                LoadingProgressDialog.dismiss(this)
                                handleRequestError(err)
                            })
                    }, true).setNegativeButtonRes(R.string.cancel).show().show()
            } else if (mType == Type.Import) {
                // Import mode first asks for a country. The chosen country's telCode is sent along
                // with the payload.
                CustomPopupWindow.show(
                    CountryPopupWindow(this, object : CountryViewHolder.CountrySelectListener {
                        override fun onCountrySelected(info: CountryInfo, now: Boolean) {
                            LoadingProgressDialog.show2(this@SelectContactActivity)
                            subscribeDefault("uploadAddressBook", Observable.create<String> {
                                // Builds one UpLoadContactVO per selected contact, holding only
                                // the numbers whose isSelected flag is set.
                                val contactList = mutableListOf<UpLoadContactVO>()
                                for (contact in selectedContacts) {
                                    val upLoadContactVO = UpLoadContactVO()
                                    for (number in contact.numberList) {
                                        if (number.isSelected) {
                                            // A number with a "+" or spaces is normalised: "+86
                                            // 138 0000" becomes "861380000". Other numbers are
                                            // added unchanged.
                                            if (number.number.startsWith("+")
                                                || number.number.contains(" ")
                                            ) {
                                                // The JSON round trip gives a separate NumberVO, so
                                                // stripping characters does not change the number
                                                // shown in the list.
                                                val n = Gson().fromJson(
                                                    StringUtils.toJson(number),
                                                    NumberVO::class.java
                                                )
                                                n.number = n.number.replace("+", "")
                                                    .replace(" ", "")
                                                upLoadContactVO.numberList.add(n)
                                            } else {
                                                upLoadContactVO.numberList.add(number)
                                            }
                                        }
                                    }
                                    // A contact with no selected numbers is left out of the
                                    // payload entirely.
                                    if (upLoadContactVO.numberList.isEmpty()) {
                                        continue
                                    }
                                    upLoadContactVO.localId = contact._id
                                    upLoadContactVO.name = contact.name
                                    upLoadContactVO.company = contact.company
                                    upLoadContactVO.email = contact.email
                                    contactList.add(upLoadContactVO)
                                }
                                // Any field named isSelected, in any class, is dropped from the
                                // JSON.
                                val json =
                                    GsonBuilder().setExclusionStrategies(object :
                                        ExclusionStrategy {
                                        override fun shouldSkipField(f: FieldAttributes): Boolean {
                                            return f.name == "isSelected"
                                        }

                                        override fun shouldSkipClass(clazz: Class<*>) = false
                                    }).create().toJson(contactList)
                                LogUtils.d(json)
                                it.onNext(json)
                            }.flatMap {
                                Logger.log(it)
                                TextrApplication.app.domain
                                    .deleteAddressBooks(it, info.telCode)
                            }, { _ ->
                                LoadingProgressDialog.dismiss(this@SelectContactActivity)
                                // Tells other screens to reload their contacts before this one
                                // closes.
                                EventBus.getDefault().post(ContactReloadEvent())
                                onBackPressed()
                            }, { err ->
                                LoadingProgressDialog.dismiss(this@SelectContactActivity)
                                handleRequestError(err)
                            })
                        }
                    }, null, CountrySearchHeaderStrategy(this))
                )
            }
        }
    }

    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.titleChooseContact)
        getStatusBar()?.typeface = Typeface.DEFAULT_BOLD
        // The Import list shows the index and the Delete list hides it.
        if (mType == Type.Delete) {
            contactFragment.setShowIndex(false)
        } else if (mType == Type.Import) {
            contactFragment.setShowIndex(true)
        }
        contactFragment.setDataSource(object : ContactListFragment2.ContactDataSource {
            // The return code depends on the case. In Delete mode it is 1 when the contact is
            // added and -1 when it is removed. In Import mode it is 2 or -2 for the same cases, or
            // Int.MAX_VALUE when only isExported was flipped.
            override fun onNumberSelect(it: ContactItem, i: Int): Int {
                var r = 0
                when (mType) {
                    Type.Delete -> {
                        if (selectedContacts.contains(it)) {
                            selectedContacts.remove(it)
                            r = -1
                        } else {
                            selectedContacts.add(it)
                            r = 1
                        }
                    }
                    Type.Import -> {
                        // The whole contact is toggled when i is 1 or the contact has exactly one
                        // number. Otherwise only its isExported flag is flipped, and
                        // selectedContacts is left unchanged.
                        if (i == 1 || it.numberList.size == 1) {
                            if (selectedContacts.contains(it)) {
                                selectedContacts.remove(it)
                                r = -2
                            } else {
                                selectedContacts.add(it)
                                r = 2
                            }
                        } else {
                            it.isExported = !it.isExported
                            r = Int.MAX_VALUE
                        }
                    }
                }
                return r
            }

            override fun getContacts(): List<ContactItem>? {
                return this@SelectContactActivity.contacts
            }

            override fun onContactClick(it: ContactItem) {
                // A contact belongs in selectedContacts exactly when at least one of its numbers
                // is selected. This adds or removes it to restore that rule.
                val hasSelected = it.numberList.any { t -> t.isSelected }
                if (selectedContacts.contains(it) && !hasSelected) {
                    selectedContacts.remove(it)
                } else if (!selectedContacts.contains(it) && hasSelected) {
                    selectedContacts.add(it)
                }
            }

            // Returns a fixed value per mode: 17 for Import and 16 for Delete.
            override fun getSelectedCount(): Int {
                when (mType) {
                    Type.Import -> {
                        return 17
                    }
                    Type.Delete -> {
                        return 16
                    }
                    else -> {
                        return 16
                    }
                }
            }

            // Neither mode loads more contacts.
            override fun hasMore(): Boolean {
                return when (mType) {
                    Type.Import -> false
                    Type.Delete -> false
                }
            }
        })
        // Attaches the configured fragment only after its data source is set.
        supportFragmentManager.beginTransaction().replace(R.id.frame, contactFragment).commit()
        if (mType == Type.Delete) {
            confirm.text =
                ResourceUtils.loadString(R.string.delete)
        } else if (mType == Type.Import) {
            confirm.text =
                ResourceUtils.loadString(R.string.saveText)
            // Import mode replaces the title set at the top of initViews.
            getStatusBar()?.text = ResourceUtils.loadString(R.string.titleChooseContact2)
        }
    }

    companion object {
        const val SELECT_TYPE = "SELECT_TYPE-"
        /**
         * Opens the screen without a preset list, so the fragment gets null from getContacts.
         */
        fun start(activity: BaseActivity, type: Type) {
            startWithContacts(activity, type, null)
        }

        fun startWithContacts(activity: BaseActivity, type: Type, contactList: ContactListInfo?) {
            val intent = Intent(activity, SelectContactActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(SELECT_TYPE, type)
            // The list is only put in the bundle when it is non-null, which is what the
            // containsKey check in onBundleReceived expects.
            contactList?.run {
                bundle.putParcelable("_C_LIST_", this)
            }
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }

    /**
     * Picks which request confirm sends, along with the labels, index visibility and selection
     * codes used above.
     */
    enum class Type {
        Delete, Import
    }
}
