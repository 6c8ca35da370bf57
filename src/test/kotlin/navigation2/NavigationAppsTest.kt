package navigation2

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Pt
import server.Vehicle
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.cardMenu
import unitdetails.openUnitCard

/** The unit card's "navigation apps" lists the apps of this device that open a geo link, and the chosen one gets the unit's coordinates. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class NavigationAppsTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun chosenAppOpensTheUnitsPosition() {
        app = StartedApp.prepare()
        // A unit of our own that has never sent a message, so its position is unknown
        app.server.fleet.units[2111] = Vehicle(2111, "Van 21 Sprinter", "861110000", 7, "+4932", listOf(Pt(52.5163, 13.3777)), 0, 0, 60, 0L, 80.0, 9.0, 12.3, 5000.0)
        app.launchActivity().signIn()
        // A map app on this device that answers geo links
        val maps = ComponentName("net.osmand", "net.osmand.plus.activities.MapActivity")
        shadowOf(app.activity.packageManager).apply {
            addActivityIfNotPresent(maps)
            addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo") })
        }
        // For the unit without a position the item opens no chooser
        app.cardMenu(app.openUnitCard(2111), R.id.itemNavigationApps)
        assertNull(app.activity.supportFragmentManager.findFragmentByTag("NavigationAppsChooserFragment"))
        app.activity.onBackPressed()
        app.pump()

        // The trailer stands at the Westhafen
        val details = app.openUnitCard(2004)

        app.cardMenu(details, R.id.itemNavigationApps)
        val sheet = app.waitFor { app.activity.supportFragmentManager.findFragmentByTag("NavigationAppsChooserFragment") as? BottomSheetDialogFragment }
        val list = app.waitFor { sheet.dialog?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount == 1 } }
        list.getChildAt(0).performClick()

        val started = app.waitFor { shadowOf(app.activity).nextStartedActivity }
        assertEquals("net.osmand", started.`package`)
        assertEquals("geo:52.537,13.343?z=0", started.dataString)
    }
}
