package web

import android.webkit.WebView
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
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
import ui.AppConfig

/**
 * J50: the custom menu item that a build's settings give opens the
 * settings' address in the app's web page, under the item's title.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class CustomWebPageTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    private fun startWithCustomItem(title: String, address: String, external: Boolean?): StartedApp {
        val app = StartedApp.prepare()
        AppConfig.value = listOfNotNull("\"$title\"", "\"$address\"", external?.let { "{\"is_external_link\": $it}" }).joinToString(",", "[", "]")
        AppConfig.navigationMenuSettings = "[{\"monitoring\": {\"hidden\": false, \"available\": true}}, " +
            "{\"custom\": {\"hidden\": false, \"available\": true}}, {\"tracks\": {\"hidden\": false, \"available\": true}}]"
        return app.launchActivity().signIn()
    }

    private fun menu() = app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!

    @Test
    fun customItemOpensTheSettingsAddressInTheWebPage() {
        app = startWithCustomItem("Fleet help", "http://127.0.0.1/help", null)

        menu().selectItem(7)

        val page = app.waitFor { app.content as? WebFragment }
        val webView = page.view!!.findViewById<WebView>(R.id.customWebView)!!
        assertEquals("http://127.0.0.1/help", app.waitFor { shadowOf(webView).lastLoadedUrl })
        assertEquals("Fleet help", page.view!!.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.title)
    }
}
