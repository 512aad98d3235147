/*
 * Robolectric tests for the app's web screens: each builds an activity with
 * buildActivity(...).setup(), which runs it up to resumed, then checks through Robolectric shadows
 * what its WebView, text views, fragments and dialogs ended up with. Network state is faked per
 * test with online, and WebViewActivity cases go through webPage, so the URL or HTML reaches the
 * activity as createArguments packs it. TestServer runs around every test, but only the first case
 * signs up, to read the privacy link from the stored handshake. The link cases check the intents
 * that were started, and nothing is opened for real.
 */
package com.bribeza.web

import adapters.LinkSpan
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.account.AccountTestSupport
import com.bribeza.ui.activity.WebActivity
import com.bribeza.ui.activity.WebLandlineActivity
import com.bribeza.ui.activity.WebViewActivity
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.UrlOpener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

/** Web pages (K1-K4): the in-app browser, the two static pages and links opened outside. */
@RunWith(RobolectricTestRunner::class)
class WebPagesJobsTest {

    /**
     * Paired with stopServer, so every test starts a server of its own and none inherits one left
     * running.
     */
    @Before
    fun startServer() {
        TestServer.start()
    }

    @After
    fun stopServer() {
        TestServer.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun str(id: Int) = ResourceUtils.loadString(id)

    /**
     * A null type clears the active network, so the app reads the device as offline; a type such
     * as TYPE_WIFI gives a connected, available network of that type with subtype 0.
     */
    private fun online(type: Int?) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        }
        shadowOf(cm).setActiveNetworkInfo(info)
    }

    /**
     * The string may be a URL or raw HTML; setup() has run create, start and resume before this
     * returns, so the page has already chosen whether and what to load.
     */
    private fun webPage(url: String): WebViewActivity {
        val intent = Intent(app, WebViewActivity::class.java).putExtras(WebViewActivity.createArguments(url, "Page"))
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    @Test
    fun k1_inAppBrowserLoadsTheUrl() {
        online(ConnectivityManager.TYPE_WIFI)
        // The privacy link the server's handshake gives.
        AccountTestSupport.signUp("web@example.com", "secret1")
        // Depends on the signUp just above, since the handshake stored in the cache holds the link
        // the server handed out.
        val url = AccountTestSupport.app.cacheDaoManager.handShaking.privacylink
        assertTrue(url.endsWith("page/privacy"))
        val page = webPage(url)
        val web = page.findViewById<WebView>(R.id.info)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        // The page's user agent must not carry the "; wv" token with which Android WebView marks
        // itself.
        assertFalse(web.settings.userAgentString.contains("; wv"))
        // Back goes back in the page's history, and the screen stays.
        shadowOf(web).setCanGoBack(true)
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Both key-down and key-up are sent, and a count of 1 shows the pair led to exactly one
        // goBack, not one per event.
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
    }

    @Test
    fun k1_inlineHtmlIsLoadedAsData() {
        online(ConnectivityManager.TYPE_MOBILE)
        // The same entry point takes HTML in place of a URL; the shadow records it as the data of
        // the last loadDataWithBaseURL, not as a loaded URL.
        val html = "<html><head></head><body>Terms</body></html>"
        val web = webPage(html).findViewById<WebView>(R.id.info)
        assertEquals(html, shadowOf(web).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun k1_offlineShowsTheNetworkErrorAndLoadsNothing() {
        online(null)
        val page = webPage("https://example.com/")
        val web = page.findViewById<WebView>(R.id.info)
        assertEquals(null, shadowOf(web).lastLoadedUrl)
        // The latest dialog shown is the network error the page raised when it found no active
        // network.
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        // the loading dialog is not left under the network error
        assertEquals(null, page.fragmentManager.findFragmentByTag(LoadingProgressDialog.tag))
    }

    @Test
    fun k2_policyPageShowsItsTitle() {
        // Built with no intent extras, so the title comes from the page itself.
        val page = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val title = page.findViewById<TextView>(R.id.title_text)
        assertEquals(View.VISIBLE, title.visibility)
        assertEquals(str(R.string.privacy_policy_title), title.text.toString())
    }

    @Test
    fun k3_landlinePageShowsItsTextAndImage() {
        val page = Robolectric.buildActivity(WebLandlineActivity::class.java).setup().get()
        assertEquals(str(R.string.landline_function), page.findViewById<TextView>(R.id.status_bar).text.toString())
        assertEquals(str(R.string.free_to_use), page.findViewById<TextView>(R.id.tv1).text.toString())
        assertNotNull(page.findViewById<android.widget.ImageView>(R.id.image).drawable)
    }

    @Test
    fun k4_linkSpanOpensTheBrowser() {
        // Registering one activity for this VIEW intent lets the shadow package manager resolve
        // it, so the link has a handler to offer.
        val target = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/help"))
        val browser = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(target, browser)
        val host = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        LinkSpan(host, "www.example.com/help", 0).onClick(View(host))
        // The start may be recorded on the application or on the host activity, depending on which
        // context LinkSpan starts it from, so whichever has one is taken.
        val chooser = shadowOf(app).nextStartedActivity ?: shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://www.example.com/help", view.dataString)
    }

    @Test
    fun k4_urlOpenerShowsThePageInTheInAppBrowser() {
        val host = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        // Only the URL and title are asserted; the fourth argument has no check here.
        UrlOpener.openUrl(host, "https://pay.example.com/checkout?payment_method=card", "Pay", "plans")
        val started = shadowOf(host).nextStartedActivity
        // An https payment URL is expected to stay in the app as a WebViewActivity, its URL and
        // title passed under the "-URL-" and "-TITLE-" extras.
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        assertEquals("https://pay.example.com/checkout?payment_method=card", started.getStringExtra("-URL-"))
        assertEquals("Pay", started.getStringExtra("-TITLE-"))
    }
}
