/*
 * Drives a group SMS screen: it filters contacts against invalid numbers, prices a send and
 * creates the send task through CampaignRepository, reporting back through SendMessageGroupView.
 * setPhoneNumber stores a dialling code and number that the rate and create calls join into the
 * sender string, so it needs to run before them. Recipient lists are flattened into one
 * comma-separated string holding every number of every contact. Network calls go through the
 * activity's subscribeDefault, with showLoading before the request and hideLoading in both
 * callbacks. createTask also turns two exception types into dialogs that offer a link.
 */
package com.bribeza.mvpframework.presenter

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.RateVO
import com.bribeza.ui.activity.SendMessageGroupActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.ResourceUtils
import app.preview.AlertDialogBuilder
import exception.TaskLinkException as TaskDialogException
import exception.TaskCreateException as TaskResultException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.base.BasePresenter
import app.repository.CampaignRepository
import app.text.KeywordMatcher
import app.view.SendMessageGroupView

class SendMessageGroupPresenter(activity: BaseActivity) :
    BasePresenter<SendMessageGroupView>(activity) {

    /**
     * One repository instance serves both the rate requests and the campaign creation.
     */
    private val taskRepository = CampaignRepository()
    /**
     * The dialling code and local number from setPhoneNumber are read fresh at each request, so a
     * later setPhoneNumber changes the sender of later calls only.
     */
    private var telCode = ""
    private var phoneNumber = ""

    /**
     * Removes every number listed in rateVo.invalidList from the contacts in place, then drops
     * contacts left with no numbers. The caller's list and its items are changed on the IO thread.
     * Errors are swallowed and showRate is then not called.
     */
    @SuppressLint("CheckResult")
    fun validateContacts(rateVo: RateVO, contactList: MutableList<ContactItem>) {
        Observable
                .create<String> { emitter: ObservableEmitter<String> ->
                    val invalidList = rateVo.invalidList
                    // Explicit iterators let items be removed while walking the caller's list;
                    // removing through the list itself inside a for loop would throw
                    // ConcurrentModificationException.
                    val itor: MutableIterator<ContactItem> = contactList.iterator()
                    while (itor.hasNext()) {
                        val item = itor.next()
                        // The cast gives a removing iterator over the contact's own number list,
                        // so removals change that contact directly.
                        val numberList = item.numberList as MutableList<NumberVO>
                        val itorNumber: MutableIterator<NumberVO> = numberList.iterator()
                        while (itorNumber.hasNext()) {
                            val vo = itorNumber.next()
                            for (number in invalidList) {
                                if (vo.number == number) {
                                    itorNumber.remove()
                                    // After a match the current number is already gone, so the
                                    // search stops here; a second remove on the same element would
                                    // throw IllegalStateException.
                                    break
                                }
                            }
                        }
                        // Example: a contact with numbers 111 and 222, both invalid, ends empty
                        // and is removed, while a contact where only 111 is invalid keeps 222.
                        if (numberList.isEmpty()) {
                            itor.remove()
                        }
                    }
                    // The emitted value carries nothing; it only triggers the main-thread showRate
                    // callback.
                    emitter.onNext("")
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ s: String? -> view?.showRate(rateVo) }) { throwable: Throwable? -> }
    }

    /**
     * Stores the dialling code and number that later requests join with no separator, so code 86
     * and number 5550 give the sender 865550.
     */
    fun setPhoneNumber(name: String, telCode: String, number: String) {
        this.telCode = telCode
        phoneNumber = number
    }

    /**
     * 创建群发短信任务
     */
    fun createTask(campaignName: String, list: MutableList<ContactItem>, text: String) {
        // These guards return before showLoading, so an early exit calls no view method at all.
        if (!isViewAttached) {
            return
        }
        // A blank name, blank text or empty contact list ends the call silently, with no feedback
        // to the view.
        if (KeywordMatcher.isBlank(campaignName) || list.isEmpty() || KeywordMatcher.isBlank(text)) {
            return
        }
        // showLoading runs before the request, and every callback below calls hideLoading, so the
        // two always pair once the request is made.
        view?.showLoading()

        val from = telCode + phoneNumber
        val sb = StringBuffer()
        for (item in list) {
            for (vo in item.numberList) {
                sb.append(vo.number).append(",")
            }
        }
        // Drops the trailing comma: contacts holding 111, 222 and 333 build 111,222,333, and this
        // step turns that into 111,222,333.
        val to = sb.substring(0, sb.length - 1)
        LogUtils.d(campaignName, from, to, text)
        // The task is created from the joined sender and recipients; on success the view receives
        // the returned VO before hideLoading.
        activity.subscribeDefault("createTask", taskRepository.sendCampaign(campaignName, from, to, text),
                { createTaskVO ->
                    LogUtils.w(createTaskVO)
                    view?.onTaskCreated(createTaskVO)
                    view?.hideLoading()
                },
                { throwable ->
                    view?.hideLoading()
                    // Only these two exception types show a dialog; any other failure just calls
                    // hideLoading.
                    if (throwable is TaskResultException) {
                        // The exception's result supplies the dialog's title, message and link.
                        val r = throwable.result
                        LogUtils.w(r)
                        AlertDialogBuilder(activity)
                                .setTitle(r.title)
                                .setMessage(r.content)
                                .setLayout(R.layout.dialog_center_message)
                                .setPositiveButton(ResourceUtils.loadString(R.string.low_value_learn),
                                        object :
                                                DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                dialog.dismiss()
                                                // The positive button closes the dialog and opens
                                                // the result's link through DeviceUtils; the
                                                // negative button only closes it.
                                                DeviceUtils.openUrlInBrowser(activity, r.link)
                                            }
                                        })
                                .setNegativeButton(ResourceUtils.loadString(R.string.operator_cancel), null)
                                .show()
                                .show()
                    } else if (throwable is TaskDialogException) {
                        LogUtils.w(throwable)
                        // The simple class name is the value isTopActivity is checked against.
                        val className = SendMessageGroupActivity::class.java.simpleName
                        // This dialog is skipped when the group-send screen is not on top, so it
                        // never appears over another screen. hideLoading has already run.
                        if (!DeviceUtils.isTopActivity(className)) {
                            return@subscribeDefault
                        }
                        AlertDialogBuilder(activity)
                                .setTitle(throwable.result.title)
                                .setMessage(throwable.result.content)
                                .setPositiveButtonRes(R.string.low_value_learn,
                                        object :
                                                DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                dialog.dismiss()
                                                // This branch opens the link itself with a browsable
                                                // VIEW intent rather than through DeviceUtils.
                                                val action = Intent("android.intent.action.VIEW")
                                                val data = Uri.parse(throwable.result.link)
                                                action.addCategory("android.intent.category.BROWSABLE")
                                                action.data = data
                                                activity.startActivity(action)
                                            }
                                        }, false)
                                .setLayout(R.layout.dialog_center_message)
                                .setNegativeButtonRes(R.string.value_npv_negative, null)
                                .show()
                                .show()
                    }
                },
                300033,
                300039)
    }

    /**
     * 获取群发短信价格
     */
    fun fetchTaskRate(to: String) {
        if (!isViewAttached) {
            return
        }
        // Unlike fetchRateForContacts, the recipient string arrives already joined and is passed
        // through unchanged.
        val from = telCode + phoneNumber
        LogUtils.d(from, to)
        view?.showLoading()
        // On success the view gets the RateVO through onRateChecked; on failure onError follows
        // hideLoading.
        activity.subscribeDefault("getTaskRate", taskRepository.getRate(from, to),
                { rate: RateVO ->
                    view?.onRateChecked(rate)
                    view?.hideLoading()
                },
                { e: Throwable ->
                    view?.hideLoading()
                    view?.onError(e)
                })
    }

    /**
     * 获取群发短信价格
     */
    fun fetchRateForContacts(list: MutableList<ContactItem>) {
        if (!isViewAttached) {
            return
        }
        val from = telCode + phoneNumber
        // Builds the same comma-joined recipient string as createTask, every number of every
        // contact in list order.
        val sb = StringBuffer()
        for (item in list) {
            for (vo in item.numberList) {
                sb.append(vo.number).append(",")
            }
        }
        // The trailing comma is cut the same way, so numbers 111 and 222 become 111,222.
        val to = sb.substring(0, sb.length - 1)
        LogUtils.d(from, to)
        view?.showLoading()
        // Uses the same rate request and callbacks as fetchTaskRate.
        activity.subscribeDefault("getTaskRate", taskRepository.getRate(from, to),
                { rate ->
                    view?.onRateChecked(rate)
                    view?.hideLoading()
                },
                { e: Throwable ->
                    view?.hideLoading()
                    view?.onError(e)
                })
    }

}
