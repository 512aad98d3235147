/*
 * Reads the cached tag list and handshake role, and reloads tags through the app's domain behind a
 * loading dialog. fetchTagList shows the dialog and subscribes under the key "getTagList". Both
 * outcomes dismiss the dialog, but only success runs the caller's method, and the loaded TagListVO
 * is only logged.
 */
package com.bribeza.utils

import com.blankj.utilcode.util.LogUtils
import com.bribeza.base.BaseActivity
import com.bribeza.bean.TagListVO
import com.bribeza.bean.TagVO
import com.bribeza.init.TextrApplication
import com.bribeza.widget.LoadingProgressDialog

class TagUtils {
	companion object {
		/**
		 * Returns the first tag named exactly "Blacklist", or null when none matches.
		 */
		fun getBlacklistTag(): TagVO? {
			val tagList = TextrApplication.app.cacheDaoManager.tagList
			if (tagList.size > 0) {
				for (tag in tagList) {
					if ("Blacklist" == tag.name) {
						return tag
					}
				}
			}
			return null
		}

		fun fetchTagList(mActivity: BaseActivity, method: () -> Unit) {
			LoadingProgressDialog.show2(mActivity)
			mActivity.subscribeDefault("getTagList",
				TextrApplication.app.domain
					.getTagList(),
				{ onTagListLoaded(mActivity, method, it) },
				{ onTagListError(mActivity, it) })
		}

		private fun onTagListLoaded(mActivity: BaseActivity, method: () -> Unit, vo: TagListVO) {
			LogUtils.w(vo)
			LoadingProgressDialog.dismiss(mActivity)
			method.invoke()
		}

		private fun onTagListError(mActivity: BaseActivity, e: Throwable) {
			LogUtils.e(e)
			LoadingProgressDialog.dismiss(mActivity)
		}

		fun isOwner(): Boolean {
			return "Owner" == TextrApplication.app.cacheDaoManager.handShaking.role
		}
	}
}
