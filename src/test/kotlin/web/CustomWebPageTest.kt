package web

import android.webkit.WebView
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * The custom menu item that a build's settings give opens the
 * settings' address in the app's web page, under the item's title.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class CustomWebPageTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun customItemOpensTheSettingsAddressInTheWebPage() {
        app = startWithCustomItem("Fleet help", "http://127.0.0.1/help", null)

        app.menu().selectItem(7)

        val page = app.waitFor { app.content as? WebFragment }
        val webView = page.view!!.findViewById<WebView>(R.id.customWebView)!!
        assertEquals("http://127.0.0.1/help", app.waitFor { shadowOf(webView).lastLoadedUrl })
        assertEquals("Fleet help", page.view!!.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.title)

        // A followed link is still loading when the user leaves the app by back; it finishes after the activity is gone
        listOf("http://127.0.0.1/help", "http://127.0.0.1/help/more").forEach(shadowOf(webView)::pushEntryToHistory)
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.controller.pause().stop().destroy()
        shadowOf(webView).webViewClient.onPageFinished(webView, "http://127.0.0.1/help/more")
    }
}
