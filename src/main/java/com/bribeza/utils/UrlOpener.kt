/*
 * Opens a URL either directly in WebViewActivity or through LinkOpener, whose callback starts
 * WebViewActivity. LinkOpener is bypassed only above API level O, for URLs without "GooglePay"
 * whose payment_method is cryptos or unionpay.
 */
package com.bribeza.utils

import android.net.Uri
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.bribeza.base.BaseActivity
import com.bribeza.ui.activity.WebViewActivity
import link.LinkOpener

class UrlOpener {
	companion object {
		fun openUrl(act: BaseActivity, url: String, title: String, from: String) {
			LogUtils.d(url)
			// On API level O itself this test fails, so even a cryptos URL goes through
			// LinkOpener.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && !url.contains("GooglePay")) {
				//加密货币和银联支付页面直接用内部WebView打开
				if (url.contains("payment_method=cryptos") || url.contains("payment_method=unionpay")) {
					WebViewActivity.start(act, url, title)
				} else {
					LinkOpener.open(act, title, Uri.parse(url), object : LinkOpener.LinkOpenCallback {
						override fun onOpen(activity: BaseActivity?, uri: Uri?) {
							WebViewActivity.start(act, url, title)
						}
					})
				}
			} else {
				LinkOpener.open(act, title, Uri.parse(url), object : LinkOpener.LinkOpenCallback {
					override fun onOpen(activity: BaseActivity?, uri: Uri?) {
						WebViewActivity.start(act, url, title)
					}
				})
			}
		}


	}
}
