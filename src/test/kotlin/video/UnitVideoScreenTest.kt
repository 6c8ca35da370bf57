/*
 * Starts the app against the test server, gives the truck (unit 2001) one camera before launch,
 * signs in, then opens each unit's video screen from the video menu with openVideoUnit. On the van
 * it waits for its three tab titles and its live stream page, then uses selectTab, which returns
 * only once that tab's page controller has a view. Back has to take the van's screen off the top
 * before the truck's is opened, where the only title must be Files.
 */
package video

import app.pelveto.UnitVideoFragment
import app.playback.VideoTimelineFragment
import com.jalberix.wialon.presentation.video.pelveto.files.FilesFragment
import com.jalberix.wialon.presentation.video.pelveto.livestream.UnitLiveStreamFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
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
 * A unit's video screen shows the tabs its unit's video commands and access allow: live
 * stream, playback and files for the van; only files for a unit with a camera but no video commands.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class UnitVideoScreenTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun videoScreenShowsTheTabsTheUnitAllows() {
        app = StartedApp.prepare()
        // Set before launchActivity, so the truck's camera is on the server from the app's first
        // load.
        app.server.fleet.units[2001]!!.videoSettings = JsonArray().apply {
            add(JsonObject().apply { addProperty("channel", 1); addProperty("flags", 1); addProperty("name", "Front") })
        }
        app.launchActivity().signIn()

        val van = app.openVideoUnit("Van 03 Vito")
        app.waitFor { van.tabTitles().takeIf { it == listOf("Live stream", "Playback", "Files") } }
        app.waitFor { van.pageController(UnitLiveStreamFragment::class.java) }
        val playback = van.selectTab(app, "Playback", VideoTimelineFragment::class.java)
        // The playback request names its fields
        assertTrue(texts(playback.view).containsAll(listOf("Date", "Camera", "From", "To")))
        van.selectTab(app, "Files", FilesFragment::class.java)

        app.activity.onBackPressed()
        // openVideoUnit starts from the main menu, so this waits until the van's screen is no
        // longer on top.
        app.waitFor { (app.top !is UnitVideoFragment).takeIf { it } }
        val truck = app.openVideoUnit("Truck 01 Volvo FH")
        // takeIf waits only until the tabs exist; the assertion then needs exactly Files, with no
        // live stream or playback.
        assertEquals(listOf("Files"), app.waitFor { truck.tabTitles().takeIf { it.isNotEmpty() } })
        app.waitFor { truck.pageController(FilesFragment::class.java) }
    }
}
