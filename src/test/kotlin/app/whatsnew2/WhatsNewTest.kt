package app.whatsnew2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.whatsnew.WhatsNewItemsProvider
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * The first start after an update from an older version shows what's new with the items of
 * the app's list, over the main screen; continue closes it, and the next start does not show it again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class WhatsNewTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    private val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app_pref", Context.MODE_PRIVATE)

    @Test
    fun updateShowsWhatsNewOnceWithTheAppsItems() {
        app = StartedApp.prepare()
        // What an older version of the app left: it was started before, at version 2700.
        prefs.edit().putBoolean("app_first_start", false).putLong("app_version", 2700).commit()
        app.launchActivity().signIn()

        val whatsNew = app.waitFor { app.top as? WhatsNewFragment }
        assertEquals("What's new", whatsNew.view!!.findViewById<TextView>(R.id.whatsNewTextView)!!.text.toString())
        val items = WhatsNewItemsProvider(app.activity).getItems().toList()
        assertTrue(items.isNotEmpty())
        assertEquals(items, texts(whatsNew.view!!.findViewById(R.id.whatsNewLinearLayout)))

        whatsNew.view!!.findViewById<View>(R.id.continueButton)!!.performClick()
        app.waitFor { (app.top !is WhatsNewFragment).takeIf { it } }

        app.controller.pause().stop().destroy()
        app.launchActivity()
        app.waitFor { app.content as? MonitoringController }
        app.pump()
        assertTrue(app.activity.router.backstack.none { it.controller is WhatsNewFragment })
    }

    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
