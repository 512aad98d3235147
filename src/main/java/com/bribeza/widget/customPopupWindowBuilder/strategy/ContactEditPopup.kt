/*
 * Builds the popup for creating or editing one contact and sends the result through
 * ContactUtils2.createOrUpdateContact. It fills name, email, company, role, phone rows and tag
 * chips from the given contact, or leaves them blank when it is null. The confirm button is
 * re-checked on each name or phone edit and is enabled only when the name and at least one phone
 * field are non-empty. selectedTags is shared state: chip removal, the tag picker and the avatar
 * colour all read or change it. allTags is refetched before each picker opens, and the picker
 * offers allTags minus selectedTags.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import app.log.Logger
import adapter.TagColorAdapter
import adapter.TagListAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.preview.BaseDialog
import app.preview.TagSelectDialog as TagPickerDialog
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.IdVO
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagColorVO
import com.bribeza.bean.TagVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ContactUtils2
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.ViewUtils
import com.bribeza.widget.FlowLayoutManager
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyNoSpaceTextView
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import dialogs.CustomPopupWindow
import dialogs.PopupBuilder
import adapters.AppDialog
import adapters.Callback
import adapters.Callback3
import adapters.GridDividerDecoration
import adapters.SimpleTextWatcher

/**
 * A null contact, or one whose _id is empty, gets the create label and passes "" as the id to
 * createOrUpdateContact; otherwise the popup saves over that id.
 */
class ContactEditPopup(
    activity: BaseActivity,
    val mListener: LabelSelectListener,
    private val contact: ContactItem?
) : PopupBuilder(activity) {
    /**
     * Assigned each time showTagPicker runs; the create-tag dialog's success handler adds the new
     * tag into whatever picker is stored here.
     */
    var tagPopup: TagPickerDialog? = null
        private set
    /**
     * toMutableList makes a new list, so removing and inserting here leaves contact.tags
     * untouched. The tag adapter is handed this same instance and shows changes after
     * notifyDataSetChanged. Index 0 decides the avatar colour.
     */
    private val selectedTags: MutableList<TagVO> = contact?.tags?.toMutableList() ?: mutableListOf()
    /**
     * Empty until the first getTagList response arrives; each response replaces it wholesale.
     */
    private var allTags: List<TagVO> = mutableListOf()

    /**
     * Receives the created or updated contact id on success, or an empty string when the save
     * fails.
     */
    fun interface LabelSelectListener {
        fun onLabelSelected(label: String)
    }

    /**
     * Starts the tag fetch as soon as the popup is constructed, so allTags is usually filled
     * before the user reaches the tags.
     */
    init { loadTags(null) }

    /**
     * Failures are only logged and allTags keeps its old value. The one call passes null, so
     * nothing is posted to contentView.
     */
    private fun loadTags(onLoaded: Runnable?) {
        activity.subscribeCompat("getTagList2",
            TextrApplication.instance.domain.getTagList(), {
                allTags = it.list
                // The callback is posted to contentView so it runs on the UI thread, after the
                // current message.
                if (onLoaded != null) contentView.post(onLoaded)
            }, {Logger.d(it)}, true)
    }

    /**
     * 重新获取所有标签, 且不改变已选择的标签
     */
    fun reloadTags() {
        // The progress dialog is dismissed on both success and error. Only success opens the
        // picker, so the picker always shows the list fetched at the moment of the tap.
        LoadingProgressDialog.show2(activity)
        activity.subscribeCompat("getTagList3",
            TextrApplication.instance.domain.getTagList(), {
                LoadingProgressDialog.dismiss(activity)
                allTags = it.list
                showTagPicker()
            }, { LoadingProgressDialog.dismiss(activity) }, true)
    }


    override fun getLayoutId(): Int = R.layout.popup_contact_edit

    /**
     * Returns false; the layout's cancelCreatePopup view dismisses the popup instead.
     */
    override fun hasCloseButton(): Boolean = false

    /**
     * The name watcher is attached before name.setText, so the initial name also drives the avatar
     * and confirm state. Phone rows are added later, and their own setText calls re-run the
     * confirm check.
     */
    override fun setupContent() {
        contentView.findViewById<MyTextView>(R.id.cancelCreatePopup).setOnClickListener {
            popupWindow?.dismiss()  // 关闭 PopupWindow
        }

        val avatar = contentView.findViewById<MyNoSpaceTextView>(R.id.avatar)
        val avatarBg = contentView.findViewById<SuperTextView>(R.id.avatarBg)
        val name = contentView.findViewById<EditText>(R.id.name)
        val confirm = contentView.findViewById<MyTextView>(R.id.confirm)
        val phoneList = contentView.findViewById<LinearLayout>(R.id.phoneList)
        // Example: typing "Ana" shows "A" on the avatar, with the first tag's colour or the
        // default. If every phone row is still blank, confirm drops to alpha 0.6 and is disabled.
        name.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val content = s.toString()
                if (FormatUtils.isEmpty(content)) {
                    avatarBg.setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
                    avatar.text = "#"
                } else {
                    updateAvatarBackground()
                    avatar.text = content[0].toString()
                }

                // Scans every phone row's trimmed text; the first non-empty one enables confirm
                // and ends the scan.
                if (!FormatUtils.isEmpty(content)) {
                    val count = phoneList.childCount
                    var show = false
                    for (i in 0 until count) {
                        val tv = phoneList.getChildAt(i).findViewById<EditText>(R.id.phone)
                            .text.toString().trim()
                        if (!FormatUtils.isEmpty(tv)) {
                            show = true
                            confirm.alpha = 1f
                            confirm.isEnabled = true
                            break
                        }
                    }
                    if (!show) {
                        confirm.alpha = 0.6f
                        confirm.isEnabled = false
                    }
                } else {
                    confirm.alpha = 0.6f
                    confirm.isEnabled = false
                }

            }
        })
        // No phone row exists yet at this point, so the watcher leaves confirm disabled; a
        // prefilled row added below can enable it again.
        name.setText(contact?.name ?: "")
        // Sets the avatar letter from the contact's name. The default background is kept when no
        // tag is selected, otherwise the first tag's colour is used.
        if (!FormatUtils.isEmpty(contact?.name)) {
            avatar.text = contact!!.name[0].toString()
            if (selectedTags.isEmpty()) {
                avatarBg.setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
            } else {
                updateAvatarBackground()
            }
        } else {
            avatar.text = "#"
            // 背景
            avatarBg.setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
        }

        val email = contentView.findViewById<EditText>(R.id.email)
        email.setText(contact?.email ?: "")

        val company = contentView.findViewById<EditText>(R.id.company)
        company.setText(contact?.company ?: "")

        val role = contentView.findViewById<EditText>(R.id.role)
        role.setText(contact?.role ?: "")


        // Builds one row per stored number. addPhoneRow gives every row a remove button, and only
        // row 0 has it turned into an add button that appends a blank row. Example: three stored
        // numbers give three rows; row 0 adds, rows 1 and 2 remove themselves. With no numbers, a
        // single blank row with the add button is created below.
        if (contact != null && contact.numberList != null && contact.numberList.isNotEmpty()) {
            for (i in 0 until contact.numberList.size) {
                if (i == 0) {
                    // 添加号码
                    val add = addPhoneRow(phoneList, confirm, contact.numberList[0])
                    // Replaces the list_header_height size that addPhoneRow gave the remove icon
                    // with the medium icon size.
                    val padding = ResourceUtils.getPixelSize(R.dimen.icon_size_medium)
                    add.setDrawableWidth(padding)
                    add.setDrawableHeight(padding)
                    add.setDrawable(R.mipmap.icon_add)
                    add.setOnClickListener { addPhoneRow(phoneList, confirm, null) }
                } else {
                    // 添加号码
                    addPhoneRow(phoneList, confirm, contact.numberList[i])
                }
            }
        } else {
            // 添加号码
            val add = addPhoneRow(phoneList, confirm, null)
            val padding = ResourceUtils.getPixelSize(R.dimen.icon_size_medium)
            add.setDrawableWidth(padding)
            add.setDrawableHeight(padding)
            add.setDrawable(R.mipmap.icon_add)
            add.setOnClickListener { addPhoneRow(phoneList, confirm, null) }
        }

        // 标签列表
        val tags: MyRecyclerView = contentView.findViewById(R.id.tags)
        // 设置 RecyclerView 根据 FlowLayoutManager 的高度自适应
        tags.setLayoutManager(FlowLayoutManager(object :
            FlowLayoutManager.OnContentHeightChangeListener {
            // Posting defers the change until the current layout pass ends. The list then takes
            // the full content height of its chips, so it grows as tags are added. The cast
            // assumes the list sits in a LinearLayout.
            override fun onContentHeightChanged(height: Int) {
                tags.post {
                    val params = tags.layoutParams as LinearLayout.LayoutParams
                    // 设置 RecyclerView 的高度
                    params.height = height
                    tags.setLayoutParams(params)
                }
            }
        }))
        tags.addItemDecoration(
            GridDividerDecoration(
                ResourceUtils.getPixelSize(R.dimen.spacing_small)
            )
        )
        // The adapter is given selectedTags itself, so removals here show up in it after the
        // refresh.
        val tagAdapter = TagListAdapter(activity, selectedTags, true)
        tagAdapter.setTagListener(object: TagListAdapter.TagListener {
            // Called when a chip is tapped and treated as removal. Example: with [red, blue]
            // selected, removing red turns the avatar blue, because the colour always follows
            // index 0.
            override fun onTagSelected(tag: TagVO) {
                // 去掉当前标签
                selectedTags.remove(tag)
                // 更新背景
                updateAvatarBackground()
                // 进行刷新
                tagAdapter.notifyDataSetChanged()
            }

            // Refetches every tag before opening the picker, so tags created elsewhere also
            // appear.
            override fun onAddTag() {
                reloadTags()
            }

        })
        tags.adapter = tagAdapter

        // The label only reflects whether an id exists; both paths call the same
        // createOrUpdateContact.
        if (contact != null && !FormatUtils.isEmpty(contact._id)) {
            confirm.text = ResourceUtils.loadString(R.string.button_save_contact)
        } else {
            confirm.text = ResourceUtils.loadString(R.string.button_create_contact)
        }

        // Every row must yield a non-empty tel code and phone from ViewUtils.validateInput. The
        // first row that fails ends the click and nothing is sent. A blank label falls back to the
        // field's hint. Example: tel code "+1" and phone "555 0100" give the number "+15550100".
        confirm.setOnClickListener {
            val numberListTmp = mutableListOf<NumberVO>()
            val count = phoneList.childCount
            for (i in 0 until count) {
                val itemView = phoneList.getChildAt(i)
                val areaEd = itemView.findViewById<EditText>(R.id.telCode)
                val telCode = ViewUtils.validateInput(areaEd)
                if (FormatUtils.isEmpty(telCode)) return@setOnClickListener
                val numEd = itemView.findViewById<EditText>(R.id.phone)
                val phone = ViewUtils.validateInput(numEd)
                if (FormatUtils.isEmpty(phone)) {
                    return@setOnClickListener
                }
                val ed = itemView.findViewById<EditText>(R.id.label)
                val label = ed.text.toString().trim()
                val numberVO = NumberVO()
                numberVO.telCode = telCode
                if (FormatUtils.isEmpty(label)) {
                    numberVO.label = ed.hint.toString()
                } else {
                    numberVO.label = label
                }

                // 去掉空格
                numberVO.number = "$telCode$phone".replace(" ", "")
                numberListTmp.add(numberVO)
            }
            LoadingProgressDialog.show2(activity)
            // The contact's stored numbers are passed alongside the edited list; a new contact
            // passes an empty list.
            val numberList = contact?.numberList ?: ArrayList()
            LogUtils.w(selectedTags)
            ContactUtils2.createOrUpdateContact(activity, contact?._id ?: "",
                name.text.toString(), company.text.toString(), email.text.toString(),
                numberListTmp, numberList, selectedTags, "", role.text.toString(),
                object : ContactUtils2.ContactCallback {
                    // On success the listener gets the new or existing id and the popup closes. On
                    // error the listener gets "" and the popup stays open for another try.
                    override fun onSuccess(it: IdVO) {
                        LogUtils.w(it)
                        mListener.onLabelSelected(it.id)
                        popupWindow?.dismiss()  // 关闭 PopupWindow
                    }

                    override fun onError(it: Throwable) {
                        LogUtils.w(it)
                        mListener.onLabelSelected("")
                    }
                })
        }
    }

    /**
     * Returns the row's add view so setupContent can turn the first row's remove button into an
     * add button.
     */
    private fun addPhoneRow(
        phoneList: LinearLayout, confirm: MyTextView, number: NumberVO?
    ): MyTextView {
        // The row is inflated without a parent and then added with explicit MATCH_PARENT /
        // WRAP_CONTENT params, because inflating with a null root drops the layout params from the
        // XML root.
        val numberTmp = LayoutInflater.from(activity)
            .inflate(R.layout.item_edit_phone_row, null)
        phoneList.addView(numberTmp, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        )

        val add = numberTmp.findViewById<MyTextView>(R.id.add)

        val ed = numberTmp.findViewById<EditText>(R.id.phone)
        // A non-empty phone enables confirm at once. An emptied phone rescans all rows. In both
        // cases a blank name then overrides, so typing "5" while the name is empty still ends
        // disabled.
        ed.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val content = s?.toString()
                if (FormatUtils.isEmpty(content)) {
                    val count = phoneList.childCount
                    var show = false
                    for (i in 0 until count) {
                        val tv = phoneList.getChildAt(i).findViewById<EditText>(R.id.phone)
                            .text.toString().trim()
                        if (!FormatUtils.isEmpty(tv)) {
                            show = true
                            confirm.alpha = 1f
                            confirm.isEnabled = true
                            break
                        }
                    }
                    if (!show) {
                        confirm.alpha = 0.6f
                        confirm.isEnabled = false
                    }
                } else {
                    confirm.alpha = 1f
                    confirm.isEnabled = true
                }

                val enable = !FormatUtils.isEmpty(contentView.findViewById<EditText>(R.id.name).text.toString()
                    .trim())
                if (!enable) {
                    confirm.alpha = 0.6f
                    confirm.isEnabled = false
                }
            }
        })

        // The keyboard's Next action on the tel code moves focus to this row's phone field; other
        // actions are left to the default handling.
        numberTmp.findViewById<EditText>(R.id.telCode).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                numberTmp.findViewById<EditText>(R.id.phone).requestFocus()
                true
            } else {
                false
            }
        }

        val labelEd = numberTmp.findViewById<EditText>(R.id.label)
        // Hides the keyboard and opens LabelChooserPopup. The chosen label is written into this
        // row's own label field, so every row keeps its own choice.
        labelEd.setOnClickListener {
            DeviceUtils.hideKeyboard(activity)
            val popup = LabelChooserPopup(activity,
                null, object : Callback3<String> {
                    override fun onCallback(label: String): Int {
                        // 选择某个号码类型时的回调
                        numberTmp.findViewById<EditText>(R.id.label).setText(label)
                        return 0
                    }
                })
            CustomPopupWindow.show(popup)
        }
        // Prefills a stored number. Example: tel code "+1" with the stored number "+15550100"
        // shows "5550100" in the phone field. Setting the phone text fires the watcher above and
        // updates confirm.
        if (number != null) {
            numberTmp.findViewById<EditText>(R.id.telCode).setText(number.telCode.toString())
            // A stored number that begins with its own tel code shows the rest as the phone part.
            ed.setText(if (number.number.startsWith(number.telCode)) number.number.substring(number.telCode.length) else number.number)
            labelEd.setText(number.label)
        }

        // Every row starts as removable: tapping removes only this row from phoneList.
        add.setDrawable(R.mipmap.icon_cancel)
        val padding = ResourceUtils.getPixelSize(R.dimen.list_header_height)
        add.setDrawableWidth(padding)
        add.setDrawableHeight(padding)
        add.setOnClickListener { phoneList.removeView(numberTmp) }
        return add
    }

    /**
     * Uses the first selected tag's colour. A string Color.parseColor rejects falls back to
     * brand_main, and an empty selection uses the default avatar colour.
     */
    private fun updateAvatarBackground() {
        val avatarBg = contentView.findViewById<SuperTextView>(R.id.avatarBg)
        val color = if (selectedTags.isEmpty()) {
            ResourceUtils.loadColor(R.color.avatar_default_bg)
        } else {
            try {
                Color.parseColor(selectedTags[0].color)
            } catch (e: Exception) {
                ResourceUtils.loadColor(R.color.brand_main)
            }
        }
        avatarBg.setSolid(color)
    }

    /**
     * Filters with contains, so which tags count as already selected depends on TagVO equality.
     */
    private fun showTagPicker() {
        val newList = mutableListOf<TagVO>()
        for (tag in allTags) {
            if (!selectedTags.contains(tag)) {
                newList.add(tag)
            }
        }

        tagPopup = TagPickerDialog(activity, newList).setOnConfirmListener(
            object : Callback<List<TagVO>> {
                @SuppressLint("NotifyDataSetChanged")
                override fun call(selected: List<TagVO>) {
                    LogUtils.w(selected)
                    // New picks go to the front of selectedTags before moveBlacklistTagToFront
                    // reorders them. Example: [A] plus picks [B, C] becomes [B, C, A] before that
                    // reordering, so B then sets the avatar colour.
                    selectedTags.addAll(0, selected)
                    ContactUtils2.moveBlacklistTagToFront(selectedTags)
                    val recyclerView = contentView.findViewById<MyRecyclerView>(R.id.tags)
                    val adapter = recyclerView.adapter
                    adapter?.notifyDataSetChanged()
                    updateAvatarBackground()
                }
            }).setOnCancelListener(object : Callback<List<TagVO>> {
            // The picker's cancel callback opens a form for creating a new tag rather than just
            // closing.
            override fun call(tags: List<TagVO>) {
                LogUtils.w(tags)
                object : BaseDialog(activity) {
                    // Set only by a tap in the colour list. Save needs both this and the colour
                    // text field to be non-empty.
                    private var selectedColor: TagColorVO? = null
                    override fun bindView(view: View, dialog: AppDialog) {
                        view.findViewById<MyTextView>(R.id.save).setOnClickListener {
                            val color = ViewUtils.validateInput(view.findViewById(R.id.color))
                            if (FormatUtils.isEmpty(color) || selectedColor == null) {
                                return@setOnClickListener
                            }
                            val tag = ViewUtils.validateInput(view.findViewById(R.id.tagName))
                            if (FormatUtils.isEmpty(tag)) {
                                return@setOnClickListener
                            }
                            // On success a TagVO is built from the returned tagId plus the typed
                            // name and chosen colour, then added to the open picker so it can be
                            // selected there.
                            LoadingProgressDialog.show2(activity)
                            activity.subscribeCompat("createOrUpdateTag",
                                TextrApplication.instance.domain.createTag(tag, selectedColor!!.color, ""), {
                                    LoadingProgressDialog.dismiss(activity)
                                    // 保存成功后更新标签; 并添加
                                    val tagVO = TagVO()
                                    tagVO._id = it.tagId
                                    tagVO.name = tag
                                    tagVO.color = selectedColor!!.color
                                    tagPopup?.addTag(tagVO)
                                    dialog.dismiss()
                                }, {
                                    LoadingProgressDialog.dismiss(activity)
                                    activity.handleRequestError(it)
                                }, true)
                            dialog.dismiss()
                        }

                        view.findViewById<MyTextView>(R.id.cancel).setOnClickListener {
                            dialog.dismiss()
                        }

                        // Tapping the colour field behaves like tapping the arrow and toggles the
                        // colour list.
                        view.findViewById<EditText>(R.id.color).setOnClickListener {
                            view.findViewById<MyTextView>(R.id.arrow).performClick()
                        }

                        // Switches listHolder between visible and invisible and turns the arrow to
                        // 0 or 180 degrees to match; the keyboard is hidden first so it does not
                        // cover the list.
                        view.findViewById<MyTextView>(R.id.arrow).setOnClickListener {
                            DeviceUtils.hideKeyboardFromView(view)
                            if (view.findViewById<FrameLayout>(R.id.listHolder).visibility == View.INVISIBLE) {
                                view.findViewById<FrameLayout>(R.id.listHolder).visibility = View.VISIBLE
                                view.findViewById<MyTextView>(R.id.arrow).setDrawableRotate(0F)
                            } else {
                                view.findViewById<FrameLayout>(R.id.listHolder).visibility = View.INVISIBLE
                                view.findViewById<MyTextView>(R.id.arrow).setDrawableRotate(180F)
                            }
                        }
                        view.findViewById<MyRecyclerView>(R.id.colorList)
                            .setLayoutManager(WrapContentLinearLayoutManager(activity))
                        view.findViewById<MyRecyclerView>(R.id.colorList).adapter = TagColorAdapter(activity,
                            object : Callback3<TagColorVO> {
                                // The arrow click collapses the list again. The colour name fills
                                // the text field, the swatch is filled with the parsed colour and
                                // the pick is stored for save.
                                override fun onCallback(picked: TagColorVO): Int {
                                    view.findViewById<MyTextView>(R.id.arrow).performClick()
                                    view.findViewById<EditText>(R.id.color).setText(picked.name)
                                    view.findViewById<MyTextView>(R.id.tagColor).setStrokeWidth(0F)
                                    view.findViewById<MyTextView>(R.id.tagColor)
                                        .setSolid(Color.parseColor(picked.color))
                                    setSelectedColor(picked)
                                    return 0
                                }
                            })
                        view.findViewById<MyRecyclerView>(R.id.colorList).setHasFixedSize(true)
                    }

                    fun setSelectedColor(color: TagColorVO?) {
                        selectedColor = color
                    }

                    // Returns false; the dialog is closed through the save and cancel handlers
                    // above.
                    override fun isCancelable(): Boolean {
                        return false
                    }

                    override fun createView(inflater: LayoutInflater): View {
                        return inflater.inflate(R.layout.dialog_create_tag, null)
                    }
                }.show().show()
            }
        })
        tagPopup?.show()?.show()
    }
}
