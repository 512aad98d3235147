/*
 * Wraps contact create/update and block requests to the app's domain layer, and pushes saved
 * contact data into the local message, recent and record stores. Both request paths show a loading
 * dialog, call updateContactInfo, overwrite the stored chat-list-by-date setting when the response
 * emits, and subscribe through the activity's subscribeCompat. On success they dismiss the dialog,
 * post ContactReloadEvent and RefreshEvent, then call the ContactCallback; on error they log,
 * dismiss and forward to onError. blockContact also toggles the blacklist tag in the caller's
 * mutable tag list before sending and reverses that toggle if the request fails.
 */
package com.bribeza.utils

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.IdVO
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagVO
import com.bribeza.init.TextrApplication
import com.bribeza.widget.LoadingProgressDialog
import app.event.ContactReloadEvent
import app.event.RefreshEvent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import org.greenrobot.eventbus.EventBus
import app.message.MessageManager
import app.message.UserSettingsPrefs

class ContactUtils2 {
    /**
     * Receives the request outcome, always after the loading dialog has been dismissed, so
     * implementations can update UI freely.
     */
    interface ContactCallback {
        fun onSuccess(vo: IdVO)
        fun onError(e: Throwable)
    }

    companion object {

        /**
         * 保存/更新联系人
         * @param id 联系人ID
         * @param name 联系人名称
         * @param company 公司
         * @param email 邮件地址
         * @param numberList 电话列表
         * @param oldNumberList 旧电话列表
         * */
        fun createOrUpdateContact(
            mActivity: BaseActivity,
            id: String,
            name: String,
            company: String,
            email: String,
            numberList: List<NumberVO>,
            oldNumberList: List<NumberVO>,
            tags: List<TagVO>,
            notes: String,
            role: String,
            onListener: ContactCallback
        ) {
            // Every outcome of the subscription below dismisses this dialog, in onSaveSuccess or
            // onSaveError.
            LoadingProgressDialog.show2(mActivity)
            // Numbers go out as one JSON string, while old numbers and tags are sent as new
            // mutable copies, so the caller's lists are not touched by the request.
            val observable = TextrApplication.mApp.domain.updateContactInfo(
                id,
                name, company, email, FormatUtils.toJson(numberList), oldNumberList.toMutableList(), tags.toMutableList(), notes, role
            ).doOnNext { vo -> clearSyncTokenOnSave(vo) }
            mActivity.subscribeCompat("CreateOrUpdateContact", observable,
                { vo -> onSaveSuccess(mActivity, onListener, vo) },
                { e -> onSaveError(mActivity, onListener, e) }, true
            )
        }

        /**
         * 查看/获取联系人
         * */
        fun getContact(id: String): Observable<ContactItem> {
            return TextrApplication.mApp.domain.getContact(id)
        }

        /**
         * 将Blocked Tag放到首位
         * */
        fun moveBlacklistTagToFront(tags: MutableList<TagVO>) {
            // Without a configured blacklist tag nothing changes; otherwise it moves only if
            // present, relying on TagVO equality, e.g. [A, B, Blocked] becomes [Blocked, A, B].
            val blockedTag = TagUtils.getBlacklistTag() ?: return
            if (tags.contains(blockedTag)) {
                tags.remove(blockedTag)
                tags.add(0, blockedTag)
            }
        }

        /**
         * 更新本地所有联系人相关数据
         * */
        fun updateLocalContact(mData: ContactItem) {
            // Round-trips the numbers through JSON to build a separate NumberVO list. Each store
            // gets it together with the original mData.numberList, plus the same id, name, tags
            // and status, so all three stay consistent.
            val type = object : TypeToken<List<NumberVO>>() {}.type
            val numberList = Gson().fromJson<MutableList<NumberVO>>(
                FormatUtils.toJson(mData.numberList),
                type
            )
            val messageDaoManager: MessageManager =
                TextrApplication.mApp.messageDaoManager
            messageDaoManager.updateContactMessages(
                mData._id,
                mData.name,
                numberList,
                mData.numberList,
                mData.tags,
                mData.status
            )
            val recentManager =
                TextrApplication.mApp.recentManager
            recentManager.updateContact(
                mData._id,
                mData.name,
                numberList,
                mData.numberList,
                mData.tags,
                mData.status
            )
            val recordDaoManager =
                TextrApplication.mApp.recordDaoManager
            recordDaoManager.updateContact(
                mData._id,
                mData.name,
                numberList,
                mData.numberList,
                mData.tags,
                mData.status
            )
        }

        /**
         * Exceptions thrown by updateLocalContact here reach the subscriber's onError, because
         * RxJava's Observable.create catches them.
         */
        private fun emitLocalSave(mData: ContactItem, emitter: ObservableEmitter<Any>) {
            updateLocalContact(mData)
            emitter.onNext(Any())
        }

        /**
         * 将联系人信息保存到本地
         *
         * @param mData ContactItem
         * @return Observable<Any>
         */
        fun createSaveObservable(mData: ContactItem): Observable<Any> {
            // Nothing is written until subscription, and each new subscription repeats all three
            // local updates.
            return Observable.create { emitLocalSave(mData, it) }
        }


        /**
         * Block Contact Api
         *
         * @param mActivity activity
         * @param id contact id
         * @param name contact name
         * @param company contact company
         * @param email contact email
         * @param numberList contact new numbers
         * @param oldNumberList contact old numbers
         * @param tags contact tags
         * @param notes contact notes
         * @param role contact role
         * @param onListener callback after request
         */

        fun blockContact(
            mActivity: BaseActivity,
            id: String,
            name: String,
            company: String,
            email: String,
            numberList: List<NumberVO>,
            oldNumberList: List<NumberVO>,
            tags: MutableList<TagVO>,
            notes: String,
            role: String,
            onListener: ContactCallback
        ) {
            // With no blacklist tag configured, it returns before showing the dialog, so
            // onListener is never called.
            val blockedTag = TagUtils.getBlacklistTag() ?: return
            LoadingProgressDialog.show2(mActivity)
            // Toggles block state on the caller's own list (not a copy): a present tag is removed
            // (unblock), an absent one is inserted first (block), e.g. [A] becomes [Blocked, A].
            if (tags.contains(blockedTag)) {
                tags.remove(blockedTag)
            } else {
                tags.add(0, blockedTag)
            }
            val observable = TextrApplication.mApp.domain.updateContactInfo(
                id,
                name, company, email, FormatUtils.toJson(numberList), oldNumberList.toMutableList(), tags, notes, role
            ).doOnNext { vo -> clearSyncTokenOnBlock(vo) }
            mActivity.subscribeCompat("blockContact", observable,
                { vo -> onBlockSuccess(mActivity, onListener, vo) },
                { e -> onBlockError(mActivity, tags, blockedTag, onListener, e) }, true
            )
        }

        /**
         * The response value is ignored; any emission overwrites the chat-list-by-date setting
         * with an empty string.
         */
        private fun clearSyncTokenOnBlock(vo: IdVO?) {
            UserSettingsPrefs.setChatListByDate("")
        }

        private fun onBlockSuccess(
            mActivity: BaseActivity,
            onListener: ContactCallback,
            vo: IdVO
        ) {
            LoadingProgressDialog.dismiss(mActivity)
            EventBus.getDefault().post(ContactReloadEvent())
            EventBus.getDefault().post(RefreshEvent())
            onListener.onSuccess(vo)
        }

        private fun onBlockError(
            mActivity: BaseActivity,
            tags: MutableList<TagVO>,
            blockedTag: TagVO,
            onListener: ContactCallback,
            e: Throwable
        ) {
            LogUtils.e((e))
            LoadingProgressDialog.dismiss(mActivity)
            // Undoes the toggle from blockContact so the caller's list returns to its earlier
            // contents; a tag that was removed is re-added at the end, not the front.
            if (tags.contains(blockedTag)) {
                tags.remove(blockedTag)
            } else {
                tags.add(blockedTag)
            }
            onListener.onError(e)
        }

        private fun clearSyncTokenOnSave(vo: IdVO?) {
            UserSettingsPrefs.setChatListByDate("")
        }

        private fun onSaveSuccess(
            mActivity: BaseActivity,
            onListener: ContactCallback,
            vo: IdVO
        ) {
            LoadingProgressDialog.dismiss(mActivity)
            EventBus.getDefault().post(ContactReloadEvent())
            EventBus.getDefault().post(RefreshEvent())
            onListener.onSuccess(vo)
        }

        private fun onSaveError(
            mActivity: BaseActivity,
            onListener: ContactCallback,
            e: Throwable
        ) {
            LogUtils.e((e))
            LoadingProgressDialog.dismiss(mActivity)
            onListener.onError(e)
        }
    }
}
