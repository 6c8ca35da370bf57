package video

import android.view.View
import app.driver.assignment.DriverAssignmentController
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.click
import unitdetails.shown
import unitdetails.texts as shownTexts

/**
 * The unit card keeps the tab the user chose: back from a screen opened from the card's menu, the
 * card (which reads its saved tab again then) still shows the video tab and its short card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class UnitCardTabKeptTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun cardComesBackOnTheChosenTab() {
        app = StartedApp.prepare()
        val details = app.openVideoCard(2003)
        val tabs = details.view!!.findViewById<TabLayout>(R.id.tabLayout)!!
        app.waitFor { tabs.takeIf { it.tabCount == 3 } }.getTabAt(1)!!.view.performClick()
        val card = details.view!!.findViewById<View>(R.id.unitCard)!!
        app.waitFor { shownTexts(card).takeIf { it == listOf("Van 03 Vito") } }

        // The short card's more button (between the cameras-and-map and close buttons), then the
        // driver assignment, and back
        val menu = app.waitFor(30) {
            click(card) { it.takeIf { buttons -> buttons.size == 3 }?.get(1) }
            app.pump(2)
            ShadowPopupMenu.getLatestPopupMenu()
        }
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.itemAssignDriver))
        app.shown<DriverAssignmentController>()
        app.activity.onBackPressed()
        app.waitFor { (app.top !is DriverAssignmentController).takeIf { it } }
        app.pump()

        assertEquals("Video", shownTexts(tabs.getTabAt(tabs.selectedTabPosition)!!.customView).joinToString())
        assertEquals(listOf("Van 03 Vito"), shownTexts(card))
    }
}
