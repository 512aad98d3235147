/*
 * Shows either a URL or a raw HTML string in an embedded WebView, using extras that start and
 * createArguments put in a Bundle. initViews reads url, so onBundleReceived must have run first or
 * the lateinit access throws. initViews sets up the WebView, then installs a client that shows and
 * hides a loading dialog around page loads, hands three URL prefixes to other apps, and turns
 * main-frame load errors into dialogs that close the screen. The hideLoading flag keeps the page
 * callbacks from dismissing the dialog, and externalOpenEnabled lets the download listener skip
 * one browser hand-off right after an external app was opened.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.AppConfig
import com.bribeza.widget.LoadingProgressDialog
import app.preview.AlertDialogBuilder2
import kotlinx.android.synthetic.main.activity_web_view.*
import app.log.Logger

class WebViewActivity : BaseActivity() {

    companion object {
        /**
         * Launches the activity through the caller's startForResultCode, with the extras built by
         * createArguments.
         */
        fun start(act: BaseActivity, url: String, title: String) {
            val i = Intent(act, WebViewActivity::class.java)
            i.putExtras(createArguments(url, title))
            act.startForResultCode(i)
        }

        /**
         * These keys must match the ones onBundleReceived reads; the hide-loading key is not
         * written here, so it stays false unless a caller adds it to the bundle itself.
         */
        fun createArguments(url: String, title: String): Bundle {
            val b = Bundle()
            b.putString("-URL-", url)
            b.putString("-TITLE-", title)
            return b
        }
    }

    /**
     * When true, the page-finished and progress callbacks never dismiss the loading dialog, and
     * the API 23 error callback ignores errors; it is set only from the bundle.
     */
    var hideLoading = false
        private set
    /**
     * Cleared after shouldOverrideUrlLoading launches an external app, so the next download
     * callback skips opening the browser; the download listener sets it back to true every time.
     */
    var externalOpenEnabled = true

    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt")
    override fun initViews() {
        super.initViews()
        info.settings.loadsImagesAutomatically = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            true
        } else {
            false
        }
        info.settings.javaScriptCanOpenWindowsAutomatically = true
        info.settings.javaScriptEnabled = true
        info.settings.defaultTextEncodingName = "utf-8"
        Logger.debug("userAgentString: " + info.settings.userAgentString)
        // Strips every "; wv" token from the default user agent; the log lines before and after
        // record both values.
        info.settings.userAgentString = info.settings.userAgentString.replace("; wv", "", false)
        Logger.debug("after userAgentString: " + info.settings.userAgentString)
        info.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        info.settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
        }

        // The dialog is up before any load starts; onPageFinished or a progress above 80 dismisses
        // it.
        LoadingProgressDialog.show2(this)
        info.webViewClient = object : WebViewClient() {
            private val errorCodeA = -2
            private val errorCodeB = -6
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!hideLoading) {
                    LoadingProgressDialog.dismiss(this@WebViewActivity)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LoadingProgressDialog.show2(this@WebViewActivity)
            }

            // 交给旧版 onReceivedError 处理
            @TargetApi(23)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Forwards to the four-argument overload only for main-frame requests or a null
                // request (isForMainFrame != false is true for null), so sub-resource errors open
                // no dialog.
                if (!hideLoading && request?.isForMainFrame != false) {
                    onReceivedError(view, error!!.errorCode, error.description.toString(), request?.url.toString())
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Logger.info(url)
                // Only these three prefixes are handed off; every other URL returns false and
                // loads inside the WebView.
                if (url!!.startsWith("alipays://" + "platformapi") ||
                        url.startsWith("upwrp://" + "uppayservice") ||
                        url.startsWith("market://")) {
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory("android.intent.category.BROWSABLE")
                        // With component and selector cleared, the intent resolves only by its
                        // action, data and categories, not by a target class named inside the URI.
                        intent.component = null
                        intent.selector = null
                        startActivity(intent)
                        externalOpenEnabled = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Returns true even when parsing or launching failed, so the WebView never
                    // tries to load these schemes itself.
                    return true
                }
                return false
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Logger.error("WebResourceError code: " + errorCode + "  canGo: " + info.canGoBack())
                // For the two codes in errorCodeA and errorCodeB the page becomes about:blank and
                // a network error dialog opens; any other code opens a load-fail dialog only when
                // there is no history to go back to, and otherwise does nothing.
                if (errorCode == errorCodeA || errorCode == errorCodeB) {
                    view?.loadUrl("about:blank")
                    AlertDialogBuilder2(this@WebViewActivity)
                            .setMessageRes(R.string.net_error)
                            .setPositiveButton { dialog, _ ->
                                dialog.dismiss()
                                onBackPressed()
                            }.show().show()


                } else if (!info.canGoBack()) {
                    AlertDialogBuilder2(this@WebViewActivity)
                            .setMessageRes(R.string.load_fail)
                            .setPositiveButton { dialog, _ ->
                                dialog.dismiss()
                                onBackPressed()
                            }.show().show()
                }
            }
        }

        info.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                Logger.debug("new Progress:" + newProgress)
                // Example: with hideLoading false, progress 81 dismisses the dialog and progress
                // 50 shows it; with hideLoading true, every update shows it.
                if (!hideLoading && newProgress > 80) {
                    LoadingProgressDialog.dismiss(this@WebViewActivity)
                } else {
                    LoadingProgressDialog.show2(this@WebViewActivity)
                }
            }
        }

        info.setDownloadListener { url, _, _, _, _ ->
            if (externalOpenEnabled) {
                val intent = Intent(Intent.ACTION_VIEW)
                val content_url = Uri.parse(url)
                intent.addCategory("android.intent.category.BROWSABLE")
                intent.data = content_url
                startActivity(intent)
            }
            // Resetting here means only the one download right after an external launch is
            // skipped.
            externalOpenEnabled = true
        }
        Logger.info("load url: " + url)
        if (AppConfig.isNetworkConnected()) {
            // A url containing "<html><head>" is treated as markup and loaded as utf-8 data with
            // no base URL; anything else is loaded as an address.
            if (url.contains("<html><head>")) {
                info.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
            } else {
                info.loadUrl(url)
            }
        } else {
            // Without a network nothing is loaded; the dialog shown above is closed, and the error
            // dialog's button leaves the screen.
            LoadingProgressDialog.dismiss(this)
            AlertDialogBuilder2(this).setMessageRes(R.string.net_error).setPositiveButton { dialog, _ ->
                dialog.dismiss()
                onBackPressed()
            }.show().show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (info.canGoBack()) {
                // Going back with LOAD_NO_CACHE makes the earlier page reload from the network,
                // and the setting stays for all later loads.
                info.settings.cacheMode = WebSettings.LOAD_NO_CACHE

                info.goBack()
                return true

            }

        }
        return super.onKeyDown(keyCode, event)
    }

    lateinit var url: String
    lateinit var pageTitle: String

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        // Both strings are required, and a missing key makes the !! throw.
        url = bundle.getString("-URL-")!!
        pageTitle = bundle.getString("-TITLE-")!!
        hideLoading = bundle.getBoolean("-HIDE_LOADING-", false)
    }

    override fun requiresBundle(): Boolean {
        return true
    }

}
