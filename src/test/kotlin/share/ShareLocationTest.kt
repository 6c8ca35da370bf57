package share

import android.content.Intent
import android.widget.TextView
import app.ui.share.ShareLinkFragment
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.cardMenu
import unitdetails.openUnitCard
import unitdetails.shown

/** "Share location" in a unit's card makes a locator link for the unit and the chosen time at the server and hands it to a sharing app. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class ShareLocationTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    private fun locatorLinks() = synchronized(app.server.fleet) { app.server.fleet.tokens.values.filter { it.app == "locator" } }

    @Test
    fun aLinkForTheUnitAndThreeHoursIsMadeAndShared() {
        app = StartedApp.signedIn()
        val details = app.openUnitCard(2002)

        app.cardMenu(details, R.id.itemShareLocation)
        val sheet = app.shown<ShareLinkFragment>()
        val threeHours = sheet.view!!.findViewById<TextView>(R.id.hour3)!!
        assertEquals("3 hours", threeHours.text.toString())
        // A second tap, before the answer, asks for no second link
        threeHours.performClick()
        threeHours.performClick()

        val chooser = app.waitFor(30) { generateSequence { shadowOf(app.activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER } }
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val link = locatorLinks().single()
        assertEquals(listOf(2002L), link.items)
        assertEquals(10800L, link.dur)
        assertTrue(shared, shared.endsWith("/locator/index.html?t=${link.h}"))
    }
}
